/*
 * Callbacks for a tagged completion result and three failure outcomes.
 */
package melvivio.stime.module.util;

public interface WebActionCallerInterface {
	void completed(Object object, String tag);

	void error();

	void errorLog(String message, String requestUrl);

	void failed();
}
