package com.duowan.auk;

/**
 * Marks a class whose names must survive obfuscation, such as a JavaScript bridge.
 */
public interface NoProguard {
}
