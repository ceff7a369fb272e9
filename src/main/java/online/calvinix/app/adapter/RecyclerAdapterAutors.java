/*
 * Shows titled items as rows, adds a spinner row for each null entry, and opens a detailFragment
 * for a tapped row. A scroll listener on the RecyclerView calls the OnLoadMoreListener when the
 * last visible row is within visibleThreshold of the end. It then holds the loading flag until the
 * owner calls setLoaded. Each item row shows its title, with any plus text in parentheses, on the
 * given background colour. A tap replaces the fragment_first container with the detail screen,
 * passing the item's URL and title, and adds it to the back stack.
 */
package online.calvinix.app.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import online.calvinix.app.R;
import online.calvinix.app.fragment.detailFragment;

public class RecyclerAdapterAutors extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type for item rows; getItemViewType returns 1 for null entries, which onCreateViewHolder
     * inflates as a loading row.
     */
    public final int VIEW_TYPE_ITEM = 0;

    public int lastVisibleItem, totalItemCount, color;
    public boolean loading;
    /**
     * Rows from the end at which loading starts: with 20 items, reaching visible index 19 gives 20
     * <= 19 + 1.
     */
    public final int visibleThreshold = 1;
    public List<RecyclerItem> listItems;
    public OnLoadMoreListener onLoadMoreListener;
    public final FragmentManager fragmentManager;

    public RecyclerAdapterAutors(RecyclerView recyclerView, FragmentManager fm, int color) {
        this.fragmentManager = fm;
        this.color = color;

        // Only a LinearLayoutManager gets the scroll listener; with any other layout manager
        // onLoadMore is not called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: 20 items with row 18 last visible gives 20 <= 19, which is
                            // false; at row 19 it is true. loading is set even if there is no
                            // listener or the listener throws, so no further call happens until
                            // setLoaded.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    try {
                                        onLoadMoreListener.onLoadMore();
                                    } catch (Exception ignored) {

                                    }
                                }
                                loading = true;
                            }
                        }
                    });
        }

        // Starts empty, so getItemCount is 0 until setSample supplies a list.
        listItems = Collections.emptyList();
    }

    /**
     * commitAllowingStateLoss lets the replacement happen even after the host has saved its state;
     * in that case the transaction is not kept across a restore.
     */
    private void selectHref(String url, String title, String razdel) {
        // Create new fragment and transaction
        Fragment newFragment = new detailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("href", url);
        bundle.putString("title", title);
        bundle.putString("razdel", razdel);
        newFragment.setArguments(bundle);

        // Replace whatever is in the fragment_first view with this
        // fragment and add the transaction to the back stack
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_first, newFragment,
                        "detailnew")
                .addToBackStack("detail").commitAllowingStateLoss();
    }

    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position) == null ? 1 : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;


            final RecyclerItem item;
            // If the item cannot be read or the title cannot be set, binding stops and the row
            // keeps whatever it showed before.
            try {
                item = listItems.get(position);
                String title = item.getTitle();
                // Example: title "Poems" with plus "12" shows as "Poems (12)".
                if (!TextUtils.isEmpty(item.getPlus())) {
                    title = title + " (" + item.getPlus() + ")";
                }
                userViewHolder.txtTitle.setText(title);
            } catch (Exception e) {
                return;
            }

            try {
                userViewHolder.relativeLayout.setBackgroundColor(color);
            } catch (Exception ignored) {

            }
            try {
            // The click uses the item captured at bind time and does nothing for a blank URL; the
            // title is passed as both title and razdel.
            userViewHolder.relativeLayout.setOnClickListener(v -> {
                    if (!item.getUrl().trim().isEmpty() && !item.getUrl().trim().equals("")) {
                        String href = item.getUrl();
                        String title = item.getTitle();
                        selectHref(href, title, title);
                    }
                });
            } catch (Exception ignored) {

            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.razdel_item, parent, false);
            return new UserViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public final TextView txtTitle;
        public final RelativeLayout relativeLayout;

        public UserViewHolder(View v) {
            super(v);
            txtTitle = v.findViewById(R.id.razdel_item_title);
            relativeLayout = v.findViewById(R.id.razdleliner);

        }

    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public final ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Keeps the given list reference and redraws every row; loading is left as it was, so
     * setLoaded is still needed.
     */
    public void setSample(List<RecyclerItem> items) {
        listItems = items;

        notifyDataSetChanged();
    }

    /**
     * Must follow each completed load, or the scroll listener never calls onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
