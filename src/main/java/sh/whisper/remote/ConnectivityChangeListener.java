package sh.whisper.remote;

/**
 * Receives online and offline changes; NetworkStateReceiver decides when each is sent.
 */
public interface ConnectivityChangeListener {
    /**
     * Notifies listener of changes in connectivity state.
     *
     * @param isOnline true if online, false otherwise
     */
    void handleConnectivityChange(boolean isOnline);
}
