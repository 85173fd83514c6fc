package in.b202.card28.Interfaces;

/**
 * target is the target player's position, index the emoji's place in the list.
 */
public interface ChatInterface {
    void sendEmoji(int target, int index);
}
