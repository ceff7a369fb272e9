package online.calvinix.app.helper;

import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The colours of the app's bars and lists, built from the two colours chosen in the settings:
 * "primario" (bars) and "secundario" (list rows, progress). Unset keys give the same defaults the
 * settings screen shows.
 */
public class ThemeColors {

    public static final int DEFAULT_PRIMARY = -14003522;
    public static final int DEFAULT_SECONDARY = -14210504;

    /**
     * [0] primary (action bar, navigation bar), [1] secondary (rows, progress), [2] primary
     * lightened, [3] secondary darkened, [4] primary darkened (status bar).
     */
    public static int[] getColors(SharedPreferences prefs) {
        int primary = prefs.getInt("primario", DEFAULT_PRIMARY);
        int secondary = prefs.getInt("secundario", DEFAULT_SECONDARY);
        return new int[]{
                primary,
                secondary,
                shade(primary, 1.2f),
                shade(secondary, 0.8f),
                shade(primary, 0.8f)
        };
    }

    /**
     * Scales the colour's brightness (HSV value) by factor, keeping hue, saturation and alpha.
     */
    private static int shade(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
