package im.play.veedi.veedisdk;

/**
 * Ad event listener interface
 */
public interface AdEventListener {
    /**
     * Callback called when ad has finished playing
     */
    public void onAdFinished();

    /**
     * @param levelNumber the level number that started playing
     */
    public void onLevelStarted(int levelNumber);

    /**
     * Called when an error occurred, error contains the error message
     * @param error error message
     */
    public void onError(String error);

    /**
     * Called when a level has ended
     * @param levelNumber level number
     */
    public void onLevelEnded(int levelNumber);
}
