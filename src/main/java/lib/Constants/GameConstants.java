/*
 * Gives each of three game variants its own TCP port, consecutive from 5124, and a player count.
 */
package lib.Constants;

public class GameConstants {
        /**
     * Server  port
     */
    public static final int GAME28_PORT = 5124;
    public static final int GAME28_PLAYERS = 4;
    public static final int GAME504_PORT = 5125;
    public static final int GAME504_PLAYERS = 6;
    public static final int GAME56_PORT = 5126;
    public static final int GAME56_PLAYERS = 8;
 }
