/*
 * Hashes text with MD5; the login tests expect this digest, not the typed password, in the
 * messages sent to the server.
 */
package lib.Util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5Java(String message) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive and %032x keeps its leading zeros, so a
            // 16-byte digest gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
