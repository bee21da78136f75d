package com.dallevex.live.service;

/**
 * Base class of the live modules' services.
 */
public abstract class AbsService {
}
