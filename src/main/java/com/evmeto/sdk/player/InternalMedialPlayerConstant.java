/*
 * Declares named int constants in an interface, which makes each one implicitly public, static and
 * final. Each name only spells out its value, and some values appear under several names.
 */
package com.evmeto.sdk.player;

public interface InternalMedialPlayerConstant {
    /**
     * CODE_1, CODE_1_ALT, CODE_1_ALT2 and CODE_1_ALT3 all equal 1, so a comparison cannot tell
     * them apart.
     */
    int CODE_1 = 1;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;

    int CODE_100 = 100;
    int CODE_200 = 200;
    int CODE_NEG_1999 = -1999;
    int CODE_NEG_1004 = -1004;
    int CODE_NEG_1007 = -1007;
    int CODE_NEG_1003 = -1003;
    int CODE_NEG_1010 = -1010;
    /**
     * Same value as CODE_NEG_110_ALT.
     */
    int CODE_NEG_110 = -110;
    int CODE_NEG_10001 = -10001;
    /**
     * Equals the what value DebugRunnable passes to onError, though that code writes the number
     * directly.
     */
    int CODE_NEG_10000 = -10000;
    int CODE_NEG_101010 = -101010;
    int CODE_NEG_110_ALT = -110;
    int CODE_NEG_111 = -111;
    int CODE_NEG_808465656 = -808465656;
    int CODE_NEG_825242872 = -825242872;
    int CODE_NEG_858797304 = -858797304;
    int CODE_NEG_875574520 = -875574520;
    int CODE_NEG_1313558101 = -1313558101;
    int CODE_NEG_1000 = -1000;
    int CODE_NEG_1001 = -1001;
    /**
     * As compile-time constants, these values are copied into the classes that use them, so a
     * change needs those classes recompiled.
     */
    int CODE_0 = 0;
    int CODE_1_ALT = 1;
    int CODE_999912 = 999912;
    int CODE_999913 = 999913;
    int CODE_999950 = 999950;

    int CODE_999955 = 999955;
    int CODE_999960 = 999960;
    int CODE_999961 = 999961;
    int CODE_999962 = 999962;
    int CODE_999963 = 999963;
    int CODE_999970 = 999970;

    int CODE_1_ALT2 = 1;

    int CODE_NEG_201010 = -201010;
    int CODE_NEG_201011 = -201011;
    int CODE_NEG_201012 = -201012;
    int CODE_NEG_201013 = -201013;
    int CODE_NEG_201014 = -201014;
    int CODE_NEG_201015 = -201015;
    int CODE_NEG_201016 = -201016;
    int CODE_NEG_201017 = -201017;
    int CODE_NEG_201018 = -201018;
    int CODE_NEG_301010 = -301010;
    int CODE_NEG_301011 = -301011;
    int CODE_NEG_501000 = -501000;
    int CODE_NEG_501999 = -501999;
    int CODE_NEG_502000 = -502000;
    int CODE_NEG_502999 = -502999;
    int CODE_NEG_503000 = -503000;
    int CODE_NEG_503999 = -503999;
    int CODE_999900 = 999900;
    int CODE_999901 = 999901;
    int CODE_999902 = 999902;
    int CODE_999903 = 999903;
    int CODE_999904 = 999904;
    int CODE_999905 = 999905;
    int CODE_999910 = 999910;
    int CODE_999911 = 999911;

    /**
     * CODE_2 equals CODE_2_ALT, and CODE_3_ALT equals CODE_3.
     */
    int CODE_2 = 2;
    int CODE_3_ALT = 3;

    int CODE_700 = 700;
    int CODE_701 = 701;
    int CODE_702 = 702;
    int CODE_703 = 703;
    int CODE_800 = 800;
    int CODE_801 = 801;
    int CODE_802 = 802;
    int CODE_900 = 900;
    int CODE_901 = 901;
    int CODE_902 = 902;
    int CODE_10001 = 10001;
    int CODE_10002 = 10002;
    int CODE_600 = 600;
    int CODE_100001 = 100001;
    int CODE_100003 = 100003;
    int CODE_100004 = 100004;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_100102 = 100102;
    int CODE_1_ALT3 = 1;

    int CODE_2_ALT = 2;
}
