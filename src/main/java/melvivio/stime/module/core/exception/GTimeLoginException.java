/*
 * Checked exception that only carries a caller-supplied message string.
 */
package melvivio.stime.module.core.exception;

public class GTimeLoginException extends Exception {
	private static final long serialVersionUID = 8117787453019760405L;

	public GTimeLoginException(String msg) {
		super(msg);
	}
}
