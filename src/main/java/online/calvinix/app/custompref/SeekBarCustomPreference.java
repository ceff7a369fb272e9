package online.calvinix.app.custompref;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

/**
 * A whole-number setting from 1 to android:max (10 when not given), stored as a String under
 * its key, since readers use getString (e.g. "grid_columns"). Clicking it opens a dialog with a
 * SeekBar whose progress 0..max-1 stands for the values 1..max; changes are saved as the bar
 * moves and passed on to the listener set with setOnSeekBarChangeListener. The summary ends
 * with the current value.
 */
public class SeekBarCustomPreference extends Preference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int MIN = 1;

    private final int mMax;
    private int mValue = MIN;
    private SeekBar.OnSeekBarChangeListener mListener;

    public SeekBarCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "max", 10) : 10;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, MIN);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        String fallback = defaultValue != null ? String.valueOf(defaultValue) : String.valueOf(mValue);
        mValue = clamp(Integer.parseInt(getPersistedString(fallback)));
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets and stores the value (not the bar position): 3 means 3.
     */
    public void setProgress(int value) {
        mValue = clamp(value);
        persistString(String.valueOf(mValue));
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (TextUtils.isEmpty(summary)) {
            return String.valueOf(mValue);
        }
        return summary + ": " + mValue;
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        final TextView valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setText(String.valueOf(mValue));
        root.addView(valueView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(mMax - MIN);
        seekBar.setProgress(mValue - MIN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                int value = progress + MIN;
                valueView.setText(String.valueOf(value));
                if (fromUser && value != mValue && callChangeListener(String.valueOf(value))) {
                    setProgress(value);
                }
                if (mListener != null) {
                    mListener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(bar);
                }
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(root)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private int clamp(int value) {
        return Math.max(MIN, Math.min(mMax, value));
    }
}
