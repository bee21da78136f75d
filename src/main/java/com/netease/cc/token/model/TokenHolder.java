/*
 * Mutable container for a single token string, null until assigned.
 */
package com.netease.cc.token.model;

public final class TokenHolder {
    public String token;
}
