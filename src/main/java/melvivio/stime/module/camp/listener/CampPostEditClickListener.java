/*
 * Callback that removes a photo, given its position in the edit list.
 */
package melvivio.stime.module.camp.listener;

public interface CampPostEditClickListener {
    void photoDelClick(int position);
}
