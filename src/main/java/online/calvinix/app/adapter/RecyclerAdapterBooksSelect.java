/*
 * Shows a list of book rows in a RecyclerView. Each row uses one of two layouts, picked by the
 * change flag, and a null entry is drawn as a spinner row. When scrolling reaches the end, the
 * adapter asks an OnLoadMoreListener for more rows and then waits until setLoaded is called.
 * Tapping a book builds an argument bundle in selectHref and swaps the player fragment into
 * fragment_first; the autor1, deklamator1 and razdel labels open detail or series fragments in the
 * same container. The final main value decides what the row button and removeData and removeAll
 * do: delete the Realm book record of the read_list_news database and clear per-book preference
 * keys, clear only favorite keys, set a delete mark, or show a description dialog. A
 * SparseBooleanArray of positions drives multi-selection and changes how image taps are routed
 * once an OnClickListener is set.
 */
package online.calvinix.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import online.calvinix.app.R;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.detailFragment;
import online.calvinix.app.fragment.series;
import online.calvinix.app.helper.ThemeColors;
import online.calvinix.app.model.book;

/**
 * Rows are held as the base ViewHolder type because three holder classes are produced.
 * onCreateViewHolder picks one from the view type, and onBindViewHolder dispatches with
 * instanceof. A new layout therefore needs a view type, a holder class, a creation branch and a
 * binding branch, all kept in step.
 */
