/*
 * Lazily created shared random source, seeded from the current time in milliseconds.
 */
package lib;

import java.util.Date;
import java.util.Random;

public class GameRandom {
    private static GameRandom _mGameRandom;
    private Random _mGenerator;

    private GameRandom() {
        _mGenerator = new Random(new Date().getTime());
    }

    public static GameRandom getInstance() {
        if (_mGameRandom == null) {
            _mGameRandom = new GameRandom();
        }
        return _mGameRandom;
    }

    public int nextInt() {
        return _mGenerator.nextInt();
    }

    public int nextInt(int range) {
        // Random.nextInt throws IllegalArgumentException for a bound of 0 or less, so for example
        // nextInt(0) and nextInt(-3) yield 0 instead.
        if (range <= 0) return 0;

        return _mGenerator.nextInt(range);
    }
}
