package com.dallevex.berry.gameeventext.api;

/**
 * What the game sets to go with every uploaded event.
 */
public class GameEventExtHelper {

    public static int gameId;

    public static String additionData = "";

    public static long aTime;
}
