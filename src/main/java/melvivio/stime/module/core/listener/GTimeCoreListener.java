/*
 * Callback interface with two no-argument notifications that implementers must supply.
 */
package melvivio.stime.module.core.listener;

public interface GTimeCoreListener {
	public void connected();
	public void disconnected();
}
