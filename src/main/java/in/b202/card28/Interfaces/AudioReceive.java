package in.b202.card28.Interfaces;

/**
 * Called once an audio task finishes, with its result as text.
 */
public interface AudioReceive {
    void onCompletion(String data);
}
