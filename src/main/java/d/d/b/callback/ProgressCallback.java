/*
 * Reports progress as a total and a completed amount, both longs.
 */
package d.d.b.callback;

public interface ProgressCallback {
	void onProgress(long dlTotal, long complete);
}
