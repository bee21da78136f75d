package com.evmeto.lib.utils.handler;

/**
 * Marks an owner of handlers made by DYMagicHandlerFactory; it is the key they are kept under.
 */
public interface DYIMagicHandler {
}
