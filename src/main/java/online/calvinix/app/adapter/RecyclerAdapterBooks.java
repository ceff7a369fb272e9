/*
 * Shows a list of book items in a RecyclerView, using one of two row layouts or a spinner row for
 * null entries, and turns taps into fragment navigation. The constructor attaches a scroll
 * listener that calls OnLoadMoreListener once the last row is visible. It then blocks further
 * calls until setLoaded runs. onBindViewHolder fills each row from its RecyclerItem and from
 * SharedPreferences keys built from the book id. The main mode picks either a status icon with a
 * description dialog or a popup menu that deletes the book. Most taps end in selectHref, which
 * opens AudioPlayerTestNew with the item fields.
 */
package online.calvinix.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import androidx.annotation.Nullable;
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

import java.util.Collections;
import java.util.List;

import online.calvinix.app.R;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.detailFragment;
import online.calvinix.app.fragment.series;
import online.calvinix.app.helper.ThemeColors;
import online.calvinix.app.model.book;

/**
 * Adapter state is kept in public mutable fields that callers may read or set directly. Listeners
 * created in onBindViewHolder capture the item, its names and the position at bind time. When they
 * run later, they read shared fields such as dialog, sPref, listItems and the section values.
 */
public class RecyclerAdapterBooks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every navigation in this adapter commits a transaction on this manager into
     * R.id.fragment_first. The manager therefore has to be the one that owns that container.
     */
    public final FragmentManager fragmentManager;
    /**
     * Caller-chosen mode number that switches row behaviour. 9 and 14 get a popup menu, and 14
     * uses the second menu. 10 gets its own popup. 12 and 14 show the load percentage, 13 hides
     * the series link and 4 skips the cover url. It must be non-null, because every comparison
     * unboxes it.
     */
    public final Integer main;
    /**
     * Backing rows, where a null element stands for the spinner row. The field holds the caller's
     * list by reference, so removals made by the delete handlers also change that list. They take
     * effect only if the list supports remove.
     */
    public List<RecyclerItem> listItems;
    /**
     * Activity used for preferences, window metrics, dialogs, popup menus, Glide requests and
     * Realm.init. It must be an activity because the constructor calls getWindowManager on it.
     */
    public final FragmentActivity mContext;
    /**
     * Points only to the most recently created description dialog. selectHref, the play button and
     * the text tap dismiss whatever dialog this field holds at that moment.
     */
    public AlertDialog dialog;
    /**
     * Recreated on each icon tap that builds a dialog, so it carries nothing from one dialog to
     * the next.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Default preferences that hold per-book state. Keys are the book id followed by a suffix such
     * as _finish, _favorite, _songPosit, _view, _reading, _songList, _songDur or _delete.
     */
    public final SharedPreferences sPref;
    /**
     * Row background colour. It is recomputed on every bind from ThemeColors, so a theme change
     * reaches each row when it is next bound.
     */
    public int color;
    /**
     * Callback for the next page. The scroll listener reads this field at each trigger, so it can
     * be set or replaced at any time.
     */
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Gate for load-more. The scroll listener sets it to true right after it fires, even when no
     * listener is set or the listener throws. Only setLoaded clears it, so without that call no
     * further page is ever requested.
     */
    public boolean loading = false;
    /**
     * Snapshots written by the scroll listener on each qualifying scroll event. Together with
     * lastVisibleItem, they are read only inside that listener.
     */
    public int totalItemCount;
    public int lastVisibleItem;
    public final int visibleThreshold = 1;
    /**
     * Type 0 inflates books_item with UserViewHolder, and VIEW_TYPE_ITEMNEW (7) inflates
     * booknew_item with UserViewHolderNew. getItemViewType returns 1 for null entries. That value
     * falls to the loading layout, because onCreateViewHolder treats every other number as
     * loading.
     */
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_ITEMNEW = 7;
    /**
     * Section url and name that selectHref passes under urlrazdel and razdel. They persist between
     * calls. An item with a non-empty urlrazdel1 or razdel1 overwrites them; otherwise the value
     * from setTemrzdel, or from the last item that had one, is sent again.
     */
    public String temurlrzd = "";
    public String temrzdel = "";
    /**
     * Chooses the row layout for every non-null item and also loosens the scroll trigger. While
     * false, any scroll event, including an upward one, checks for load-more. While true, only
     * downward scrolls with dy above zero do.
     */
    public boolean change = false;
    /**
     * Configuration for the read_list_news.realm database. It is rebuilt on each delete_basa tap,
     * just before Realm.getInstance uses it.
     */
    public RealmConfiguration myConfig;

    /**
     * The RecyclerView must already have its layout manager, because the load-more listener is
     * attached only when that manager is a GridLayoutManager or LinearLayoutManager. With any
     * other manager, or none, load-more is never triggered. The list starts empty, so getItemCount
     * reports zero until setSample.
     */
    public RecyclerAdapterBooks(RecyclerView recyclerView, Integer main, FragmentActivity mContext, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.mContext = mContext;
        sPref = PreferenceManager.
                getDefaultSharedPreferences(this.mContext);
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(mContext);
        // Fallback colour, used only when preferences are null. Otherwise the second entry of the
        // ThemeColors array replaces it, the same way each bind does.
        color = -14210504;
        if (sharedPreferences != null) {
            color = (ThemeColors.getColors(sharedPreferences))[1];
        }

        // main is stored as given; it is read at every bind and inside every click handler.
        this.main = main;
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // GridLayoutManager is tested first because it extends LinearLayoutManager; checked the
        // other way round, a grid would fall into the linear branch. Both branches use the same
        // trigger, with the manager captured as a final local.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: with change true, a downward scroll of dy 12 runs the check and an
                    // upward scroll of dy -12 is ignored. With change false, both run the check.
                    if (dy > 0 || !change) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Fires once the last row is on screen. With 20 items and last visible
                        // position 19, 19 + 1 >= 20 holds. findLastVisibleItemPosition returns -1
                        // when nothing is laid out, and 0 >= 0 then fires on an empty list too.
                        if (!loading && lastVisibleItem + 1 >= totalItemCount) {
                            if (onLoadMoreListener != null) {
                                // Exceptions from the listener are swallowed. loading is still set
                                // to true afterwards, so a failed call keeps further requests
                                // blocked until setLoaded.
                                try {
                                    onLoadMoreListener.onLoadMore();
                                } catch (Exception e) {
                                }
                            }
                            loading = true;
                        }
                    }

                }
            });
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // Plain linear branch with the same trigger. findLastVisibleItemPosition counts partly
            // visible rows, so the last row only has to peek onto the screen.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0 || !change) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Same gate as the grid listener: loading must be false and the last
                        // visible position plus one must reach the item count.
                        if (!loading && lastVisibleItem + 1 >= totalItemCount) {
                            if (onLoadMoreListener != null) {
                                try {
                                    onLoadMoreListener.onLoadMore();
                                } catch (Exception e) {
                                }
                            }
                            loading = true;
                        }
                    }
                }
            });
        }
        // Collections.emptyList is an immutable, empty placeholder until setSample supplies the
        // real list. Removals attempted on it throw, and the handlers' try blocks catch that.
        listItems = Collections.emptyList();
    }

    /**
     * Maps the view type from getItemViewType to a layout and holder. Views are inflated with
     * attachToRoot false because RecyclerView attaches them itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View view;

        // Type 0: standard row layout.
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.books_item, parent, false);
            viewHolder = new UserViewHolder(view);

        } else if (viewType == VIEW_TYPE_ITEMNEW) {
            // Type 7: alternative layout with an inline description and a square cover.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.booknew_item, parent, false);
            viewHolder = new UserViewHolderNew(view);

        } else {
            // Any other type, in practice 1 for a null entry, becomes a spinner row.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;

    }

    /**
     * Opens the player for one book. All strings are stored as given, nulls included. The item
     * itself is read only for razdel1 and urlrazdel1, which update the shared section fields. The
     * transaction replaces fragment_first, tags the player playerbook and pushes back-stack entry
     * booksPlayer_new, so Back returns to the list.
     */
    private void selectHref(RecyclerItem recyclerItem, String time, String plus, String minus, String deklamator1Href, String deklamator2Href,
                            String autor1Href, String autor2Href, String id, String url, String deklamator, String deklamator2,
                            String razdel, String urlrazdel, String title, String autor, String autor2, String kratkoe, String urlImage) {
        Bundle bundle = new Bundle();
        // Always false on this path, because every caller of selectHref opens a single book from
        // the list.
        bundle.putBoolean("bookseria", false);

        // Section values overwrite the shared fields only when non-empty. An item without them
        // inherits whatever temrzdel and temurlrzd held before, including values from an earlier
        // item.
        if (recyclerItem != null) {
            if (!TextUtils.isEmpty(recyclerItem.getUrlrazdel1())) {
                temurlrzd = recyclerItem.getUrlrazdel1();
            }
            if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {
                temrzdel = recyclerItem.getRazdel1();
            }
        }
        // Dismissing first keeps the description dialog from staying over the player when this is
        // called from the play button. Dismissing a dialog that is no longer showing does nothing.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        // A section url containing the literal genre1?subcategory= marker is not passed on. Both
        // shared fields are cleared and stay cleared for later calls until new non-empty values
        // arrive.
        if (!TextUtils.isEmpty(temurlrzd) && temurlrzd.contains("genre1?subcategory=")) {
            temurlrzd = "";
            temrzdel = "";
        }
        // id is the raw item id, possibly empty or null. The fallback to the url segment used for
        // preference keys is not applied here.
        bundle.putString("id", id);
        bundle.putString("href", url);
        bundle.putString("title", title);
        bundle.putString("razdel", temrzdel);
        bundle.putString("urlrazdel", temurlrzd);
        // The item's own razdel and urlrazdel travel as cikle and urlcikle. The razdel and
        // urlrazdel keys carry the shared section values instead, so the two pairs can differ.
        bundle.putString("cikle", razdel);
        bundle.putString("urlcikle", urlrazdel);
        bundle.putString("deklamator", deklamator);
        bundle.putString("deklamator2", deklamator2);
        bundle.putString("kratkoe", kratkoe);
        bundle.putString("autor", autor);
        bundle.putString("autor2", autor2);
        bundle.putString("urlimage", urlImage);
        bundle.putString("time", time);
        bundle.putString("plus", plus);
        bundle.putString("minus", minus);
        bundle.putString("deklamator1Url", deklamator1Href);
        bundle.putString("deklamator2Url", deklamator2Href);
        bundle.putString("autor1Url", autor1Href);
        bundle.putString("autor2Url", autor2Href);
        // A new player fragment is created on every call, so opening a book twice stacks two
        // back-stack entries.
        Fragment fragment = new AudioPlayerTestNew();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets navigation go through even after the activity has saved its
        // state; the transaction can then be lost if that state is restored.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_first, fragment, "playerbook")
                .addToBackStack("booksPlayer_new")
                .commitAllowingStateLoss();
    }

    /**
     * Dispatches on the holder class. Each user branch re-reads the item at the bound position and
     * sets colours, icons, counts, labels, image and click listeners. It wraps the whole body in a
     * try, so a failure part way leaves the rest of the row as it was.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // Copied into a final local so the lambdas can capture it. The delete handlers later
        // remove the row at this index, the one it had when bound.
        final int Position = position;
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            try {
                // A null entry in a user holder is skipped entirely; null items normally get the
                // loading type instead.
                RecyclerItem recyclerItem = listItems.get(Position);
                if (recyclerItem != null) {

                    // Each view gets its colour in its own try block, so a layout that lacks one
                    // of these views still colours the others.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    color = -14210504;
                    if (sharedPreferences != null) {
                        color = (ThemeColors.getColors(sharedPreferences))[1];
                    }
                    try {
                        userViewHolder.linearLayoutanother3.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    try {
                        userViewHolder.linearLayout.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    try {
                        userViewHolder.linearLayoutanother.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    try {
                    userViewHolder.imageButton.setBackgroundColor(color);} catch (Exception e){
                    }
                    // The names are read once per bind and captured by the click lambdas below.
                    // autor2 and deklamator2 are never displayed; they are only checked for null
                    // and forwarded to the player.
                    String autor1;
                    String autor2;
                    String deklamator;
                    String deklamator2;
                    autor1 = recyclerItem.getAutor1();
                    autor2 = recyclerItem.getAutor2();
                    deklamator = recyclerItem.getDeklamator1();
                    deklamator2 = recyclerItem.getDeklamator2();


                    // Modes other than 9 and 14 show like counts and a status icon. Modes 9 and 14
                    // get a popup menu instead, in the else branch.
                    if (main != 9 && main != 14) {
                        String Plus = recyclerItem.getPlus();
                        String minus = recyclerItem.getMinus();
                        // Counts equal to the literal 0 count as absent. Example: plus 5 with
                        // minus 0 shows 5, a blank minus and the like row. Plus 0 with minus 0
                        // leaves the row hidden even though neither string is empty.
                        if (TextUtils.isEmpty(Plus) && TextUtils.isEmpty(minus)) {
                            userViewHolder.linearLayoutlike.setVisibility(View.GONE);
                        } else {
                            // The row starts hidden and the texts are cleared, so a recycled
                            // holder does not keep the previous book's counts.
                            userViewHolder.linearLayoutlike.setVisibility(View.GONE);
                            userViewHolder.numberPlus.setText("");
                            userViewHolder.numberMinus.setText("");
                            if (!TextUtils.isEmpty(Plus) && (!Plus.equals("0"))) {
                                userViewHolder.numberPlus.setText(Plus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(minus) && !minus.equals("0")) {
                                userViewHolder.numberMinus.setText(minus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }

                        }
                        // Info is the default image; the preference checks below may swap in a
                        // status icon.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        try {
                            userViewHolder.imageButton.setImageResource(R.drawable.ic_info_news);
                        } catch (Exception e) {
                        }
                        // The id derived here only builds preference keys; the click handlers
                        // still pass the raw id to selectHref.
                        String url = recyclerItem.getUrl();
                        String id = recyclerItem.getId();
                        if (TextUtils.isEmpty(id)) {
                            id = "";
                        }
                        // Without an id, the last segment of the url (or the whole url) is used instead
                        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(url))) {
                            try {
                                // Example: url a/b/c42 gives c42. Url c42 has no slash, so
                                // lastIndexOf returns -1 and the whole string is kept. Url a/b/
                                // ends in a slash and gives an empty segment, so the whole url
                                // becomes the id.
                                id = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception e) {
                                id = "";
                            };
                            if (TextUtils.isEmpty(id)) {
                                if (!TextUtils.isEmpty(url)) {
                                    id = url;
                                }

                            }
                        }

                        // id1 stays empty when there is no id, so every key lookup below is
                        // skipped.
                        String id1 = "";
                        if (!TextUtils.isEmpty(id)) {
                            if (TextUtils.isEmpty(id1)) {
                                // id1 is a second spelling of the key: the trimmed id followed by
                                // a newline. Most checks try both spellings, so a state stored
                                // under either one is found.
                                id1 = id.trim() + "\n";
                            }
                            if (sPref != null) {
                                // The first matching key wins, in this order: _finish, _favorite,
                                // _songPosit, then _view unless main is 10. A book that is both
                                // finished and a favourite shows only the finished icon. _finish
                                // is looked up only with the plain id.
                                if (sPref.contains(id + "_finish")) {

                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_book_fin);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id + "_favorite")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_favor);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id1 + "_favorite")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_favor);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id + "_songPosit")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_head_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id1 + "_songPosit")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_head_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if ((sPref.contains(id + "_view")) && (main != 10)) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_view_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if ((sPref.contains(id1 + "_view")) && (main != 10)) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_view_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_info_news);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // For modes other than 9 and 14. Tapping the icon opens a description
                        // dialog only when kratkoe is non-empty and main is not 10; with an empty
                        // description the tap does nothing. In mode 10 this listener is replaced
                        // further down.
                        userViewHolder.imageButton.setOnClickListener(view -> {
                            if (!TextUtils.isEmpty(recyclerItem.getKratkoe()) && (main != 10)) {
                                try {
                                    // If building or showing the dialog throws, the catch opens
                                    // the player directly. A tap on an item with a description
                                    // therefore still opens the book, as long as the url is not
                                    // blank.
                                    dialogBuilder = new AlertDialog.Builder(mContext);
                                    LayoutInflater inflater = (LayoutInflater) mContext
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // With no inflater available, the dialog is skipped and the
                                    // book opens at once (else branch).
                                    if (inflater != null) {
                                        // Inflated with a null parent because the layout becomes
                                        // the dialog's content through setView below.
                                        View dialoglayout = inflater.inflate(R.layout.opisanie_dialog_layout, null);
                                        // The title view keeps its layout text when the item title
                                        // is empty.
                                        if (!TextUtils.isEmpty(recyclerItem.getTitle())) {
                                            TextView textView3Title = dialoglayout.findViewById(R.id.textView3Title);
                                            try {
                                                textView3Title.setText(recyclerItem.getTitle());
                                            } catch (Exception e) {
                                            }

                                        }
                                        // The description is always filled. Either the cleaned
                                        // text or, if cleaning empties it, the raw kratkoe is
                                        // shown.
                                        TextView textViewopisa = dialoglayout.findViewById(R.id.textViewopisa);
                                        String opisanie = recyclerItem.getKratkoe();
                                        if (!TextUtils.isEmpty(opisanie)) {
                                            try {
                                                // Quote entities are removed, not decoded. If
                                                // nothing is left, as with a description of only
                                                // "&quot;&quot;", the raw text is shown instead.
                                                opisanie = opisanie.replaceAll("&quot;", "");
                                            } catch (Exception e) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(opisanie)) {
                                            textViewopisa.setText(opisanie);
                                        } else {
                                            textViewopisa.setText(recyclerItem.getKratkoe());
                                        }

                                        // Play opens the book and closes the dialog. A blank url
                                        // ignores the tap and leaves the dialog open.
                                        Button button3play = dialoglayout.findViewById(R.id.button3play);
                                        try {
                                            button3play.setOnClickListener(view2 -> {
                                                // The url must be non-blank after trimming. A url of
                                                // only spaces therefore counts as missing, the same
                                                // as in the other open paths.
                                                if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {

                                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                                            recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                                            recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                                            deklamator, deklamator2, recyclerItem.getRazdel(),
                                                            recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                                            autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                                    try {
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                        }
                                        // dialog is assigned before show, so selectHref and the
                                        // text tap can reach this instance through the field.
                                        dialogBuilder.setView(dialoglayout);
                                        dialog = dialogBuilder.create();
                                        dialog.show();
                                        // Tapping the description text closes the dialog without
                                        // opening the book.
                                        textViewopisa.setOnClickListener(view3 -> {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                        });


                                    } else {
                                        // Same open path as the play button, used when no inflater
                                        // could be obtained.
                                        if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {

                                            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                                    recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                                    recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                                    deklamator, deklamator2, recyclerItem.getRazdel(),
                                                    recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                                    autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                        }
                                    }
                                } catch (Exception e) {
                                    // Fallback when building the dialog failed. The book still
                                    // opens if the url is usable.
                                    if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {

                                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                                recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                                deklamator, deklamator2, recyclerItem.getRazdel(),
                                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                                autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                    }
                                }
                            }

                        });
                    } else {
                        // Modes 9 and 14: the icon always shows and opens a popup menu anchored to
                        // it. The like counts and status checks of the other branch are skipped.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {

                            // A new PopupMenu is built on every tap, anchored to this row's icon,
                            // so the listener below always acts on the item bound here.
                            PopupMenu popupMenu = new PopupMenu(mContext,
                                    userViewHolder.imageButton);
                            // Mode 14 uses menu_item_new2, whose handler knows both delete_basa
                            // and delete. Mode 9, the only other mode in this branch, uses
                            // menu_item_new1, handled only for delete_basa.
                            if (main == 14) {
                                popupMenu.inflate(R.menu.menu_item_new2);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    // delete_basa removes the book from the read_list_news.realm
                                    // database, then clears its preference keys and drops the row.
                                    // The list changes only after the transaction succeeds.
                                    if (item.getItemId() == R.id.delete_basa) {

                                        try {
                                            // Building the configuration throws while Realm has
                                            // not been initialised, so the catch calls Realm.init
                                            // with the activity and builds again. If that also
                                            // fails, getInstance below uses whatever myConfig held
                                            // before.
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception e) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception e1) {
                                            }
                                        }
                                        // A failure to open the database is swallowed, and the row
                                        // stays in the list.
                                        try {
                                            // The instance stays open until a callback closes it.
                                            // The success and error callbacks run back on this
                                            // thread after the background transaction.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                String url = recyclerItem.getUrl();
                                                String id = recyclerItem.getId();


                                                // The first lambda runs on a background thread with
                                                // its own instance, bgRealm. It touches only the
                                                // database and leaves the list and preferences to
                                                // the success callback.
                                                realm.executeTransactionAsync(bgRealm -> {
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    // An empty database is skipped without a query.
                                                    // Otherwise the id is derived the same way as at
                                                    // bind time: a missing id becomes the url's last
                                                    // segment, then the whole url.
                                                    if (!bgRealm.isEmpty()) {
                                                        if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                            try {
                                                                bookId = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception e) {
                                                                bookId = "";
                                                            };
                                                            if (TextUtils.isEmpty(bookId)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    bookId = url;
                                                                }

                                                            }
                                                        }

                                                        // Only the first book whose id field equals bookId
                                                        // is deleted; further matches stay. With no match
                                                        // nothing is deleted, but the success callback still
                                                        // runs.
                                                        book bookItem = bgRealm.where(book.class).equalTo("id", bookId).findFirst();
                                                        if (bookItem != null) {
                                                            bookItem.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {
                                                    // Runs on the calling thread after the commit. It
                                                    // derives bookId again from the captured id and url,
                                                    // because the transaction's local is not visible
                                                    // here.
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                        try {
                                                            bookId = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                            bookId = "";
                                                        };
                                                        if (TextUtils.isEmpty(bookId)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                bookId = url;
                                                            }

                                                        }
                                                    }

                                                    // For a non-empty id, each per-book key is cleared
                                                    // in both spellings: _reading, _view, _songList,
                                                    // _songPosit, _songDur and _favorite. _finish and
                                                    // _delete are left in place.
                                                    if (!bookId.isEmpty() && sPref != null) {
                                                        String id1 = "";
                                                        if (TextUtils.isEmpty(id1)) {
                                                            id1 = bookId.trim() + "\n";
                                                        }
                                                        if (sPref.contains(bookId + "_reading")) {
                                                            sPref.edit().remove(bookId + "_reading").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_reading")) {
                                                            sPref.edit().remove(id1 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_view")) {
                                                            sPref.edit().remove(bookId + "_view").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_view")) {
                                                            sPref.edit().remove(id1 + "_view").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songList")) {
                                                            sPref.edit().remove(bookId + "_songList").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songList")) {
                                                            sPref.edit().remove(id1 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songPosit")) {
                                                            sPref.edit().remove(bookId + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songPosit")) {
                                                            sPref.edit().remove(id1 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songDur")) {
                                                            sPref.edit().remove(bookId + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songDur")) {
                                                            sPref.edit().remove(id1 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_favorite")) {
                                                            sPref.edit().remove(bookId + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_favorite")) {
                                                            sPref.edit().remove(id1 + "_favorite").apply();
                                                        }
                                                    }
                                                    // Each step is guarded on its own, so a failed
                                                    // removal does not stop the notify calls. The rows
                                                    // after Position are told they changed so they
                                                    // rebind.
                                                    try {
                                                        listItems.remove(Position);
                                                    } catch (Exception e) {
                                                    }

                                                    try {
                                                        notifyItemRemoved(Position);
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(Position, listItems.size());
                                                    } catch (Exception e) {
                                                    }

                                                    // Closing here, after the UI work, ends the instance
                                                    // opened for this tap.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                }, error -> {
                                                    // On failure only the realm is closed. Preferences
                                                    // and the list stay as they were, so the row remains
                                                    // visible.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Reached only if executeTransactionAsync itself
                                                // throws; in that case no callback will close the
                                                // instance.
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }

                                            }
                                        } catch (Exception e) {
                                        }
                                    } else if (item.getItemId() == R.id.delete) {
                                        // delete keeps the database and the other preference keys.
                                        // It only records the marker id_delete with value 1 and
                                        // then drops the row.
                                        String url = recyclerItem.getUrl();
                                        String id = recyclerItem.getId();
                                        if (TextUtils.isEmpty(id)) {
                                            id = "";
                                        }
                                        // Same id fallback as at bind time. If the substring
                                        // throws, the catch leaves id empty and the whole-url
                                        // fallback still applies.
                                        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(url))) {
                                            try {
                                                id = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception e1) {
                                            };
                                            if (TextUtils.isEmpty(id)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    id = url;
                                                }
                                            }
                                        }

                                        // With no derivable id the marker is skipped, but the row
                                        // is still removed below.
                                        if (!TextUtils.isEmpty(id)) {

                                            if (sPref != null) {
                                                sPref
                                                        .edit()
                                                        .putInt(id + "_delete", 1)
                                                        .apply();
                                            }
                                        }
                                        // Removal happens at once, without waiting for any storage
                                        // result. The marker write uses apply, which saves in the
                                        // background.
                                        try {
                                            listItems.remove(Position);
                                        } catch (Exception e) {
                                        }

                                        try {
                                            notifyItemRemoved(Position);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            notifyItemRangeChanged(Position, listItems.size());
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Returning false reports that the click was not consumed. The
                                    // actions above have already run.
                                    return false;
                                });
                            } else {
                                // Mode 9 uses menu_item_new1. Its handler acts only on delete_basa
                                // and ignores every other item.
                                popupMenu.inflate(R.menu.menu_item_new1);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    // Mode 9 deletion: the same database and preference cleanup as
                                    // mode 14, followed by removal of the row.
                                    if (item.getItemId() == R.id.delete_basa) {

                                        try {
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception e) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception e1) {
                                            }
                                        }
                                        try {
                                            // Same open-then-close-in-callback lifecycle as the
                                            // mode 14 menu.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                String url = recyclerItem.getUrl();
                                                String id = recyclerItem.getId();


                                                // Background deletion of the first book with the
                                                // derived id, skipped when the database holds no
                                                // objects.
                                                realm.executeTransactionAsync(bgRealm -> {
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if (!bgRealm.isEmpty()) {
                                                        if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                            try {
                                                                bookId = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception e) {
                                                                bookId = "";
                                                            };
                                                            if (TextUtils.isEmpty(bookId)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    bookId = url;
                                                                }

                                                            }
                                                        }

                                                        book bookItem = bgRealm.where(book.class).equalTo("id", bookId).findFirst();
                                                        if (bookItem != null) {
                                                            bookItem.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {
                                                    // The id is derived again from the captured values,
                                                    // so the preference keys match the deleted database
                                                    // record.
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                        try {
                                                            bookId = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                            bookId = "";
                                                        };
                                                        if (TextUtils.isEmpty(bookId)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                bookId = url;
                                                            }

                                                        }
                                                    }
                                                    // Both spellings of each key are cleared, the plain
                                                    // id and the trimmed id plus newline, so a state
                                                    // saved either way is gone.
                                                    if (!bookId.isEmpty() && sPref != null) {
                                                        String id1 = "";
                                                        if (TextUtils.isEmpty(id1)) {
                                                            id1 = bookId.trim() + "\n";
                                                        }
                                                        if (sPref.contains(bookId + "_reading")) {
                                                            sPref.edit().remove(bookId + "_reading").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_reading")) {
                                                            sPref.edit().remove(id1 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_view")) {
                                                            sPref.edit().remove(bookId + "_view").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_view")) {
                                                            sPref.edit().remove(id1 + "_view").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songList")) {
                                                            sPref.edit().remove(bookId + "_songList").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songList")) {
                                                            sPref.edit().remove(id1 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songPosit")) {
                                                            sPref.edit().remove(bookId + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songPosit")) {
                                                            sPref.edit().remove(id1 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songDur")) {
                                                            sPref.edit().remove(bookId + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songDur")) {
                                                            sPref.edit().remove(id1 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_favorite")) {
                                                            sPref.edit().remove(bookId + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_favorite")) {
                                                            sPref.edit().remove(id1 + "_favorite").apply();
                                                        }
                                                    }
                                                    // Row removal and the notify calls, each guarded on
                                                    // its own, at the index captured at bind time.
                                                    try {
                                                        listItems.remove(Position);
                                                    } catch (Exception e) {
                                                    }

                                                    try {
                                                        notifyItemRemoved(Position);
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(Position, listItems.size());
                                                    } catch (Exception e) {
                                                    }

                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                }, error -> {
                                                    // On error the database is left unchanged and the
                                                    // row stays.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Closes the instance when starting the transaction
                                                // failed, since no callback will run.
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }

                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Both menu outcomes return false, which reports the click as
                                    // not consumed.
                                    return false;
                                });
                            }

                            popupMenu.show();
                        });
                    }

                    // Mode 10 replaces the icon listener set above with its own popup on
                    // menu_item_new2. The icon image chosen by the status checks stays, but a tap
                    // now opens the menu.
                    if (main == 10) {


                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {

                            PopupMenu popupMenu = new PopupMenu(mContext,
                                    userViewHolder.imageButton);
                            // Mode 10 always uses the second menu, with both delete_basa and
                            // delete.
                            popupMenu.inflate(R.menu.menu_item_new2);
                            popupMenu.setOnMenuItemClickListener(item -> {
                                // Full removal from the database and preferences, the same flow as
                                // the other menus.
                                if (item.getItemId() == R.id.delete_basa) {

                                    try {
                                        // Configuration is built with a Realm.init retry, exactly
                                        // as in the other menus.
                                        myConfig = new RealmConfiguration.Builder()
                                                .name("read_list_news.realm")
                                                .build();
                                    } catch (Exception e) {
                                        try {
                                            Realm.init(mContext);
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception e1) {
                                        }
                                    }
                                    try {
                                        // The instance is closed only in the callbacks or in the
                                        // catch below.
                                        Realm realm = Realm.getInstance(myConfig);
                                        try {
                                            String url = recyclerItem.getUrl();
                                            String id = recyclerItem.getId();


                                            // Background step: derive bookId from id, else the
                                            // url's last segment, else the whole url, then delete
                                            // the first matching book.
                                            realm.executeTransactionAsync(bgRealm -> {
                                                String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                if (!bgRealm.isEmpty()) {
                                                    if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                        try {
                                                            bookId = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                            bookId = "";
                                                        };
                                                        if (TextUtils.isEmpty(bookId)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                bookId = url;
                                                            }

                                                        }
                                                    }

                                                    book bookItem = bgRealm.where(book.class).equalTo("id", bookId).findFirst();
                                                    if (bookItem != null) {
                                                        bookItem.deleteFromRealm();
                                                    }
                                                }
                                            }, () -> {
                                                // Success step: the same derivation again, then
                                                // preference cleanup, row removal and close.
                                                String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                    try {
                                                        bookId = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception e) {
                                                        bookId = "";
                                                    };
                                                    if (TextUtils.isEmpty(bookId)) {
                                                        if (!TextUtils.isEmpty(url)) {
                                                            bookId = url;
                                                        }

                                                    }
                                                }
                                                // Each of the six per-book keys is removed in both
                                                // spellings, but only when present; remove on a
                                                // missing key would also do nothing.
                                                if (!bookId.isEmpty() && sPref != null) {
                                                    String id1 = "";
                                                    if (TextUtils.isEmpty(id1)) {
                                                        id1 = bookId.trim() + "\n";
                                                    }
                                                    if (sPref.contains(bookId + "_reading")) {
                                                        sPref.edit().remove(bookId + "_reading").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_reading")) {
                                                        sPref.edit().remove(id1 + "_reading").apply();
                                                    }

                                                    if (sPref.contains(bookId + "_view")) {
                                                        sPref.edit().remove(bookId + "_view").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_view")) {
                                                        sPref.edit().remove(id1 + "_view").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_songList")) {
                                                        sPref.edit().remove(bookId + "_songList").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_songList")) {
                                                        sPref.edit().remove(id1 + "_songList").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_songPosit")) {
                                                        sPref.edit().remove(bookId + "_songPosit").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_songPosit")) {
                                                        sPref.edit().remove(id1 + "_songPosit").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_songDur")) {
                                                        sPref.edit().remove(bookId + "_songDur").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_songDur")) {
                                                        sPref.edit().remove(id1 + "_songDur").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_favorite")) {
                                                        sPref.edit().remove(bookId + "_favorite").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_favorite")) {
                                                        sPref.edit().remove(id1 + "_favorite").apply();
                                                    }
                                                }
                                                // The list shrinks at the bound index, and
                                                // RecyclerView is told which slot left and that the
                                                // later rows moved.
                                                try {
                                                    listItems.remove(Position);
                                                } catch (Exception e) {
                                                }

                                                try {
                                                    notifyItemRemoved(Position);
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    notifyItemRangeChanged(Position, listItems.size());
                                                } catch (Exception e) {
                                                }

                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }
                                            }, error -> {
                                                // Transaction failure keeps the row and the
                                                // preference keys.
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }
                                            });
                                        } catch (Exception e) {
                                            if (!realm.isClosed()) {
                                                realm.close();
                                            }

                                        }
                                    } catch (Exception e) {
                                    }
                                } else if (item.getItemId() == R.id.delete) {
                                    // In mode 10, delete means unfavouriting: only the _favorite
                                    // keys go, and no _delete marker is written. The whole handler
                                    // is one try, so a failed list removal also skips the notify
                                    // calls.
                                    try {
                                        String url = recyclerItem.getUrl();
                                        String id = recyclerItem.getId();
                                        // A null id becomes empty so that the isEmpty call below
                                        // cannot fail on null.
                                        if (TextUtils.isEmpty(id)) {
                                            id = "";
                                        }
                                        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(url))) {
                                            try {
                                                id = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception e) {
                                                id = "";
                                            };
                                            if (TextUtils.isEmpty(id)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    id = url;
                                                }

                                            }
                                        }

                                        // id is never null here, because it was replaced with an
                                        // empty string above.
                                        if (!id.isEmpty()) {
                                            String id1 = "";
                                            if (TextUtils.isEmpty(id1)) {
                                                id1 = id.trim() + "\n";
                                            }
                                            // The plain key is removed without a contains check,
                                            // while the newline spelling is checked first. Both
                                            // end the same way, since removing a missing key is a
                                            // no-op.
                                            if (sPref != null) {
                                                sPref
                                                        .edit()
                                                        .remove(id + "_favorite")
                                                        .apply();
                                                if (sPref.contains(id1 + "_favorite")) {
                                                    sPref.edit().remove(id1 + "_favorite").apply();
                                                }
                                            }
                                        }
                                        // The row goes regardless of whether any favourite key
                                        // existed.
                                        listItems.remove(Position);

                                        notifyItemRemoved(Position);
                                        notifyItemRangeChanged(Position, listItems.size());
                                    } catch (Exception e) {
                                    }
                                }
                                // Returning false leaves the menu's own handling of the click
                                // unchanged.
                                return false;
                            });

                            popupMenu.show();
                        });
                    }
                    // The spinner shows at each bind. The Glide listener hides it once the cover
                    // loads or fails.
                    if (userViewHolder.progressBar.getVisibility() == View.GONE) {
                        userViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // The razdel1 label shows only when non-empty and is hidden otherwise, so
                    // recycled rows drop stale labels.
                    if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {

                        userViewHolder.razd.setText(recyclerItem.getRazdel1());
                        userViewHolder.razd.setVisibility(View.VISIBLE);
                    } else {

                        userViewHolder.razd.setVisibility(View.GONE);
                    }
                    try {
                        // A null or empty time hides the view. Otherwise all whitespace is
                        // stripped first. Example: 12 : 30 becomes 12:30, and a value of only
                        // spaces ends up empty and hides the view.
                        if (recyclerItem.getTime() != null && !recyclerItem.getTime().isEmpty()) {
                        String certainTime = "";
                        try {
                            certainTime = recyclerItem.getTime();
                        } catch (Exception e) {
                        }

                        if (!TextUtils.isEmpty(certainTime)) {
                            try {
                                // The regex \s+ removes spaces, tabs and newlines anywhere in the
                                // string, not only at the ends.
                                certainTime = certainTime.replaceAll("\\s+", "");
                            } catch (Exception e) {
                            }
                        }
                        if (!TextUtils.isEmpty(certainTime)) {
                            userViewHolder.data.setVisibility(View.VISIBLE);
                            userViewHolder.data.setText(certainTime);
                        } else {
                            userViewHolder.data.setVisibility(View.GONE);
                        }
                        } else {
                            userViewHolder.data.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // The series link appears only outside mode 13, and only when both the
                        // series name and url are non-empty. The label is the literal prefix
                        // followed by the name.
                        if ((main != 13) && recyclerItem.getRazdel() != null && !recyclerItem.getRazdel().isEmpty()
                                && (recyclerItem.getUrlrazdel() != null) && (!recyclerItem.getUrlrazdel().isEmpty())) {
                            userViewHolder.razdelText.setVisibility(View.VISIBLE);
                            userViewHolder.razdelText.setText("Цикл: " + recyclerItem.getRazdel());
                            // Opens the series fragment with the series url and name. No fragment
                            // tag is given, unlike the player and detail screens.
                            userViewHolder.razdelText.setOnClickListener(view -> {
                                Fragment fragment = new series();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getUrlrazdel());
                                bundle.putString("title", recyclerItem.getRazdel());
                                bundle.putString("razdel", recyclerItem.getRazdel());
                                // Author name and url are added only when non-empty, so the series
                                // screen can tell a missing author by an absent key.
                                if (!TextUtils.isEmpty(autor1)) {
                                    bundle.putString("autor", autor1);
                                }
                                if (!TextUtils.isEmpty(recyclerItem.getAutor1Href())) {
                                    bundle.putString("autorUrl", recyclerItem.getAutor1Href());
                                }
                                fragment.setArguments(bundle);
                                // The back-stack entry series lets Back return to this list.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment)
                                        .addToBackStack("series")
                                        .commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.razdelText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                    // The row and title clicks and the author and reader links are set up only
                    // when all four names are non-null. If any of them is null, the author and
                    // reader views are hidden and the title is shown without a click.
                    if ((autor1 == null) || (autor2 == null) || (deklamator == null) ||
                            (deklamator2 == null)) {

                        userViewHolder.autor1.setVisibility(View.GONE);
                        userViewHolder.deklamator1.setVisibility(View.GONE);
                        userViewHolder.titleBook.setText(recyclerItem.getTitle());
                        userViewHolder.titleBook.setOnClickListener(null);
                        userViewHolder.linearLayout.setOnClickListener(null);
                    } else {
                        try {
                            // The title text is set in both branches. Only this branch attaches a
                            // click to it.
                            userViewHolder.titleBook.setText(recyclerItem.getTitle()
                            );
                            // The title goes through openBook, which applies the same non-blank
                            // url guard as the row and cover taps.
                            userViewHolder.titleBook.setOnClickListener(view -> openBook(recyclerItem,
                                    deklamator, deklamator2, autor1, autor2, view));
                        } catch (Exception e) {
                        }

                        // Tapping anywhere on the row opens the book, but only when its url is
                        // non-blank after trimming.
                        userViewHolder.linearLayout.setOnClickListener(view -> {

                            if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                        recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                        recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                        deklamator, deklamator2, recyclerItem.getRazdel(),
                                        recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                        autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }

                        });
                        // autor1 is non-null here, by the null check above. An empty author hides
                        // the view, and a non-empty one is shown and linked.
                        if (!autor1.isEmpty()) {
                            if (userViewHolder.autor1.getVisibility() == View.GONE) {
                                userViewHolder.autor1.setVisibility(View.VISIBLE);
                            }


                            userViewHolder.autor1.setText(autor1);
                            // Opens detailFragment with the author url, the author name as title
                            // and razdel1 as section. The tag detailnew and back-stack entry
                            // detail match the reader link.
                            userViewHolder.autor1.setOnClickListener(view -> {

                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getAutor1Href());
                                bundle.putString("title", autor1);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew")
                                        .addToBackStack("detail")
                                        .commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.autor1.setVisibility(View.GONE);
                        }
                        // A reader that is empty or equal to the literal Чтец is hidden. Any other
                        // reader is shown and linked.
                        if (deklamator.isEmpty() || (deklamator.equals("Чтец"))) {
                            userViewHolder.deklamator1.setVisibility(View.GONE);
                        } else {
                            if (userViewHolder.deklamator1.getVisibility() == View.GONE) {
                                userViewHolder.deklamator1.setVisibility(View.VISIBLE);
                            }
                            userViewHolder.deklamator1.setText(deklamator);
                            // Same detail navigation as the author link, using the first reader's
                            // url and name.
                            userViewHolder.deklamator1.setOnClickListener(view -> {

                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getDeklamator1Href());
                                bundle.putString("title", deklamator);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew")
                                        .addToBackStack("detail")
                                        .commitAllowingStateLoss();
                            });
                        }


                    }

                    // The load percentage shows only in modes 12 and 14 with a non-empty value.
                    // Example: 45 is shown as 45 % with a space before the sign.
                    if (main != 12 && main != 14) {
                        userViewHolder.loadprc.setVisibility(View.GONE);
                    } else if (recyclerItem.getLoadprocent() != null && !recyclerItem.getLoadprocent().isEmpty()) {
                        userViewHolder.loadprc.setVisibility(View.VISIBLE);
                        userViewHolder.loadprc.setText(recyclerItem.getLoadprocent()  + " " + "%");

                    } else {
                        userViewHolder.loadprc.setVisibility(View.GONE);
                    }

                    // Mode 4, and items without an image url, get the bundled default art,
                    // circle-cropped in the else branch. Other rows load the url. override(160,
                    // 220) decodes the bitmap at that size, and the error drawable replaces a
                    // failed load.
                    if ((main != 4) && (recyclerItem.getUrlImage() != null) && (!recyclerItem.getUrlImage().isEmpty())) {
                        String urlImage = recyclerItem.getUrlImage();


                            try {
                                // Glide.with on the activity ties the request to the activity's
                                // lifecycle. DiskCacheStrategy.AUTOMATIC lets Glide decide what to
                                // keep on disk based on where the data came from.
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(urlImage)
                                        .transition(BitmapTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions()
                                                .override(160, 220)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .error(R.drawable.default_album_art))
                                        .listener(new RequestListener<Bitmap>() {
                                            // Both callbacks hide the spinner. Returning false
                                            // lets Glide still put the error drawable into
                                            // imageBook.
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                    userViewHolder.progressBar.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }

                                            // Returning false here lets Glide set the loaded
                                            // bitmap on imageBook, with the cross-fade.
                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                    userViewHolder.progressBar.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }

                                        })
                                        .into(userViewHolder.imageBook);
                            } catch (Exception e) {
                                recyclerItem.getUrlImage();
                            }






                    } else {
                        try {
                            // Default art is loaded through Glide as well, so the same listener
                            // hides the spinner and any pending url request on imageBook is
                            // replaced.
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(R.drawable.default_album_art)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(160, 220)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .transform(new CircleCrop()))
                                    .listener(new RequestListener<Bitmap>() {
                                        // The spinner is hidden whatever the outcome of the
                                        // default-art load.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                userViewHolder.progressBar.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                userViewHolder.progressBar.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }

                                    })
                                    .into(userViewHolder.imageBook);
                        } catch (Exception e) {
                        }
                    }
                    // Tapping the cover opens the book the same way as the row, with the same
                    // non-blank url guard.
                    userViewHolder.imageBook.setOnClickListener(view -> {

                        if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                    recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                    recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                    deklamator, deklamator2, recyclerItem.getRazdel(),
                                    recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                    autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                        }

                    });
                }
            } catch (Exception e) {
                listItems.get(Position - 1).getTitle();
            }
        } else if (holder instanceof UserViewHolderNew) {
            // Alternative layout, bound like the standard one with these differences: an extra
            // background panel, the description shown inline and a square 160 by 160 cover. It
            // also hides the status icon when no key matches and opens no description dialog from
            // it.
            UserViewHolderNew userViewHolder = (UserViewHolderNew) holder;
            try {
                // The same position is used as in the standard branch; the delete handlers remove
                // at it later.
                RecyclerItem recyclerItem = listItems.get(Position);
                if (recyclerItem != null) {

                    // Colour is recomputed per bind, as in the standard layout, so theme changes
                    // show on rebind.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    color = -14210504;
                    if (sharedPreferences != null) {
                        color = (ThemeColors.getColors(sharedPreferences))[1];
                    }
                    try {
                        userViewHolder.linearLayoutanother3.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    try {
                        userViewHolder.linearLayout.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    try {
                        userViewHolder.linearLayoutanother.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    try {
                        userViewHolder.imageButton.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    // The extra panel exists only in this layout and is coloured in its own try,
                    // like the others.
                    try {
                        userViewHolder.linearLayoutanother2.setBackgroundColor(color);
                    } catch (Exception e) {
                    }
                    // The names are captured by the lambdas below; only autor1 and deklamator are
                    // shown.
                    String autor1;
                    String autor2;
                    String deklamator;
                    String deklamator2;
                    autor1 = recyclerItem.getAutor1();
                    autor2 = recyclerItem.getAutor2();
                    deklamator = recyclerItem.getDeklamator1();
                    deklamator2 = recyclerItem.getDeklamator2();

                    try {
                        // The short description is shown inline, as stored. Unlike the dialog in
                        // the standard layout, quote entities are not stripped here.
                        userViewHolder.opisaniecratkoe.setText(recyclerItem.getKratkoe());
                    } catch (Exception e) {
                    }
                    // Modes other than 9 and 14 show counts and a status icon. Modes 9 and 14 get
                    // the popup menu below.
                    if (main != 9 && main != 14) {
                        String Plus = recyclerItem.getPlus();
                        String minus = recyclerItem.getMinus();
                        // Same count rule as the standard layout: empty or literal 0 values are
                        // hidden, and the like row shows if either count remains.
                        if (TextUtils.isEmpty(Plus) && TextUtils.isEmpty(minus)) {
                            userViewHolder.linearLayoutlike.setVisibility(View.GONE);

                        } else {
                            userViewHolder.linearLayoutlike.setVisibility(View.GONE);
                            userViewHolder.numberPlus.setText("");
                            userViewHolder.numberMinus.setText("");
                            if (!TextUtils.isEmpty(Plus) && (!Plus.equals("0"))) {
                                userViewHolder.numberPlus.setText(Plus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(minus) && !minus.equals("0")) {
                                userViewHolder.numberMinus.setText(minus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }

                        }
                        // The icon starts visible; the key checks below set its image or hide it.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        // No click listener is attached to the icon in this branch. Outside mode
                        // 10 it only displays status.
                        String url = recyclerItem.getUrl();
                        String id = recyclerItem.getId();
                        if (TextUtils.isEmpty(id)) {
                            id = "";
                        }
                        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(url))) {
                            try {
                                id = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception e) {
                                id = "";
                            };
                            if (TextUtils.isEmpty(id)) {
                                if (!TextUtils.isEmpty(url)) {
                                    id = url;
                                }

                            }
                        }

                        // id1 is the trimmed id plus a newline, the second key spelling checked
                        // below.
                        String id1 = "";
                        if (!TextUtils.isEmpty(id)) {
                            if (TextUtils.isEmpty(id1)) {
                                id1 = id.trim() + "\n";
                            }
                            if (sPref != null) {
                                // Same priority as the standard layout: _finish, then _favorite,
                                // then _songPosit, then _view unless main is 10.
                                if (sPref.contains(id + "_finish")) {

                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_book_fin);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id + "_favorite")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_favor);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id1 + "_favorite")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_favor);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id + "_songPosit")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_head_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id1 + "_songPosit")) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_head_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if ((sPref.contains(id + "_view")) && (main != 10)) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_view_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if ((sPref.contains(id1 + "_view")) && (main != 10)) {
                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_view_new);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else if (sPref.contains(id + "_finish")) {

                                    try {
                                        userViewHolder.imageButton.setImageResource(R.drawable.ic_book_fin);
                                    } catch (Exception e) {
                                    }
                                    userViewHolder.imageButton.setVisibility(View.VISIBLE);
                                } else {
                                    // With no matching key the icon is hidden, rather than showing
                                    // the info image as the standard layout does.
                                    userViewHolder.imageButton.setVisibility(View.GONE);
                                }
                            }
                        }


                    } else {
                        // Modes 9 and 14 in this layout: the icon is always shown and opens a
                        // popup menu.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {

                            PopupMenu popupMenu = new PopupMenu(mContext,
                                    userViewHolder.imageButton);
                            // Mode 14 gets menu_item_new2, with delete_basa and delete. Mode 9
                            // gets menu_item_new1, with delete_basa only.
                            if (main == 14) {
                                popupMenu.inflate(R.menu.menu_item_new2);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    // Database deletion for mode 14 in this layout, identical in
                                    // flow to the standard layout.
                                    if (item.getItemId() == R.id.delete_basa) {

                                        try {
                                            // If building the configuration fails, Realm is
                                            // initialised with the activity and the build is
                                            // retried.
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception e) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception e1) {
                                            }
                                        }
                                        try {
                                            // Opened here and closed in a callback, or in the
                                            // catch below if starting the transaction fails.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                String url = recyclerItem.getUrl();
                                                String id = recyclerItem.getId();


                                                // On the background thread: skip an empty database,
                                                // derive bookId, delete the first book with that id.
                                                realm.executeTransactionAsync(bgRealm -> {
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if (!bgRealm.isEmpty()) {
                                                        if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                            try {
                                                                bookId = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception e) {
                                                                bookId = "";
                                                            };
                                                            if (TextUtils.isEmpty(bookId)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    bookId = url;
                                                                }

                                                            }
                                                        }

                                                        // Deletes the first matching record only; with no
                                                        // match the transaction still succeeds.
                                                        book bookItem = bgRealm.where(book.class).equalTo("id", bookId).findFirst();
                                                        if (bookItem != null) {
                                                            bookItem.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {
                                                    // Back on the calling thread after the commit;
                                                    // bookId is derived again from the captured id and
                                                    // url.
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                        try {
                                                            bookId = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                            bookId = "";
                                                        };
                                                        if (TextUtils.isEmpty(bookId)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                bookId = url;
                                                            }

                                                        }
                                                    }

                                                    // Clears the six per-book keys in both spellings
                                                    // when the id is non-empty; _finish and _delete
                                                    // remain.
                                                    if (!bookId.isEmpty() && sPref != null) {
                                                        String id1 = "";
                                                        if (TextUtils.isEmpty(id1)) {
                                                            id1 = bookId.trim() + "\n";
                                                        }
                                                        if (sPref.contains(bookId + "_reading")) {
                                                            sPref.edit().remove(bookId + "_reading").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_reading")) {
                                                            sPref.edit().remove(id1 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_view")) {
                                                            sPref.edit().remove(bookId + "_view").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_view")) {
                                                            sPref.edit().remove(id1 + "_view").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songList")) {
                                                            sPref.edit().remove(bookId + "_songList").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songList")) {
                                                            sPref.edit().remove(id1 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songPosit")) {
                                                            sPref.edit().remove(bookId + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songPosit")) {
                                                            sPref.edit().remove(id1 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songDur")) {
                                                            sPref.edit().remove(bookId + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songDur")) {
                                                            sPref.edit().remove(id1 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_favorite")) {
                                                            sPref.edit().remove(bookId + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_favorite")) {
                                                            sPref.edit().remove(id1 + "_favorite").apply();
                                                        }
                                                    }
                                                    // Removes the row at the bound index and notifies
                                                    // RecyclerView, each step in its own try.
                                                    try {
                                                        listItems.remove(Position);
                                                    } catch (Exception e) {
                                                    }

                                                    try {
                                                        notifyItemRemoved(Position);
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(Position, listItems.size());
                                                    } catch (Exception e) {
                                                    }

                                                    // The instance is closed after the UI updates.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                }, error -> {
                                                    // Failure closes the realm and keeps both the row
                                                    // and the preference keys.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Reached when the async call itself throws, so no
                                                // callback will close the instance.
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }

                                            }
                                        } catch (Exception e) {
                                        }
                                    } else if (item.getItemId() == R.id.delete) {
                                        // delete writes the id_delete marker with value 1 and
                                        // drops the row; the database and other keys are
                                        // untouched.
                                        String url = recyclerItem.getUrl();
                                        String id = recyclerItem.getId();
                                        if (TextUtils.isEmpty(id)) {
                                            id = "";
                                        }
                                        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(url))) {
                                            try {
                                                id = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception e1) {
                                            };
                                            if (TextUtils.isEmpty(id)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    id = url;
                                                }
                                            }
                                        }

                                        // The marker is written only for a derivable id; the row
                                        // goes either way.
                                        if (!TextUtils.isEmpty(id)) {

                                            if (sPref != null) {
                                                // Written with apply, which saves in the background
                                                // without blocking the menu click.
                                                sPref
                                                        .edit()
                                                        .putInt(id + "_delete", 1)
                                                        .apply();
                                            }
                                        }
                                        // The row is removed at once, without waiting for the
                                        // preference write.
                                        try {
                                            listItems.remove(Position);
                                        } catch (Exception e) {
                                        }

                                        try {
                                            notifyItemRemoved(Position);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            notifyItemRangeChanged(Position, listItems.size());
                                        } catch (Exception e) {
                                        }
                                    }
                                    // The click is reported as not consumed after the action ran.
                                    return false;
                                });
                            } else {
                                // Mode 9 in this layout: menu_item_new1, handled only for
                                // delete_basa.
                                popupMenu.inflate(R.menu.menu_item_new1);
                                popupMenu.setOnMenuItemClickListener(item -> {
                                    if (item.getItemId() == R.id.delete_basa) {

                                        try {
                                            // Configuration is built with a Realm.init retry, as
                                            // in every delete_basa handler.
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception e) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception e1) {
                                            }
                                        }
                                        try {
                                            // The instance is kept open for the callbacks, which
                                            // close it.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                String url = recyclerItem.getUrl();
                                                String id = recyclerItem.getId();


                                                // Background deletion, skipped for an empty
                                                // database; bookId falls back to the url's last
                                                // segment, then the whole url.
                                                realm.executeTransactionAsync(bgRealm -> {
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if (!bgRealm.isEmpty()) {
                                                        if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                            try {
                                                                bookId = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception e) {
                                                                bookId = "";
                                                            };
                                                            if (TextUtils.isEmpty(bookId)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    bookId = url;
                                                                }

                                                            }
                                                        }

                                                        // Example: an item with empty id and url a/b/c42
                                                        // deletes the first book whose id is c42.
                                                        book bookItem = bgRealm.where(book.class).equalTo("id", bookId).findFirst();
                                                        if (bookItem != null) {
                                                            bookItem.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {
                                                    // The derivation is repeated on the calling thread,
                                                    // so the preference keys use the same bookId as the
                                                    // deletion.
                                                    String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                    if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                        try {
                                                            bookId = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                            bookId = "";
                                                        };
                                                        if (TextUtils.isEmpty(bookId)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                bookId = url;
                                                            }

                                                        }
                                                    }
                                                    // Each per-book key is removed when present, in both
                                                    // the plain and the newline spelling.
                                                    if (!bookId.isEmpty() && sPref != null) {
                                                        String id1 = "";
                                                        if (TextUtils.isEmpty(id1)) {
                                                            id1 = bookId.trim() + "\n";
                                                        }
                                                        if (sPref.contains(bookId + "_reading")) {
                                                            sPref.edit().remove(bookId + "_reading").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_reading")) {
                                                            sPref.edit().remove(id1 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_view")) {
                                                            sPref.edit().remove(bookId + "_view").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_view")) {
                                                            sPref.edit().remove(id1 + "_view").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songList")) {
                                                            sPref.edit().remove(bookId + "_songList").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songList")) {
                                                            sPref.edit().remove(id1 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songPosit")) {
                                                            sPref.edit().remove(bookId + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songPosit")) {
                                                            sPref.edit().remove(id1 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_songDur")) {
                                                            sPref.edit().remove(bookId + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_songDur")) {
                                                            sPref.edit().remove(id1 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(bookId + "_favorite")) {
                                                            sPref.edit().remove(bookId + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(id1 + "_favorite")) {
                                                            sPref.edit().remove(id1 + "_favorite").apply();
                                                        }
                                                    }
                                                    // The list shrinks and RecyclerView is notified; a
                                                    // failing step does not skip the next.
                                                    try {
                                                        listItems.remove(Position);
                                                    } catch (Exception e) {
                                                    }

                                                    try {
                                                        notifyItemRemoved(Position);
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(Position, listItems.size());
                                                    } catch (Exception e) {
                                                    }

                                                    // Closes the instance opened for this tap after the
                                                    // success work.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                }, error -> {
                                                    // On error nothing else changes; the row stays.
                                                    if (!realm.isClosed()) {
                                                        realm.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }

                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    return false;
                                });
                            }

                            popupMenu.show();
                        });
                    }
                    // Mode 10 in this layout: the only branch where this layout's icon gets a
                    // click listener outside modes 9 and 14. It opens menu_item_new2.
                    if (main == 10) {


                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {

                            PopupMenu popupMenu = new PopupMenu(mContext,
                                    userViewHolder.imageButton);
                            // Mode 10 offers both delete_basa and delete.
                            popupMenu.inflate(R.menu.menu_item_new2);
                            popupMenu.setOnMenuItemClickListener(item -> {
                                // Full removal: database record, then preference keys, then the
                                // row.
                                if (item.getItemId() == R.id.delete_basa) {

                                    try {
                                        myConfig = new RealmConfiguration.Builder()
                                                .name("read_list_news.realm")
                                                .build();
                                    } catch (Exception e) {
                                        try {
                                            Realm.init(mContext);
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception e1) {
                                        }
                                    }
                                    try {
                                        // Closed only in the callbacks or in the catch below.
                                        Realm realm = Realm.getInstance(myConfig);
                                        try {
                                            String url = recyclerItem.getUrl();
                                            String id = recyclerItem.getId();


                                            // Background transaction: an empty database is
                                            // skipped, otherwise the first book with the derived
                                            // id is deleted.
                                            realm.executeTransactionAsync(bgRealm -> {
                                                String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                if (!bgRealm.isEmpty()) {
                                                    if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                        try {
                                                            bookId = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                            bookId = "";
                                                        };
                                                        if (TextUtils.isEmpty(bookId)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                bookId = url;
                                                            }

                                                        }
                                                    }

                                                    // findFirst returns null when no book matches, and
                                                    // then nothing is deleted.
                                                    book bookItem = bgRealm.where(book.class).equalTo("id", bookId).findFirst();
                                                    if (bookItem != null) {
                                                        bookItem.deleteFromRealm();
                                                    }
                                                }
                                            }, () -> {
                                                // The same derivation on the calling thread keeps
                                                // the preference keys aligned with the deleted
                                                // record.
                                                String bookId = TextUtils.isEmpty(id) ? "" : id;
                                                if ((TextUtils.isEmpty(bookId)) && (!TextUtils.isEmpty(url))) {
                                                    try {
                                                        bookId = url.substring(url.lastIndexOf("/") + 1);
                                                    } catch (Exception e) {
                                                        bookId = "";
                                                    };
                                                    if (TextUtils.isEmpty(bookId)) {
                                                        if (!TextUtils.isEmpty(url)) {
                                                            bookId = url;
                                                        }

                                                    }
                                                }
                                                // For a non-empty id, both spellings of _reading,
                                                // _view, _songList, _songPosit, _songDur and
                                                // _favorite are cleared.
                                                if (!bookId.isEmpty() && sPref != null) {
                                                    String id1 = "";
                                                    if (TextUtils.isEmpty(id1)) {
                                                        id1 = bookId.trim() + "\n";
                                                    }
                                                    if (sPref.contains(bookId + "_reading")) {
                                                        sPref.edit().remove(bookId + "_reading").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_reading")) {
                                                        sPref.edit().remove(id1 + "_reading").apply();
                                                    }

                                                    if (sPref.contains(bookId + "_view")) {
                                                        sPref.edit().remove(bookId + "_view").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_view")) {
                                                        sPref.edit().remove(id1 + "_view").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_songList")) {
                                                        sPref.edit().remove(bookId + "_songList").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_songList")) {
                                                        sPref.edit().remove(id1 + "_songList").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_songPosit")) {
                                                        sPref.edit().remove(bookId + "_songPosit").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_songPosit")) {
                                                        sPref.edit().remove(id1 + "_songPosit").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_songDur")) {
                                                        sPref.edit().remove(bookId + "_songDur").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_songDur")) {
                                                        sPref.edit().remove(id1 + "_songDur").apply();
                                                    }
                                                    if (sPref.contains(bookId + "_favorite")) {
                                                        sPref.edit().remove(bookId + "_favorite").apply();
                                                    }
                                                    if (sPref.contains(id1 + "_favorite")) {
                                                        sPref.edit().remove(id1 + "_favorite").apply();
                                                    }
                                                }
                                                // The row is removed at the bound index and the
                                                // later rows rebind.
                                                try {
                                                    listItems.remove(Position);
                                                } catch (Exception e) {
                                                }

                                                try {
                                                    notifyItemRemoved(Position);
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    notifyItemRangeChanged(Position, listItems.size());
                                                } catch (Exception e) {
                                                }

                                                // Closes the realm once the UI work is done.
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }
                                            }, error -> {
                                                // On error only the realm is closed.
                                                if (!realm.isClosed()) {
                                                    realm.close();
                                                }
                                            });
                                        } catch (Exception e) {
                                            if (!realm.isClosed()) {
                                                realm.close();
                                            }

                                        }
                                    } catch (Exception e) {
                                    }
                                } else if (item.getItemId() == R.id.delete) {
                                    // Mode 10 delete removes only the favourite keys and then
                                    // drops the row. One try covers the whole handler, so a failed
                                    // removal also skips the notifications.
                                    try {
                                        String url = recyclerItem.getUrl();
                                        String id = recyclerItem.getId();
                                        if (TextUtils.isEmpty(id)) {
                                            id = "";
                                        }
                                        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(url))) {
                                            try {
                                                id = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception e) {
                                                id = "";
                                            };
                                            if (TextUtils.isEmpty(id)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    id = url;
                                                }

                                            }
                                        }

                                        // id is non-null here because an empty id was replaced
                                        // with an empty string above.
                                        if (!id.isEmpty()) {
                                            String id1 = "";
                                            if (TextUtils.isEmpty(id1)) {
                                                id1 = id.trim() + "\n";
                                            }
                                            if (sPref != null) {
                                                // The plain key is removed unconditionally, and the
                                                // newline spelling only when present; both are
                                                // no-ops if absent.
                                                sPref
                                                        .edit()
                                                        .remove(id + "_favorite")
                                                        .apply();
                                                if (sPref.contains(id1 + "_favorite")) {
                                                    sPref.edit().remove(id1 + "_favorite").apply();
                                                }
                                            }
                                        }
                                        // The row is removed even when no favourite key existed.
                                        listItems.remove(Position);

                                        notifyItemRemoved(Position);
                                        notifyItemRangeChanged(Position, listItems.size());
                                    } catch (Exception e) {
                                    }
                                }
                                // Returns false after handling, leaving the click unconsumed.
                                return false;
                            });

                            popupMenu.show();
                        });
                    }
                    // The spinner shows until the Glide listener hides it.
                    if (userViewHolder.progressBar.getVisibility() == View.GONE) {
                        userViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    // The razdel1 label is shown when non-empty and hidden otherwise.
                    if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {

                        userViewHolder.razd.setText(recyclerItem.getRazdel1());
                        userViewHolder.razd.setVisibility(View.VISIBLE);
                    } else {

                        userViewHolder.razd.setVisibility(View.GONE);
                    }

                    try {
                        // A null or empty time hides the data view; otherwise whitespace is
                        // stripped before display.
                        if (recyclerItem.getTime() != null && !recyclerItem.getTime().isEmpty()) {
                            String certainTime = "";

                            try {
                                certainTime = recyclerItem.getTime();
                            } catch (Exception e) {
                            }

                            if (!TextUtils.isEmpty(certainTime)) {
                                try {
                                    // Example: 1 2 : 0 5 becomes 12:05. A value of only whitespace
                                    // becomes empty and hides the view.
                                    certainTime = certainTime.replaceAll("\\s+", "");
                                } catch (Exception e) {
                                }
                            }

                            if (!TextUtils.isEmpty(certainTime)) {
                                userViewHolder.data.setVisibility(View.VISIBLE);
                                userViewHolder.data.setText(certainTime);

                            } else {
                                userViewHolder.data.setVisibility(View.GONE);
                            }
                        } else {
                            userViewHolder.data.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // The series link shows outside mode 13 when both the series name and url
                        // are non-empty.
                        if ((main != 13) && recyclerItem.getRazdel() != null && !recyclerItem.getRazdel().isEmpty()
                                && (recyclerItem.getUrlrazdel() != null) && (!recyclerItem.getUrlrazdel().isEmpty())) {
                            userViewHolder.razdelText.setVisibility(View.VISIBLE);
                            userViewHolder.razdelText.setText("Цикл: " + recyclerItem.getRazdel());
                            // Opens the series fragment with its url and name, and the author name
                            // and url only when non-empty.
                            userViewHolder.razdelText.setOnClickListener(view -> {
                                Fragment fragment = new series();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getUrlrazdel());
                                bundle.putString("title", recyclerItem.getRazdel());
                                bundle.putString("razdel", recyclerItem.getRazdel());
                                if (!TextUtils.isEmpty(autor1)) {
                                    bundle.putString("autor", autor1);
                                }
                                if (!TextUtils.isEmpty(recyclerItem.getAutor1Href())) {
                                    bundle.putString("autorUrl", recyclerItem.getAutor1Href());
                                }
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment)
                                        .addToBackStack("series")
                                        .commitAllowingStateLoss();

                            });
                        } else {
                            userViewHolder.razdelText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                    // Any null among the four names leaves the author and reader hidden and the
                    // title and row without clicks.
                    if ((autor1 == null) || (autor2 == null) || (deklamator == null) ||
                            (deklamator2 == null)) {

                        userViewHolder.autor1.setVisibility(View.GONE);
                        userViewHolder.deklamator1.setVisibility(View.GONE);
                        userViewHolder.titleBook.setText(recyclerItem.getTitle());
                        userViewHolder.titleBook.setOnClickListener(null);
                        userViewHolder.linearLayout.setOnClickListener(null);
                    } else {

                        try {
                            userViewHolder.titleBook.setText(recyclerItem.getTitle()
                            );
                            // In this layout the title calls selectHref directly instead of
                            // openBook, with the same non-blank url guard and the same result.
                            userViewHolder.titleBook.setOnClickListener(view -> {
                                if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                            recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                            recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                            deklamator, deklamator2, recyclerItem.getRazdel(),
                                            recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                            autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                }

                            });
                        } catch (Exception e) {
                        }

                        // Tapping the row opens the book when the url is non-blank.
                        userViewHolder.linearLayout.setOnClickListener(view -> {

                            if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                        recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                        recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                        deklamator, deklamator2, recyclerItem.getRazdel(),
                                        recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                        autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                            }

                        });
                        // An empty author hides the view; otherwise it shows and links to
                        // detailFragment with the author url.
                        if (!autor1.isEmpty()) {
                            if (userViewHolder.autor1.getVisibility() == View.GONE) {
                                userViewHolder.autor1.setVisibility(View.VISIBLE);
                            }


                            userViewHolder.autor1.setText(autor1);
                            // Detail navigation with tag detailnew and back-stack entry detail,
                            // the same as the reader link.
                            userViewHolder.autor1.setOnClickListener(view -> {

                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getAutor1Href());
                                bundle.putString("title", autor1);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew")
                                        .addToBackStack("detail")
                                        .commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.autor1.setVisibility(View.GONE);
                        }
                        // A reader that is empty or equal to the literal Чтец is hidden; any other
                        // is shown and linked.
                        if (deklamator.isEmpty() || (deklamator.equals("Чтец"))) {
                            userViewHolder.deklamator1.setVisibility(View.GONE);
                        } else {
                            if (userViewHolder.deklamator1.getVisibility() == View.GONE) {
                                userViewHolder.deklamator1.setVisibility(View.VISIBLE);
                            }

                            userViewHolder.deklamator1.setText(deklamator);
                            // Opens detailFragment for the first reader's url and name, with
                            // razdel1 as section.
                            userViewHolder.deklamator1.setOnClickListener(view -> {

                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getDeklamator1Href());
                                bundle.putString("title", deklamator);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_first, fragment, "detailnew")
                                        .addToBackStack("detail")
                                        .commitAllowingStateLoss();
                            });
                        }


                    }

                    // The percentage appears only in modes 12 and 14, and only for a non-empty
                    // value, followed by a space and the percent sign.
                    if (main != 12 && main != 14) {
                        userViewHolder.loadprc.setVisibility(View.GONE);
                    } else if (recyclerItem.getLoadprocent() != null && !recyclerItem.getLoadprocent().isEmpty()) {
                        userViewHolder.loadprc.setVisibility(View.VISIBLE);
                        // Example: a value of 80 is displayed as 80 %.
                        userViewHolder.loadprc.setText(recyclerItem.getLoadprocent()  + " " + "%");
                    } else {
                        userViewHolder.loadprc.setVisibility(View.GONE);
                    }

                    // The cover follows the same rule as the standard layout, but both loads use a
                    // square 160 by 160 size.
                    if ((main != 4) && (recyclerItem.getUrlImage() != null) && (!recyclerItem.getUrlImage().isEmpty())) {
                        String urlImage = recyclerItem.getUrlImage();





                            try {
                                // On failure the error drawable is shown and the spinner is hidden
                                // by the listener.
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(urlImage)
                                        .transition(BitmapTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions()
                                                .override(160, 160)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .error(R.drawable.default_album_art))
                                        .listener(new RequestListener<Bitmap>() {
                                            // Returning false lets Glide still apply the error
                                            // drawable to imageBook.
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                    userViewHolder.progressBar.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }

                                            // Returning false lets Glide set the bitmap with the
                                            // cross-fade.
                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                    userViewHolder.progressBar.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }

                                        })
                                        .into(userViewHolder.imageBook);
                            } catch (Exception e) {
                                recyclerItem.getUrlImage();
                            }






                    } else {
                        try {
                            // The default art is circle-cropped, unlike a loaded cover.
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(R.drawable.default_album_art)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(160, 160)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .transform(new CircleCrop()))
                                    .listener(new RequestListener<Bitmap>() {
                                        // The spinner hides whether the default art loads or
                                        // fails.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                userViewHolder.progressBar.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (userViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                                                userViewHolder.progressBar.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }

                                    })
                                    .into(userViewHolder.imageBook);
                        } catch (Exception e) {
                        }
                    }
                    // Cover tap opens the book when the url is non-blank.
                    userViewHolder.imageBook.setOnClickListener(view -> {

                        if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                    recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                                    recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                    deklamator, deklamator2, recyclerItem.getRazdel(),
                                    recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                                    autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                        }

                    });
                }
            } catch (Exception e) {
                listItems.get(Position - 1).getTitle();
            }
        } else if (holder instanceof LoadingViewHolder) {
            // Spinner rows need no data: the bar is only set to indeterminate, so it animates
            // without a progress value.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Opens the player for recyclerItem when its url is non-blank after trimming. It passes the
     * names given by the caller rather than re-reading them from the item.
     */
    public void openBook(RecyclerItem recyclerItem, String deklamator, String deklamator2, String autor1, String autor2, View view)
    {
        // A null, empty or all-space url makes this a no-op.
        if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                    recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(), recyclerItem.getAutor1Href(),
                    recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                    deklamator, deklamator2, recyclerItem.getRazdel(),
                    recyclerItem.getUrlrazdel(), recyclerItem.getTitle(),
                    autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
        }
    }

    /**
     * A null list counts as zero rows, so setSample(null) shows an empty list.
     */
    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }
    /**
     * A null entry becomes type 1 and is drawn as the spinner row. All real items share one type,
     * chosen by change. Example: with change true, every non-null row is type 7 and uses
     * booknew_item.
     */
    @Override
    public int getItemViewType(int position) {
        return listItems.get(position) == null ? 1 : (change ? VIEW_TYPE_ITEMNEW : VIEW_TYPE_ITEM);
    }
    /**
     * Must be called after each load-more finishes; until then the scroll listener never fires
     * again.
     */
    public void setLoaded() {
        loading = false;
    }
    /**
     * Passing null keeps the trigger working, but only the loading flag is set.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * Replaces the list reference and redraws every row. The list is not copied, so later changes
     * the caller makes need their own notify call to show.
     */
    public void setSample(List<RecyclerItem> listItems) {
        this.listItems = listItems;

        try {
            // notifyDataSetChanged also makes RecyclerView ask getItemViewType again. That is how
            // an earlier setChange reaches rows already on screen.
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Seeds the section name and url that selectHref passes for items without their own. A url
     * with the genre marker is still cleared there.
     */
    public void setTemrzdel(String temrzdel, String temurlrzd) {
        this.temrzdel = temrzdel;
        this.temurlrzd = temurlrzd;
    }

    /**
     * Only stores the flag. Rows already shown keep their layout until they are rebound, for
     * example after setSample.
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Row for null list entries. It holds only the spinner, which onBindViewHolder sets to
     * indeterminate.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;

        public LoadingViewHolder(View rowView) {
            super(rowView);
            // progressBar1 must exist in layout_loading_item, because the bind step calls
            // setIndeterminate on it without a null check.
            progressBar = rowView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Views of the booknew_item row, looked up once per holder. A view missing from the layout is
     * null, and most uses of it in onBindViewHolder fall into a surrounding try.
     */
    public class UserViewHolderNew extends RecyclerView.ViewHolder {
        public final TextView loadprc;
        public final TextView autor1;
        public final TextView titleBook;
        public final TextView deklamator1;
        public final TextView numberPlus;
        public final TextView opisaniecratkoe;
        public final TextView numberMinus;
        public final ImageView imageBook;
        public final ProgressBar progressBar;
        public final TextView razd;
        public final LinearLayout linearLayout;
        public final LinearLayout linearLayoutanother;
        public final LinearLayout linearLayoutanother3;
        public final LinearLayout linearLayoutanother2;
        public final LinearLayout linearLayoutlike;
        /**
         * ImageView used both as the status icon and as the popup menu anchor.
         */
        public final ImageView imageButton;
        public final LinearLayout linerselect;
        public final TextView data;
        public final TextView razdelText;
        /**
         * The lookups cast to each field's declared type, so each id must name a view of a
         * compatible class in booknew_item.
         */
        public UserViewHolderNew(View view) {
            super(view);
            loadprc = view.findViewById(R.id.textViewLoading);
            autor1 = view.findViewById(R.id.autor1);
            titleBook = view.findViewById(R.id.titleBokk);
            opisaniecratkoe = view.findViewById(R.id.detail_cratko);
            deklamator1 = view.findViewById(R.id.deklam1);
            numberPlus = view.findViewById(R.id.TextPlus);
            imageBook = view.findViewById(R.id.imageBook);
            progressBar = view.findViewById(R.id.progressBar2);
            linearLayout = view.findViewById(R.id.linerbook);
            imageButton = view.findViewById(R.id.imageButtonMore);
            data = view.findViewById(R.id.textViewdata);
            razdelText = view.findViewById(R.id.textViewrazedel);
            linearLayoutanother = view.findViewById(R.id.liner_anotehr);
            linearLayoutanother2 = view.findViewById(R.id.liner_anotehr1);
            linearLayoutanother3 = view.findViewById(R.id.liner_anotehr2);
            linearLayoutlike = view.findViewById(R.id.linerlike);
            linerselect = view.findViewById(R.id.lenerselect);

            numberMinus = view.findViewById(R.id.TextMinus);
            razd = view.findViewById(R.id.textViewRazde);
        }
    }
    /**
     * Views of the books_item row. It has no inline description and no second extra panel. Its
     * lenerselect view is typed RelativeLayout, so that view in books_item must be a
     * RelativeLayout for the cast to succeed.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView loadprc;
        public final TextView autor1;
        public final TextView titleBook;
        public final TextView deklamator1;
        public final TextView numberPlus;
        public final TextView numberMinus;
        public final ImageView imageBook;
        public final ProgressBar progressBar;
        public final TextView razd;
        public final LinearLayout linearLayout;
        public final LinearLayout linearLayoutanother;
        public final LinearLayout linearLayoutanother3;
        public final LinearLayout linearLayoutlike;
        public final ImageView imageButton;
        public final RelativeLayout linerselect;
        public final TextView data;
        public final TextView razdelText;
        /**
         * The same ids as in the alternative holder are looked up here in books_item.
         */
        public UserViewHolder(View view) {
            super(view);
            loadprc = view.findViewById(R.id.textViewLoading);
            autor1 = view.findViewById(R.id.autor1);
            titleBook = view.findViewById(R.id.titleBokk);
            deklamator1 = view.findViewById(R.id.deklam1);
            numberPlus = view.findViewById(R.id.TextPlus);
            numberMinus = view.findViewById(R.id.TextMinus);
            imageBook = view.findViewById(R.id.imageBook);
            progressBar = view.findViewById(R.id.progressBar2);

            linearLayout = view.findViewById(R.id.linerbook);
            imageButton = view.findViewById(R.id.imageButtonMore);
            data = view.findViewById(R.id.textViewdata);
            razdelText = view.findViewById(R.id.textViewrazedel);
            linearLayoutanother = view.findViewById(R.id.liner_anotehr);
            linearLayoutanother3 = view.findViewById(R.id.liner_anotehr2);
            razd = view.findViewById(R.id.textViewRazde);
            linerselect = view.findViewById(R.id.lenerselect);
            linearLayoutlike = view.findViewById(R.id.linerlike);
        }
    }
}
