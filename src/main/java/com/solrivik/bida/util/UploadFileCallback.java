package com.solrivik.bida.util;

/**
 * Results of an {@link HttpMultipartPost} upload, delivered on the main thread.
 */
public interface UploadFileCallback {
	/** The address of the stored file. */
	void onResponse(String result);

	void onProgressUpdate(int percent);

	/** status is the HTTP status, or 0 when no reply came. */
	void onErrorResponse(int status, String msg);
}
