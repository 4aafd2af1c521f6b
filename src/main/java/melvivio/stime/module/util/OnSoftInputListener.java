/*
 * Callback for soft keyboard visibility and height changes.
 */
package melvivio.stime.module.util;

public interface OnSoftInputListener {
	void onSoftInputChanged(boolean isVisibleKeyPad, int softKeyPadHeight);
}
