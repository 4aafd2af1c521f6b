/*
 * Callback that reports a clicked right menu group by its menu number.
 */
package melvivio.stime.module.camp.listener;

public interface CampRightMenuGroupListener {
    void rightMenuGroupClick(int menuNo);
}
