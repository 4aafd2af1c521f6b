/*
 * Single callback with no arguments and no return value, named loadMore.
 */
package melvivio.stime.module.camp.listener;

public interface LoadMoreListener {
    void loadMore();
}
