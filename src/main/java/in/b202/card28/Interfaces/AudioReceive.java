package in.b202.card28.Interfaces;

/**
 * Called once an audio transfer finishes, with the file it wrote.
 */
public interface AudioReceive {
    void onCompletion(String audioFile);
}
