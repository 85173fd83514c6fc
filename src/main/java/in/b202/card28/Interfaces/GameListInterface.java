package in.b202.card28.Interfaces;

/**
 * Returns whether loading the chosen game, shown by its timestamp, started.
 */
public interface GameListInterface {
    boolean loadGame(String timestamp, int gameID);
}
