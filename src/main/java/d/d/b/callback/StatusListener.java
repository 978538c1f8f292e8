package d.d.b.callback;

/**
 * Lifecycle listener for start, stop and library load, plus errors given as a code and a message.
 */
public interface StatusListener {
	void onStart();

	void onStop();

	void onLibraryLoaded();

	void onError(int code, String message);
}
