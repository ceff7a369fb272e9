/*
 * Callback RecyclerAdapterAutors fires when scrolling nears its list's end.
 */
package online.calvinix.app.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
