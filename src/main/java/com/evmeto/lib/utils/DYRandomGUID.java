package com.evmeto.lib.utils;

import java.util.UUID;

/**
 * A new random GUID, upper-case hex with dashes.
 */
public class DYRandomGUID {
    public String guid;

    public DYRandomGUID() {
        guid = UUID.randomUUID().toString().toUpperCase();
    }
}
