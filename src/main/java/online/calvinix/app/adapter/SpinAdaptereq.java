package online.calvinix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import online.calvinix.app.R;

/**
 * Spinner adapter for the equalizer's preset names. Each name is shown as given, in
 * spinner_item_new.
 */
public class SpinAdaptereq extends BaseAdapter {
    public final ArrayList<String> values;
    public final LayoutInflater songInf;

    public SpinAdaptereq(FragmentActivity context, ArrayList<String> values) {

        this.values = values;

        this.songInf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return values.size();
    }


    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position is the preset number the equalizer uses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout relativeLayout = null;
        if (songInf != null) {
            relativeLayout = (LinearLayout) songInf.inflate
                    (R.layout.spinner_item_new, parent, false);
            TextView titleView = relativeLayout.findViewById(R.id.textViewSeria);

            // An out-of-range position shows an empty row instead of throwing.
            String text = "";
            try {
                text = values.get(position);
            } catch (Exception ignored) {
            }


            titleView.setText(text);

        }


        return relativeLayout;
    }


}
