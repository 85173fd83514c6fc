package in.b202.card28.Interfaces;

/**
 * Returns whether loading the chosen game for that user started.
 */
public interface GameListInterface {
    boolean loadGame(String user, int gameNum);
}
