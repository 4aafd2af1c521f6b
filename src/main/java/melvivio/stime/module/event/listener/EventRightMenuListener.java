/*
 * Callback contract notified with the integer index of a selected item.
 */
package melvivio.stime.module.event.listener;

public interface EventRightMenuListener {
    public void itemSelected(int i);
}