public class RecyclerAdapterBooksSelect extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds the rows being shown. setSample installs the caller's list object itself, so the
     * removals done here also change that list. Null entries become loading spinners. The indices
     * here are the adapter positions used by selection, the click callbacks and every removal
     * path.
     */
    public List<RecyclerItem> listItems;
    /**
     * change does two things. It picks the newer row layout in getItemViewType, and it limits the
     * scroll check to downward scrolls. loading blocks further onLoadMore calls until setLoaded
     * clears it.
     */
    public boolean change,loading;
    /**
     * The scroll listeners call this at most once each time the end of the list is reached,
     * because they set loading right after calling it. The next call needs setLoaded first.
     */
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Written by the scroll listeners from the layout manager's count on each checked scroll, then
     * compared at once; no other method reads it.
     */
    public int totalItemCount;
    /**
     * Last visible adapter position, refreshed by the scroll listeners on each checked scroll. It
     * can be -1 when nothing is laid out, which keeps the sum below any positive count.
     */
    public int lastVisibleItem;
    /**
     * Sets how many rows from the end loading starts. With 1 and 20 rows, the check passes once
     * the last visible index reaches 19, because 19 + 1 >= 20.
     */
    public final int visibleThreshold=1;
    public OnClickListener onClickListener=null;

    /**
     * View type codes returned by getItemViewType. Any other code, including the 1 returned for a
     * null row, makes onCreateViewHolder inflate the loading row, so no new type may reuse 0, 1 or
     * 7 by accident.
     */
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_ITEMNEW = 7;
    /**
     * The host activity. It serves window metrics, preferences, Glide requests, popup menus,
     * dialogs and Realm.init, so the adapter must not outlive it.
     */
    public final FragmentActivity mContext;
    /**
     * Fixed at construction. The bind and removal code compares it with 4, 9, 10, 12 and 14. For
     * main values other than 9, 10 and 14, the row button shows the description dialog and
     * removeData and removeAll do nothing.
     */
    public final Integer main;
    /**
     * Receives every navigation transaction made here. Each transaction replaces whatever is in
     * fragment_first and is added to the back stack.
     */
    public final FragmentManager fragmentManager;
    /**
     * The builder is replaced on each info tap. Its only use is to create the dialog stored in the
     * field below.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Keeps the last description dialog shown, so selectHref and the play button can dismiss it
     * before navigating. Each new dialog overwrites the reference without closing the previous
     * one.
     */
    public AlertDialog dialog;
    /**
     * Rebuilt on every database removal, then read right after being set. A failed rebuild leaves
     * the previous value in place.
     */
    public RealmConfiguration myConfig;
    /**
     * temurlrzd and temrzdel carry over between selectHref calls. They are only overwritten when
     * the tapped item has non-empty values, so an item without them is sent with the pair left by
     * the previous tap. Both start and can return to empty.
     */
    public String temurlrzd="";
    public String temrzdel="";
    /**
     * Maps adapter positions to true. toggleSelection deletes entries rather than storing false,
     * so size() equals the number of selected rows. Positions are not shifted when rows are
     * removed or the list is replaced.
     */
    public SparseBooleanArray selected_items;
    /**
     * The position last passed to toggleSelection, or -1 for none. toggleCheckedIcon resets it to
     * -1 when that row is rebound, so it stays set only until the next bind of that row.
     */
    public int current_selected_idx = -1;
    /**
     * The activity's default shared preferences. They hold the per-book keys that the removal
     * paths clear or set, keyed by a book id plus a suffix.
     */
    public final SharedPreferences sPref;
    /**
     * The theme color read in the constructor and read again at every bind. It paints the row
     * strips and the button background.
     */
    public int color;

    /**
     * Attaches load-more detection to the given RecyclerView when the adapter is built, so that
     * view must already have its layout manager; one set later is never checked. The RecyclerView
     * itself is not kept.
     */
    public RecyclerAdapterBooksSelect(RecyclerView recyclerView, Integer main, FragmentActivity activity, FragmentManager fm ) {
        fragmentManager=fm;
        // Created before any bind or selection call, since those read it unconditionally.
        selected_items = new SparseBooleanArray();
        mContext = activity;
        // sPref and the local sPrefs read the same default preferences. The local one only serves
        // the theme lookup below.
        sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A fixed fallback used when preferences are null. Otherwise it is replaced by the second
        // entry of the array that ThemeColors returns. The same default and lookup are repeated in
        // each bind.
        int styleTheme=-14210504;
        if(sPrefs!=null) {int[] colors = ThemeColors.getColors(sPrefs);styleTheme = colors[1];}

        this.color=styleTheme;
        this.main=main;
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first to take
        // its own branch. Both listeners run the same logic. With any other layout manager no
        // listener is attached, and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Downward scrolls are always checked. Upward scrolls and zero-delta callbacks
                    // from RecyclerView are checked only while change is false. So with change
                    // off, a short list that already shows its last row can start loading without
                    // any scroll by the user.
                    if(dy > 0 || !change) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Example with 20 rows: a last visible index of 18 gives 19 >= 20, which
                        // is false; at 19 it gives 20 >= 20, and loading starts. An empty list
                        // with index -1 and count 0 gives 0 >= 0, which also passes.
                        if (!loading && (lastVisibleItem + visibleThreshold) >= totalItemCount) {
                            if (onLoadMoreListener != null) {
                                // Any exception thrown by the listener is swallowed here, and
                                // loading is still set below, so a failed load needs setLoaded
                                // before another attempt.
                                try {
                                    onLoadMoreListener.onLoadMore();
                                } catch (Exception er) {
                                }
                            }
                            // Set whether or not a listener exists or succeeded, so nothing more
                            // fires until setLoaded is called.
                            loading = true;
                        }
                    }
                }
            });
        }
        else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // Plain linear lists take this branch. The listener repeats the grid one exactly, so a
            // change to either must be made in both.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Same gating as the grid listener: every downward scroll, and any scroll
                    // while change is false.
                    if(dy > 0 || !change) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        if (!loading && (lastVisibleItem + visibleThreshold) >= totalItemCount) {
                            if (onLoadMoreListener != null) {
                                try {
                                    onLoadMoreListener.onLoadMore();
                                } catch (Exception er) {
                                }
                            }
                            loading = true;
                        }
                    }
                }
            });
        }

        // Starts with an empty list, so getItemCount returns 0 and nothing binds until setSample
        // supplies rows.
        listItems = Collections.emptyList();
    }

    /**
     * Builds the bundle for the player fragment and swaps it into fragment_first. The parameter
     * named url is stored under "id" and href under "href"; every caller passes the item's id and
     * url in those slots. razdel and urlrazdel go under "cikle" and "urlcikle", while the carried
     * temrzdel and temurlrzd fill "razdel" and "urlrazdel". Any parameter may be null, and the
     * bundle then holds null.
     */
    private void selectHref(RecyclerItem recyclerItem, String time, String plus, String minus, String deklamator1Href, String deklamator2Href, String autor1Href, String autor2Href, String url, String href, String deklamator1, String deklamator2, String razdel, String urlrazdel, String title, String autor1, String autor2, String opisanie, String imgurl){
        Bundle b = new Bundle();
        // This adapter always sends false under this key.
        b.putBoolean("bookseria", false);
        // With a null item the pair from the previous call is kept; items with empty getters also
        // keep it.
        if(recyclerItem!=null){
            if(!TextUtils.isEmpty(recyclerItem.getUrlrazdel1())) temurlrzd=recyclerItem.getUrlrazdel1();
            if(!TextUtils.isEmpty(recyclerItem.getRazdel1())) temrzdel=recyclerItem.getRazdel1();
        }
        // Closes a description dialog that is still open. Failures while dismissing are ignored,
        // so navigation goes ahead.
        try{if(dialog!=null){ dialog.dismiss();}}catch (Exception er){}
        if(!TextUtils.isEmpty(temurlrzd)){
            // When the carried url contains this query text, both carried values are emptied
            // before being sent. They stay empty for the next call unless that item supplies new
            // ones.
            if(temurlrzd.contains("genre1?subcategory=")){temurlrzd="";temrzdel="";}
        }
        // The order of the puts does not matter; each key is written once.
        b.putString("id", url);
        b.putString("href", href);
        b.putString("title", title);
        b.putString("razdel", temrzdel);
        b.putString("urlrazdel", temurlrzd);
        b.putString("cikle", razdel);
        b.putString("urlcikle", urlrazdel);
        b.putString("deklamator",  deklamator1);
        b.putString("deklamator2",  deklamator2);
        b.putString("kratkoe",  opisanie);
        b.putString("autor", autor1);
        b.putString("autor2", autor2);
        b.putString("urlimage", imgurl);
        b.putString("time", time);
        b.putString("plus", plus);
        b.putString("minus", minus);
        b.putString("deklamator1Url", deklamator1Href);
        b.putString("deklamator2Url", deklamator2Href);
        b.putString("autor1Url", autor1Href);
        b.putString("autor2Url", autor2Href);
        // A new player fragment is built per tap, tagged "playerbook" and recorded on the back
        // stack as "booksPlayer_new". Going back therefore returns to the list.
        Fragment nextFrag= new AudioPlayerTestNew();
        nextFrag.setArguments(b);
        // commitAllowingStateLoss lets this run even after the activity has saved its state. The
        // trade-off is that the transaction is lost if that saved state is later restored.
        fragmentManager.beginTransaction().replace(R.id.fragment_first, nextFrag,"playerbook")
                .addToBackStack("booksPlayer_new").commitAllowingStateLoss();
    }

    /**
     * Should be set before the list reaches its end. Without a listener, the scroll check still
     * sets loading, and later calls are then blocked until setLoaded runs.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Affects rows bound after the call and the scroll gating. Rows already on screen keep their
     * layout until the adapter redraws them, for example through setSample or clearSelections.
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Call once each batch of rows has arrived, or after a failed load; until then onLoadMore is
     * not called again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Holder for the books_item layout. findViewById returns null for ids the layout lacks. The
     * binding wraps most uses in try blocks, so a missing view usually skips only that step.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder{
        public final TextView loadprc,numberPlus,numberMinus,autor1,titleBook,deklamator1,razd,data,razdelText;
        public final ImageView imageBook,imageButton;
        public final ProgressBar progressBar;
        public final LinearLayout linearLayout,linearLayoutanother,linearLayoutanother3;
        public final RelativeLayout linerselect;
        /**
         * Views are looked up once per holder here, not on every bind; the holder is reused for
         * many positions.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            loadprc = itemView.findViewById(R.id.textViewLoading);
            numberPlus = itemView.findViewById(R.id.TextPlus);
            numberMinus =itemView.findViewById(R.id.TextMinus);
            autor1 = itemView.findViewById(R.id.autor1);
            titleBook =  itemView.findViewById(R.id.titleBokk);
            deklamator1 =itemView.findViewById(R.id.deklam1);
            imageBook =itemView.findViewById(R.id.imageBook);
            progressBar = itemView.findViewById(R.id.progressBar2);
            linearLayout = itemView.findViewById(R.id.linerbook);
            imageButton = itemView.findViewById(R.id.imageButtonMore);
            data=itemView.findViewById(R.id.textViewdata);
            razdelText=itemView.findViewById(R.id.textViewrazedel);
            linearLayoutanother = itemView.findViewById(R.id.liner_anotehr);
            linearLayoutanother3 = itemView.findViewById(R.id.liner_anotehr2);
            razd=itemView.findViewById(R.id.textViewRazde);
            linerselect=itemView.findViewById(R.id.lenerselect);
        }
    }

    /**
     * Holder for the booknew_item layout. It has the same views as UserViewHolder plus the short
     * description, a second color strip and linerlike. Here linerselect is a LinearLayout rather
     * than a RelativeLayout, which is why toggleCheckedIcon has one overload per holder.
     */
    public class UserViewHolderNew extends RecyclerView.ViewHolder{
        public final TextView loadprc,numberPlus,numberMinus,autor1,titleBook,deklamator1,razd,data,razdelText,opisaniecratkoe;
        public final ImageView imageBook,imageButton;
        public final ProgressBar progressBar;
        public final LinearLayout linearLayout,linearLayoutanother,linearLayoutanother2,linearLayoutanother3,linearLayoutlike;
        public final LinearLayout linerselect;
        /**
         * The lookup order differs from UserViewHolder but the ids match, except the extra
         * description and strip views.
         */
        public UserViewHolderNew(View itemView) {
            super(itemView);
            loadprc = itemView.findViewById(R.id.textViewLoading);
            autor1 = itemView.findViewById(R.id.autor1);
            titleBook =  itemView.findViewById(R.id.titleBokk);
            opisaniecratkoe =itemView.findViewById(R.id.detail_cratko);
            deklamator1 =itemView.findViewById(R.id.deklam1);
            numberPlus = itemView.findViewById(R.id.TextPlus);
            imageBook =itemView.findViewById(R.id.imageBook);
            progressBar = itemView.findViewById(R.id.progressBar2);
            linearLayout = itemView.findViewById(R.id.linerbook);
            imageButton = itemView.findViewById(R.id.imageButtonMore);
            data=itemView.findViewById(R.id.textViewdata);
            razdelText=itemView.findViewById(R.id.textViewrazedel);
            linearLayoutanother = itemView.findViewById(R.id.liner_anotehr);
            linearLayoutanother2 = itemView.findViewById(R.id.liner_anotehr1);
            linearLayoutanother3 = itemView.findViewById(R.id.liner_anotehr2);
            linearLayoutlike = itemView.findViewById(R.id.linerlike);
            linerselect=itemView.findViewById(R.id.lenerselect);
            numberMinus = itemView.findViewById(R.id.TextMinus);
            razd=itemView.findViewById(R.id.textViewRazde);
        }
    }

    /**
     * Holder for the spinner row drawn for null entries. Only its ProgressBar is touched, and it
     * is set indeterminate at bind.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder{
        final public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Replaces the rows and redraws everything. selected_items is not cleared, so selected
     * positions carry over to the new list; clearSelections resets them.
     */
    public void setSample(List<RecyclerItem> sample) {
        listItems= sample;
        try {
            // Exceptions from the notify call are swallowed. An example is RecyclerView refusing
            // changes during a layout or scroll pass, in which case the list is swapped without a
            // redraw.
            notifyDataSetChanged();
        } catch (Exception er) {
        }
    }

    /**
     * Marks every position from 0 to size-1 as selected and redraws. Example: 3 rows give keys 0,
     * 1 and 2, so getSelectedItemCount returns 3 and image taps now go to onItemClick.
     */
    public void allSelections() {
        try {
            // Cleared first, so no keys from a longer earlier list are left past the current end.
            selected_items.clear();
        } catch (Exception er) {
        }
        int i=0;
        // Null spinner rows are counted too, since only the running index is used.
        for(RecyclerItem recyclerItem: listItems) {
            selected_items.put(i, true);
            i=i+1;

        }
        notifyDataSetChanged();
    }

    // Opens the player for the book, or hands the click to the listener while items are selected
    public void onBookImageClick(RecyclerItem recyclerItem, String deklamator1, String deklamator2, String autor1, String autor2, int position, View view) {
        // Without a listener a tap opens the book when url is not blank. With a listener, a tap
        // while any row is selected goes to onItemClick instead, so during selection taps toggle
        // rows rather than navigate.
        if (onClickListener == null) {
            if (!recyclerItem.getUrl().trim().isEmpty()) {
                selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
            }
        } else if (selected_items.size() > 0) {
            // position is the bind-time value passed in by the caller; onItemClick decides what to
            // do, typically calling toggleSelection.
            onClickListener.onItemClick(view, recyclerItem, position);
        } else if (!recyclerItem.getUrl().trim().isEmpty()) {
            // No rows selected and a listener present: the tap still opens the book, exactly as
            // with no listener.
            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
        }
    }

    /**
     * Paints the selection frame: red when the position is in selected_items, otherwise the fixed
     * color parsed here. It runs last in each bind, so it overrides any earlier background set on
     * linerselect.
     */
    private void toggleCheckedIcon(UserViewHolder us,int position) {
        if(selected_items.get(position, false)) {
            us.linerselect.setBackgroundColor(Color.RED);
            // The reset runs in both branches. Once the toggled row is redrawn,
            // current_selected_idx returns to -1 whether the row was selected or cleared.
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            us.linerselect.setBackgroundColor(Color.parseColor("#727272"));
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    /**
     * Same painting for the newer layout's LinearLayout frame, with the same reset of
     * current_selected_idx.
     */
    private void toggleCheckedIcon(UserViewHolderNew us,int position) {
        if (selected_items.get(position, false)) {
            us.linerselect.setBackgroundColor(Color.RED);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            us.linerselect.setBackgroundColor(Color.parseColor("#727272"));
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    /**
     * Flips one position and redraws only that row. The rebind calls toggleCheckedIcon, which
     * repaints the row and resets current_selected_idx. Example: toggling 4 twice puts 4 and then
     * deletes it, leaving the count where it started.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        // Absent positions read as false, so the first toggle of any position selects it.
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        }
        else {
            selected_items.put(pos, true);
        }
        // A single-row notify; the other rows keep their frames.
        notifyItemChanged(pos);
    }

    /**
     * Drops every selection and redraws all rows, so every frame returns to the unselected color
     * and image taps open books again.
     */
    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    /**
     * Equals the number of selected rows, because unselected positions are deleted rather than
     * stored as false.
     */
    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the list is ascending: selecting 5
     * and then 2 returns [2, 5]. Each removeData call shifts later rows up, so when removing
     * several positions from this list, work from the last one first.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selected_items.size());
        // Each key is copied into a new list, so later selection changes do not alter the returned
        // one.
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    /**
     * Removes the row at position and its stored data; main picks what is touched. For 10 with
     * what 1, only the favorite keys are cleared. For 14 with what 1, a delete mark is set. For 9,
     * and for 10 or 14 with any other what, the Realm book record is deleted and all per-book keys
     * are cleared. Other main values do nothing. The database paths are asynchronous and remove
     * the row only in the success callback.
     */
    public void removeData(int what, int position) {

        // Each main branch derives the book key the same way before touching storage.
        if (main == 10) {
            if (what == 1) {
                try {
                    // An index outside the list throws here. The catch then skips the whole
                    // removal, although resetCurrentIndex still runs.
                    String url = listItems.get(position).getUrl();
                    String id = listItems.get(position).getId();
                    // Key derivation shared by every removal: the item's id; else the text after
                    // the last slash of url; else the whole url; else "". Examples: "books/a/977"
                    // gives "977"; "books/a/" gives an empty tail, so the whole url is used; a url
                    // with no slash is kept whole because lastIndexOf returns -1.
                    if (id == null || id.isEmpty()) {
                        if (url != null && !url.isEmpty()) {
                            id = "";
                            try {
                                // substring of lastIndexOf plus 1 never exceeds the length, so the
                                // catch only guards against unforeseen failures.
                                id = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception er) {
                                id = "";
                            }
                            if (TextUtils.isEmpty(id)) {
                                if (!TextUtils.isEmpty(url)) {
                                    id = url;
                                } else {
                                    id = "";
                                }
                            }
                        } else {
                            id = "";
                        }
                    }
                    // tema starts empty, so the check below always passes and tema becomes the
                    // trimmed id followed by a newline. Keys are cleared under both spellings.
                    // Example: id "977" clears "977_favorite" and "977\n_favorite".
                    String tema = "";
                    if (!id.isEmpty()) {
                        if (TextUtils.isEmpty(tema)) tema = id.trim() + "\n";
                        if (sPref != null) {
                            // Removed without a contains check; removing an absent key has no
                            // effect.
                            sPref.edit().remove(id + "_favorite").apply();
                            if (sPref.contains(tema + "_favorite"))
                                sPref.edit().remove(tema + "_favorite").apply();
                        }
                    }
                    // The row is removed first, then notifyItemRemoved animates the gap.
                    // notifyItemRangeChanged from position then rebinds the rows that moved up, so
                    // their click handlers capture their new positions.
                    listItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, listItems.size());
                } catch (Exception er) {

                }
                // Runs even when the removal above failed, so no stale index survives.
                resetCurrentIndex();
            } else {
                try {
                    // The configuration builder throws if Realm has not been initialised. The
                    // retry then calls Realm.init with the activity and builds again. If both
                    // fail, myConfig keeps any previous value, possibly null, and getInstance
                    // below fails into the silent catch with nothing removed.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception exc) {
                    try {
                        // Realm.init is only needed once per process. It is repeated here only on
                        // the failure path.
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception er) {
                    }
                }
                try {
                    // Opened on the calling thread. The success and error callbacks close it, and
                    // the inner catch closes it if scheduling fails, so every path started here
                    // ends with a close.
                    Realm realm = Realm.getInstance(myConfig);
                    try {
                        // Read now on the calling thread, because the background transaction must
                        // not touch listItems. The lambdas capture these two copies.
                        final String url = listItems.get(position).getUrl();
                        final String id = listItems.get(position).getId();
                        // The first lambda runs on a Realm background thread with its own
                        // instance, realm1. The success and error callbacks are delivered back on
                        // the calling thread, which must have a Looper, and that is where the list
                        // and the notify calls are safe to touch.
                        realm.executeTransactionAsync(realm1 -> {
                            // An empty database skips the query. The success callback still runs,
                            // so keys are cleared and the row is removed anyway.
                            if (!realm1.isEmpty()) {
                                // The same derivation as the synchronous path, repeated inside the
                                // lambda because the captured id is final and cannot be
                                // reassigned.
                                String basa_id = id;
                                if (basa_id == null || basa_id.isEmpty()) {
                                    if (url != null && !url.isEmpty()) {
                                        basa_id = "";
                                        try {
                                            basa_id = url.substring(url.lastIndexOf("/") + 1);
                                        } catch (Exception er) {
                                            basa_id = "";
                                        }
                                        if (TextUtils.isEmpty(basa_id)) {
                                            if (!TextUtils.isEmpty(url)) {
                                                basa_id = url;
                                            } else {
                                                basa_id = "";
                                            }
                                        }
                                    } else {
                                        basa_id = "";
                                    }
                                }
                                // Deletes only the first book whose id equals the key; if several
                                // share an id, the others stay. An empty key matches only a book
                                // stored with an empty id.
                                book boo1 = realm1.where(book.class)
                                        .equalTo("id", basa_id)
                                        .findFirst();
                                // No match leaves the database as it was, and the transaction
                                // still commits.
                                if (boo1 != null)
                                    boo1.deleteFromRealm();
                            }
                        }, () -> {

                            // The key is derived again from the same captured values, because the
                            // one computed in the transaction is local to that lambda.
                            String basa_id = id;
                            if (basa_id == null || basa_id.isEmpty()) {
                                if (url != null && !url.isEmpty()) {
                                    basa_id = "";
                                    try {
                                        basa_id = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception er) {
                                        basa_id = "";
                                    }
                                    if (TextUtils.isEmpty(basa_id)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            basa_id = url;
                                        } else {
                                            basa_id = "";
                                        }
                                    }
                                } else {
                                    basa_id = "";
                                }
                            }
                            // With no id and no url, nothing is cleared, but the row is still
                            // removed below.
                            if (!basa_id.isEmpty()) {
                                String tema = "";
                                if (sPref != null) {

                                    // Six suffixes are each checked under the plain id and under
                                    // the trimmed id plus a newline, so up to twelve keys go. Only
                                    // keys that are present are removed, each with its own apply.
                                    if (TextUtils.isEmpty(tema)) tema = basa_id.trim() + "\n";
                                    // contains reads the in-memory map, and apply updates it at
                                    // once, so each check sees the removals before it even though
                                    // the disk writes are queued.
                                    if (sPref.contains(basa_id + "_reading"))
                                        sPref.edit().remove(basa_id + "_reading").apply();
                                    if (sPref.contains(tema + "_reading"))
                                        sPref.edit().remove(tema + "_reading").apply();
                                    if (sPref.contains(basa_id + "_view"))
                                        sPref.edit().remove(basa_id + "_view").apply();
                                    if (sPref.contains(tema + "_view"))
                                        sPref.edit().remove(tema + "_view").apply();
                                    if (sPref.contains(basa_id + "_songList"))
                                        sPref.edit().remove(basa_id + "_songList").apply();
                                    if (sPref.contains(tema + "_songList"))
                                        sPref.edit().remove(tema + "_songList").apply();
                                    if (sPref.contains(basa_id + "_songPosit"))
                                        sPref.edit().remove(basa_id + "_songPosit").apply();
                                    if (sPref.contains(tema + "_songPosit"))
                                        sPref.edit().remove(tema + "_songPosit").apply();
                                    if (sPref.contains(basa_id + "_songDur"))
                                        sPref.edit().remove(basa_id + "_songDur").apply();
                                    if (sPref.contains(tema + "_songDur"))
                                        sPref.edit().remove(tema + "_songDur").apply();
                                    if (sPref.contains(basa_id + "_favorite"))
                                        sPref.edit().remove(basa_id + "_favorite").apply();
                                    if (sPref.contains(tema + "_favorite"))
                                        sPref.edit().remove(tema + "_favorite").apply();
                                }
                            }

                            try {
                                // Uses the position given at the call. If the list changed while
                                // the transaction ran, the row now at that index is the one
                                // removed. Each step is guarded separately, so a failed remove
                                // still lets the notifications run.
                                listItems.remove(position);
                            } catch (Exception er) {

                            }
                            try {
                                notifyItemRemoved(position);
                            } catch (Exception er) {

                            }
                            try {
                                notifyItemRangeChanged(position, listItems.size());
                            } catch (Exception er) {

                            }
                            // Closed only after the list work, on the thread that opened the
                            // instance.
                            if (!realm.isClosed()) realm.close();
                        }, error -> {

                            // On failure only the instance is closed; keys, database and row are
                            // left as they were.
                            if (!realm.isClosed()) realm.close();
                        });
                    } catch (Exception e) {

                        // Reached when reading the row or scheduling the transaction fails. It
                        // closes here because no callback will run.
                        if (!realm.isClosed()) realm.close();
                    }
                } catch (Exception er) {

                }
            }
        }
        else if(main == 9|| main == 14){
            // Only main 14 with what 1 takes the mark path. main 9 goes to the database branch
            // whatever what is.
            if(what == 1 && main == 14) {
                try {
                    String url = listItems.get(position).getUrl();
                    String id = listItems.get(position).getId();
                    if(id==null||id.isEmpty()) {
                        if (url != null && !url.isEmpty()) {
                            id = "";
                            try {
                                id = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception er) {
                                id = "";
                            }
                            if (TextUtils.isEmpty(id)) {
                                if (!TextUtils.isEmpty(url)) {
                                    id=url;
                                } else {
                                    id="";
                                }
                            }
                        }
                        else{
                            id="";
                        }
                    }
                    // An item with neither id nor url gets no mark but is still removed from the
                    // list below.
                    if(!id.isEmpty()){
                        if(sPref!=null){
                            // Stores 1 under the id plus "_delete" instead of clearing anything.
                            // Example: id "977" sets "977_delete" and leaves "977_favorite" and
                            // the database record untouched.
                            sPref.edit().putInt(id+"_delete", 1).apply();
                        }
                    }
                    // This path is synchronous: the row goes at once, with no storage to wait for.
                    listItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, listItems.size());
                } catch (Exception er) {

                }
                // Reset whether or not the removal succeeded.
                resetCurrentIndex();
            }
            else{
                try {
                    // Same configuration build and retry as the main 10 branch, used here for main
                    // 9 and for main 14 with any what other than 1.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception exc) {
                    try {
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception er) {
                    }
                }
                try {
                    // From here on, the transaction, key clearing, row removal and closing match
                    // the main 10 database path step for step.
                    Realm realm = Realm.getInstance(myConfig);
                    try {
                        final String url = listItems.get(position).getUrl();
                        final String id = listItems.get(position).getId();
                        // An empty database skips the delete; the success callback still clears
                        // keys and removes the row.
                        realm.executeTransactionAsync(realm1 -> {
                            if(!realm1.isEmpty()){
                                String basa_id=id;
                                if(basa_id==null || basa_id.isEmpty()){
                                    if (url != null && !url.isEmpty()) {
                                        basa_id="";
                                        try {
                                            basa_id = url.substring(url.lastIndexOf("/") + 1);
                                        } catch (Exception er) {
                                            basa_id="";
                                        }
                                        if(TextUtils.isEmpty(basa_id)) {
                                            if (!TextUtils.isEmpty(url)) {
                                                basa_id=url;
                                            } else {
                                                basa_id="";
                                            }
                                        }
                                    }
                                    else{
                                        basa_id="";
                                    }
                                }
                                book boo1 = realm1.where(book.class)
                                        .equalTo("id", basa_id)
                                        .findFirst();
                                if(boo1!=null)
                                    boo1.deleteFromRealm();
                            }
                        }, () -> {

                            // Derived again for the keys, exactly as inside the transaction.
                            String basa_id=id;
                            if(basa_id==null || basa_id.isEmpty()){
                                if (url != null && !url.isEmpty()) {
                                    basa_id="";
                                    try {
                                        basa_id = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception er) {
                                        basa_id="";
                                    }
                                    if(TextUtils.isEmpty(basa_id)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            basa_id=url;
                                        } else {
                                            basa_id="";
                                        }
                                    }
                                }
                                else{
                                    basa_id="";
                                }
                            }
                            // An empty key clears nothing, but the row below is still removed.
                            if(!basa_id.isEmpty()){
                                String tema = "";
                                if(sPref!=null){

                                    // Example: basa_id "977" checks "977_reading" and
                                    // "977\n_reading", then the same pair for each later suffix.
                                    if(TextUtils.isEmpty(tema)) tema=basa_id.trim()+"\n";
                                    if(sPref.contains(basa_id+"_reading")) sPref.edit().remove(basa_id+"_reading").apply();
                                    if(sPref.contains(tema+"_reading")) sPref.edit().remove(tema+"_reading").apply();
                                    if(sPref.contains(basa_id+"_view")) sPref.edit().remove(basa_id+"_view").apply();
                                    if(sPref.contains(tema+"_view")) sPref.edit().remove(tema+"_view").apply();
                                    if(sPref.contains(basa_id+"_songList")) sPref.edit().remove(basa_id+"_songList").apply();
                                    if(sPref.contains(tema+"_songList")) sPref.edit().remove(tema+"_songList").apply();
                                    if(sPref.contains(basa_id+"_songPosit")) sPref.edit().remove(basa_id+"_songPosit").apply();
                                    if(sPref.contains(tema+"_songPosit")) sPref.edit().remove(tema+"_songPosit").apply();
                                    if(sPref.contains(basa_id+"_songDur")) sPref.edit().remove(basa_id+"_songDur").apply();
                                    if(sPref.contains(tema+"_songDur")) sPref.edit().remove(tema+"_songDur").apply();
                                    if(sPref.contains(basa_id+"_favorite")) sPref.edit().remove(basa_id+"_favorite").apply();
                                    if(sPref.contains(tema+"_favorite")) sPref.edit().remove(tema+"_favorite").apply();

                                }
                            }


                            // Removes whatever row sits at the call-time position when the commit
                            // lands.
                            try {
                                listItems.remove(position);
                            } catch (Exception er) {

                            }
                            try {
                                notifyItemRemoved(position);
                            } catch (Exception er) {

                            }
                            try {
                                notifyItemRangeChanged(position, listItems.size());
                            } catch (Exception er) {

                            }
                            // The instance opened before the async call is closed here, on its own
                            // thread.
                            if(!realm.isClosed()) realm.close();
                        }, error -> {

                            // Failure closes the instance only; the row stays in the list.
                            if(!realm.isClosed()) realm.close();
                        });
                    } catch (Exception e) {

                        // Scheduling failed, so no callback will close the instance; it is closed
                        // here instead.
                        if(!realm.isClosed()) realm.close();
                    }
                }
                catch (Exception er){

                }


            }
        }
    }

    /**
     * Removes every row and its stored data, choosing paths by main and whatD as removeData does.
     * The database paths delete the records of the rows present at the call in one async
     * transaction and remove those rows only after it commits; on error the list is left as it was.
     */
    public void removeAll(int whatD) {

        // For main 10: with whatD 1, favorite keys are cleared row by row and the list emptied at
        // once. Other whatD values use the batched database path.
        if(main == 10) {
            // Runs entirely on the calling thread; there is no database work on this branch.
            if (whatD == 1) {

                // Each row runs in its own try, so one failure does not stop the rest. A null
                // spinner row throws on getUrl and is skipped.
                for (RecyclerItem recyclerItem : listItems) {
                    try {
                        String url = recyclerItem.getUrl();
                        String id = recyclerItem.getId();
                        if(id==null||id.isEmpty()) {
                            if (url != null && !url.isEmpty()) {
                                id = "";
                                try {
                                    id = url.substring(url.lastIndexOf("/") + 1);
                                } catch (Exception er) {
                                    id = "";
                                }
                                if (TextUtils.isEmpty(id)) {
                                    if (!TextUtils.isEmpty(url)) {
                                        id=url;
                                    } else {
                                        id="";
                                    }
                                }
                            }
                            else{
                                id="";
                            }
                        }
                        // Same two key spellings as removeData: for "977", "977_favorite" and
                        // "977\n_favorite".
                        if(!id.isEmpty()){
                            String tema="";
                            if(TextUtils.isEmpty(tema)) tema=id.trim()+"\n";
                            if(sPref!=null){
                                // Removed without a contains check; removing an absent key has no
                                // effect.
                                sPref.edit().remove(id+"_favorite").apply();
                                if(sPref.contains(tema+"_favorite")) sPref.edit().remove(tema+"_favorite").apply();

                            }
                        }
                    } catch (Exception er) {

                    }
                }
                try {
                    // Empties the list in one step. No per-row notifications are sent, so
                    // notifyDataSetChanged redraws everything below.
                    listItems.clear();
                } catch (Exception er) {

                }
                try {
                    // Guarded like setSample, so a notify refused during layout leaves the list
                    // empty but the view stale.
                    notifyDataSetChanged();
                } catch (Exception er) {

                }
                // Clears current_selected_idx only; selected_items keeps its positions, which now
                // point past the end of the empty list.
                resetCurrentIndex();

            } else {
                try {
                    // Configuration built with the same Realm.init retry as removeData.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception exc) {
                    try {
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception er) {
                    }
                }
                try {
                    // Opened on the calling thread and closed by whichever callback runs, or by
                    // the catch below.
                    Realm realm = Realm.getInstance(myConfig);
                    try {
                        // A copy taken now. The background transaction iterates this copy instead
                        // of the live list, and the success callback removes exactly these rows.
                        final List<RecyclerItem> toRemove = new ArrayList<>(listItems);
                        realm.executeTransactionAsync(realm1 -> {
                            // An empty database skips every query; success still clears the keys
                            // and removes the rows.
                            if(!realm1.isEmpty()) {
                                for (RecyclerItem recyclerItem : toRemove) {
                                    final String url = recyclerItem.getUrl();
                                    final String id = recyclerItem.getId();
                                    String basa_id=id;
                                    if(basa_id==null || basa_id.isEmpty()){
                                        if (url != null && !url.isEmpty()) {
                                            basa_id="";
                                            try {
                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception er) {
                                                basa_id="";
                                            }
                                            if(TextUtils.isEmpty(basa_id)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    basa_id=url;
                                                } else {
                                                    basa_id="";
                                                }
                                            }
                                        }
                                        else{
                                            basa_id="";
                                        }
                                    }
                                    // A per-row guard, so one failed query does not abort the
                                    // transaction. An abort would run the error path and keep
                                    // every row.
                                    try {
                                        book boo1 = realm1.where(book.class)
                                                .equalTo("id", basa_id)
                                                .findFirst();
                                        if (boo1 != null)
                                            boo1.deleteFromRealm();
                                    } catch (Exception er) {

                                    }
                                }
                            }
                        }, () -> {
                            // After the commit, each item's per-book keys are cleared as in
                            // removeData. Then those rows are removed and the list fully redrawn.
                            for (RecyclerItem recyclerItem : toRemove) {
                                // Same derivation as removeData. Because basa_id is recomputed per
                                // row, each row's twelve possible keys are checked separately.
                                final String url = recyclerItem.getUrl();
                                final String id = recyclerItem.getId();
                                String basa_id = id;
                                if (basa_id == null || basa_id.isEmpty()) {
                                    if (url != null && !url.isEmpty()) {
                                        basa_id = "";
                                        try {
                                            basa_id = url.substring(url.lastIndexOf("/") + 1);
                                        } catch (Exception er) {
                                            basa_id = "";
                                        }
                                        if (TextUtils.isEmpty(basa_id)) {
                                            if (!TextUtils.isEmpty(url)) {
                                                basa_id = url;
                                            } else {
                                                basa_id = "";
                                            }
                                        }
                                    } else {
                                        basa_id = "";
                                    }
                                }
                                String tema = "";
                                if (TextUtils.isEmpty(tema)) tema = basa_id.trim() + "\n";
                                // Six suffixes, each checked under basa_id and under the trimmed
                                // basa_id plus a newline, matching the single-row removal.
                                if (sPref.contains(basa_id + "_reading"))
                                    sPref.edit().remove(basa_id + "_reading").apply();
                                if (sPref.contains(tema + "_reading"))
                                    sPref.edit().remove(tema + "_reading").apply();
                                if (sPref.contains(basa_id + "_view"))
                                    sPref.edit().remove(basa_id + "_view").apply();
                                if (sPref.contains(tema + "_view"))
                                    sPref.edit().remove(tema + "_view").apply();
                                if (sPref.contains(basa_id + "_songList"))
                                    sPref.edit().remove(basa_id + "_songList").apply();
                                if (sPref.contains(tema + "_songList"))
                                    sPref.edit().remove(tema + "_songList").apply();
                                if (sPref.contains(basa_id + "_songPosit"))
                                    sPref.edit().remove(basa_id + "_songPosit").apply();
                                if (sPref.contains(tema + "_songPosit"))
                                    sPref.edit().remove(tema + "_songPosit").apply();
                                if (sPref.contains(basa_id + "_songDur"))
                                    sPref.edit().remove(basa_id + "_songDur").apply();
                                if (sPref.contains(tema + "_songDur"))
                                    sPref.edit().remove(tema + "_songDur").apply();
                                if (sPref.contains(basa_id + "_favorite"))
                                    sPref.edit().remove(basa_id + "_favorite").apply();
                                if (sPref.contains(tema + "_favorite"))
                                    sPref.edit().remove(tema + "_favorite").apply();
                            }
                            // The instance is closed before the rows are removed; nothing after
                            // this line uses it.
                            if (!realm.isClosed()) realm.close();
                            try {
                                // removeAll drops every element the snapshot contains, judged by
                                // equals. Rows added to the list after the snapshot was taken
                                // stay.
                                listItems.removeAll(toRemove);
                            } catch (Exception er) {
                            }
                            // Resets current_selected_idx but leaves selected_items as it was.
                            resetCurrentIndex();
                            try {
                                // A full redraw, since several rows at different positions may
                                // have gone.
                                notifyDataSetChanged();
                            } catch (Exception er) {
                            }
                        }, error -> {
                            // Error path: the instance is closed, and keys and rows stay
                            // untouched.
                            if (!realm.isClosed()) realm.close();
                        });
                    } catch (Exception e) {

                        // Scheduling failed; no callback will run, so the instance is closed here.
                        if (!realm.isClosed()) realm.close();
                    }
                } catch (Exception er) {

                }
            }
        }
        else{
            // main 9 and 14 only. Any main value other than 9, 10 and 14 makes removeAll do
            // nothing.
            if(main == 9|| main == 14){
                // Mirrors removeData: only main 14 with whatD 1 takes the mark path; everything
                // else here goes to the database.
                if(whatD == 1 && main == 14) {
                    // Runs synchronously, one guarded row at a time, so a null row is skipped and
                    // the rest are still marked.
                    for (RecyclerItem recyclerItem : listItems) {
                        try {
                            String url = recyclerItem.getUrl();
                            String id = recyclerItem.getId();
                            if(id==null||id.isEmpty()) {
                                if (url != null && !url.isEmpty()) {
                                    id = "";
                                    try {
                                        id = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception er) {
                                        id = "";
                                    }
                                    if (TextUtils.isEmpty(id)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            id=url;
                                        } else {
                                            id="";
                                        }
                                    }
                                }
                                else{
                                    id="";
                                }
                            }
                            if(!id.isEmpty()) {
                                if (sPref != null) {
                                    // Sets the id plus "_delete" to 1 for each row. Rows whose key
                                    // ends up empty get no mark but are still cleared from the
                                    // list below.
                                    sPref.edit().putInt(id + "_delete", 1).apply();
                                }
                            }
                        } catch (Exception er) {

                        }
                    }
                    try {
                        // Cleared in one step, then redrawn with a full notify.
                        listItems.clear();
                    } catch (Exception er) {

                    }
                    try {
                        notifyDataSetChanged();
                    } catch (Exception er) {

                    }
                    // Only current_selected_idx is reset here; selected_items keeps its entries.
                    resetCurrentIndex();
                }
                else {
                    try {
                        // Same configuration build and retry as every other database path.
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception exc) {
                        try {
                            Realm.init(mContext);
                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception er) {
                        }
                    }
                    try {
                        // Opened on the calling thread; the callbacks or the catch below close it.
                        Realm realm = Realm.getInstance(myConfig);
                        try {
                            // A snapshot for the background transaction and for the removal after
                            // commit, as in the main 10 branch.
                            final List<RecyclerItem> toRemove = new ArrayList<>(listItems);
                            // Same batch delete as the main 10 branch: the records go in one
                            // transaction, and the keys and rows are cleared only on success.
                            realm.executeTransactionAsync(realm1 -> {
                                // An empty database skips the queries but still leads to the
                                // success callback.
                                if(!realm1.isEmpty()) {
                                    for (RecyclerItem recyclerItem : toRemove) {
                                        final String url = recyclerItem.getUrl();
                                        final String id = recyclerItem.getId();
                                        String basa_id=id;
                                        if(basa_id==null || basa_id.isEmpty()){
                                            if (url != null && !url.isEmpty()) {
                                                basa_id="";
                                                try {
                                                    basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                } catch (Exception er) {
                                                    basa_id="";
                                                }
                                                if(TextUtils.isEmpty(basa_id)) {
                                                    if (!TextUtils.isEmpty(url)) {
                                                        basa_id=url;
                                                    } else {
                                                        basa_id="";
                                                    }
                                                }
                                            }
                                            else{
                                                basa_id="";
                                            }
                                        }
                                        // Per-row guard, so a single failed query cannot push the
                                        // whole batch into the error path.
                                        try {
                                            book boo1 = realm1.where(book.class)
                                                    .equalTo("id", basa_id)
                                                    .findFirst();
                                            if(boo1!=null)
                                                boo1.deleteFromRealm();
                                        }
                                        catch (Exception er){

                                        }
                                    }
                                }
                            }, () -> {
                                // Per-row key clearing over the snapshot, with the same twelve
                                // possible keys as the main 10 batch.
                                for (RecyclerItem recyclerItem : toRemove) {
                                    final String url = recyclerItem.getUrl();
                                    final String id = recyclerItem.getId();
                                    String basa_id=id;
                                    if(basa_id==null || basa_id.isEmpty()){
                                        if (url != null && !url.isEmpty()) {
                                            basa_id="";
                                            try {
                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception er) {
                                                basa_id="";
                                            }
                                            if(TextUtils.isEmpty(basa_id)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    basa_id=url;
                                                } else {
                                                    basa_id="";
                                                }
                                            }
                                        }
                                        else{
                                            basa_id="";
                                        }
                                    }
                                    String tema = "";
                                    // tema always becomes the trimmed basa_id plus a newline,
                                    // because it starts empty.
                                    if (TextUtils.isEmpty(tema)) tema = basa_id.trim() + "\n";
                                    if (sPref.contains(basa_id + "_reading"))
                                        sPref.edit().remove(basa_id + "_reading").apply();
                                    if (sPref.contains(tema + "_reading"))
                                        sPref.edit().remove(tema + "_reading").apply();
                                    if (sPref.contains(basa_id + "_view"))
                                        sPref.edit().remove(basa_id + "_view").apply();
                                    if (sPref.contains(tema + "_view"))
                                        sPref.edit().remove(tema + "_view").apply();
                                    if (sPref.contains(basa_id + "_songList"))
                                        sPref.edit().remove(basa_id + "_songList").apply();
                                    if (sPref.contains(tema + "_songList"))
                                        sPref.edit().remove(tema + "_songList").apply();
                                    if (sPref.contains(basa_id + "_songPosit"))
                                        sPref.edit().remove(basa_id + "_songPosit").apply();
                                    if (sPref.contains(tema + "_songPosit"))
                                        sPref.edit().remove(tema + "_songPosit").apply();
                                    if (sPref.contains(basa_id + "_songDur"))
                                        sPref.edit().remove(basa_id + "_songDur").apply();
                                    if (sPref.contains(tema + "_songDur"))
                                        sPref.edit().remove(tema + "_songDur").apply();
                                    if (sPref.contains(basa_id + "_favorite"))
                                        sPref.edit().remove(basa_id + "_favorite").apply();
                                    if (sPref.contains(tema + "_favorite"))
                                        sPref.edit().remove(tema + "_favorite").apply();
                                }
                                // The instance is not used after this point, so it is closed
                                // before the list is touched.
                                if (!realm.isClosed()) realm.close();
                                try {
                                    // Removes the snapshot rows, judged by equals; rows added
                                    // after the snapshot stay.
                                    listItems.removeAll(toRemove);
                                } catch (Exception er) {
                                }
                                resetCurrentIndex();
                                try {
                                    notifyDataSetChanged();
                                } catch (Exception er) {
                                }
                            }, error -> {
                                // On error, nothing but the close happens.
                                if (!realm.isClosed()) realm.close();
                            });
                        } catch (Exception e) {

                            if (!realm.isClosed()) realm.close();
                        }
                    } catch (Exception er) {

                    }
                }
            }
        }

    }

    /**
     * With a listener set, image long presses are consumed and reported, and image taps during
     * selection go to onItemClick. Passing null brings back plain navigation on taps.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Builds a holder for the type given by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM inflates books_item and VIEW_TYPE_ITEMNEW inflates booknew_item; anything
        // else, in practice the 1 returned for null rows, gets the loading layout. The parent is
        // passed with attachToRoot false, so layout params come from the RecyclerView but
        // attaching is left to it.
        if(viewType == VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.books_item, parent,false);//item
            return  new RecyclerAdapterBooksSelect.UserViewHolder(view);
        }
        else if(viewType == VIEW_TYPE_ITEMNEW){
            // The newer layout, used while change is true.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booknew_item, parent,false);//item
            return  new RecyclerAdapterBooksSelect.UserViewHolderNew(view);
        }
        else{
            // Any unknown type ends here, so a mistyped code shows a spinner rather than failing.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent,false);//loading_item
            return  new RecyclerAdapterBooksSelect.LoadingViewHolder(view);
        }
    }

    /**
     * Only calls super and adds no behaviour of its own.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Binds one row by holder type. Each row branch reads its item inside an outer try; an
     * out-of-range position, or any error not caught further in, skips the rest of the bind, while
     * toggleCheckedIcon still runs afterwards. Every click handler captures the item and the
     * bind-time position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The older layout's branch. The branch for the newer layout below follows the same steps
        // with a few differences.
        if( holder instanceof UserViewHolder) {
            // Resource id of the default cover, used when there is no image url or when main is 4.
            final Integer defalbumrs = R.drawable.default_album_art;
            final UserViewHolder us = (UserViewHolder) holder;
            try {
                // Read once; every handler below uses this item, not listItems, when it fires
                // later.
                final RecyclerItem recyclerItem = listItems.get(position);

                try {
                    // The theme is read again on every bind, so a preference change shows as rows
                    // are redrawn. The shared color field is updated as well.
                    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    int styleTheme=-14210504;
                    if(sPrefs!=null) {int[] colors = ThemeColors.getColors(sPrefs);styleTheme = colors[1];}
                    color=styleTheme;
                }catch (Exception er){}

                // Each paint is guarded on its own line, so a view missing from the layout skips
                // only that line.
                try{us.linearLayoutanother3.setBackgroundColor(color);}catch (Exception er){}
                try{us.linearLayout.setBackgroundColor(color);}catch (Exception er){}
                try{us.linearLayoutanother.setBackgroundColor(color);}catch (Exception er){}
                try{us.imageButton.setBackgroundColor(color);}catch (Exception er){}
                // The activated state follows selection for any state-based drawable. The explicit
                // background set by toggleCheckedIcon at the end of the bind is applied on top of
                // it.
                try {us.linerselect.setActivated(selected_items.get(position, false));}catch (Exception er){}
                // With no listener the long press returns false and is left unconsumed. With one,
                // it is reported with the bind-time position and consumed, which is how selection
                // mode usually starts.
                try{us.imageBook.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (onClickListener == null) {
                            return false;
                        }
                        onClickListener.onItemLongClick(view, recyclerItem, position);
                        return true;
                    }
                });}catch (Exception er){}

                // These locals are captured by every handler below. A null in any of the four
                // names also switches the title block further down to its reduced form.
                final String autor1 = recyclerItem.getAutor1();
                final String autor2 = recyclerItem.getAutor2();
                // deklamator12 and deklamator1 hold the same value; both names are used below.
                final String deklamator12 = recyclerItem.getDeklamator1();
                final String deklamator1 = deklamator12;
                final String deklamator2 = recyclerItem.getDeklamator2();

                try {
                    // The same routing as onBookImageClick, written inline for this layout.
                    us.imageBook.setOnClickListener(v -> {
                        if (onClickListener == null) {
                            if (!recyclerItem.getUrl().trim().isEmpty()) {
                                selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator12, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }

                        } else {
                            // Any selected row sends the tap to the listener instead of opening
                            // the book.
                            if (selected_items.size() > 0) {
                                onClickListener.onItemClick(v, recyclerItem, position);
                            } else {
                                if (!recyclerItem.getUrl().trim().isEmpty()) {
                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator12, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                }
                            }
                        }
                    });
                } catch (Exception er) {
                }

                // main picks what the row button does. 9 and 14 get a deletion menu, 10 gets its
                // own menu, and every other value gets an info icon that opens the description
                // dialog. main is final, so all rows of one adapter share one branch.
                try {
                    if (main == 9 || main == 14) {
                        us.imageButton.setVisibility(View.VISIBLE);
                        // The listener is replaced on each bind, so a recycled holder always acts
                        // on its current item.
                        us.imageButton.setOnClickListener(v -> {
                            // A new menu is built on each tap, anchored to the button.
                            PopupMenu popupMenu = new PopupMenu(mContext, us.imageButton);
                            // main 14 inflates menu_item_new2 and handles both delete_basa and
                            // delete. main 9 inflates menu_item_new1 and handles only delete_basa.
                            if (main == 14) {
                                popupMenu.inflate(R.menu.menu_item_new2);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    // The same asynchronous database removal as removeData, but
                                    // for the row bound here. The bind-time position picks the row
                                    // to remove after the commit.
                                    if (item.getItemId() == R.id.delete_basa) {
                                        try {
                                            // Same Realm.init retry as the removal methods; if
                                            // both builds fail, the catch below swallows the
                                            // getInstance failure and nothing is removed.
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception exc) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception er) {
                                            }
                                        }
                                        try {
                                            // Opened on the UI thread. One of the callbacks or the
                                            // inner catch closes it.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                // Read from the item captured at bind, not from
                                                // listItems.
                                                final String url = recyclerItem.getUrl();
                                                final String id = recyclerItem.getId();
                                                // Background delete of the first book matching the
                                                // derived key; skipped when the database is empty.
                                                realm.executeTransactionAsync(realm1 -> {
                                                    if (!realm1.isEmpty()) {
                                                        String basa_id = id;
                                                        if (basa_id == null || basa_id.isEmpty()) {
                                                            if (url != null && !url.isEmpty()) {
                                                                basa_id = "";
                                                                try {
                                                                    basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                                } catch (Exception er) {
                                                                    basa_id = "";
                                                                }
                                                                if (TextUtils.isEmpty(basa_id)) {
                                                                    if (!TextUtils.isEmpty(url)) {
                                                                        basa_id = url;
                                                                    } else {
                                                                        basa_id = "";
                                                                    }
                                                                }
                                                            } else {
                                                                basa_id = "";
                                                            }
                                                        }
                                                        book boo1 = realm1.where(book.class)
                                                                .equalTo("id", basa_id)
                                                                .findFirst();
                                                        if (boo1 != null)
                                                            boo1.deleteFromRealm();
                                                    }
                                                }, () -> {

                                                    // The key is derived again for the preference
                                                    // clearing, as in removeData.
                                                    String basa_id = id;
                                                    if (basa_id == null || basa_id.isEmpty()) {
                                                        if (url != null && !url.isEmpty()) {
                                                            basa_id = "";
                                                            try {
                                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception er) {
                                                                basa_id = "";
                                                            }
                                                            if (TextUtils.isEmpty(basa_id)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    basa_id = url;
                                                                } else {
                                                                    basa_id = "";
                                                                }
                                                            }
                                                        } else {
                                                            basa_id = "";
                                                        }
                                                    }
                                                    // An empty key clears nothing, but the row is still
                                                    // removed.
                                                    if (!basa_id.isEmpty()) {
                                                        String tema = "";
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(tema))
                                                                tema = basa_id.trim() + "\n";
                                                            if (sPref.contains(basa_id + "_reading"))
                                                                sPref.edit().remove(basa_id + "_reading").apply();
                                                            if (sPref.contains(tema + "_reading"))
                                                                sPref.edit().remove(tema + "_reading").apply();
                                                            if (sPref.contains(basa_id + "_view"))
                                                                sPref.edit().remove(basa_id + "_view").apply();
                                                            if (sPref.contains(tema + "_view"))
                                                                sPref.edit().remove(tema + "_view").apply();
                                                            if (sPref.contains(basa_id + "_songList"))
                                                                sPref.edit().remove(basa_id + "_songList").apply();
                                                            if (sPref.contains(tema + "_songList"))
                                                                sPref.edit().remove(tema + "_songList").apply();
                                                            if (sPref.contains(basa_id + "_songPosit"))
                                                                sPref.edit().remove(basa_id + "_songPosit").apply();
                                                            if (sPref.contains(tema + "_songPosit"))
                                                                sPref.edit().remove(tema + "_songPosit").apply();
                                                            if (sPref.contains(basa_id + "_songDur"))
                                                                sPref.edit().remove(basa_id + "_songDur").apply();
                                                            if (sPref.contains(tema + "_songDur"))
                                                                sPref.edit().remove(tema + "_songDur").apply();
                                                            if (sPref.contains(basa_id + "_favorite"))
                                                                sPref.edit().remove(basa_id + "_favorite").apply();
                                                            if (sPref.contains(tema + "_favorite"))
                                                                sPref.edit().remove(tema + "_favorite").apply();
                                                        }
                                                    }

                                                    try {
                                                        // If rows moved since this bind, the row now at that
                                                        // index is the one removed.
                                                        listItems.remove(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception er) {

                                                    }
                                                    // Closed after the list work, on the same thread.
                                                    if (!realm.isClosed()) realm.close();
                                                }, error -> {

                                                    // Error path: the instance is closed and the row
                                                    // stays.
                                                    if (!realm.isClosed()) realm.close();
                                                });
                                            } catch (Exception e) {

                                                if (!realm.isClosed()) realm.close();
                                            }
                                        } catch (Exception er) {

                                        }
                                    } else {
                                        // Sets the id plus "_delete" to 1 and removes the row at
                                        // once, with no database work.
                                        if (item.getItemId() == R.id.delete) {
                                            String url = recyclerItem.getUrl();
                                            String id = recyclerItem.getId();
                                            if (id == null || id.isEmpty()) {
                                                if (url != null && !url.isEmpty()) {
                                                    id = "";
                                                    try {
                                                        id = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception er) {
                                                        id = "";
                                                    }
                                                    if (TextUtils.isEmpty(id)) {
                                                        if (!TextUtils.isEmpty(url)) {
                                                            id = url;
                                                        } else {
                                                            id = "";
                                                        }
                                                    }
                                                } else {
                                                    id = "";
                                                }
                                            }
                                            if (!TextUtils.isEmpty(id)) {
                                                if (sPref != null) {
                                                    // Example: id "977" sets "977_delete". The favorite
                                                    // and reading keys stay.
                                                    sPref.edit().putInt(id + "_delete", 1).apply();
                                                }
                                            }
                                            // Each step is guarded separately, so a failed remove
                                            // still runs both notifications.
                                            try {
                                                listItems.remove(position);
                                            } catch (Exception er) {

                                            }
                                            try {
                                                notifyItemRemoved(position);
                                            } catch (Exception er) {

                                            }
                                            try {
                                                notifyItemRangeChanged(position, listItems.size());
                                            } catch (Exception er) {

                                            }
                                        }
                                    }

                                    // Returns false for every item.
                                    return false;
                                });
                            } else {
                                // The main 9 menu; only delete_basa is acted on, and any other
                                // item just closes the menu.
                                popupMenu.inflate(R.menu.menu_item_new1);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    // Same database removal as the main 14 handler above.
                                    if (item.getItemId() == R.id.delete_basa) {
                                        try {
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception exc) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception er) {
                                            }
                                        }
                                        try {
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                final String url = recyclerItem.getUrl();
                                                final String id = recyclerItem.getId();
                                                realm.executeTransactionAsync(realm1 -> {
                                                    if (!realm1.isEmpty()) {
                                                        String basa_id = id;
                                                        if (basa_id == null || basa_id.isEmpty()) {
                                                            if (url != null && !url.isEmpty()) {
                                                                basa_id = "";
                                                                try {
                                                                    basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                                } catch (Exception er) {
                                                                    basa_id = "";
                                                                }
                                                                if (TextUtils.isEmpty(basa_id)) {
                                                                    if (!TextUtils.isEmpty(url)) {
                                                                        basa_id = url;
                                                                    } else {
                                                                        basa_id = "";
                                                                    }
                                                                }
                                                            } else {
                                                                basa_id = "";
                                                            }
                                                        }
                                                        book boo1 = realm1.where(book.class)
                                                                .equalTo("id", basa_id)
                                                                .findFirst();
                                                        if (boo1 != null)
                                                            boo1.deleteFromRealm();
                                                    }
                                                }, () -> {

                                                    String basa_id = id;
                                                    if (basa_id == null || basa_id.isEmpty()) {
                                                        if (url != null && !url.isEmpty()) {
                                                            basa_id = "";
                                                            try {
                                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception er) {
                                                                basa_id = "";
                                                            }
                                                            if (TextUtils.isEmpty(basa_id)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    basa_id = url;
                                                                } else {
                                                                    basa_id = "";
                                                                }
                                                            }
                                                        } else {
                                                            basa_id = "";
                                                        }
                                                    }
                                                    if (!basa_id.isEmpty()) {
                                                        String tema = "";
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(tema))
                                                                tema = basa_id.trim() + "\n";
                                                            if (sPref.contains(basa_id + "_reading"))
                                                                sPref.edit().remove(basa_id + "_reading").apply();
                                                            if (sPref.contains(tema + "_reading"))
                                                                sPref.edit().remove(tema + "_reading").apply();
                                                            if (sPref.contains(basa_id + "_view"))
                                                                sPref.edit().remove(basa_id + "_view").apply();
                                                            if (sPref.contains(tema + "_view"))
                                                                sPref.edit().remove(tema + "_view").apply();
                                                            if (sPref.contains(basa_id + "_songList"))
                                                                sPref.edit().remove(basa_id + "_songList").apply();
                                                            if (sPref.contains(tema + "_songList"))
                                                                sPref.edit().remove(tema + "_songList").apply();
                                                            if (sPref.contains(basa_id + "_songPosit"))
                                                                sPref.edit().remove(basa_id + "_songPosit").apply();
                                                            if (sPref.contains(tema + "_songPosit"))
                                                                sPref.edit().remove(tema + "_songPosit").apply();
                                                            if (sPref.contains(basa_id + "_songDur"))
                                                                sPref.edit().remove(basa_id + "_songDur").apply();
                                                            if (sPref.contains(tema + "_songDur"))
                                                                sPref.edit().remove(tema + "_songDur").apply();
                                                            if (sPref.contains(basa_id + "_favorite"))
                                                                sPref.edit().remove(basa_id + "_favorite").apply();
                                                            if (sPref.contains(tema + "_favorite"))
                                                                sPref.edit().remove(tema + "_favorite").apply();
                                                        }
                                                    }


                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception er) {

                                                    }
                                                    if (!realm.isClosed()) realm.close();
                                                }, error -> {

                                                    if (!realm.isClosed()) realm.close();
                                                });
                                            } catch (Exception e) {

                                                if (!realm.isClosed()) realm.close();
                                            }
                                        } catch (Exception er) {

                                        }
                                    }

                                    // False for every item, as in the other menus.
                                    return false;
                                });
                            }
                            // Shown after its listener is set, once per tap.
                            popupMenu.show();
                        });
                    } else if (main == 10) {
                        // The main 10 button. It shares menu_item_new2 with main 14, but here
                        // delete clears the favorite keys rather than setting a delete mark.
                        us.imageButton.setVisibility(View.VISIBLE);
                        us.imageButton.setOnClickListener(v -> {
                            PopupMenu popupMenu = new PopupMenu(mContext, us.imageButton);
                            // Same menu resource as main 14; only the handling of delete differs.
                            popupMenu.inflate(R.menu.menu_item_new2);
                            popupMenu.setOnMenuItemClickListener(item -> {
                                // The database path, the same as for main 9 and 14.
                                if (item.getItemId() == R.id.delete_basa) {
                                    try {
                                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                    } catch (Exception exc) {
                                        try {
                                            Realm.init(mContext);
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception er) {
                                        }
                                    }
                                    try {
                                        Realm realm = Realm.getInstance(myConfig);
                                        try {
                                            final String url = recyclerItem.getUrl();
                                            final String id = recyclerItem.getId();
                                            realm.executeTransactionAsync(realm1 -> {
                                                if (!realm1.isEmpty()) {
                                                    String basa_id = id;
                                                    if (basa_id == null || basa_id.isEmpty()) {
                                                        if (url != null && !url.isEmpty()) {
                                                            basa_id = "";
                                                            try {
                                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception er) {
                                                                basa_id = "";
                                                            }
                                                            if (TextUtils.isEmpty(basa_id)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    basa_id = url;
                                                                } else {
                                                                    basa_id = "";
                                                                }
                                                            }
                                                        } else {
                                                            basa_id = "";
                                                        }
                                                    }
                                                    book boo1 = realm1.where(book.class)
                                                            .equalTo("id", basa_id)
                                                            .findFirst();
                                                    if (boo1 != null)
                                                        boo1.deleteFromRealm();
                                                }
                                            }, () -> {

                                                String basa_id = id;
                                                if (basa_id == null || basa_id.isEmpty()) {
                                                    if (url != null && !url.isEmpty()) {
                                                        basa_id = "";
                                                        try {
                                                            basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception er) {
                                                            basa_id = "";
                                                        }
                                                        if (TextUtils.isEmpty(basa_id)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                basa_id = url;
                                                            } else {
                                                                basa_id = "";
                                                            }
                                                        }
                                                    } else {
                                                        basa_id = "";
                                                    }
                                                }
                                                if (!basa_id.isEmpty()) {
                                                    String tema = "";
                                                    if (sPref != null) {

                                                        if (TextUtils.isEmpty(tema))
                                                            tema = basa_id.trim() + "\n";
                                                        if (sPref.contains(basa_id + "_reading"))
                                                            sPref.edit().remove(basa_id + "_reading").apply();
                                                        if (sPref.contains(tema + "_reading"))
                                                            sPref.edit().remove(tema + "_reading").apply();
                                                        if (sPref.contains(basa_id + "_view"))
                                                            sPref.edit().remove(basa_id + "_view").apply();
                                                        if (sPref.contains(tema + "_view"))
                                                            sPref.edit().remove(tema + "_view").apply();
                                                        if (sPref.contains(basa_id + "_songList"))
                                                            sPref.edit().remove(basa_id + "_songList").apply();
                                                        if (sPref.contains(tema + "_songList"))
                                                            sPref.edit().remove(tema + "_songList").apply();
                                                        if (sPref.contains(basa_id + "_songPosit"))
                                                            sPref.edit().remove(basa_id + "_songPosit").apply();
                                                        if (sPref.contains(tema + "_songPosit"))
                                                            sPref.edit().remove(tema + "_songPosit").apply();
                                                        if (sPref.contains(basa_id + "_songDur"))
                                                            sPref.edit().remove(basa_id + "_songDur").apply();
                                                        if (sPref.contains(tema + "_songDur"))
                                                            sPref.edit().remove(tema + "_songDur").apply();
                                                        if (sPref.contains(basa_id + "_favorite"))
                                                            sPref.edit().remove(basa_id + "_favorite").apply();
                                                        if (sPref.contains(tema + "_favorite"))
                                                            sPref.edit().remove(tema + "_favorite").apply();

                                                    }
                                                }


                                                try {
                                                    listItems.remove(position);
                                                } catch (Exception er) {

                                                }
                                                try {
                                                    notifyItemRemoved(position);
                                                } catch (Exception er) {

                                                }
                                                try {
                                                    notifyItemRangeChanged(position, listItems.size());
                                                } catch (Exception er) {

                                                }
                                                if (!realm.isClosed()) realm.close();
                                            }, error -> {

                                                if (!realm.isClosed()) realm.close();
                                            });
                                        } catch (Exception e) {

                                            if (!realm.isClosed()) realm.close();
                                        }
                                    } catch (Exception er) {

                                    }
                                } else {
                                    // Synchronous removal that touches only the favorite keys.
                                    if (item.getItemId() == R.id.delete) {
                                        try {
                                            String url = recyclerItem.getUrl();
                                            String id = recyclerItem.getId();
                                            if (id == null || id.isEmpty()) {
                                                if (url != null && !url.isEmpty()) {
                                                    id = "";
                                                    try {
                                                        id = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception er) {
                                                        id = "";
                                                    }
                                                    if (TextUtils.isEmpty(id)) {
                                                        if (!TextUtils.isEmpty(url)) {
                                                            id = url;
                                                        } else {
                                                            id = "";
                                                        }
                                                    }
                                                } else {
                                                    id = "";
                                                }
                                            }
                                            if (!id.isEmpty()) {
                                                String tema = "";
                                                if (TextUtils.isEmpty(tema)) tema = id.trim() + "\n";
                                                if (sPref != null) {
                                                    // The same two favorite spellings as removeData with
                                                    // what 1: "977_favorite" and "977\n_favorite".
                                                    sPref.edit().remove(id + "_favorite").apply();
                                                    if (sPref.contains(tema + "_favorite"))
                                                        sPref.edit().remove(tema + "_favorite").apply();

                                                }
                                            }
                                            // Unlike the other delete handlers, these three calls
                                            // share one try, so a failed remove skips both
                                            // notifications.
                                            listItems.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, listItems.size());
                                        } catch (Exception er) {

                                        }
                                    }
                                }

                                // False for every item.
                                return false;
                            });
                            // Shown once per tap, anchored to the row button.
                            popupMenu.show();
                        });
                    } else {
                        // Used for all other main values. It switches the button icon to the info
                        // drawable and uses the button to show the description.
                        us.imageButton.setVisibility(View.VISIBLE);
                        try {
                            // Set on every bind in this branch; because main is fixed, no row of
                            // this adapter needs the icon switched back.
                            us.imageButton.setImageResource(R.drawable.ic_info_news);
                        } catch (Exception er) {
                        }
                        // Replaced on every bind, so the dialog always describes the current item.
                        us.imageButton.setOnClickListener(v -> {

                            // Rows with an empty kratkoe do nothing when the button is tapped.
                            if (!TextUtils.isEmpty(recyclerItem.getKratkoe())) {
                                try {
                                    // A new builder and dialog per tap; the dialog field is
                                    // reassigned each time.
                                    dialogBuilder = new AlertDialog.Builder(mContext);
                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                                    // If no inflater is available, the dialog is skipped and the
                                    // book opens directly.
                                    if (inflater != null) {
                                        // Inflated with a null parent, since the dialog supplies
                                        // its own container.
                                        View dialogView = inflater.inflate(R.layout.opisanie_dialog_layout, null);
                                        // Without a title, the dialog keeps the layout's own title
                                        // text.
                                        if (!TextUtils.isEmpty(recyclerItem.getTitle())) {
                                            TextView textViewTitle = dialogView.findViewById(R.id.textView3Title);
                                            try {
                                                textViewTitle.setText(recyclerItem.getTitle());
                                            } catch (Exception er) {
                                            }
                                        }
                                        // Tapping this text closes the dialog; the listener is
                                        // attached after show.
                                        final TextView textViewopisa = dialogView.findViewById(R.id.textViewopisa);

                                        // Starts from the raw description; the replacement below
                                        // may change it.
                                        String opis = recyclerItem.getKratkoe();
                                        // Strips only the literal entity text; other markup is
                                        // left as it is.
                                        if (!TextUtils.isEmpty(opis)) {
                                            try {
                                                // Literal "&quot;" sequences are stripped. If
                                                // nothing is left, the raw text is shown, so a
                                                // description of just "&quot;" displays unchanged.
                                                opis = opis.replaceAll("&quot;", "");
                                            } catch (Exception er) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(opis)) textViewopisa.setText(opis);
                                        else {
                                            textViewopisa.setText(recyclerItem.getKratkoe());
                                        }
                                        // The play button opens the book and then dismisses the
                                        // dialog. selectHref has already dismissed it, and a
                                        // second dismiss on a closed dialog does nothing.
                                        Button button3play = dialogView.findViewById(R.id.button3play);
                                        try {
                                            // A missing button makes this throw; the catch leaves
                                            // the dialog without a play action.
                                            button3play.setOnClickListener(v1 -> {
                                                // The tap does nothing when url is null or blank,
                                                // and the dialog then stays open.
                                                if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                                    try {
                                                        // The field is read when the button is tapped, which
                                                        // is after it was assigned below.
                                                        if (dialog != null) dialog.dismiss();
                                                    } catch (Exception er) {
                                                    }
                                                }
                                            });
                                        } catch (Exception er) {
                                        }
                                        // Built only after every view is filled, so the dialog
                                        // shows the prepared content.
                                        dialogBuilder.setView(dialogView);
                                        // Stored in the field before show, so selectHref and the
                                        // handlers can close it.
                                        dialog = dialogBuilder.create();
                                        dialog.show();
                                        // Tapping the description text closes the dialog.
                                        textViewopisa.setOnClickListener(view -> {
                                            if (dialog != null) dialog.dismiss();

                                        });

                                    } else {
                                        // Fallback without an inflater: opens the book if it has a
                                        // non-blank url.
                                        if (recyclerItem.getUrl() != null) {
                                            if (!recyclerItem.getUrl().trim().isEmpty())
                                                selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                        }
                                    }
                                } catch (Exception er) {
                                    // Any failure while building or showing the dialog falls back
                                    // to opening the book directly.
                                    if (recyclerItem.getUrl() != null) {
                                        if (!recyclerItem.getUrl().trim().isEmpty())
                                            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception er) {
                }
                try {
                    // The spinner is shown at bind; the Glide listeners below hide it on success
                    // or failure.
                    if (us.progressBar.getVisibility() == View.GONE) {
                        us.progressBar.setVisibility(View.VISIBLE);
                    }


                    // razd shows getRazdel1 and is hidden when that is empty, so a recycled row
                    // never keeps an old label.
                    if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {
                        us.razd.setText(recyclerItem.getRazdel1());
                        us.razd.setVisibility(View.VISIBLE);
                    } else {
                        us.razd.setVisibility(View.GONE);
                    }
                } catch (Exception er) {
                }

                try {
                    // The time label hides when the value is empty. Otherwise all whitespace is
                    // removed before display. Example: "12 : 30" becomes "12:30", while a value of
                    // only spaces ends up empty and hides the label.
                    if (recyclerItem.getTime() == null || recyclerItem.getTime().isEmpty()) {
                        us.data.setVisibility(View.GONE);
                    } else {
                        // Starts empty so that a getter failure leaves the label hidden.
                        String time = "";
                        try {
                            time = recyclerItem.getTime();
                        } catch (Exception er) {
                        }
                        if (!TextUtils.isEmpty(time)) {
                            try {
                                // The regex removes every run of whitespace, including inner
                                // spaces, not only the ends.
                                time = time.replaceAll("\\s+", "");
                            } catch (Exception er) {
                            }
                        }
                        // Checked again after stripping, because whitespace-only input becomes
                        // empty here.
                        if (!TextUtils.isEmpty(time)) {
                            us.data.setVisibility(View.VISIBLE);
                            us.data.setText(time);
                        } else {
                            us.data.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception er) {
                }
                try {
                    // Shown only when both the razdel name and its url exist. The label text is
                    // the fixed prefix followed by the name.
                    if (recyclerItem.getRazdel() != null && !recyclerItem.getRazdel().isEmpty() && recyclerItem.getUrlrazdel() != null && !recyclerItem.getUrlrazdel().isEmpty()) {
                        us.razdelText.setVisibility(View.VISIBLE);
                        // Built on each bind from the current item, so a recycled row does not
                        // keep an old label.
                        us.razdelText.setText("Цикл: " + recyclerItem.getRazdel());
                        // Opens the series fragment for the razdel url. autor and autorUrl are
                        // added only when non-empty, and the entry goes on the back stack as
                        // "series".
                        us.razdelText.setOnClickListener(v -> {
                            Fragment nextFrag = new series();
                            Bundle b = new Bundle();
                            // The razdel name goes in twice, under both "title" and "razdel".
                            b.putString("href", recyclerItem.getUrlrazdel());
                            b.putString("title", recyclerItem.getRazdel());
                            b.putString("razdel", recyclerItem.getRazdel());
                            // Omitted rather than stored empty when autor1 is empty.
                            if (!TextUtils.isEmpty(autor1)) b.putString("autor", autor1);
                            if (!TextUtils.isEmpty(recyclerItem.getAutor1Href()))
                                b.putString("autorUrl", recyclerItem.getAutor1Href());
                            nextFrag.setArguments(b);
                            // No tag is set here, unlike the player and detail transactions.
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, nextFrag)
                                    .addToBackStack("series").commitAllowingStateLoss();
                        });
                    } else {
                        us.razdelText.setVisibility(View.GONE);

                    }
                } catch (Exception er) {
                }

                // The title and row clicks and the author and narrator links need all four names
                // non-null; otherwise both views are hidden and the title is shown without a click.
                if (autor1 != null && autor2 != null && deklamator1 != null && deklamator2 != null) {
                    try {
                        us.titleBook.setText(recyclerItem.getTitle());
                        // Title and row taps open the book when url is not blank. These listeners
                        // are replaced on every bind.
                        us.titleBook.setOnClickListener(v -> {
                            if (recyclerItem.getUrl() != null) {
                                if (!recyclerItem.getUrl().trim().isEmpty())
                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }
                        });
                    } catch (Exception er) {
                    }
                    try {
                        // The whole row acts like the title; a blank url makes the tap do nothing.
                        us.linearLayout.setOnClickListener(v -> {
                            if (recyclerItem.getUrl() != null) {
                                if (!recyclerItem.getUrl().trim().isEmpty())
                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }
                        });


                        // An empty autor1 hides the label. Otherwise the label opens
                        // detailFragment with the autor1 href, the name and razdel1, tagged
                        // "detailnew" and recorded on the back stack as "detail".
                        if (!autor1.isEmpty()) {
                            if (us.autor1.getVisibility() == View.GONE) {
                                us.autor1.setVisibility(View.VISIBLE);
                            }
                            us.autor1.setText(autor1);
                            // Each tap builds a fresh fragment; only the fragment_first container
                            // is replaced.
                            us.autor1.setOnClickListener(v -> {
                                final Fragment fragment = new detailFragment();
                                Bundle arguments = new Bundle();
                                // The href may be null; detailFragment then receives null under
                                // "href".
                                arguments.putString("href", recyclerItem.getAutor1Href());
                                arguments.putString("title", autor1);
                                arguments.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(arguments);
                                // Same tag and back-stack name as the deklamator1 link, so both
                                // lead to the same kind of entry.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();


                            });
                        } else {
                            us.autor1.setVisibility(View.GONE);
                        }
                        // deklamator1 is hidden when it is empty or equal to the fixed literal
                        // compared here. Otherwise it opens detailFragment with the deklamator1
                        // href, tagged "detailnew" and recorded on the back stack as "detail".
                        if (!deklamator1.isEmpty() && !deklamator1.equals("Чтец")) {
                            if (us.deklamator1.getVisibility() == View.GONE) {
                                us.deklamator1.setVisibility(View.VISIBLE);
                            }
                            // deklamator12 has the same value as deklamator1, so the label shows
                            // the checked name.
                            us.deklamator1.setText(deklamator12);
                            // Rebuilt per bind from the current item's href and razdel1.
                            us.deklamator1.setOnClickListener(v -> {
                                final Fragment fragment = new detailFragment();
                                Bundle arguments = new Bundle();
                                arguments.putString("href", recyclerItem.getDeklamator1Href());
                                arguments.putString("title", deklamator1);
                                arguments.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(arguments);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            us.deklamator1.setVisibility(View.GONE);
                        }
                    } catch (Exception er) {
                    }
                } else {
                    // The listeners are set to null so a recycled row does not keep an earlier
                    // item's handlers; only the image stays clickable.
                    try {
                        us.autor1.setVisibility(View.GONE);
                        us.deklamator1.setVisibility(View.GONE);
                        us.titleBook.setText(recyclerItem.getTitle());
                        // Null removes the click handler, so tapping the title of such a row does
                        // nothing.
                        us.titleBook.setOnClickListener(null);
                        us.linearLayout.setOnClickListener(null);
                    } catch (Exception er) {
                    }
                }
                try {
                    // The load percentage appears only for main 12 and 14, and only when it is
                    // non-empty. Example: "45" shows as "45 %". Every other case hides the label.
                    if (main == 12 || main == 14) {
                        if (recyclerItem.getLoadprocent() != null) {
                            if (!recyclerItem.getLoadprocent().isEmpty()) {
                                us.loadprc.setVisibility(View.VISIBLE);
                                // The text is shown as given, with a space and the percent sign
                                // added.
                                us.loadprc.setText(recyclerItem.getLoadprocent() + " %");
                            } else {
                                us.loadprc.setVisibility(View.GONE);
                            }
                        } else {
                            us.loadprc.setVisibility(View.GONE);
                        }
                    } else {
                        us.loadprc.setVisibility(View.GONE);
                    }
                    // Cover choice: main 4 always uses the default cover, circle-cropped.
                    // Otherwise, a non-empty url is loaded with the default cover as the error
                    // image, and a null or empty url gets the circle-cropped default. In this
                    // layout every request is resized to 160 by 220.
                    if (main != 4) {
                        // A null url goes straight to the default cover; an empty one is checked
                        // below.
                        if (recyclerItem.getUrlImage() != null) {
                            if (!recyclerItem.getUrlImage().isEmpty()) {
                                // Loaded with a cross-fade; DiskCacheStrategy.AUTOMATIC lets Glide
                                // choose what to cache on disk.
                                String urlohp = recyclerItem.getUrlImage();
                                try {
                                    // The error drawable is not circle-cropped, unlike the
                                    // default-cover requests below.
                                    Glide.with(mContext).asBitmap().load(urlohp)
                                            .transition(BitmapTransitionOptions.withCrossFade())
                                            .apply(
                                                    new RequestOptions()
                                                            .override(160, 220)
                                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                            .error(R.drawable.default_album_art))
                                            .listener(new RequestListener<Bitmap>() {
                                                // Both callbacks return false, so Glide still places
                                                // the image or the error drawable in the view; they
                                                // only hide the spinner.
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                    // Returning false keeps Glide's own failure
                                                    // handling, which shows the error drawable.
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                    return false;

                                                }
                                            }).into(us.imageBook);
                                } catch (Exception er) {
                                }
                            } else {
                                // An empty url: the bundled default cover is loaded through the
                                // same request setup, with a circle crop.
                                try {
                                    // Loads a resource id rather than a url, and goes through the
                                    // same spinner listener.
                                    Glide.with(mContext).asBitmap().load(defalbumrs)
                                            .transition(BitmapTransitionOptions.withCrossFade())
                                            .apply(
                                                    new RequestOptions()
                                                            .override(160, 220)
                                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                            .transform(new CircleCrop()))
                                            .listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                return false;

                                                }
                                            }).into(us.imageBook);
                                } catch (Exception err) {
                                }
                            }
                        } else {
                            // A null url gets the same circle-cropped default cover.
                            try {
                                Glide.with(mContext).asBitmap().load(defalbumrs)
                                        .transition(BitmapTransitionOptions.withCrossFade())
                                        .apply(
                                                new RequestOptions()
                                                        .override(160, 220)
                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                        .transform(new CircleCrop()))
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                    us.progressBar.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                    us.progressBar.setVisibility(View.GONE);
                                                }

                                                return false;

                                            }
                                        }).into(us.imageBook);
                            } catch (Exception err) {
                            }
                        }
                    } else {
                        // Not wrapped in its own try. An exception here is caught by the enclosing
                        // block, which skips only the rest of the image step; toggleCheckedIcon
                        // still runs.
                        Glide.with(mContext).asBitmap().load(defalbumrs)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .apply(
                                        new RequestOptions()
                                                .override(160, 220)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .transform(new CircleCrop()))
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        if (us.progressBar.getVisibility() == View.VISIBLE) {
                                            us.progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        if (us.progressBar.getVisibility() == View.VISIBLE) {
                                            us.progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }
                                }).into(us.imageBook);

                    }

                } catch (Exception er) {

                }
            } catch (Exception er) {

            }

            // Runs even after a failed bind, repainting the selection frame from selected_items.
            toggleCheckedIcon(us,position);

        } else if(holder instanceof UserViewHolderNew) {
            // Binds the booknew_item layout. Compared with the older layout, it paints one more
            // strip, routes image taps through onBookImageClick, shows kratkoe in the row and
            // resizes covers to 160 by 160.
            final Integer defalbumrs = R.drawable.default_album_art;
            final UserViewHolderNew us = (UserViewHolderNew) holder;
            try {
                // An out-of-range position throws here, and everything up to the toggleCheckedIcon
                // call below is skipped.
                final RecyclerItem recyclerItem = listItems.get(position);
                // Same theme refresh as the older layout, so both layouts follow preference
                // changes.
                try {
                    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    int styleTheme=-14210504;
                    if(sPrefs!=null) {int[] colors = ThemeColors.getColors(sPrefs);styleTheme = colors[1];}
                    color=styleTheme;
                }catch (Exception er){}

                // Each strip is painted in its own guard so a missing view does not stop the
                // others.
                try{us.linearLayoutanother3.setBackgroundColor(color);}catch (Exception er){}
                try{us.linearLayout.setBackgroundColor(color);}catch (Exception er){}
                try{us.linearLayoutanother.setBackgroundColor(color);}catch (Exception er){}
                // A third strip exists only in this layout.
                try{us.linearLayoutanother2.setBackgroundColor(color);}catch (Exception er){}
                try{us.imageButton.setBackgroundColor(color);}catch (Exception er){}
                // Activated state first; the explicit frame color comes from toggleCheckedIcon at
                // the end.
                try {us.linerselect.setActivated(selected_items.get(position, false));}catch (Exception er){}
                // The same long-press rule as the older layout: consumed and reported only when a
                // listener exists.
                try{us.imageBook.setOnLongClickListener(view -> {
                    if (onClickListener == null) {
                        return false;
                    }
                    onClickListener.onItemLongClick(view, recyclerItem, position);
                    return true;
                });}catch (Exception er){}

                // Captured by the handlers; a null in any of the four names switches the title
                // block below to its reduced form.
                final String autor1 = recyclerItem.getAutor1();
                final String autor2 = recyclerItem.getAutor2();
                final String deklamator12 = recyclerItem.getDeklamator1();
                final String deklamator1 = deklamator12;
                final String deklamator2 = recyclerItem.getDeklamator2();

                // Image taps go through onBookImageClick, which routes them the same way as the
                // inline handler of the older layout.
                try{us.imageBook.setOnClickListener(v -> onBookImageClick(recyclerItem, deklamator1, deklamator2, autor1, autor2, position, v));}catch (Exception er){}

                // The short description is shown in the row itself. A null value shows as empty
                // text.
                try{ us.opisaniecratkoe.setText(recyclerItem.getKratkoe());}catch (Exception er){}

                try {
                    // The same button menus and info dialog as the older layout, keyed on the same
                    // main values.
                    if (main == 9 || main == 14) {
                        us.imageButton.setVisibility(View.VISIBLE);
                        us.imageButton.setOnClickListener(v -> {
                            PopupMenu popupMenu = new PopupMenu(mContext, us.imageButton);
                            // main 14 again gets both delete_basa and delete; main 9 gets only
                            // delete_basa.
                            if (main == 14) {
                                popupMenu.inflate(R.menu.menu_item_new2);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    // An asynchronous database removal identical to the older
                                    // layout's handler: delete the record, clear up to twelve
                                    // keys, then remove the row at the bind-time position.
                                    if (item.getItemId() == R.id.delete_basa) {
                                        try {
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception exc) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception er) {
                                            }
                                        }
                                        try {
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                final String url = recyclerItem.getUrl();
                                                final String id = recyclerItem.getId();
                                                realm.executeTransactionAsync(realm1 -> {
                                                    if (!realm1.isEmpty()) {
                                                        String basa_id = id;
                                                        if (basa_id == null || basa_id.isEmpty()) {
                                                            if (url != null && !url.isEmpty()) {
                                                                basa_id = "";
                                                                try {
                                                                    basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                                } catch (Exception er) {
                                                                    basa_id = "";
                                                                }
                                                                if (TextUtils.isEmpty(basa_id)) {
                                                                    if (!TextUtils.isEmpty(url)) {
                                                                        basa_id = url;
                                                                    } else {
                                                                        basa_id = "";
                                                                    }
                                                                }
                                                            } else {
                                                                basa_id = "";
                                                            }
                                                        }
                                                        book boo1 = realm1.where(book.class)
                                                                .equalTo("id", basa_id)
                                                                .findFirst();
                                                        if (boo1 != null)
                                                            boo1.deleteFromRealm();
                                                    }
                                                }, () -> {

                                                    String basa_id = id;
                                                    if (basa_id == null || basa_id.isEmpty()) {
                                                        if (url != null && !url.isEmpty()) {
                                                            basa_id = "";
                                                            try {
                                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception er) {
                                                                basa_id = "";
                                                            }
                                                            if (TextUtils.isEmpty(basa_id)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    basa_id = url;
                                                                } else {
                                                                    basa_id = "";
                                                                }
                                                            }
                                                        } else {
                                                            basa_id = "";
                                                        }
                                                    }
                                                    if (!basa_id.isEmpty()) {
                                                        String tema = "";
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(tema))
                                                                tema = basa_id.trim() + "\n";
                                                            if (sPref.contains(basa_id + "_reading"))
                                                                sPref.edit().remove(basa_id + "_reading").apply();
                                                            if (sPref.contains(tema + "_reading"))
                                                                sPref.edit().remove(tema + "_reading").apply();
                                                            if (sPref.contains(basa_id + "_view"))
                                                                sPref.edit().remove(basa_id + "_view").apply();
                                                            if (sPref.contains(tema + "_view"))
                                                                sPref.edit().remove(tema + "_view").apply();
                                                            if (sPref.contains(basa_id + "_songList"))
                                                                sPref.edit().remove(basa_id + "_songList").apply();
                                                            if (sPref.contains(tema + "_songList"))
                                                                sPref.edit().remove(tema + "_songList").apply();
                                                            if (sPref.contains(basa_id + "_songPosit"))
                                                                sPref.edit().remove(basa_id + "_songPosit").apply();
                                                            if (sPref.contains(tema + "_songPosit"))
                                                                sPref.edit().remove(tema + "_songPosit").apply();
                                                            if (sPref.contains(basa_id + "_songDur"))
                                                                sPref.edit().remove(basa_id + "_songDur").apply();
                                                            if (sPref.contains(tema + "_songDur"))
                                                                sPref.edit().remove(tema + "_songDur").apply();
                                                            if (sPref.contains(basa_id + "_favorite"))
                                                                sPref.edit().remove(basa_id + "_favorite").apply();
                                                            if (sPref.contains(tema + "_favorite"))
                                                                sPref.edit().remove(tema + "_favorite").apply();

                                                        }
                                                    }


                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception er) {

                                                    }
                                                    if (!realm.isClosed()) realm.close();
                                                }, error -> {

                                                    if (!realm.isClosed()) realm.close();
                                                });
                                            } catch (Exception e) {

                                                if (!realm.isClosed()) realm.close();
                                            }
                                        } catch (Exception er) {

                                        }
                                    } else {
                                        // For main 14, delete sets the id plus "_delete" to 1 and
                                        // removes the row at once.
                                        if (item.getItemId() == R.id.delete) {
                                            String url = recyclerItem.getUrl();
                                            String id = recyclerItem.getId();
                                            if (id == null || id.isEmpty()) {
                                                if (url != null && !url.isEmpty()) {
                                                    id = "";
                                                    try {
                                                        id = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception er) {
                                                        id = "";
                                                    }
                                                    if (TextUtils.isEmpty(id)) {
                                                        if (!TextUtils.isEmpty(url)) {
                                                            id = url;
                                                        } else {
                                                            id = "";
                                                        }
                                                    }
                                                } else {
                                                    id = "";
                                                }
                                            }
                                            if (!TextUtils.isEmpty(id)) {
                                                if (sPref != null) {
                                                    // Only a non-empty key is marked; the row is removed
                                                    // either way.
                                                    sPref.edit().putInt(id + "_delete", 1).apply();
                                                }
                                            }
                                            try {
                                                listItems.remove(position);
                                            } catch (Exception er) {

                                            }
                                            try {
                                                notifyItemRemoved(position);
                                            } catch (Exception er) {

                                            }
                                            try {
                                                notifyItemRangeChanged(position, listItems.size());
                                            } catch (Exception er) {

                                            }
                                        }
                                    }

                                    // False for every item.
                                    return false;
                                });
                            } else {
                                // The main 9 menu; only delete_basa has an effect.
                                popupMenu.inflate(R.menu.menu_item_new1);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    if (item.getItemId() == R.id.delete_basa) {
                                        try {
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception exc) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception er) {
                                            }
                                        }
                                        try {
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                final String url = recyclerItem.getUrl();
                                                final String id = recyclerItem.getId();
                                                realm.executeTransactionAsync(realm1 -> {
                                                    if (!realm1.isEmpty()) {
                                                        String basa_id = id;
                                                        if (basa_id == null || basa_id.isEmpty()) {
                                                            if (url != null && !url.isEmpty()) {
                                                                basa_id = "";
                                                                try {
                                                                    basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                                } catch (Exception er) {
                                                                    basa_id = "";
                                                                }
                                                                if (TextUtils.isEmpty(basa_id)) {
                                                                    if (!TextUtils.isEmpty(url)) {
                                                                        basa_id = url;
                                                                    } else {
                                                                        basa_id = "";
                                                                    }
                                                                }
                                                            } else {
                                                                basa_id = "";
                                                            }
                                                        }
                                                        book boo1 = realm1.where(book.class)
                                                                .equalTo("id", basa_id)
                                                                .findFirst();
                                                        if (boo1 != null)
                                                            boo1.deleteFromRealm();
                                                    }
                                                }, () -> {

                                                    String basa_id = id;
                                                    if (basa_id == null || basa_id.isEmpty()) {
                                                        if (url != null && !url.isEmpty()) {
                                                            basa_id = "";
                                                            try {
                                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception er) {
                                                                basa_id = "";
                                                            }
                                                            if (TextUtils.isEmpty(basa_id)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    basa_id = url;
                                                                } else {
                                                                    basa_id = "";
                                                                }
                                                            }
                                                        } else {
                                                            basa_id = "";
                                                        }
                                                    }
                                                    if (!basa_id.isEmpty()) {
                                                        String tema = "";
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(tema))
                                                                tema = basa_id.trim() + "\n";
                                                            if (sPref.contains(basa_id + "_reading"))
                                                                sPref.edit().remove(basa_id + "_reading").apply();
                                                            if (sPref.contains(tema + "_reading"))
                                                                sPref.edit().remove(tema + "_reading").apply();
                                                            if (sPref.contains(basa_id + "_view"))
                                                                sPref.edit().remove(basa_id + "_view").apply();
                                                            if (sPref.contains(tema + "_view"))
                                                                sPref.edit().remove(tema + "_view").apply();
                                                            if (sPref.contains(basa_id + "_songList"))
                                                                sPref.edit().remove(basa_id + "_songList").apply();
                                                            if (sPref.contains(tema + "_songList"))
                                                                sPref.edit().remove(tema + "_songList").apply();
                                                            if (sPref.contains(basa_id + "_songPosit"))
                                                                sPref.edit().remove(basa_id + "_songPosit").apply();
                                                            if (sPref.contains(tema + "_songPosit"))
                                                                sPref.edit().remove(tema + "_songPosit").apply();
                                                            if (sPref.contains(basa_id + "_songDur"))
                                                                sPref.edit().remove(basa_id + "_songDur").apply();
                                                            if (sPref.contains(tema + "_songDur"))
                                                                sPref.edit().remove(tema + "_songDur").apply();
                                                            if (sPref.contains(basa_id + "_favorite"))
                                                                sPref.edit().remove(basa_id + "_favorite").apply();
                                                            if (sPref.contains(tema + "_favorite"))
                                                                sPref.edit().remove(tema + "_favorite").apply();
                                                        }
                                                    }


                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception er) {

                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception er) {

                                                    }
                                                    if (!realm.isClosed()) realm.close();
                                                }, error -> {

                                                    if (!realm.isClosed()) realm.close();
                                                });
                                            } catch (Exception e) {

                                                if (!realm.isClosed()) realm.close();
                                            }
                                        } catch (Exception er) {

                                        }
                                    }

                                    return false;
                                });
                            }
                            // Shown after its listener is attached, on each tap.
                            popupMenu.show();
                        });
                    } else if (main == 10) {
                        // The main 10 button for this layout; delete clears favorite keys, as in
                        // the older layout.
                        us.imageButton.setVisibility(View.VISIBLE);
                        us.imageButton.setOnClickListener(v -> {
                            PopupMenu popupMenu = new PopupMenu(mContext, us.imageButton);
                            popupMenu.inflate(R.menu.menu_item_new2);
                            popupMenu.setOnMenuItemClickListener(item -> {
                                // The database removal, as for the other menus.
                                if (item.getItemId() == R.id.delete_basa) {
                                    try {
                                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                    } catch (Exception exc) {
                                        try {
                                            Realm.init(mContext);
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception er) {
                                        }
                                    }
                                    try {
                                        Realm realm = Realm.getInstance(myConfig);
                                        try {
                                            final String url = recyclerItem.getUrl();
                                            final String id = recyclerItem.getId();
                                            realm.executeTransactionAsync(realm1 -> {
                                                if (!realm1.isEmpty()) {
                                                    String basa_id = id;
                                                    if (basa_id == null || basa_id.isEmpty()) {
                                                        if (url != null && !url.isEmpty()) {
                                                            basa_id = "";
                                                            try {
                                                                basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception er) {
                                                                basa_id = "";
                                                            }
                                                            if (TextUtils.isEmpty(basa_id)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    basa_id = url;
                                                                } else {
                                                                    basa_id = "";
                                                                }
                                                            }
                                                        } else {
                                                            basa_id = "";
                                                        }
                                                    }
                                                    book boo1 = realm1.where(book.class)
                                                            .equalTo("id", basa_id)
                                                            .findFirst();
                                                    if (boo1 != null)
                                                        boo1.deleteFromRealm();
                                                }
                                            }, () -> {

                                                String basa_id = id;
                                                if (basa_id == null || basa_id.isEmpty()) {
                                                    if (url != null && !url.isEmpty()) {
                                                        basa_id = "";
                                                        try {
                                                            basa_id = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception er) {
                                                            basa_id = "";
                                                        }
                                                        if (TextUtils.isEmpty(basa_id)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                basa_id = url;
                                                            } else {
                                                                basa_id = "";
                                                            }
                                                        }
                                                    } else {
                                                        basa_id = "";
                                                    }
                                                }
                                                if (!basa_id.isEmpty()) {
                                                    String tema = "";
                                                    if (sPref != null) {

                                                        if (TextUtils.isEmpty(tema))
                                                            tema = basa_id.trim() + "\n";
                                                        if (sPref.contains(basa_id + "_reading"))
                                                            sPref.edit().remove(basa_id + "_reading").apply();
                                                        if (sPref.contains(tema + "_reading"))
                                                            sPref.edit().remove(tema + "_reading").apply();
                                                        if (sPref.contains(basa_id + "_view"))
                                                            sPref.edit().remove(basa_id + "_view").apply();
                                                        if (sPref.contains(tema + "_view"))
                                                            sPref.edit().remove(tema + "_view").apply();
                                                        if (sPref.contains(basa_id + "_songList"))
                                                            sPref.edit().remove(basa_id + "_songList").apply();
                                                        if (sPref.contains(tema + "_songList"))
                                                            sPref.edit().remove(tema + "_songList").apply();
                                                        if (sPref.contains(basa_id + "_songPosit"))
                                                            sPref.edit().remove(basa_id + "_songPosit").apply();
                                                        if (sPref.contains(tema + "_songPosit"))
                                                            sPref.edit().remove(tema + "_songPosit").apply();
                                                        if (sPref.contains(basa_id + "_songDur"))
                                                            sPref.edit().remove(basa_id + "_songDur").apply();
                                                        if (sPref.contains(tema + "_songDur"))
                                                            sPref.edit().remove(tema + "_songDur").apply();
                                                        if (sPref.contains(basa_id + "_favorite"))
                                                            sPref.edit().remove(basa_id + "_favorite").apply();
                                                        if (sPref.contains(tema + "_favorite"))
                                                            sPref.edit().remove(tema + "_favorite").apply();

                                                    }
                                                }


                                                try {
                                                    listItems.remove(position);
                                                } catch (Exception er) {

                                                }
                                                try {
                                                    notifyItemRemoved(position);
                                                } catch (Exception er) {

                                                }
                                                try {
                                                    notifyItemRangeChanged(position, listItems.size());
                                                } catch (Exception er) {

                                                }
                                                if (!realm.isClosed()) realm.close();
                                            }, error -> {

                                                if (!realm.isClosed()) realm.close();
                                            });
                                        } catch (Exception e) {

                                            if (!realm.isClosed()) realm.close();
                                        }
                                    } catch (Exception er) {

                                    }
                                } else {
                                    // The synchronous favorite-only removal. One try covers all
                                    // three list calls, so a failure skips the notifications.
                                    if (item.getItemId() == R.id.delete) {
                                        try {
                                            String url = recyclerItem.getUrl();
                                            String id = recyclerItem.getId();
                                            if (id == null || id.isEmpty()) {
                                                if (url != null && !url.isEmpty()) {
                                                    id = "";
                                                    try {
                                                        id = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception er) {
                                                        id = "";
                                                    }
                                                    if (TextUtils.isEmpty(id)) {
                                                        if (!TextUtils.isEmpty(url)) {
                                                            id = url;
                                                        } else {
                                                            id = "";
                                                        }
                                                    }
                                                } else {
                                                    id = "";
                                                }
                                            }
                                            if (!id.isEmpty()) {
                                                String tema = "";
                                                if (TextUtils.isEmpty(tema)) tema = id.trim() + "\n";
                                                if (sPref != null) {
                                                    sPref.edit().remove(id + "_favorite").apply();
                                                    if (sPref.contains(tema + "_favorite"))
                                                        sPref.edit().remove(tema + "_favorite").apply();

                                                }
                                            }
                                            // Removes the row at the bind-time position, then
                                            // rebinds the rows after it so their positions are
                                            // refreshed.
                                            listItems.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, listItems.size());
                                        } catch (Exception er) {

                                        }
                                    }
                                }

                                return false;
                            });
                            popupMenu.show();
                        });
                    } else {
                        // Other main values: the info icon and description dialog, as in the older
                        // layout.
                        us.imageButton.setVisibility(View.VISIBLE);
                        try {
                            us.imageButton.setImageResource(R.drawable.ic_info_news);
                        } catch (Exception er) {
                        }
                        us.imageButton.setOnClickListener(v -> {

                            // Nothing happens for an empty kratkoe.
                            if (!TextUtils.isEmpty(recyclerItem.getKratkoe())) {
                                try {
                                    dialogBuilder = new AlertDialog.Builder(mContext);
                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                                    if (inflater != null) {
                                        // Inflated without a parent; the dialog provides the
                                        // container.
                                        View dialogView = inflater.inflate(R.layout.opisanie_dialog_layout, null);
                                        if (!TextUtils.isEmpty(recyclerItem.getTitle())) {
                                            TextView textViewTitle = dialogView.findViewById(R.id.textView3Title);
                                            try {
                                                textViewTitle.setText(recyclerItem.getTitle());
                                            } catch (Exception er) {
                                            }
                                        }
                                        final TextView textViewopisa = dialogView.findViewById(R.id.textViewopisa);

                                        String opis = recyclerItem.getKratkoe();
                                        if (!TextUtils.isEmpty(opis)) {
                                            try {
                                                // Same stripping as the older layout. For example,
                                                // "A &quot;B&quot;" becomes "A B".
                                                opis = opis.replaceAll("&quot;", "");
                                            } catch (Exception er) {
                                            }
                                        }
                                        // Falls back to the raw text when stripping leaves
                                        // nothing.
                                        if (!TextUtils.isEmpty(opis)) textViewopisa.setText(opis);
                                        else {
                                            textViewopisa.setText(recyclerItem.getKratkoe());
                                        }
                                        Button button3play = dialogView.findViewById(R.id.button3play);
                                        try {
                                            button3play.setOnClickListener(v1 -> {
                                                if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                                    try {
                                                        if (dialog != null) dialog.dismiss();
                                                    } catch (Exception er) {
                                                    }
                                                }
                                            });
                                        } catch (Exception er) {
                                        }
                                        // The view is set before create, and dialog is stored
                                        // before show so the handlers can dismiss it.
                                        dialogBuilder.setView(dialogView);
                                        dialog = dialogBuilder.create();
                                        dialog.show();
                                        // Tapping the description closes the dialog.
                                        textViewopisa.setOnClickListener(view -> {
                                            if (dialog != null) dialog.dismiss();

                                        });

                                    } else {
                                        // Without an inflater the book opens directly if its url
                                        // is not blank.
                                        if (recyclerItem.getUrl() != null) {
                                            if (!recyclerItem.getUrl().trim().isEmpty())
                                                selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                        }
                                    }
                                } catch (Exception er) {
                                    // Any failure building the dialog also opens the book
                                    // directly.
                                    if (recyclerItem.getUrl() != null) {
                                        if (!recyclerItem.getUrl().trim().isEmpty())
                                            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception er) {
                }
                try {
                    // The spinner stays until a Glide callback hides it.
                    if (us.progressBar.getVisibility() == View.GONE) {
                        us.progressBar.setVisibility(View.VISIBLE);
                    }

                    // The razd label is hidden for an empty getRazdel1, so recycled rows show no
                    // stale text.
                    if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {
                        us.razd.setText(recyclerItem.getRazdel1());
                        us.razd.setVisibility(View.VISIBLE);
                    } else {
                        us.razd.setVisibility(View.GONE);
                    }
                } catch (Exception er) {
                }

                try {
                    // Whitespace is stripped as in the older layout; a value that becomes empty
                    // hides the label.
                    if (recyclerItem.getTime() == null || recyclerItem.getTime().isEmpty()) {
                        us.data.setVisibility(View.GONE);
                    } else {
                        String time = "";
                        try {
                            time = recyclerItem.getTime();
                        } catch (Exception er) {
                        }
                        if (!TextUtils.isEmpty(time)) {
                            try {
                                // Example: "1 h 20 m" becomes "1h20m".
                                time = time.replaceAll("\\s+", "");
                            } catch (Exception er) {
                            }
                        }
                        if (!TextUtils.isEmpty(time)) {
                            us.data.setVisibility(View.VISIBLE);
                            us.data.setText(time);
                        } else {
                            us.data.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception er) {
                }
                try {
                    // Both the razdel name and its url are needed before the label and its series
                    // link appear.
                    if (recyclerItem.getRazdel() != null && !recyclerItem.getRazdel().isEmpty() && recyclerItem.getUrlrazdel() != null && !recyclerItem.getUrlrazdel().isEmpty()) {
                        us.razdelText.setVisibility(View.VISIBLE);
                        us.razdelText.setText("Цикл: " + recyclerItem.getRazdel());
                        us.razdelText.setOnClickListener(v -> {
                            Fragment nextFrag = new series();
                            Bundle b = new Bundle();
                            b.putString("href", recyclerItem.getUrlrazdel());
                            b.putString("title", recyclerItem.getRazdel());
                            b.putString("razdel", recyclerItem.getRazdel());
                            if (!TextUtils.isEmpty(autor1)) b.putString("autor", autor1);
                            if (!TextUtils.isEmpty(recyclerItem.getAutor1Href()))
                                b.putString("autorUrl", recyclerItem.getAutor1Href());
                            nextFrag.setArguments(b);
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, nextFrag)
                                    .addToBackStack("series").commitAllowingStateLoss();
                        });
                    } else {
                        us.razdelText.setVisibility(View.GONE);

                    }
                } catch (Exception er) {
                }

                // The same four-name rule as the older layout: all must be non-null for the title,
                // row and name links to be wired.
                if (autor1 != null && autor2 != null && deklamator1 != null && deklamator2 != null) {
                    try {
                        us.titleBook.setText(recyclerItem.getTitle());
                        us.titleBook.setOnClickListener(v -> {
                            if (recyclerItem.getUrl() != null) {
                                if (!recyclerItem.getUrl().trim().isEmpty())
                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }
                        });
                    } catch (Exception er) {
                    }
                    try {
                        us.linearLayout.setOnClickListener(v -> {
                            if (recyclerItem.getUrl() != null) {
                                if (!recyclerItem.getUrl().trim().isEmpty())
                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(), recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(), deklamator1, deklamator2, recyclerItem.getRazdel(), recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }
                        });


                        // The same autor1 link rule: empty hides the label, otherwise it opens
                        // detailFragment.
                        if (!autor1.isEmpty()) {
                            if (us.autor1.getVisibility() == View.GONE) {
                                us.autor1.setVisibility(View.VISIBLE);
                            }
                            us.autor1.setText(autor1);
                            us.autor1.setOnClickListener(v -> {
                                final Fragment fragment = new detailFragment();
                                Bundle arguments = new Bundle();
                                arguments.putString("href", recyclerItem.getAutor1Href());
                                arguments.putString("title", autor1);
                                arguments.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(arguments);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();


                            });
                        } else {
                            us.autor1.setVisibility(View.GONE);
                        }
                        // The same deklamator1 rule, including the hidden literal.
                        if (!deklamator1.isEmpty() && !deklamator1.equals("Чтец")) {
                            if (us.deklamator1.getVisibility() == View.GONE) {
                                us.deklamator1.setVisibility(View.VISIBLE);
                            }
                            us.deklamator1.setText(deklamator12);
                            us.deklamator1.setOnClickListener(v -> {
                                final Fragment fragment = new detailFragment();
                                Bundle arguments = new Bundle();
                                arguments.putString("href", recyclerItem.getDeklamator1Href());
                                arguments.putString("title", deklamator1);
                                arguments.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(arguments);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            us.deklamator1.setVisibility(View.GONE);
                        }
                    } catch (Exception er) {
                    }
                } else {
                    try {
                        us.autor1.setVisibility(View.GONE);
                        us.deklamator1.setVisibility(View.GONE);
                        us.titleBook.setText(recyclerItem.getTitle());
                        us.titleBook.setOnClickListener(null);
                        us.linearLayout.setOnClickListener(null);
                    } catch (Exception er) {
                    }
                }
                try {
                    // The load percentage appears for main 12 and 14 only, with " %" appended.
                    if (main == 12 || main == 14) {
                        if (recyclerItem.getLoadprocent() != null) {
                            if (!recyclerItem.getLoadprocent().isEmpty()) {
                                us.loadprc.setVisibility(View.VISIBLE);
                                us.loadprc.setText(recyclerItem.getLoadprocent() + " %");
                            } else {
                                us.loadprc.setVisibility(View.GONE);
                            }
                        } else {
                            us.loadprc.setVisibility(View.GONE);
                        }
                    } else {
                        us.loadprc.setVisibility(View.GONE);
                    }
                    // The same cover rules as the older layout, but every request here is resized
                    // to 160 by 160.
                    if (main != 4) {
                        if (recyclerItem.getUrlImage() != null) {
                            if (!recyclerItem.getUrlImage().isEmpty()) {
                                String urlohp = recyclerItem.getUrlImage();
                                try {
                                    // A url image uses the default cover as its error image,
                                    // without a crop.
                                    Glide.with(mContext).asBitmap().load(urlohp)
                                            .transition(BitmapTransitionOptions.withCrossFade())
                                            .apply(
                                                    new RequestOptions()
                                                            .override(160, 160)
                                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                            .error(R.drawable.default_album_art))
                                            .listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                    return false;

                                                }
                                            }).into(us.imageBook);
                                } catch (Exception er) {
                                }
                            } else {
                                try {
                                    // An empty url gets the circle-cropped default cover.
                                    Glide.with(mContext).asBitmap().load(defalbumrs)
                                            .transition(BitmapTransitionOptions.withCrossFade())
                                            .apply(
                                                    new RequestOptions()
                                                            .override(160, 160)
                                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                            .transform(new CircleCrop()))
                                            .listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                        us.progressBar.setVisibility(View.GONE);
                                                    }
                                                return false;

                                                }
                                            }).into(us.imageBook);
                                } catch (Exception err) {
                                }
                            }
                        } else {
                            try {
                                // A null url gets the circle-cropped default cover.
                                Glide.with(mContext).asBitmap().load(defalbumrs)
                                        .transition(BitmapTransitionOptions.withCrossFade())
                                        .apply(
                                                new RequestOptions()
                                                        .override(160, 160)
                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                        .transform(new CircleCrop()))
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                    us.progressBar.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                if (us.progressBar.getVisibility() == View.VISIBLE) {
                                                    us.progressBar.setVisibility(View.GONE);
                                                }

                                                return false;

                                            }
                                        }).into(us.imageBook);
                            } catch (Exception err) {
                            }
                        }
                    } else {
                        // main 4 always shows the default cover; any exception is caught by the
                        // enclosing block.
                        Glide.with(mContext).asBitmap().load(defalbumrs)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .apply(
                                        new RequestOptions()
                                                .override(160, 160)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .transform(new CircleCrop()))
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        if (us.progressBar.getVisibility() == View.VISIBLE) {
                                            us.progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        if (us.progressBar.getVisibility() == View.VISIBLE) {
                                            us.progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }
                                }).into(us.imageBook);

                    }

                } catch (Exception er) {

                }
            } catch (Exception er) {

            }

            // Runs after every bind of this layout, even a failed one, to paint the selection
            // frame.
            toggleCheckedIcon(us,position);

        }
        else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * Used by the selection and removal paths to show that no row is the last one toggled.
     */
    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }
    /**
     * Counts every entry, including null spinner rows.
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty. Other methods read listItems without this check, so
        // setSample should not be given null.
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * Called by RecyclerView per position before a holder is created or reused.
     */
    @Override
    public int getItemViewType(int position) {
        // A null entry returns 1, which no constant names, so onCreateViewHolder falls through to
        // the loading layout. Otherwise change picks between the two row types for the whole list
        // at once.
        if(listItems.get(position)==null)
            return 1;
        else if(change)
            return VIEW_TYPE_ITEMNEW;
        // Default row type whenever change is false.
        return VIEW_TYPE_ITEM;
    }

    /**
     * Callbacks for a row's cover image. Both receive the bind-time position, which
     * notifyItemRangeChanged refreshes after removals.
     */
    public interface OnClickListener {
        /**
         * Called for a tap while at least one row is selected; otherwise taps open the book.
         */
        void onItemClick(View view, RecyclerItem recyclerItem, int position);
        /**
         * Called for every long press once a listener is set; the press is then consumed.
         */
        void onItemLongClick(View view, RecyclerItem recyclerItem, int position);
    }
}
