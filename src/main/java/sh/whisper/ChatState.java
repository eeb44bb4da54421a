/*
 * Process-wide static state, written and read from several threads.
 */
package sh.whisper;

/**
 * Which chat is on screen: the group token of the open conversation, or null. The chat screen
 * sets it; the push services and the chat socket skip notifications for it.
 */
public class ChatState
{
	/**
	 * Volatile so a write from the main thread is seen by socket threads without locking.
	 */
	public static volatile String currentChatId;
}
