/*
 * Shows a dialog for the shared audio effects that the playlist manager's audio API holds: an
 * Equalizer drawn as up to five band sliders plus a preset spinner, a BassBoost bar, a
 * LoudnessEnhancer volume-boost bar and a silence checkbox. onCreateView reads the saved settings
 * from the default SharedPreferences, binds the views, hides controls the device lacks and ends in
 * updateUI1, which restores the band sliders. Setting a slider's progress in code also runs
 * onProgressChanged, which writes the band level to the Equalizer. So restoring the UI also
 * restores the effect. onProgressChanged applies changes live and onStopTrackingTouch saves them.
 * Keys carry a bookfolder prefix when enablesavebook is set and bookfolder is not empty; otherwise
 * global keys are used.
 */
package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

import online.calvinix.app.MainApp;
import online.calvinix.app.R;
import online.calvinix.app.adapter.SpinAdaptereq;
import online.calvinix.app.manager.PlaylistManager;

public class EqualizerFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Bass boost bar, whose progress is used directly as the BassBoost strength.
     */
    public SeekBar bass_boost = null;
    /**
     * Volume boost bar; its progress is shown as progress/100 dB by format and is only applied
     * while volumeboost is true.
     */
    public SeekBar volume_boost = null;
    public TextView currentValue;
    public CheckBox enabled = null;
    public Button flat = null;
    public AppCompatSpinner spinnerpresent;
    /**
     * Silence state last sent to the audio API; the checkbox listener compares against it so that
     * repeated events do not call the API again.
     */
    public Boolean silenc = false;
    /**
     * Whether the equalizer should be on. It is restored from the per-book key and later
     * overwritten by the live Equalizer state.
     */
    public Boolean saveeq = false;
    public Boolean volumeboost = false;

    public static final int MAX_SLIDERS = 5;

    public Equalizer eq = null;
    public BassBoost bb = null;
    public LoudnessEnhancer loudnessEnhancer = null;
    /**
     * Band level range from Equalizer.getBandLevelRange, read in onCreateView. Both slider
     * mappings divide by its width.
     */
    public int min_level = 0;
    /**
     * Prefix for per-book preference keys; it comes from the "bookfolder" argument and may be
     * null, which TextUtils.isEmpty treats as empty.
     */
    public String bookfolder = "";
    public int max_level = 100;
    public PlaylistManager playlistManager;
    /**
     * True when the "saveeq" preference is on and "eqanother" is not; together with a non-empty
     * bookfolder it selects the prefixed keys.
     */
    public boolean enablesavebook = false;

    public final SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    public final TextView[] slider_labels = new TextView[MAX_SLIDERS];

    /**
     * Band count reported by the Equalizer; it can exceed MAX_SLIDERS, so indexing sliders with it
     * relies on the surrounding catch blocks.
     */
    public int num_sliders = 0;
    /**
     * Selected preset index, with 0 treated as "custom levels"; only in that case does
     * updateSliders1 load the saved seek_ values.
     */
    public int positionpres = 0;
    /**
     * Set to 1 after the first user slider move has stored preset position 0, so that later moves
     * skip the write; resetting it to 0 on a preset change re-arms it.
     */
    public int chngeposit = 0;
    /**
     * Saved bass strength; only values above 0 are applied in onCreateView.
     */
    public int bassprogres = 0;
    public int volumeprog = 1;
    public SharedPreferences sharedPreferences;

    /**
     * Turns the Equalizer on or off and then reads its state back, so the spinner and sliders
     * follow what the effect actually reports rather than the request. The audio API is still told
     * aFlag, the requested value.
     */
    private void enableEqualisingEffect(boolean aFlag) {

        if (eq != null) {
            try {
                if (eq.getEnabled() != aFlag) {
                    eq.setEnabled(aFlag);
                }
            } catch (Exception e) {
            }
            // Falls back to the requested flag if getEnabled throws.
            boolean resultflag = aFlag;

            try {
                resultflag = eq.getEnabled();
            } catch (Exception e) {
            }

            try {
                if (spinnerpresent != null) {
                    spinnerpresent.setEnabled(resultflag);
                }
            } catch (Exception e) {
            }

            try {
                for (SeekBar bar : sliders) {
                    if (sliders.length > 0) {
                        try {
                            // A missing slider only throws inside this inner catch, so the
                            // remaining bars are still updated.
                            bar.setEnabled(resultflag);
                        } catch (Exception e) {

                        }
                    }
                }
            } catch (Exception e) {
            }

            if (playlistManager != null && playlistManager.getAudioApi() != null) {
                playlistManager.getAudioApi().setEnabeleeq(aFlag);
            }
        }

    }

    /**
     * Treats the input as hundredths of a dB, e.g. 900 gives "9.0 dB" and 250 gives "2.5 dB".
     */
    private String format(int input) {
        return dbFormat.format((double) input / 100);
    }

    public DecimalFormat dbFormat = new DecimalFormat("0.0 dB");

    /**
     * Resets every band to level 0 and turns bass boost off at strength 0, then redraws. Redrawing
     * moves the band bars to their midpoint, which also runs onProgressChanged for them.
     */
    private void setFlat() {
        if (eq != null) {
            for (int i = 0; i < num_sliders; i++) {
                try {
                    eq.setBandLevel((short) i, (short) 0);
                } catch (Exception e) {
                }
            }
        }

        if (bb != null && bb.getStrengthSupported()) {
            try {
                bb.setEnabled(false);
            } catch (Exception e) {
            }
            try {
                bb.setStrength((short) 0);
            } catch (Exception e) {
            }
        }

        updateUI();
    }

    /**
     * Applies preset i only while the Equalizer exists and is enabled, and stores the index under
     * the per-book or global key. It then redraws so that the sliders show the preset's band
     * levels.
     */
    private void setPresent(int i) {
        if (eq != null && eq.getEnabled()) {
            try {
                eq.usePreset((short) i);
                if (sharedPreferences != null) {
                    if ((enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {
                        sharedPreferences.edit()
                                .putInt(bookfolder + "_position_present", i)
                                .apply();
                    } else {
                        sharedPreferences.edit()
                                .putInt("position_present", i)
                                .apply();
                    }
                }
            } catch (Exception e) {
            }
            updateUI();
        }
    }

    private void updateBassBoost() {
        // Works on a local copy so a concurrent change of bb cannot split the null check from the
        // read.
        BassBoost local_bb = bb;
        try {
            if (local_bb != null) {
                // Rounded strength uses the BassBoost scale of 0 to 1000; a null effect shows 0.
                bass_boost.setProgress(local_bb.getRoundedStrength());
            } else {
                bass_boost.setProgress(0);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Maps each live band level (millibels) to a 0-100 style progress, the inverse of the mapping
     * in onProgressChanged. With range -1500..1500, level 0 gives 50 and 1500 gives 50 +
     * 150000/3000 = 100.
     */
    private void updateSliders() {
        for (int i = 0; i < num_sliders; i++) {
            if (eq != null) {
                short value = 0;
                try {
                    value = eq.getBandLevel((short) i);
                } catch (Exception ignored) {
                }
                int level = 50 + (100 * value) / (max_level - min_level);
                try {
                    sliders[i].setProgress(level);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Same as updateSliders, but when positionpres is 0 the saved custom level for each band
     * replaces the live one. Because the band listeners are already attached, setProgress pushes
     * that level back into the Equalizer through onProgressChanged when the progress changes. With
     * range -1500..1500, a saved 700 gives progress 50 + 70000/3000 = 73, which applies -1500 +
     * 3000*73/100 = 690, so integer rounding can shift it slightly.
     */
    private void updateSliders1() {
        for (int i = 0; i < num_sliders; i++) {
            if (eq != null) {
                short value = 0;
                try {
                    value = eq.getBandLevel((short) i);
                } catch (Exception ignored) {
                }
                int level = 50 + (100 * value) / (max_level - min_level);

                if (sharedPreferences != null) {
                    if (positionpres == 0) {
                        int leve;
                        if ((!TextUtils.isEmpty(bookfolder)) && (enablesavebook)) {
                            leve = sharedPreferences.getInt(bookfolder + "_seek_" + i, 0);
                        } else {
                            leve = sharedPreferences.getInt("seek_" + i, 0);
                        }

                        // Only a nonzero saved level replaces the live one. A stored 0
                        // leaves the Equalizer's current value in place.
                        if (leve != 0) {
                            level = 50 + (100 * leve) / (max_level - min_level);
                        }

                    }
                }
                try {
                    sliders[i].setProgress(level);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Redraws the bands from live Equalizer levels, then the bass bar and the enabled checkbox; a
     * null eq only throws inside the catch.
     */
    private void updateUI() {
        updateSliders();
        updateBassBoost();
        try {
            enabled.setChecked(eq.getEnabled());
        } catch (Exception e) {
        }

    }

    /**
     * Startup variant that restores the saved custom levels through updateSliders1.
     */
    private void updateUI1() {
        updateSliders1();
        updateBassBoost();
        try {
            enabled.setChecked(eq.getEnabled());
        } catch (Exception e) {
        }

    }


    /**
     * Builds a label such as "30Hz-120Hz" from a band's [low, high] frequency range in milliHertz.
     */
    private String formatBandLabel(int[] aBand) {
        return milliHzToString(aBand[0]) +
                "-" +
                milliHzToString(aBand[1]);
    }

    /**
     * Uses integer division, so 60000 gives "60Hz", 999999 gives "999Hz" and 1500000 gives "1kHz";
     * anything below 1 Hz becomes an empty string.
     */
    private String milliHzToString(int aMilliHz) {
        if (aMilliHz < 1000) {
            return "";
        } else if (aMilliHz < 1000000) {
            return (aMilliHz / 1000) + "Hz";
        } else {
            return (aMilliHz / 1000000) + "kHz";
        }
    }

    @Override
    public void onClick(View aView) {
        if (aView == flat) {
            setFlat();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.equliserfrag, container, false);
        FragmentActivity localActivity = getActivity();

        if (localActivity != null) {

            // Preferences are only loaded when an activity is attached; without one, every later
            // load is skipped and defaults stay.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(localActivity);
            Bundle bundle = null;
            try {
                bundle = getArguments();
            } catch (Exception ignored) {
            }
            if (bundle != null) {
                try {
                    bookfolder = bundle.getString("bookfolder");
                } catch (Exception ignored) {
                }
            }
            try {
                playlistManager = ((MainApp) localActivity.getApplication()).getPlaylistManager();
            } catch (Exception ignored) {
            }
        }
        if (sharedPreferences != null) {
            // Per-book storage is only enabled when "saveeq" exists and is true, and "eqanother"
            // being true turns it back off.
            if (sharedPreferences.contains("saveeq")) {
                enablesavebook = sharedPreferences.getBoolean("saveeq", false);
                if (sharedPreferences.contains("eqanother")) {
                    boolean eqanother = sharedPreferences.getBoolean("eqanother", false);
                    if (eqanother) {
                        enablesavebook = false;
                    }
                }
            }
        }

        // Loads the saved state from the per-book keys or from the global keys. Only the per-book
        // branch restores the enabled flag.
        if ((enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(bookfolder + "_position_present")) {
                    positionpres = sharedPreferences.getInt(bookfolder + "_position_present", 0);
                }
            }
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(bookfolder + "_bass_eq")) {
                    bassprogres = sharedPreferences.getInt(bookfolder + "_bass_eq", 0);
                }
            }

            if (sharedPreferences != null) {
                if (sharedPreferences.contains(bookfolder + "_volume_eq")) {
                    volumeprog = sharedPreferences.getInt(bookfolder + "_volume_eq", 0);
                }
            }
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(bookfolder + "_saveeq")) {
                    saveeq = sharedPreferences.getBoolean(bookfolder + "_saveeq", false);
                }
            }

        } else {
            if (sharedPreferences != null) {
                if (sharedPreferences.contains("position_present")) {
                    positionpres = sharedPreferences.getInt("position_present", 0);
                }
            }
            if (sharedPreferences != null) {
                if (sharedPreferences.contains("bass_eq")) {
                    bassprogres = sharedPreferences.getInt("bass_eq", 0);
                }
            }

            if (sharedPreferences != null) {
                if (sharedPreferences.contains("volume_eq")) {
                    volumeprog = sharedPreferences.getInt("volume_eq", 0);
                }
            }
        }

        // The boost on/off flag is always global, even in per-book mode.
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("volumeboost")) {
                volumeboost = sharedPreferences.getBoolean("volumeboost", false);
            }
        }

        // Silence is read per book whenever a bookfolder is given, independent of enablesavebook.
        if (!TextUtils.isEmpty(bookfolder)) {
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(bookfolder + "_silence")) {
                    silenc = sharedPreferences.getBoolean(bookfolder + "_silence", false);
                }
            }
        }


        // The effect objects belong to the audio API; any that fail to load stay null and their
        // controls are hidden below.
        if (playlistManager != null && playlistManager.getAudioApi() != null) {
            try {
                eq = playlistManager.getAudioApi().getmEqualizer();
            } catch (Exception ignored) {
            }
            try {
                bb = playlistManager.getAudioApi().getBb();
            } catch (Exception ignored) {
            }
            try {
                loudnessEnhancer = playlistManager.getAudioApi().getLoudnessEnhancer();
            } catch (Exception ignored) {

            }
        }

        spinnerpresent = root.findViewById(R.id.preset2);

        CheckBox sirlenc = root.findViewById(R.id.checkBoxSilence);
        if (playlistManager != null && playlistManager.getAudioApi() != null) {
            // The listener is attached before setChecked(silenc), so the initial check arrives
            // equal to silenc and does not re-send it.
            sirlenc.setOnCheckedChangeListener((button, ischeakd) -> {
                if ((ischeakd != silenc)) {
                    if (playlistManager != null && playlistManager.getAudioApi() != null) {
                        playlistManager.getAudioApi()
                                .chnageSilence(ischeakd, bookfolder);
                        silenc = ischeakd;
                    }
                }
            });
            sirlenc.setVisibility(View.VISIBLE);
            sirlenc.setChecked(silenc);
        } else {
            sirlenc.setVisibility(View.GONE);
        }

        enabled = root.findViewById(R.id.enabled);
        // Attached before the enabled state is restored, so the setChecked calls further down also
        // run this listener and can switch the Equalizer on.
        enabled.setOnCheckedChangeListener((button, ischeakd) -> {
            saveeq = ischeakd;

            if ((enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {
                if (sharedPreferences != null) {
                    try {
                        sharedPreferences.edit()
                                .putBoolean(bookfolder + "_saveeq", saveeq)
                                .apply();
                    } catch (Exception ignored) {
                    }
                }
            }

            enableEqualisingEffect(saveeq);
        });

        flat = root.findViewById(R.id.flat);

        LinearLayout linerbutton = root.findViewById(R.id.linerbuttondialog);
        LinearLayout linerssibar = root.findViewById(R.id.linerssibar);
        RelativeLayout relerror = root.findViewById(R.id.relavitiveerro);
        flat.setOnClickListener(this);

        bass_boost = root.findViewById(R.id.bass_boost);
        TextView bass_boost_lable = root.findViewById(R.id.bass_boost_label);
        bass_boost.setOnSeekBarChangeListener(this);

        sliders[0] = root.findViewById(R.id.slider_1);
        slider_labels[0] = root.findViewById(R.id.slider_label_1);
        sliders[1] = root.findViewById(R.id.slider_2);
        slider_labels[1] = root.findViewById(R.id.slider_label_2);
        sliders[2] = root.findViewById(R.id.slider_3);
        slider_labels[2] = root.findViewById(R.id.slider_label_3);
        sliders[3] = root.findViewById(R.id.slider_4);
        slider_labels[3] = root.findViewById(R.id.slider_label_4);
        sliders[4] = root.findViewById(R.id.slider_5);
        slider_labels[4] = root.findViewById(R.id.slider_label_5);

        LinearLayout linearboos = root.findViewById(R.id.volume_boost);
        volume_boost = root.findViewById(R.id.seekBar);
        currentValue = root.findViewById(R.id.currentValue);


        // Volume boost controls only appear when a LoudnessEnhancer exists.
        if (loudnessEnhancer != null) {

            linearboos.setVisibility(View.VISIBLE);
            TextView maxValue = root.findViewById(R.id.maxValue);


            CheckBox boosvol = root.findViewById(R.id.cheakView3Boos);

            // Ignores events matching the stored flag, so restoring the checkbox below does not
            // call setBoost again. A real change passes the saved progress along and enables or
            // disables the bar to match.
            boosvol.setOnCheckedChangeListener((button, ischeakd) -> {
                if ((ischeakd != volumeboost)) {
                    if (playlistManager != null && playlistManager.getAudioApi() != null) {
                        playlistManager.getAudioApi().setBoost(ischeakd, volumeprog);
                        volumeboost = ischeakd;
                        volume_boost.setEnabled(ischeakd);

                        if (sharedPreferences != null) {
                            sharedPreferences.edit().putBoolean("volumeboost", ischeakd).apply();
                        }

                    }
                }
            });

            volume_boost.setEnabled(volumeboost);
            boosvol.setChecked(volumeboost);

            // The bar runs from 0 to 900, shown as 0.0 to 9.0 dB.
            maxValue.setText(format(900));
            volume_boost.setMax(900);
            // Progress is set before this class becomes the listener, so restoring it triggers no
            // boost call.
            volume_boost.setProgress(volumeprog);
            currentValue.setText(format(volumeprog));
            volume_boost.setOnSeekBarChangeListener(this);
        }


        // The bass bar and its label are hidden when there is no BassBoost or strength is
        // unsupported.
        if (bb == null) {
            bass_boost.setVisibility(View.GONE);
            bass_boost_lable.setVisibility(View.GONE);
        } else {
            if (!bb.getStrengthSupported()) {
                bass_boost.setVisibility(View.GONE);
                bass_boost_lable.setVisibility(View.GONE);
            } else {
                if (bb != null) {
                    // A saved strength of 0 is not applied, which leaves the effect's current
                    // state. updateBassBoost then moves the bar, whose listener writes the same
                    // strength again.
                    if (bassprogres > 0) {
                        try {
                            bb.setStrength((short) bassprogres);
                        } catch (Exception ignored) {
                        }
                        try {
                            bb.setEnabled(bassprogres > 0);
                        } catch (Exception e) {
                        }
                        updateBassBoost();
                    }
                }
            }
        }

        // Without an Equalizer or activity, the band area and buttons give way to an error layout
        // and the rest of the setup is skipped.
        if (eq == null || localActivity == null) {
            linerssibar.setVisibility(View.GONE);
            linerbutton.setVisibility(View.GONE);
            relerror.setVisibility(View.VISIBLE);
            return root;
        }
        // An Equalizer that is already on wins over the saved flag; otherwise the saved flag is
        // restored, which can enable it through the listener.
        if (enabled != null) {
            if (eq.getEnabled()) {
                saveeq = true;
                enabled.setChecked(true);
            } else {
                enabled.setChecked(saveeq);
            }
        }

        // spinner


        short counts = 0;
        try {
            counts = eq.getNumberOfPresets();
        } catch (Exception ignored) {
        }

        // Preset names whose lookup throws are skipped, and the spinner is hidden when no names
        // remain.
        if (counts != 0) {
            ArrayList<String> present = new ArrayList<>();
            for (short i = 0; i < counts; i++) {

                try {
                    String name = eq.getPresetName(i);
                    present.add(name);
                } catch (Exception ignored) {
                }

            }
            try {
                if (present.size() > 0) {
                    SpinAdaptereq cattwo = new SpinAdaptereq(localActivity, present);
                    spinnerpresent.setAdapter(cattwo);
                    // A restored preset is shown, and it is only re-applied when the equalizer
                    // should be on; setPresent also requires it to be enabled.
                    if (positionpres != 0) {
                        spinnerpresent.setSelection(positionpres);

                        if (saveeq) {
                            try {
                                setPresent(positionpres);
                            } catch (Exception ignored) {
                            }
                        }

                    }
                    spinnerpresent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View aView,
                                                   int aPosition, long aIndex) {
                            // Only a position that differs from the last stored one is applied.
                            // Re-selecting the current preset does not reapply it.
                            if (positionpres != aPosition) {
                                // Recording the position first makes later callbacks for the same
                                // item no-ops; resetting chngeposit lets the next manual slider
                                // move mark the state as custom again.
                                positionpres = aPosition;
                                chngeposit = 0;
                                try {
                                    setPresent(aPosition);
                                } catch (Exception ignored) {
                                }

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    // The spinner is usable only while the equalizer is on.
                    spinnerpresent.setEnabled(saveeq);
                } else {
                    spinnerpresent.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }

        } else {
            spinnerpresent.setVisibility(View.GONE);
        }

        num_sliders = eq.getNumberOfBands();


        try {
            // From here on the live Equalizer state decides whether the band sliders start
            // enabled.
            saveeq = eq.getEnabled();
        } catch (Exception ignored) {

        }


        try {
            short[] aBandLevelRange = eq.getBandLevelRange();
            min_level = aBandLevelRange[0];
            max_level = aBandLevelRange[1];

            // Only the first MAX_SLIDERS bands get a listener and a frequency label; extra bands
            // stay unused.
            for (short i = 0; i < num_sliders && i < MAX_SLIDERS; i++) {
                try {
                    int[] leveldb = eq.getBandFreqRange(i);

                    sliders[i].setOnSeekBarChangeListener(this);
                    try {
                        sliders[i].setEnabled(saveeq);
                    } catch (Exception ignored) {
                    }
                    slider_labels[i].setText(formatBandLabel(leveldb));
                } catch (Exception ignored) {
                }
            }
            // Hides the bars the device has no band for; when there are more bands than bars the
            // loop does not run.
            for (int i = num_sliders; i < MAX_SLIDERS; i++) {
                try {
                    try {
                        sliders[i].setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                    slider_labels[i].setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
            // Called after the listeners are attached, so the restored progress values also reach
            // the Equalizer.
            updateUI1();
        } catch (Exception ignored) {
        }


        return root;
    }

    /**
     * Handles all three kinds of bar. Bass strength is applied live, volume boost only for user
     * moves while boost is on, and a band bar sets its band level. Non-user calls from setProgress
     * still apply band and bass values, which is how saved state is restored.
     */
    @Override
    public void onProgressChanged(SeekBar aSeekBar, int aProgress,
                                  boolean aFromUser) {
        BassBoost local_bb = bb;
        if (local_bb != null && aSeekBar == bass_boost) {
            try {
                local_bb.setStrength((short) aProgress);
            } catch (Exception ignored) {
            }
            try {
                // Strength 0 switches the effect off rather than leaving it enabled at zero.
                local_bb.setEnabled(aProgress > 0);
            } catch (Exception ignored) {
            }
        }

        if (aSeekBar == volume_boost) {
            if (aFromUser && volumeboost) {
                if (playlistManager != null && playlistManager.getAudioApi() != null) {
                    playlistManager.getAudioApi().setVolumeBoost(aProgress);
                }
                volumeprog = aProgress;
                currentValue.setText(format(aProgress));

                if (sharedPreferences != null && (enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {
                    sharedPreferences.edit()
                            .putInt(bookfolder + "_volume_eq", aProgress)
                            .apply();
                } else if (sharedPreferences != null) {
                    sharedPreferences.edit()
                            .putInt("volume_eq", aProgress)
                            .apply();
                }

            }
            // Volume events never fall through to the band handling, even when ignored.
            return;
        }

        if (eq == null) {
            return;
        }

        // Inverse of the updateSliders mapping; with range -1500..1500, progress 50 gives -1500 +
        // 3000*50/100 = 0 and progress 100 gives 1500.
        int level = min_level + ((max_level - min_level) * aProgress) / 100;

        for (int i = 0; i < num_sliders; i++) {
            try {
                if (sliders[i] == aSeekBar) {
                    try {
                        eq.setBandLevel((short) i, (short) level);
                    } catch (Exception ignored) {
                    }
                    try {
                        // Replaces the frequency label with the raw level in millibels once the
                        // bar moves.
                        slider_labels[i].setText(String.valueOf((short) level));
                    } catch (Exception ignored) {
                    }

                    // The first manual band change after opening or picking a preset stores
                    // position 0, so the next open loads the saved custom levels instead of the
                    // preset.
                    if (aFromUser && chngeposit == 0) {
                        if (sharedPreferences != null && (enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {
                            sharedPreferences.edit()
                                    .putInt(bookfolder + "_position_present", 0)
                                    .apply();
                        } else if (sharedPreferences != null) {
                            sharedPreferences.edit()
                                    .putInt("position_present", 0)
                                    .apply();
                        }
                        chngeposit = 1;
                    }

                    // Each bar maps to one band, so the search stops at the first match.
                    break;
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog to full width; requireNonNull throws if the fragment is not shown
        // as a dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Objects.requireNonNull(window)
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Closes the dialog whenever it stops; state loss is allowed because this can run
            // after the activity has saved its state.
            dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar aSeekBar) {
        // Values are persisted only when a drag ends, not on every progress step.
        if (aSeekBar == bass_boost) {
            try {
                if (sharedPreferences != null) {
                    if ((enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {
                        sharedPreferences.edit()
                                .putInt(bookfolder + "_bass_eq", aSeekBar.getProgress())
                                .apply();
                    } else {
                        sharedPreferences.edit()
                                .putInt("bass_eq", aSeekBar.getProgress())
                                .apply();
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (aSeekBar != volume_boost) {
            // Same progress-to-level mapping as onProgressChanged, so the stored value matches
            // what was applied.
            int level = min_level + ((max_level - min_level) * (aSeekBar.getProgress())) / 100;
            for (int i = 0; i < num_sliders; i++) {
                if (sliders[i] == aSeekBar) {
                    try {
                        if (sharedPreferences != null) {
                            if ((enablesavebook) && (!TextUtils.isEmpty(bookfolder))) {

                                try {

                                    // Saves the live level of every band, not just the moved one,
                                    // so a preset's other bands are kept as custom values once the
                                    // position becomes 0.
                                    for (int ii = 0; ii < num_sliders; ii++) {
                                        if (eq != null) {
                                            short value = 0;
                                            try {
                                                value = eq.getBandLevel((short) ii);
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                if (sharedPreferences != null) {
                                                    sharedPreferences.edit()
                                                            .putInt(bookfolder + "_seek_" + ii, value)
                                                            .apply();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }

                                } catch (Exception ignored) {
                                }


                                // The touched band is written last, so its computed level
                                // overrides the snapshot value.
                                sharedPreferences.edit()
                                        .putInt(bookfolder + "_seek_" + i, level)
                                        .apply();
                            } else {
                                try {

                                    // Same full snapshot under the global keys.
                                    for (int ii = 0; ii < num_sliders; ii++) {
                                        if (eq != null) {
                                            short value = 0;
                                            try {
                                                value = eq.getBandLevel((short) ii);
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                if (sharedPreferences != null) {
                                                    sharedPreferences.edit()
                                                            .putInt("seek_" + ii, value)
                                                            .apply();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }

                                } catch (Exception ignored) {
                                }

                                sharedPreferences.edit()
                                        .putInt("seek_" + i, level)
                                        .apply();
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    break;
                }
            }

        }

    }
}
