/*
 * Callback interface with one no-argument method, onBack, for implementers to define.
 */
package melvivio.stime.module.main.listener;

public interface BackPressedListener {
    void onBack();
}
