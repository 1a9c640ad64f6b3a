package com.symelio.madapter;

/**
 * Implement this interface if you want your items to support drag and swipe. <br>
 */
public interface DragMethod {
    /**
     * Called when an item is dragged from one position to another, <br>
     * like RecyclerView.Adapter#notifyItemMoved(fromPosition, toPosition)<br>
     */
    void onMove(int fromPosition, int toPosition);


    /**
     * Called when an item at the given position is swiped, <br>
     * like List#remove(position) <br>
     */
    void onSwiped(int position);
}
