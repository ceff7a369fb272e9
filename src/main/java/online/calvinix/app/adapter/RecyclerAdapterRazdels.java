/*
 * Displays a list of section rows in a RecyclerView and turns a tap on a row into navigation.
 * setSample installs the list and redraws, onCreateViewHolder inflates a razdel_item row, and
 * onBindViewHolder sets its title, the shared background color and a click listener. A tap on a
 * row with a non-blank URL goes to selectHref. For two fixed store links, selectHref opens the
 * Play Store. Any other link shows detailFragment in the fragment_first container.
 */
package online.calvinix.app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import online.calvinix.app.R;
import online.calvinix.app.fragment.detailFragment;

public class RecyclerAdapterRazdels extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced wholesale by setSample; the adapter only reads it by position and never modifies
     * it.
     */
    public List<RecyclerItem> listItems;
    public final FragmentManager fragmentManager;
    /**
     * Color int applied as the background of every bound row.
     */
    public int color;
    /**
     * Used to start the store intents; when it is null, every link falls through to the detail
     * fragment branch.
     */
    public FragmentActivity fragmentActivity;


    public RecyclerAdapterRazdels(FragmentManager fragmentManager, int color, FragmentActivity fragmentActivity) {
        this.fragmentManager = fragmentManager;
        this.fragmentActivity = fragmentActivity;

        // Starts as an empty list rather than null, so getItemCount returns 0 until setSample is
        // called.
        this.listItems = Collections.emptyList();
        this.color = color;


    }
    /**
     * A link opens the store only when it exactly matches the https store page for one of the two
     * fixed packages. Anything else opens the detail screen, with href, title and section name as
     * fragment arguments.
     */
    private void selectHref(String href, String title, String nameRazdel){

        String marketString = "market://details?id=";

        String appPackageNameAddFlags = "org.radio.app";
        String playMarketBeginURL = "https://play.google.com/store/apps/details?id=";

        String app2PackageNameAddFlags = "com.audiobooks.play";

        // The match must be exact: the https store prefix plus the package and nothing after it. A
        // trailing query or an http scheme misses and falls to the detail branch.
        if (!TextUtils.isEmpty(href) & fragmentActivity != null
                && href.equals(playMarketBeginURL + appPackageNameAddFlags)) {
            Uri marketUri = Uri.parse(marketString + appPackageNameAddFlags);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // The store opens in its own task and is not kept on the history stack once the user
            // leaves it.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // If no app handles the market: URI, startActivity throws, and the same page is opened
            // over http instead, without the extra flags.
            try {
                fragmentActivity.startActivity(marketIntent);
            } catch (Exception ex) {
                fragmentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageNameAddFlags)));
            }
        } else if (!TextUtils.isEmpty(href) & fragmentActivity != null
                && href.equals(playMarketBeginURL + app2PackageNameAddFlags)) {
            Uri marketUri = Uri.parse(marketString + app2PackageNameAddFlags);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                fragmentActivity.startActivity(marketIntent);
            } catch (Exception ex) {
                fragmentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + app2PackageNameAddFlags)));
            }

        } else {
            // Reached for every other href, including empty or null ones, and whenever
            // fragmentActivity is null.
            Fragment fragment = new detailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("href", href);
            bundle.putString("title", title);
            bundle.putString("razdel", nameRazdel);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state. The named back stack entry makes Back return to this list.
            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
        }
    }

    @Override
    public int getItemCount() {
        // setSample(null) leaves listItems null, which counts as an empty list.
        if (listItems == null) {
            return 0;
        }
        return listItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            final RecyclerItem item;
            // If the item cannot be read or its title cannot be set, the row is left as it was,
            // with no color or click listener bound.
            try {
                item = listItems.get(position);
                String title = item.getTitle();
                userViewHolder.txtTitle.setText(title);
            }catch (Exception e){
                return;
            }
            try {
                userViewHolder.relativeLayout.setBackgroundColor(color);
            }catch (Exception ignored){

            }

            try {
                userViewHolder.relativeLayout.setOnClickListener(v -> {
                    if (!item.getUrl().trim().isEmpty() && !item.getUrl().trim().equals("")) {
                        // The item title is passed both as the title and as the section name.
                        selectHref(item.getUrl(), item.getTitle(), item.getTitle());
                    }

                });
            }catch (Exception ignored){

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.razdel_item, parent, false);

        return new UserViewHolder(v);
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to it reach the screen only
     * after another notify call. Every row is rebound.
     */
    public void setSample(List<RecyclerItem> sample) {
        this.listItems = sample;
        notifyDataSetChanged();
    }

    /**
     * Holds the title text and the tappable row container looked up from razdel_item.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        public final TextView txtTitle;

        public final RelativeLayout relativeLayout;

        public UserViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.razdel_item_title);
            relativeLayout = itemView.findViewById(R.id.razdleliner);

        }
    }
}
