package online.calvinix.app.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * Colour picker dialog: sliders for hue and saturation, and optionally for brightness and alpha,
 * with a swatch of the current colour and its hex value. The OK button hands the colour to the
 * observer; every slider move is reported to the observer's onColor as well.
 */
public class ColorPickerPopup {

    private final Context context;
    private final int initialColor;
    private final boolean enableBrightness;
    private final boolean enableAlpha;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showIndicator;
    private final boolean showValue;

    private final float[] hsv = new float[3];
    private int alpha;
    private View indicator;
    private TextView valueView;

    private ColorPickerPopup(Builder builder) {
        this.context = builder.context;
        this.initialColor = builder.initialColor;
        this.enableBrightness = builder.enableBrightness;
        this.enableAlpha = builder.enableAlpha;
        this.okTitle = builder.okTitle;
        this.cancelTitle = builder.cancelTitle;
        this.showIndicator = builder.showIndicator;
        this.showValue = builder.showValue;
    }

    /**
     * Opens the picker over the window of parent, starting at the initial colour.
     */
    public void show(View parent, final ColorPickerObserver observer) {
        Context ctx = parent != null ? parent.getContext() : context;
        Color.colorToHSV(initialColor, hsv);
        alpha = Color.alpha(initialColor);
        float density = ctx.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        if (showIndicator) {
            indicator = new View(ctx);
            root.addView(indicator, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        }
        if (showValue) {
            valueView = new TextView(ctx);
            valueView.setPadding(0, pad / 2, 0, 0);
            root.addView(valueView);
        }

        // Hue 0..360 and saturation 0..100 always; brightness 0..100 and alpha 0..255 on demand.
        addSlider(ctx, root, "Тон", 360, Math.round(hsv[0]), observer, 0,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED});
        addSlider(ctx, root, "Насыщенность", 100,
                Math.round(hsv[1] * 100), observer, 1, null);
        if (enableBrightness) {
            addSlider(ctx, root, "Яркость", 100,
                    Math.round(hsv[2] * 100), observer, 2, null);
        }
        if (enableAlpha) {
            addSlider(ctx, root, "Прозрачность", 255,
                    alpha, observer, 3, null);
        }
        updateViews();

        new AlertDialog.Builder(ctx)
                .setView(root)
                .setPositiveButton(okTitle, (dialog, which) -> {
                    if (observer != null) {
                        observer.onColorPicked(currentColor());
                    }
                })
                .setNegativeButton(cancelTitle, null)
                .show();
    }

    private void addSlider(Context ctx, LinearLayout root, String label, int max, int progress,
                           final ColorPickerObserver observer, final int channel, int[] gradient) {
        TextView labelView = new TextView(ctx);
        labelView.setText(label);
        labelView.setPadding(0, (int) (8 * ctx.getResources().getDisplayMetrics().density), 0, 0);
        root.addView(labelView);

        SeekBar seekBar = new SeekBar(ctx);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        if (gradient != null) {
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradient);
            background.setCornerRadius(4 * ctx.getResources().getDisplayMetrics().density);
            seekBar.setBackground(background);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                switch (channel) {
                    case 0:
                        hsv[0] = Math.min(value, 359.99f);
                        break;
                    case 1:
                        hsv[1] = value / 100f;
                        break;
                    case 2:
                        hsv[2] = value / 100f;
                        break;
                    default:
                        alpha = value;
                        break;
                }
                updateViews();
                if (observer != null) {
                    observer.onColor(currentColor(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int currentColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void updateViews() {
        int color = currentColor();
        if (indicator != null) {
            indicator.setBackgroundColor(color);
        }
        if (valueView != null) {
            valueView.setText(String.format(Locale.US, "#%08X", color));
        }
    }

    /**
     * Receives the colour chosen with OK, and optionally each intermediate colour.
     */
    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);

        /**
         * Called on every slider move; does nothing by default.
         */
        public void onColor(int color, boolean fromUser) {
        }
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.RED;
        private boolean enableBrightness = true;
        private boolean enableAlpha = false;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            this.initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            this.enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            this.enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            this.okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            this.showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            this.showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }
}
