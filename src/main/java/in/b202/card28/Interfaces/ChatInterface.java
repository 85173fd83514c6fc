package in.b202.card28.Interfaces;

/**
 * otherPlayer is the target player's position.
 */
public interface ChatInterface {
    void sendEmoji(int chatVal, int otherPlayer);
}
