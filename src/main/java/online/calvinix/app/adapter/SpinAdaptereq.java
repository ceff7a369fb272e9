package online.calvinix.app.adapter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Spinner adapter for the equalizer's preset names and the player's timer list: the same as
 * SpinAdapter, whose position is the preset number the equalizer uses.
 */
public class SpinAdaptereq extends SpinAdapter {

    public SpinAdaptereq(FragmentActivity context, ArrayList<String> values) {
        super(context, values);
    }
}
