package online.calvinix.app.custompref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A colour setting, kept as an int under its key ("primario" or "secundario"). Its icon is a
 * round swatch of the colour. Clicking it asks the preference fragment to show the dialog
 * (PreferencesFragment.onDisplayPreferenceDialog opens the colour picker and stores the result
 * through persistInt, setIconChange and _notifyChanged).
 */
public class ColorListDialogPref extends DialogPreference {

    private int mColor;

    public ColorListDialogPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same fallbacks the preference fragment uses when nothing is stored.
        mColor = "secundario".equals(getKey()) ? -14210504 : -14003522;
        setIconChange();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, mColor);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (defaultValue instanceof Integer) {
            mColor = (Integer) defaultValue;
        }
        setIconChange();
    }

    /**
     * Stores the colour under the preference's key. Public so the fragment can save a picked
     * colour.
     */
    @Override
    public boolean persistInt(int value) {
        return super.persistInt(value);
    }

    /**
     * Reloads the stored colour and shows it as the icon.
     */
    public void setIconChange() {
        mColor = getPersistedInt(mColor);
        float density = getContext().getResources().getDisplayMetrics().density;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(mColor);
        swatch.setStroke((int) Math.max(1, density), Color.GRAY);
        swatch.setSize((int) (32 * density), (int) (32 * density));
        setIcon(swatch);
    }

    /**
     * Lets the fragment redraw this row after a change.
     */
    public void _notifyChanged() {
        notifyChanged();
    }
}
