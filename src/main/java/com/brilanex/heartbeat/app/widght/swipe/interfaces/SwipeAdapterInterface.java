package com.brilanex.heartbeat.app.widght.swipe.interfaces;

/**
 * Base interface for SwipeAdapter implementation in order to use
 * SwipeLayout inside of an AdapterView
 */
public interface SwipeAdapterInterface {

    /**
     * Return the swipe layout resource id.
     *
     * @param position position
     * @return layout resource id
     */
    int getSwipeLayoutResourceId(int position);

}
