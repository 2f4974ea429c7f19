/*
 * A checked exception holding only a message.
 */
package im.play.veedi.veedisdk;

/**
 * Thrown when a level outside the levels received from the server is given.
 */
public class LevelException extends Exception {
    public LevelException(String message) {
        super(message);
    }
}
