/*
 * Checked exception that only carries a caller-supplied message string.
 */
package melvivio.stime.module.core.exception;

public class GTimeRoomException extends Exception {
	private static final long serialVersionUID = -1003134935715166632L;

	public GTimeRoomException(String msg) {
		super(msg);
	}
}
