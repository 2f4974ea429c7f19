/*
 * A checked exception holding only a message.
 */
package im.play.veedi.veedisdk;

/**
 * Thrown when the player is asked for without a network connection.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
