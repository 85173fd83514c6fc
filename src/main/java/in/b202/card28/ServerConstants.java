package in.b202.card28;

import lib.Constants.GameConstants;

/**
 * The table of this build (flavour Game56): eight seats, each dealt six of the 48 cards.
 */
public class ServerConstants {
    // Seat views in seat order; seat 0 is this player's own.
    private static final int[] PLAYER_IDS = {R.id.player0, R.id.player1, R.id.player2, R.id.player3,
            R.id.player4, R.id.player5, R.id.player6, R.id.player7};

    /**
     * Returns the array itself, not a copy, so writing into it changes the seat order for every
     * caller.
     */
    public static int[] getPlayerIDs() {
        return PLAYER_IDS;
    }

    public static int getNoOfPlayers() {
        return GameConstants.GAME56_PLAYERS;
    }

    public static int getServerPort() {
        return GameConstants.GAME56_PORT;
    }

    /**
     * 48 cards over 8 seats gives 6 cards each, so one trick per card.
     */
    public static int getNoOfTricks() {
        return 6;
    }

    // Court claims every remaining trick, so at least two must be left to play.
    public static int getCourtEligibility() {
        return 2;
    }
}
