/*
 * Callback contract that receives on-air status and player-count updates as strings.
 */
package melvivio.stime.module.event.listener;

public interface EventOnAirListener {
    void changeOnAirStatus(String status);
    void changePlayUserCnt(String userCnt);
}
