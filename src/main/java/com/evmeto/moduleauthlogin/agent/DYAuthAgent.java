/*
 * Chooses the route that `startAuth` takes: the main client app or the in-SDK login screen.
 */
package com.evmeto.moduleauthlogin.agent;

public enum DYAuthAgent {
    DY_MAIN_CLIENT,
    DY_LIVE_SDK,
}
