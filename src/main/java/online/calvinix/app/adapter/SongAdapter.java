/*
 * Backs a list of entries from two parallel lists, titles and hrefs, matched by index. getView
 * inflates a fresh seriabook row on every call and styles its title by the href. An http link
 * other than currenthttp is blue and clickable, the link equal to currenthttp is white with a
 * shadow, and a title without a link is drawn as a centered heading or as plain black text.
 * Tapping a link replaces fragment_first with AudioPlayerTestNew, passing the bookseria flag, the
 * href and the title.
 */
package online.calvinix.app.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import online.calvinix.app.R;
import online.calvinix.app.fragment.AudioPlayerTestNew;

public class SongAdapter extends BaseAdapter {
    public String currenthttp;
    public ArrayList<String> arrayTitle;
    public ArrayList<String> arrayHref;
    public final LayoutInflater songInf;
    public final FragmentManager fragmentManager;

    /**
     * Double quotes and « » marks are stripped from currenthttp before it is compared with hrefs;
     * for example "«abc»" becomes abc. A null value makes replaceAll throw, and it is then kept as
     * null.
     */
    public SongAdapter(String currenthttp, FragmentManager fragmentManager, FragmentActivity context, ArrayList<String> title, ArrayList<String> href) {
        this.arrayTitle = title;
        this.arrayHref = href;
        this.songInf = LayoutInflater.from(context);
        this.fragmentManager = fragmentManager;
        try {
            this.currenthttp = currenthttp.replaceAll("[\"«»]", "");
        } catch (Exception e) {
            this.currenthttp = currenthttp;
        }
    }

    @Override
    public int getCount() {
        // The count comes from the titles, so arrayHref must be at least as long, or getView
        // throws for the extra positions.
        return arrayTitle.size();
    }


    @Override
    public Object getItem(int position) {
        return arrayTitle.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null only when there is no inflater, in which case null is returned as the row.
        LinearLayout relativeLayout = null;
        if (songInf != null) {
            relativeLayout = (LinearLayout) songInf.inflate
                    (R.layout.seriabook, parent, false);
            TextView txtTitle = relativeLayout.findViewById(R.id.seria_title);


            final String title = arrayTitle.get(position);

            final String href = arrayHref.get(position);

            String s = title;
            txtTitle.setText(s);

            if (href != null && title != null) {
                // Both http and https links pass this prefix test; anything else is styled as a
                // heading or label.
                if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                    txtTitle.setText(s);
                    // The entry for the currently open link gets no click listener, so it cannot
                    // be reopened from this list.
                    if (!href.equals(currenthttp)) {
                        txtTitle.setTextSize(16);
                        txtTitle.setTextColor(Color.BLUE);
                        txtTitle.setOnClickListener(v -> {

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("bookseria", true);
                            bundle.putString("href", href);
                            bundle.putString("title", title);
                            Fragment fragment = new AudioPlayerTestNew();
                            fragment.setArguments(bundle);
                            // No back stack entry is added, so Back does not return to this list.
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment, "playerbook").commitAllowingStateLoss();
                        });

                    } else {
                        txtTitle.setTextSize(16);
                        txtTitle.setTextColor(Color.WHITE);

                        try {
                            txtTitle.setShadowLayer(3, 0,
                                    0, Color.BLACK);
                        } catch (Exception ignored) {

                        }

                    }

                } else {

                    // A title without a link that contains a colon becomes a centered 18sp black
                    // heading with a white shadow.
                    if (title.contains(":")) {
                        txtTitle.setGravity(Gravity.CENTER);
                        txtTitle.setTextColor(Color.BLACK);
                        txtTitle.setTextSize(18);

                        try {
                            txtTitle.setShadowLayer(3, 0,
                                    0, Color.WHITE);
                        } catch (Exception ignored) {

                        }

                    } else if (title.toLowerCase().contains("цикл") || title.toLowerCase().contains("серия") || title.toLowerCase().contains("другие варианты")) {
                        // Matching lowercases with the default locale. "другие варианты" is
                        // checked first, takes priority over the other two words, and gets ": "
                        // appended.
                        if (title.toLowerCase().contains("другие варианты")) {
                            txtTitle.setText(title + ": ");
                            txtTitle.setTextSize(18);
                            txtTitle.setTextColor(Color.BLACK);
                            txtTitle.setGravity(Gravity.CENTER);

                            try {
                                txtTitle.setShadowLayer(3, 0,
                                        0, Color.WHITE);
                            } catch (Exception ignored) {

                            }

                        } else if (title.toLowerCase().contains("цикл") && title.toLowerCase().contains("серия")) {
                            // A title containing both words gets ": " appended. A title containing
                            // only "цикл" or only "серия" skips every styling branch and keeps the
                            // text set before the checks, with the layout's default style.
                            if (!title.contains(":")) {
                                txtTitle.setText(title + ": ");
                                txtTitle.setTextSize(18);
                                txtTitle.setTextColor(Color.BLACK);
                                txtTitle.setGravity(Gravity.CENTER);

                                try {
                                    txtTitle.setShadowLayer(3, 0,
                                            0, Color.WHITE);
                                } catch (Exception ignored) {

                                }

                            }


                        }


                    } else {
                        // Any other title without a link is plain black 16sp text.
                        txtTitle.setText(title);
                        txtTitle.setTextSize(16);
                        txtTitle.setTextColor(Color.BLACK);

                        try {
                            txtTitle.setShadowLayer(3, 0,
                                    0, Color.WHITE);
                        } catch (Exception ignored) {

                        }
                    }

                }
            } else {

                // A null href or title gets only the shadow; the text set before the checks stays,
                // which is empty for a null title.
                try {
                    txtTitle.setShadowLayer(3, 0,
                            0, Color.WHITE);
                } catch (Exception ignored) {

                }
            }


        }


        return relativeLayout;
    }


}
