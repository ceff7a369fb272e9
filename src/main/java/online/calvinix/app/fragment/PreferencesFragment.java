/*
 * Builds the app's settings screen from an XML preference resource and keeps each preference's
 * visibility, summary and side effects in line with the values stored in the default
 * SharedPreferences. onCreatePreferences reads the stored flags into fields and hides options the
 * device cannot use. It then attaches a change or click listener to each interactive preference;
 * those listeners update the fields and call into the hosting MainActivity (update alarm, bar
 * colours, storage permission) or into the GFile and Util helpers. While the fragment is resumed
 * it also listens to SharedPreferences directly, so writes made by folder dialogs or sync runs
 * refresh summaries, offer a restart or move cached downloads. Backup and restore copy the whole
 * shared_prefs directory to and from external storage, and permission results come back through
 * request codes 1 to 4.
 */
package online.calvinix.app.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import online.calvinix.app.DirectoryChooserActivity;
import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.colorpicker.ColorPickerPopup;
import online.calvinix.app.custompref.ColorListDialogPref;
import online.calvinix.app.custompref.SeekBarCustomPreference;
import online.calvinix.app.filechooser.ChooserDialog;
import online.calvinix.app.helper.ChooseDataFolderDialog;
import online.calvinix.app.helper.Util;
import online.calvinix.app.utils.AutoUpdateManager;
import online.calvinix.app.utils.GFile;

import org.jetbrains.annotations.NotNull;

/**
 * Preference screen that is also a SharedPreferences listener, registered only between onResume
 * and onPause. Its fields (dowloaddir, autosy, wifi, syncInterval and the cached preferences) are
 * shared by the anonymous listeners, so a value set by one listener is what the next listener or
 * click handler reads.
 */
public class PreferencesFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read and write storage permissions, requested together by requestPermission under code 41.
     */
    public static final String[] EXTERNAL_STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Passed to ActivityCompat.requestPermissions with the activity as target, so the result is
     * delivered to the activity's own callback rather than to this fragment's
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 41;

    /**
     * Request codes for the fragment's own requestPermissions calls, matched in
     * onRequestPermissionsResult: 1 for backup, 2 for restore, 3 for sync send and 4 for sync get.
     */
    public final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE1 = 1;
    public final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE2 = 2;
    public final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE3 = 3;
    public final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE4 = 4;

    /**
     * Cached so that onSharedPreferenceChanged can rewrite its summary when a new folder is
     * stored.
     */
    public Preference directorio;
    /**
     * Current data folder root, resolved in onCreatePreferences and replaced whenever a valid
     * "directorio" value is seen; its path is passed to GFile.runSyncGet.
     */
    public File dowloaddir;
    /**
     * Folder that was in effect when the screen opened, later advanced after a move; perenos
     * copies from here into the newly chosen folder.
     */
    public File temdownloa;
    /**
     * Spinner shown by perenos while files are copied; its onPostExecute and onProgressUpdate
     * null-check it before use.
     */
    public ProgressDialog progressDialog;

    /**
     * Mirror of the "change_folder" switch; it selects between the built-in chooser and the
     * ChooseDataFolderDialog or permission path when the folder preference is clicked.
     */
    public Boolean anoter = false;
    /**
     * Mirror of "themeplayernew"; while true the older "themeplayer" switch is hidden and forced
     * to false in storage.
     */
    public Boolean themenew = true;

    /**
     * Sync interval list, visible only while sync is enabled and auto sync is on.
     */
    public ListPreference autosyncInt;

    public SharedPreferences prefs;

    /**
     * Cached so the visibility rules in the sync listeners and in setSyncGooleDrive can reach each
     * other's preferences.
     */
    public SwitchPreferenceCompat SyncAuto, SyncWifi, HeadIn, HeadOut, syncGooleDrive;
    public Preference SyncSend, SyncGet;

    /**
     * Mirrors of "sync_auto" and "sync_auto_wifi", passed to restartUpdateAlarm and to
     * GFile.runSyncGet.
     */
    public Boolean autosy = false, wifi = false;
    /**
     * Stored key of the interval list, one of "1", "2", "4", "8", "12", "24" or "48" hours; "1" is
     * used until a stored value is read.
     */
    public String syncInterval = "1";

    public Boolean headphone = false;

    /**
     * Interval in milliseconds derived from syncInterval, starting at one hour, and handed to
     * MainActivity.restartUpdateAlarm.
     */
    public long syncIntervalMillis = AlarmManager.INTERVAL_HOUR;

    public PreferencesFragment() {
        // Требуется пустой общедоступный конструктор
    }
    /**
     * Returns itself as the fragment that PreferenceFragmentCompat consults for its preference
     * callbacks.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }
    /**
     * Always returns false, which under the Preference change contract rejects a value; the
     * listeners set in onCreatePreferences are separate anonymous objects and do not call it.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }
    @Override
    public void onCreate(Bundle SState) {
        super.onCreate(SState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreatePreferences(Bundle SState, String SPreferencia) {
        // The resource has to be loaded first, because every findPreference below returns null for
        // a key that is not in it, which is why each lookup is null-checked.
        addPreferencesFromResource(R.xml.fragment_preferences);
        if (getActivity() != null) {
            getActivity().setTitle(getResources().getString(R.string.configuraciones));
            URL privacy_policy2 = null;
            try {
                privacy_policy2 = new URL("https://developer.example/privacy_policy_2/");
            } catch (Exception f) {
            }
        }

        final Preference pagerestart = getPreferenceManager().findPreference("restart");            // перезапуск приложения
        if (pagerestart != null) {
            try {
                pagerestart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Returning false reports the click as not handled, so the preference's
                        // default click handling still runs after the restart request.
                        Util.getInstance().restartApp2(getActivity());
                        return false;
                    }
                });
            } catch (Exception e1) {
            }
        }

        final Preference pageqanother = getPreferenceManager().findPreference("eqanother");          // внешний эквалайзер
        if (pageqanother != null) {
            // Hidden first, then shown only when some installed activity resolves the standard
            // audio-effect control panel intent; if the lookup throws, the option stays hidden.
            pageqanother.setVisible(false);
        }
        try {
            Intent checkAppInstallation = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            if (pageqanother != null && getContext() != null && getContext().getPackageManager().resolveActivity(checkAppInstallation, 0) != null) {
                pageqanother.setVisible(true);
            }
        } catch (Exception e2) {
        }

        final Preference pagetimershok = getPreferenceManager().findPreference("timershok");        // таймер встряхивания телефона
        if (pagetimershok != null) {
            // The shake timer is shown only when a default accelerometer exists; any failure to
            // reach the sensor service leaves it hidden.
            pagetimershok.setVisible(false);
            try {
                if (getContext() != null) {
                    SensorManager sensorService1 = null;
                    Sensor sensor = null;
                    try {
                        sensorService1 = (SensorManager) getContext()
                                .getSystemService(Context.SENSOR_SERVICE);
                    } catch (Exception g) {
                    }
                    if (sensorService1 != null) {
                        try {
                            sensor = sensorService1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        } catch (Exception g) {
                        }
                    }
                    if (sensor != null) {
                        pagetimershok.setVisible(true);
                    }
                }
            } catch (Exception e1) {
            }
        }

        final Preference pagead_settings = getPreferenceManager().findPreference("ad_settings");        // настройки рекламы
        if (pagead_settings != null) {
            // Ad settings are always hidden by this screen.
            pagead_settings.setVisible(false);
        }

        final ColorListDialogPref primario = (ColorListDialogPref) getPreferenceManager().findPreference("primario");
        if (primario != null) {
            // Recolours the bars, then returns false so the framework does not store the value
            // through this path; onDisplayPreferenceDialog stores the picked colour with
            // persistInt before it calls this listener.
            primario.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((MainActivity) getActivity()).setColorToBars();
                    return false;
                }
            });
        }

        // prefs has to be set before setFirstRunDefaults and the grid and playback blocks below,
        // which read it without a null check.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        if (getActivity() != null) {
            // Fallback chain for the data root: app-specific external folder, then internal files
            // folder, then the app's data directory.
            dowloaddir = getActivity().getExternalFilesDir(null);
            if (dowloaddir == null) {
                dowloaddir = getActivity().getFilesDir();
            }
            if (dowloaddir == null) {
                dowloaddir = new File(getActivity().getApplicationInfo().dataDir);
            }
        }

        // A stored folder replaces the fallback only if it still exists as a directory; for
        // example, a stored path on a removed card fails exists() and dowloaddir keeps the
        // fallback.
        if (prefs != null && prefs.contains("directorio")) {
            File temdowloaddir = new File(prefs.getString("directorio",
                    dowloaddir.getAbsolutePath()));
            if (temdowloaddir.exists() && temdowloaddir.isDirectory()) {
                dowloaddir = temdowloaddir;
            }
        }
        // Snapshot of the starting folder, used by onSharedPreferenceChanged as the source when
        // cached books are moved.
        temdownloa = dowloaddir;

        if (prefs != null) {
            anoter = prefs.getBoolean("change_folder", false); // выбор папки на внешней SD-карте
        }

        if (prefs != null) {
            themenew = prefs.getBoolean("themeplayernew", true); // новый внешний вид панели воспроизведения
        }

        if (prefs != null) {
            autosy = prefs.getBoolean("sync_auto", false); // синхронизация автоматическая
        }

        if (prefs != null) {
            wifi = prefs.getBoolean("sync_auto_wifi", false); // синхронизация только по Wi-Fi
        }

        if (prefs != null) {
            headphone = prefs.getBoolean("pref_headset", false); // контроль наушников
        }

        final Preference pageanother = (SwitchPreferenceCompat) getPreferenceManager().findPreference("change_folder");
        if (pageanother != null) {
            pageanother.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // A value that is not a Boolean leaves anoter unchanged, but the listener
                        // still returns true so the switch stores it.
                        anoter = (Boolean) newValue;
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        }

        autosyncInt = (ListPreference) getPreferenceManager().findPreference("sync_auto_interval");
        if (autosyncInt != null) {
                // The interval list follows the auto-sync flag, and it is re-enabled when it
                // becomes visible.
                autosyncInt.setVisible(autosy);
                if (autosy) {
                    if (!autosyncInt.isEnabled()) {
                        autosyncInt.setEnabled(true);
                    }
                }

            if (prefs != null && prefs.contains("sync_auto_interval")) {
                try {
                    // Read only when the key exists; otherwise syncInterval keeps its "1" default.
                    syncInterval = prefs.getString("sync_auto_interval", "1");
                } catch (Exception d) {
                }
            }

            CharSequence text1 = "час";
            if (!TextUtils.isEmpty(syncInterval)) {
                int sw = 0;
                // Two-stage mapping from stored key to interval and label. For example, "8" gives
                // sw 4, so syncIntervalMillis becomes INTERVAL_HOUR × 8 = 8 × 3,600,000 =
                // 28,800,000 ms and the label "8 часов".
                switch(syncInterval) {
                    case "1":
                        sw = 1;
                        break;
                    case "2":
                        sw = 2;
                        break;
                    case "4":
                        sw = 3;
                        break;
                    case "8":
                        sw = 4;
                        break;
                    case "12":
                        sw = 5;
                        break;
                    case "24":
                        sw = 6;
                        break;
                    case "48":
                        sw = 7;
                        break;
                    default:
                        // Any value outside the seven listed, such as "3", gives sw 0, which no
                        // case below matches, so syncIntervalMillis keeps its earlier value (one
                        // hour on first load) and the label stays "час".
                        sw = 0;
                }
                switch (sw) {
                    case 1:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR;
                        text1 = "час";
                        break;
                    case 2:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 2;
                        text1 = "2 часа";
                        break;
                    case 3:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 4;
                        text1 = "4 часа";
                        break;
                    case 4:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 8;
                        text1 = "8 часов";
                        break;
                    case 5:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 12;
                        text1 = "12 часов";
                        break;
                    case 6:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 24;
                        text1 = "24 часа";
                        break;
                    case 7:
                        syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 48;
                        text1 = "48 часов";
                        break;
                }
            }

            String value = "";
            try {
                // sendevery is used as a format string with one argument, the label; an empty or
                // missing resource falls back to the literal summary below.
                value = getResources().getString(R.string.sendevery);
            } catch (Exception p) {
            }

            if (!TextUtils.isEmpty(value)) {
                try {
                    // A format error is swallowed, leaving the summary from the XML in place.
                    autosyncInt.setSummary(String.format(value, text1));
                } catch (Exception I) {
                }
            } else {
                try {
                    autosyncInt.setSummary("Отправка каждые " + text1);
                } catch (Exception I) {
                }
            }


            // Runs before the list stores the new value, so it recomputes the interval from
            // newValue rather than from prefs, and then reschedules through MainActivity on every
            // accepted change.
            autosyncInt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String sortDetail = "1";
                    try {
                        // If the cast fails, sortDetail stays "1" for the mapping below, but
                        // syncInterval keeps its old value.
                        sortDetail = (String) newValue;
                        syncInterval = sortDetail;
                    } catch (Exception e) {
                    }

                    int sw = 0;
                    CharSequence text1 = "час";
                    // This switch has no default branch; an unlisted value leaves sw at 0, so the
                    // interval and the "час" label are not changed by the second switch.
                    switch(sortDetail) {
                        case "1":
                            sw = 1;
                            break;
                        case "2":
                            sw = 2;
                            break;
                        case "4":
                            sw = 3;
                            break;
                        case "8":
                            sw = 4;
                            break;
                        case "12":
                            sw = 5;
                            break;
                        case "24":
                            sw = 6;
                            break;
                        case "48":
                            sw = 7;
                            break;
                    }
                    switch (sw) {
                        case 1:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR;
                            text1 = "час";
                            break;
                        case 2:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 2;
                            text1 = "2 часа";
                            break;
                        case 3:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 4;
                            text1 = "4 часа";
                            break;
                        case 4:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 8;
                            text1 = "8 часов";
                            break;
                        case 5:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 12;
                            text1 = "12 часов";
                            break;
                        case 6:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 24;
                            text1 = "24 часа";
                            break;
                        case 7:
                            syncIntervalMillis = AlarmManager.INTERVAL_HOUR * 48;
                            text1 = "48 часов";
                            break;
                    }
                    String value = "";
                    try {
                        value = getResources().getString(R.string.sendevery);
                    } catch (Exception p) {
                    }

                    if (!TextUtils.isEmpty(value)) {
                        try {
                            autosyncInt.setSummary(String.format(value, text1));
                        } catch (Exception I) {
                        }
                    } else {
                        try {
                            autosyncInt.setSummary("Отправка каждые " + text1);
                        } catch (Exception I) {
                        }
                    }

                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {
                        // The second argument is the negation of the Wi-Fi-only field as last
                        // recorded by the SyncWifi listener.
                        f.restartUpdateAlarm(syncIntervalMillis, !wifi);
                    }

                    // Returning true lets the list store the new key, which GFile.runSyncGet later
                    // receives through syncInterval.
                    return true;
                }
            });

        }

        final Preference pageControlO = (SwitchPreferenceCompat) getPreferenceManager().findPreference("button_orientation");        // показывается только при наличии акселерометра
        if (pageControlO != null) {
            try {
                // The orientation button is hidden first and shown only when isSuppor finds at
                // least one accelerometer in the sensor list.
                pageControlO.setVisible(false);
            } catch (Exception e1) {
            }
            SensorManager sm = null;
            try {
                sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            } catch (Exception g) {
            }
            if (sm != null && isSuppor(sm, Sensor.TYPE_ACCELEROMETER)) {
                try {
                    pageControlO.setVisible(true);
                } catch (Exception e1) {
                }
            }
        }

            // Kept as fields rather than locals because the sync_enable listener and
            // setSyncGooleDrive also toggle them.
            SyncAuto = (SwitchPreferenceCompat) getPreferenceManager().findPreference("sync_auto");        // автоматическая синхронизация
            SyncWifi = (SwitchPreferenceCompat) getPreferenceManager().findPreference("sync_auto_wifi");        // только по Wi-Fi

        HeadIn = (SwitchPreferenceCompat) getPreferenceManager().findPreference("pref_headset_connect");        // наушники подключены
        HeadOut = (SwitchPreferenceCompat) getPreferenceManager().findPreference("pref_headset_disconnect");        // наушники отключены

            if (HeadOut != null) {
                // The connect and disconnect options are visible only while headset control is on.
                HeadOut.setVisible(headphone);
            }
            if (HeadIn != null) {
                HeadIn.setVisible(headphone);
            }

        final Preference pageheatset = (SwitchPreferenceCompat) getPreferenceManager().findPreference("pref_headset"); // контроль наушников
        if (pageheatset != null) {
            pageheatset.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // Updated before the visibility change, so both sub-switches follow the
                        // new value; a failed cast keeps the previous flag.
                        headphone = (Boolean) newValue;
                    } catch (Exception e) {
                    }

                    if (HeadOut != null) {
                        HeadOut.setVisible(headphone);
                    }
                    if (HeadIn != null) {
                        HeadIn.setVisible(headphone);
                    }

                    return true;
                }
            });
        }

        if (SyncAuto != null) {
            SyncAuto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // The new value is taken from newValue, because at this point the stored
                        // value is still the old one.
                        autosy = (Boolean) newValue;
                    } catch (Exception e) {
                    }

                    if (autosyncInt != null) {
                        autosyncInt.setVisible(autosy);
                        if (autosy) {
                            if (!autosyncInt.isEnabled()) {
                                autosyncInt.setEnabled(true);
                            }
                        }
                    }

                    // Turning auto sync off cancels scheduled updates through AutoUpdateManager;
                    // turning it on schedules them with the current interval and Wi-Fi flag.
                    if (!autosy) {
                        AutoUpdateManager.disableAutoUpdate(getContext());
                    } else {
                        MainActivity f = (MainActivity) getActivity();
                        if (f != null) {
                            f.restartUpdateAlarm(syncIntervalMillis, !wifi);
                        }
                    }

                    return true;
                }
            });
        }

        if (SyncWifi != null) {
            SyncWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // The alarm is rescheduled with the new Wi-Fi flag whenever the switch
                        // changes and the activity is present.
                        wifi = (Boolean) newValue;
                    } catch (Exception e) {
                    }

                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {
                        f.restartUpdateAlarm(syncIntervalMillis, !wifi);
                    }

                    return true;
                }
            });
        }

        final SwitchPreferenceCompat pagetheme = (SwitchPreferenceCompat) getPreferenceManager().findPreference("themeplayer"); // кнопки управления внешнего вида панели управления воспроизведения
        if (pagetheme != null) {
            // The old player-theme switch is shown only when the new design is off, and it is
            // re-enabled when it becomes visible.
            pagetheme.setVisible(!themenew);
            if (themenew) {
                if (!pagetheme.isEnabled()) {
                    pagetheme.setEnabled(true);
                }
            }
        }

        if (prefs != null && themenew) {
            // While the new design is on, the old-design flag is forced to false in storage; apply
            // writes asynchronously.
            prefs.edit().putBoolean("themeplayer", false).apply();
        }

        final SwitchPreferenceCompat pagethemenew = (SwitchPreferenceCompat) getPreferenceManager().findPreference("themeplayernew"); // новый внешний вид панели управления воспроизведения
        if (pagethemenew != null) {
            pagethemenew.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        themenew = (Boolean) newValue;
                    } catch (Exception e) {
                    }

                    if (pagetheme != null) {
                        pagetheme.setVisible(!themenew);
                        if (themenew) {
                            if (!pagetheme.isEnabled()) {
                                pagetheme.setEnabled(true);
                            }
                        }
                    }

                    // Same rule as on load, applied when the new-design switch is turned on.
                    if (prefs != null && themenew) {
                        prefs.edit().putBoolean("themeplayer", false).apply();
                    }
                    return true;
                }
            });
        }

        final Preference pageupdate = getPreferenceManager().findPreference("update");
        if (pageupdate != null) {
            pageupdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {
                        // web_update(true) is delegated entirely to MainActivity; returning false
                        // leaves the click unhandled for the framework.
                        f.web_update(true);
                    }
                    return false;
                }
            });
        }

        directorio = getPreferenceManager().findPreference("directorio");
        if (directorio != null) {
            // Repeats the stored-folder check, because dowloaddir may have been left at the
            // fallback if the stored folder was not valid earlier.
            if (prefs != null && prefs.contains("directorio")) {
                    File temdowloaddir = null;
                    if (dowloaddir != null) {
                        temdowloaddir = new File(prefs.getString("directorio", dowloaddir.getAbsolutePath()));
                    }
                    if (temdowloaddir != null && temdowloaddir.exists() && temdowloaddir.isDirectory()) {
                        dowloaddir = temdowloaddir;
                    }
            }
            try {
                if (dowloaddir != null) {
                    CharSequence value = "";
                    try {
                        value = getResources().getString(R.string.newfolderchange);
                    } catch (Exception p) {
                    }
                    if (!TextUtils.isEmpty(value)) {
                        // newfolderchange is a format string that takes the folder path; the
                        // literal below is used when that resource is empty.
                        directorio.setSummary(String.format(value.toString(), dowloaddir.getAbsolutePath()));
                    } else {
                        directorio.setSummary("Расположение кэшированных аудиокниг (" + dowloaddir.getAbsolutePath() + "). Вам надо будет переместить контент в новую папку самостоятельно и перезапустить приложение. При получение прав на чтение на Android 9 необходим перезапуск приложения!");
                    }
                }
            } catch (Exception U) {
            }

            // Click flow: without storage permission MainActivity asks for it; with permission,
            // anoter chooses between the built-in chooser and the data-folder dialog or permission
            // path.
            directorio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {

                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {

                        if (f.isStoragePermissionGiven()) {

                            if (!anoter) {

                                // The stored folder is checked again here, so the chooser opens at
                                // the latest valid folder, even one stored after the screen
                                // opened.
                                if (prefs != null && prefs.contains("directorio")) {
                                    File temdowloaddir = null;
                                    if (dowloaddir != null) {
                                        temdowloaddir = new File(prefs.getString("directorio", dowloaddir.getAbsolutePath()));
                                    }
                                    if (temdowloaddir != null && temdowloaddir.exists() && temdowloaddir.isDirectory()) {
                                        dowloaddir = temdowloaddir;
                                    }
                                }

                                // The chooser starts in the current data folder, which must be
                                // non-null here; a picked folder is stored only if it is writable.
                                new ChooserDialog().with(getActivity())
                                        .withFilter(true, false)
                                        .withStartFile(dowloaddir.getAbsolutePath())
                                        .enableOptions(true)
                                        .withChosenListener(new ChooserDialog.Result() {
                                            @Override
                                            public void onChoosePath(String dir, File dirFile) {

                                                if (dirFile != null && dirFile.canWrite()) {
                                                    if (prefs != null) {
                                                        // Storing the path triggers
                                                        // onSharedPreferenceChanged while the fragment is
                                                        // resumed, which validates the folder, updates the
                                                        // summary and may move downloads.
                                                        prefs.edit().putString("directorio", dir).apply();
                                                    }
                                                } else {

                                                    // The toast is restyled through its view; the null
                                                    // checks and the try block let it show plain when
                                                    // that view cannot be reached.
                                                    Toast t2 = Toast.makeText(getActivity(),
                                                            R.string.onlyread, Toast.LENGTH_LONG);
                                                    t2.setGravity(Gravity.CENTER, 0, 0);
                                                    //noinspection ConstantConditions
                                                    try {
                                                        TextView v = t2.getView().findViewById(android.R.id.message);
                                                        View vv = t2.getView();
                                                        if (v != null && vv != null) {
                                                            v.setTextColor(Color.WHITE);
                                                            try {
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                            vv.setBackgroundColor(Color.parseColor("#3F51B5"));
                                                        }
                                                    } catch (Exception y) {
                                                    }
                                                    t2.show();

                                                }


                                            }
                                        })
                                        .build()
                                        .show();

                            } else {

                                // On API 19 to 22 the data-folder dialog is shown without checking
                                // runtime permissions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    showChooseDataFolderDialog();
                                } else {
                                    //  проверяем, предоставлено ли разрешение
                                    String par1 = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                                    String par2 = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                    int permissionCheck = ContextCompat.checkSelfPermission(f, par1);
                                    int permissionCheck2 = ContextCompat.checkSelfPermission(f, par2);

                                    // Both read and write must be granted before a folder dialog
                                    // is shown.
                                    if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
                                        // In this branch the API level is either below 19 or above
                                        // 22, so only API levels below 19 reach
                                        // DirectoryChooserActivity, launched from the activity
                                        // with request code 1.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            showChooseDataFolderDialog();
                                        } else {
                                            Intent intent = new Intent(f, DirectoryChooserActivity.class);
                                            f.startActivityForResult(intent, 1);
                                        }
                                    } else {
                                        // спрашиваем разрешение
                                        requestPermission();
                                    }

                                }

                            }


                        } else {
                            // With no storage permission at all, MainActivity runs its own request
                            // and the folder dialog is not shown.
                            f.requestStoragePermissions();
                        }
                    }
                    // Returns false, so the framework's default click handling also runs after any
                    // dialog is opened.
                    return false;
                }
            });
        }

        final Preference perehodgde = getPreferenceManager().findPreference("grid_columns");               // количество отображаемых столбцов
        // The manual column count is hidden while automatic detection is on, which is the default
        // when the key is missing.
        if (prefs.getBoolean("grid_columns_automatic_detection", true)) {
            if (perehodgde != null) {
                perehodgde.setVisible(false);
            }
        } else {
            if (perehodgde != null) {
                perehodgde.setVisible(true);
                if (!perehodgde.isEnabled()) {
                    perehodgde.setEnabled(true);
                }
            }
        }

        final Preference perehodstol = getPreferenceManager().findPreference("playback_columns");         // время перехода на новые главу
        // The chapter-transition and pause sliders are shown only while "playback" is stored as
        // true.
        if (prefs.getBoolean("playback", false)) {
            if (perehodstol != null) {
                perehodstol.setVisible(true);
                if (!perehodstol.isEnabled()) {
                    perehodstol.setEnabled(true);
                }
            }
        } else {
            if (perehodstol != null) {
                perehodstol.setVisible(false);
            }
        }

        final Preference pause = getPreferenceManager().findPreference("playback_pause"); // время паузы при установки нового источника
        if (prefs.getBoolean("playback", false)) {
            if (pause != null) {
                pause.setVisible(true);
                if (!pause.isEnabled()) {
                    pause.setEnabled(true);
                }
            }
        } else {
            if (pause != null) {
                pause.setVisible(false);
            }
        }

        final SwitchPreferenceCompat playback = (SwitchPreferenceCompat) getPreferenceManager().findPreference("playback");
        if (playback != null) {
            playback.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The change listener runs before the switch stores its value, so the stored
                    // "playback" is still the old state: stored true means the switch is being
                    // turned off and both sliders are hidden; stored false means it is being
                    // turned on and they are shown.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                    final Preference stolbe = getPreferenceManager().findPreference("playback_columns");
                    final Preference zvuk = getPreferenceManager().findPreference("playback_pause");

                    if (sharedPreferences.getBoolean("playback", false)) {
                        if (stolbe != null) {
                            stolbe.setVisible(false);
                        }
                        if (zvuk != null) {
                            zvuk.setVisible(false);
                        }
                    } else {
                        if (stolbe != null) {
                            stolbe.setVisible(true);
                            if (!stolbe.isEnabled()) {
                                stolbe.setEnabled(true);
                            }
                        }
                        if (zvuk != null) {
                            zvuk.setVisible(true);
                            if (!zvuk.isEnabled()) {
                                zvuk.setEnabled(true);
                            }
                        }
                    }

                    if (sharedPreferences.getBoolean("playback", false)) {
                        if (stolbe != null) {
                            stolbe.setVisible(false);
                        }
                        if (zvuk != null) {
                            zvuk.setVisible(false);
                        }
                    } else {
                        if (stolbe != null) {
                            stolbe.setVisible(true);
                            if (!stolbe.isEnabled()) {
                                stolbe.setEnabled(true);
                            }
                        }
                        if (zvuk != null) {
                            zvuk.setVisible(true);
                            if (!zvuk.isEnabled()) {
                                zvuk.setEnabled(true);
                            }
                        }
                    }

                    // Returning true lets the switch store the new value after the visibility
                    // change.
                    return true;
                }
            });
        }

        SeekBarCustomPreference playback_columns2 = (SeekBarCustomPreference) getPreferenceManager().findPreference("playback_columns");
        if (playback_columns2 != null) {
            //noinspection ConstantConditions
            playback_columns2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (prefs != null) {
                        // The stored value is progress + 1, so a bar at 0 stores 1 and values
                        // start at one; it is written only when the user lifts the finger, not on
                        // every move.
                        prefs.edit().putInt("backsec", seekBar.getProgress() + 1).apply();
                    }
                }
            });
        }

        SeekBarCustomPreference playback_pause2 = (SeekBarCustomPreference) getPreferenceManager().findPreference("playback_pause");
        if (playback_pause2 != null) {
            //noinspection ConstantConditions
            playback_pause2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (prefs != null) {
                        // Pause length is stored the same way, progress + 1, under its own key
                        // once tracking stops.
                        prefs.edit().putInt("backsecpause", seekBar.getProgress() + 1).apply();
                    }
                }
            });
        }

        SeekBarCustomPreference pagesec_new = (SeekBarCustomPreference) getPreferenceManager().findPreference("seec_sec_new");
        if (pagesec_new != null) {
            //noinspection ConstantConditions
            pagesec_new.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (prefs != null) {
                        // Same progress + 1 rule for the seek step, stored under "seec_sec".
                        prefs.edit().putInt("seec_sec", seekBar.getProgress() + 1).apply();
                    }
                }
            });
        }

        final SwitchPreferenceCompat autocolumn = (SwitchPreferenceCompat) getPreferenceManager().findPreference("grid_columns_automatic_detection");
        if (autocolumn != null) {
            autocolumn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // As with playback, the stored value is still the old one: stored true means
                    // auto detection is being turned off, so the manual column count is shown;
                    // otherwise it is hidden.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    final Preference stolbe2 = getPreferenceManager().findPreference("grid_columns");
                    if (sharedPreferences.getBoolean("grid_columns_automatic_detection", true)) {
                        if (stolbe2 != null) {
                            stolbe2.setVisible(true);
                            if (!stolbe2.isEnabled()) {
                                stolbe2.setEnabled(true);
                            }
                        }
                    } else {
                        if (stolbe2 != null) {
                            stolbe2.setVisible(false);
                        }
                    }

                    return true;
                }
            });
        }

        final Preference backup = getPreferenceManager().findPreference("backup_settings");         // резервная копия настроек
        if (backup != null) {
            backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {

                        if (f.isStoragePermissionGiven()) {

                            // A non-empty backup folder means an earlier backup exists, so a
                            // Snackbar asks before overwriting it; an empty or missing folder is
                            // written at once.
                            File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calviNixNew/shared_prefs_backup");

                            if (backupDir.list() != null && backupDir.list().length > 0) {
                                Snackbar snackbar = Snackbar.make(getView(), R.string.replace_backup, Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction("Да", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                backupPreferences();
                                            }
                                        });
                                if (MainActivity.colors != null) {
                                    snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                                }
                                snackbar.show();
                            } else {
                                backupPreferences();
                            }
                        } else {
                            f.requestStoragePermissions();
                        }

                    } else {

                        // Reached when the cast gives null; the fragment asks for write permission
                        // itself with code 1, and case 1 of onRequestPermissionsResult repeats the
                        // same backup check on grant.
                        Context love1 = getContext();
                        String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (ContextCompat.checkSelfPermission(love1, permission1) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calviNixNew/shared_prefs_backup");

                            if (backupDir.list() != null && backupDir.list().length > 0) {
                                Snackbar snackbar = Snackbar.make(getView(), R.string.replace_backup, Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction("Да", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                backupPreferences();
                                            }
                                        });
                                if (MainActivity.colors != null) {
                                    snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                                }
                                snackbar.show();
                            } else {
                                backupPreferences();
                            }
                        }

                    }
                    return true;
                }
            });
        }

        final Preference disableSleep = getPreferenceManager().findPreference("disable_sleep");         // отключение спящего режима
        if (disableSleep != null) {
            disableSleep.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The Snackbar stays until it is dismissed or acted on; its action restarts
                    // the app so the setting takes effect.
                    Snackbar snackbar = Snackbar.make(getView(), R.string.restart_app, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction("Да", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.getInstance().restartApp2(getActivity());
                                }
                            });
                    if (MainActivity.colors != null) {
                        snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                    }
                    snackbar.show();
                    return true;
                }
            });
        }

        syncGooleDrive = (SwitchPreferenceCompat) getPreferenceManager().findPreference("sync_enable");

        SyncSend = getPreferenceManager().findPreference("sync_send");
        if (SyncSend != null) {
            // The summary shows the last send date only once one has been stored; otherwise the
            // XML summary stays.
            if (prefs != null && prefs.contains("sync_send_date")) {
                String value = "";
                try {
                    value = getResources().getString(R.string.newsendsync);
                } catch (Exception p) {
                }
                if (!TextUtils.isEmpty(value)) {
                    try {
                        SyncSend.setSummary(String.format(value, prefs.getString("sync_send_date", "")));
                    } catch (Exception I) {
                    }
                } else {
                    try {
                        SyncSend.setSummary("Последняя отправка: " + prefs.getString("sync_send_date", "") + ". Отправка данных на Google Drive. Замена копии базы данных и настроек на текущие из приложения.");
                    } catch (Exception I) {
                    }
                }
            }
        }

        SyncGet = getPreferenceManager().findPreference("sync_get");
        if (SyncGet != null) {
            if (prefs != null && prefs.contains("sync_get_date")) {
                String value = "";
                try {
                    value = getResources().getString(R.string.newgetsync);
                } catch (Exception p) {
                }
                if (!TextUtils.isEmpty(value)) {
                    try {
                        SyncGet.setSummary(String.format(value, prefs.getString("sync_get_date", "")));
                    } catch (Exception I) {
                    }
                } else {
                    try {
                        SyncGet.setSummary("Последнее удачное получение: " + prefs.getString("sync_get_date", "") + ". Получение данных с Google Drive и замена текущих в приложение. Приложение будет перезапущено в конце при наличие обновлений.");
                    } catch (Exception I) {
                    }
                }
            }
        }

        if (syncGooleDrive != null) {
            // Enabling requires a Google account: when no account is signed in, GFile.init starts
            // the sign-in; if that throws, returning false keeps the switch off and unstored.
            syncGooleDrive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enable = false;
                    try {
                        enable = (Boolean) newValue;
                    } catch (Exception e) {
                    }
                    if (enable) {
                        try {
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                            if (account == null) {
                                GFile.init(getActivity());
                            }
                        } catch (Exception f) {
                            return false;
                        }
                        if (SyncSend != null) {
                            SyncSend.setVisible(true);
                            if (!SyncSend.isEnabled()) {
                                SyncSend.setEnabled(true);
                            }
                        }
                        if (SyncGet != null) {
                            SyncGet.setVisible(true);
                            if (!SyncGet.isEnabled()) {
                                SyncGet.setEnabled(true);
                            }
                        }
                        if (SyncWifi != null) {
                            SyncWifi.setVisible(true);
                            if (!SyncWifi.isEnabled()) {
                                SyncWifi.setEnabled(true);
                            }
                        }
                        // The interval list reappears only if auto sync is also on; the other sync
                        // preferences are always shown on enable.
                        if (autosy) {
                            if (autosyncInt != null) {
                                autosyncInt.setVisible(true);

                                if (!autosyncInt.isEnabled()) {
                                    autosyncInt.setEnabled(true);
                                }
                            }
                        }
                        if (SyncAuto != null) {
                            SyncAuto.setVisible(true);
                            if (!SyncAuto.isEnabled()) {
                                SyncAuto.setEnabled(true);
                            }
                        }
                    } else {
                        // Disabling hides every sync preference, including the interval list
                        // whatever autosy holds.
                        if (SyncSend != null) {
                            SyncSend.setVisible(false);
                        }
                        if (SyncGet != null) {
                            SyncGet.setVisible(false);
                        }

                        if (SyncWifi != null) {
                            SyncWifi.setVisible(false);
                        }
                        if (SyncAuto != null) {
                            SyncAuto.setVisible(false);
                        }
                        if (autosyncInt != null) {
                            autosyncInt.setVisible(false);
                        }
                    }
                    return true;
                }
            });
        }


        boolean dawff = false;
        if (prefs != null) {
            // Initial visibility follows the same rules as the sync_enable listener, using the
            // stored value because no change event has happened yet.
            dawff = prefs.getBoolean("sync_enable", false);
        }
        if (dawff) {
            if (SyncSend != null) {
                SyncSend.setVisible(true);
                if (!SyncSend.isEnabled()) {
                    SyncSend.setEnabled(true);
                }
            }
            if (SyncGet != null) {
                SyncGet.setVisible(true);
                if (!SyncGet.isEnabled()) {
                    SyncGet.setEnabled(true);
                }
            }
            if (SyncWifi != null) {
                SyncWifi.setVisible(true);
                if (!SyncWifi.isEnabled()) {
                    SyncWifi.setEnabled(true);
                }
            }
            if (SyncAuto != null) {
                SyncAuto.setVisible(true);
                if (!SyncAuto.isEnabled()) {
                    SyncAuto.setEnabled(true);
                }
            }
            if (autosyncInt != null) {
                if (autosy) {
                    autosyncInt.setVisible(true);
                    if (!autosyncInt.isEnabled()) {
                        autosyncInt.setEnabled(true);
                    }
                }
            }
        } else {
            if (SyncSend != null) {
                SyncSend.setVisible(false);
            }
            if (SyncGet != null) {
                SyncGet.setVisible(false);
            }
            if (SyncWifi != null) {
                SyncWifi.setVisible(false);
            }
            if (SyncAuto != null) {
                SyncAuto.setVisible(false);
            }
            if (autosyncInt != null) {
                autosyncInt.setVisible(false);
            }
        }

        if (SyncSend != null) {
            SyncSend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {
                        if (f.isStoragePermissionGiven()) {
                            try {
                                // A GFile failure returns false, reporting the click as unhandled;
                                // otherwise the send runs with storage permission already granted.
                                GFile.runSyncSend(getContext(), true);
                            } catch (Exception f2) {
                                return false;
                            }
                        } else {
                            f.requestStoragePermissions();
                        }
                    } else {
                        Context love1 = getContext();
                        String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (ContextCompat.checkSelfPermission(love1, permission1) != PackageManager.PERMISSION_GRANTED) {
                            // Code 3 brings the grant back to onRequestPermissionsResult, which
                            // runs the same send.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else {
                            try {
                                GFile.runSyncSend(getContext(), true);
                            } catch (Exception f2) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            });
        }

        if (SyncGet != null) {
            SyncGet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MainActivity f = (MainActivity) getActivity();
                    String dowl = "";
                    if (f != null) {
                        if (f.isStoragePermissionGiven()) {

                            try {
                                // If dowloaddir is null the exception is swallowed and an empty
                                // path is passed.
                                dowl = dowloaddir.getAbsolutePath();
                            } catch (Exception d) {
                            }
                            try {
                                // Receives the current data folder and the sync settings held in
                                // the fields, which reflect the latest switch changes made on this
                                // screen.
                                GFile.runSyncGet(getActivity(), dowl, wifi, autosy, syncInterval);
                            } catch (Exception f2) {
                                return false;
                            }


                        } else {
                            f.requestStoragePermissions();
                        }
                    } else {
                        Context love1 = getContext();
                        String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (ContextCompat.checkSelfPermission(love1, permission1) != PackageManager.PERMISSION_GRANTED) {
                            // Code 4 brings the grant back to onRequestPermissionsResult, which
                            // repeats this get with the same arguments.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        } else {
                            try {
                                dowl = dowloaddir.getAbsolutePath();
                            } catch (Exception d) {
                            }
                            try {
                                GFile.runSyncGet(getActivity(), dowl, wifi, autosy, syncInterval);
                            } catch (Exception f2) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            });
        }

        final Preference restore = getPreferenceManager().findPreference("restore_settings");         // восстановление настроек
        if (restore != null) {
            restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MainActivity f = (MainActivity) getActivity();
                    if (f != null) {

                        if (f.isStoragePermissionGiven()) {
                            // Restore always goes through a confirmation Snackbar, because
                            // restorePreferences replaces the whole preferences folder and
                            // restarts the app.
                            Snackbar snackbar = Snackbar.make(getView(), R.string.backup_restore, Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.WHITE)
                                    .setAction("Да", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            restorePreferences();
                                        }
                                    });
                            if (MainActivity.colors != null) {
                                snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                            }
                            snackbar.show();
                        } else {
                            f.requestStoragePermissions();
                        }

                    } else {

                        Context love1 = getContext();
                        String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (ContextCompat.checkSelfPermission(love1, permission1) != PackageManager.PERMISSION_GRANTED) {
                            // Code 2 brings the grant back to onRequestPermissionsResult, which
                            // shows the same confirmation.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            Snackbar snackbar = Snackbar.make(getView(), R.string.backup_restore, Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.WHITE)
                                    .setAction("Да", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            restorePreferences();
                                        }
                                    });
                            if (MainActivity.colors != null) {
                                snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                            }
                            snackbar.show();
                        }

                    }
                    return true;
                }
            });
        }

        // Runs last, after prefs is set, so the first-run column default is written against the
        // loaded screen.
        setFirstRunDefaults();
    }
    /**
     * Replaces the framework dialog for colour preferences with a ColorPickerPopup seeded from the
     * stored colour; every other preference type gets the default dialog. "secundario" reads its
     * own key, and any other colour preference reads "primario", each with its fixed default when
     * nothing is stored.
     */
    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {

        if (preference instanceof ColorListDialogPref) {
            int v = -14210504;
            final ColorListDialogPref colorListDialogPref = (ColorListDialogPref) preference;

            if (preference.getKey().equals("secundario")) {
                if (prefs != null && prefs.contains("secundario")) {
                    v = prefs.getInt("secundario", -14210504);
                }
            } else {
                if (prefs != null && prefs.contains("primario")) {
                    v = prefs.getInt("primario", -14003522);
                } else {
                    v = -14003522;
                }
            }

            new ColorPickerPopup.Builder(getActivity())
                    .initialColor(v) // Set initial color
                    .enableBrightness(true) // Enable brightness slider or not
                    .enableAlpha(true) // Enable alpha slider or not
                    .okTitle(getActivity().getString(R.string.ok))
                    .cancelTitle(getActivity().getString(R.string.no))
                    .showIndicator(true)
                    .showValue(false)
                    .build()
                    .show(getView(), new ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            // The colour is stored before callChangeListener, so it is saved even
                            // when a listener rejects it; the primario listener returns false,
                            // which skips the second persistInt and _notifyChanged, while a
                            // preference without a listener gets true and runs both.
                            colorListDialogPref.persistInt(color);
                            colorListDialogPref.setIconChange();
                            try {
                                if (colorListDialogPref.callChangeListener(color)) {
                                    colorListDialogPref.persistInt(color);
                                    colorListDialogPref._notifyChanged();
                                }
                            } catch (Exception n) {

                            }
                        }

                        @Override
                        public void onColor(int color, boolean fromUser) {
                        }
                    });
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
    /**
     * Unregisters the listener that onResume registered, so preference writes made while the
     * fragment is paused are not handled here.
     */
    @Override
    public void onPause() {
        try {
            this.getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }

        super.onPause();
    }
    /**
     * Handles the fragment's own permission requests: a grant repeats the action that asked for it
     * (1 backup, 2 restore confirmation, 3 sync send, 4 sync get) and a denial shows a toast. An
     * interrupted request arrives with empty grantResults and is treated as a denial.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // проверяем, что у нас есть разрешение
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE1: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // можно работать с файлом

                        File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calviNixNew/shared_prefs_backup");
                        // Same overwrite check as the backup click: an existing non-empty backup
                        // needs confirmation first.
                        if (backupDir.list() != null && backupDir.list().length > 0) {
                            Snackbar snackbar = Snackbar.make(getView(), R.string.replace_backup, Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.WHITE)
                                    .setAction("Да", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            backupPreferences();
                                        }
                                    });
                            if (MainActivity.colors != null) {
                                snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                            }
                            snackbar.show();
                        } else {
                            backupPreferences();
                        }
                    } else {
                        // не будем работать с файлом
                        Util.getInstance().toast(getContext(),
                                getString(R.string.storage_permission_denied));
                    }
                } catch (Exception I) {
                }
                break;
            }
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE2: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // можно работать с файлом
                        Snackbar snackbar = Snackbar.make(getView(), R.string.backup_restore, Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restorePreferences();
                                    }
                                });
                        if (MainActivity.colors != null) {
                            snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                        }
                        snackbar.show();
                    } else {
                        // не будем работать с файлом
                        Util.getInstance().toast(getContext(),
                                getString(R.string.storage_permission_denied));
                    }
                } catch (Exception i) {
                }
                break;
            }
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE3: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // можно работать с файлом
                        try {
                            GFile.runSyncSend(getContext(), true);
                        } catch (Exception e) {
                        }
                    } else {
                        // не будем работать с файлом
                        Util.getInstance().toast(getContext(),
                                getString(R.string.storage_permission_denied));
                    }
                } catch (Exception i) {
                }
                break;
            }
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE4: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // можно работать с файлом
                        try {
                            String dowl = "";
                            try {
                                dowl = dowloaddir.getAbsolutePath();
                            } catch (Exception d) {
                            }
                            // A null dowloaddir gives an empty path, as in the click handler; any
                            // GFile failure is swallowed.
                            GFile.runSyncGet(getActivity(), dowl, wifi, autosy, syncInterval);
                        } catch (Exception e) {
                        }
                    } else {
                        // не будем работать с файлом
                        Util.getInstance().toast(getContext(),
                                getString(R.string.storage_permission_denied));
                    }
                } catch (Exception i) {
                }
                break;
            }
            default:
                // Other codes, including 41 if it ever arrives here, go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }
    /**
     * Restores the bar colours and title that other screens may have changed, then starts
     * listening for preference writes until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity f = (MainActivity) getActivity();
        if (f != null) {
            f.setColorToBars();
        }

        if (getActivity() != null) {
            getActivity().setTitle(getResources().getString(R.string.configuraciones));
        }
        try {
            this.getPreferenceManager().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
    }
    /**
     * Reacts to preference writes while resumed: a new data folder is validated and may trigger a
     * move or a restart prompt, player-related keys offer a restart, and new sync dates refresh
     * the send and get summaries.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (!TextUtils.isEmpty(key) && key.equals("directorio")) {
            boolean perenos = false;
            try {
                    if (directorio != null && dowloaddir!=null) {

                        // The current folder is only a fallback for a missing key; the value just
                        // written is normally read.
                        File temdowloaddir = new File(sharedPreferences.getString("directorio", dowloaddir.getAbsolutePath()));
                        if (temdowloaddir.exists() && temdowloaddir.isDirectory()) {
                            dowloaddir = temdowloaddir;

                            CharSequence value = "";
                            try {
                                value = getResources().getString(R.string.newfolderchange);
                            } catch (Exception d) {
                            }
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    directorio.setSummary(String.format(value.toString(), temdowloaddir.getAbsolutePath()));
                                }catch (Exception I){}
                            } else {
                                directorio.setSummary("Расположение кэшированных аудиокниг (" + temdowloaddir.getAbsolutePath() + "). Вам надо будет переместить контент в новую папку самостоятельно и перезапустить приложение. При получение прав на чтение на Android 9 необходим перезапуск приложения!");
                            }
                            // The move flag is read only after a valid new folder has been
                            // accepted and when a starting-folder snapshot exists.
                            if (temdownloa != null && sharedPreferences.contains("perenos")) {
                                perenos = sharedPreferences.getBoolean("perenos", false);
                            }
                        } else {

                            // The new folder is missing or not a directory; perenos stays false,
                            // so the restart prompt and cache toast below are also shown.
                            Toast t2 = Toast.makeText(getActivity(),
                                    R.string.onlyread, Toast.LENGTH_LONG);
                            t2.setGravity(Gravity.CENTER, 0, 0);
                            //noinspection ConstantConditions
                            try {
                                TextView v = t2.getView().findViewById(android.R.id.message);
                                View vv = t2.getView();
                                if (v != null && vv != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception e) {
                                    }
                                    vv.setBackgroundColor(Color.parseColor("#3F51B5"));
                                }
                            } catch (Exception r) {
                            }
                            t2.show();

                        }
                }
            }catch (Exception e){
                // Any failure above cancels the move and falls through to the restart prompt.
                perenos = false;
            }
            // Moves downloads from the snapshot to the new folder, then advances the snapshot;
            // choosing A→B and then B→C copies from B the second time, not from A.
            if (perenos) {
                try {
                    perenos(temdownloa.getAbsolutePath(), dowloaddir.getAbsolutePath());
                    temdownloa = dowloaddir;
                } catch (Exception t) {
                }
            } else {
                // Without a move, the user is offered a restart and told by toast that the cache
                // has to be moved by hand.
                if (getView() != null && getActivity() != null) {
                    try {
                        Snackbar snackbar = Snackbar.make(getView(), R.string.restart_app, Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(Color.WHITE)
                                .setAction("Да", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Util.getInstance().restartApp2(getActivity());
                                    }
                                });
                        if (MainActivity.colors != null) {
                            snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                        }
                        snackbar.show();
                    } catch (Exception I) {
                    }
                }
                try {
                    Toast t2 = Toast.makeText(getActivity(),
                            R.string.newsendcahc, Toast.LENGTH_LONG);
                    t2.setGravity(Gravity.CENTER, 0, 0);
                    //noinspection ConstantConditions
                    try {
                        TextView v = t2.getView().findViewById(android.R.id.message);
                        View vv = t2.getView();
                        if (v != null && vv != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }
                            vv.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception r) {
                    }
                    t2.show();
                } catch (Exception o) {
                }
            }
        } else if (!TextUtils.isEmpty(key) && (key.equals("alterfokus") || key.equals("alterwakelock"))) {
            if (getView() != null && getActivity() != null) {
                try {
                    Snackbar snackbar = Snackbar.make(getView(), R.string.restartplayer, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction("Да", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.getInstance().restartApp2(getActivity());
                                }
                            });
                    if (MainActivity.colors != null) {
                        snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                    }
                    snackbar.show();
                } catch (Exception I) {
                }
            }
        } else if (!TextUtils.isEmpty(key) && (key.equals("pref_headset") || key.equals("playernext"))) {
            if (getView() != null && getActivity() != null) {
                try {
                    Snackbar snackbar = Snackbar.make(getView(), R.string.restartplayer, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction("Да", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.getInstance().restartApp2(getActivity());
                                }
                            });
                    if (MainActivity.colors != null) {
                        snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                    }
                    snackbar.show();
                } catch (Exception I) {
                }
            }
        } else if (!TextUtils.isEmpty(key) && key.equals("sync_send_date")) {
            // Sync runs write these dates; the summary is rebuilt with the same format as on load.
            if (SyncSend != null) {
                if (prefs != null && prefs.contains("sync_send_date")) {
                    String value = "";
                    try {
                        value = getResources().getString(R.string.newsendsync);
                    } catch (Exception p) {
                    }
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            SyncSend.setSummary(String.format(value, prefs.getString("sync_send_date", "")));
                        } catch (Exception I) {
                        }
                    } else {
                        try {
                            SyncSend.setSummary("Последняя отправка: " + prefs.getString("sync_send_date", "") + ". Отправка данных на Google Drive. Замена копии базы данных и настроек на текущие из приложения.");
                        } catch (Exception I) {
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(key) && key.equals("sync_get_date")) {
            if (SyncGet != null) {
                if (prefs != null && prefs.contains("sync_get_date")) {
                    String value = "";
                    try {
                        value = getResources().getString(R.string.newgetsync);
                    } catch (Exception p) {
                    }
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            SyncGet.setSummary(String.format(value, prefs.getString("sync_get_date", "")));
                        } catch (Exception I) {
                        }
                    } else {
                        try {
                            SyncGet.setSummary("Последнее удачное получение: " + prefs.getString("sync_get_date", "") + ". Получение данных с Google Drive и замена текущих в приложение. Приложение будет перезапущено в конце при наличие обновлений.");
                        } catch (Exception I) {
                        }
                    }
                }
            }
        }
    }
    /**
     * Sets the sync switch from code and applies the same visibility rules as its change listener.
     * setChecked stores the value without calling the change listener, so no sign-in is started
     * here. The interval list is shown only when enable and autosy are both true.
     */
    public void setSyncGooleDrive(boolean enable) {
        if (syncGooleDrive != null) {
            syncGooleDrive.setChecked(enable);
        }
        if (SyncSend != null) {
            SyncSend.setVisible(enable);
            if (enable) {
                if (!SyncSend.isEnabled()) {
                    SyncSend.setEnabled(true);
                }
            }
        }
        if (SyncGet != null) {
            SyncGet.setVisible(enable);
            if (enable) {
                if (!SyncGet.isEnabled()) {
                    SyncGet.setEnabled(true);
                }
            }
        }

        if (SyncWifi != null) {
            SyncWifi.setVisible(enable);
            if (enable) {
                if (!SyncWifi.isEnabled()) {
                    SyncWifi.setEnabled(true);
                }
            }
        }
        if (SyncAuto != null) {
            SyncAuto.setVisible(enable);
            if (enable) {
                if (!SyncAuto.isEnabled()) {
                    SyncAuto.setEnabled(true);
                }
            }
        }
        if (autosyncInt != null) {
            if (enable && autosy) {
                autosyncInt.setVisible(true);
                if (!autosyncInt.isEnabled()) {
                    autosyncInt.setEnabled(true);
                }
            } else {
                autosyncInt.setVisible(enable);
            }
        }
    }
    /**
     * Adjusts the host's options menu for this screen, showing only report and feedback; it relies
     * on the menu already containing every listed item, since findItem returns null for an absent
     * one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(false);
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);

        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);

        menu.findItem(R.id.change_view).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Columns from screen width in dp at 150 dp each, clamped to 2..6; for example, 411 dp gives
     * 2.74 → 2, 800 dp gives 5.33 → 5 and 1000 dp gives 6.66 → 6. It needs an attached activity.
     */
    private int getGridColumnSizeFromWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenWidthDp = metrics.widthPixels / getResources().getDisplayMetrics().density;
        int gridColumnSize = (int) (screenWidthDp / 150);
        if (gridColumnSize < 2) {
            gridColumnSize = 2;
        } else if (gridColumnSize > 6) {
            gridColumnSize = 6;
        }
        return gridColumnSize;
    }
    /**
     * Applies first-run defaults only while "version_code" is missing (read as -1): the grid
     * column count is computed from the screen width, stored and shown on its slider.
     */
    private void setFirstRunDefaults() {
        int versionCode = prefs.getInt("version_code", -1);
        if (versionCode == -1) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            int gridColumnSize = getGridColumnSizeFromWidth();
            // Stored as a string, so 3 columns becomes "3".
            prefsEditor.putString("grid_columns", gridColumnSize + "").apply();
            SeekBarCustomPreference grid_columns = ((SeekBarCustomPreference) this
                    .getPreferenceManager().findPreference("grid_columns"));
            //noinspection ConstantConditions
            if (grid_columns != null) {
                grid_columns.setProgress(gridColumnSize);
            }
        }
        // Written on every call, so after the first call the key exists and later calls skip the
        // default branch.
        prefs.edit().putInt("version_code", 122).apply();
    }

    /**
     * Shows the data-folder dialog and stores the chosen path under "directorio";
     * onSharedPreferenceChanged then validates it while the fragment is resumed.
     */
    private void showChooseDataFolderDialog() {
        ChooseDataFolderDialog.showDialog(getActivity(),
                new ChooseDataFolderDialog.RunnableWithString() {
                    @Override
                    public void run(String newFolder) {
                        if (prefs != null) {
                            prefs.edit().putString("directorio", newFolder).apply();
                        }
                    }
                });
    }

    /**
     * Moves the "downloads" subfolder from the old root to the new one. Files are copied on a
     * background task with a spinner, the source is deleted only if every entry copied, and a
     * restart is then offered; an empty or missing source only shows a toast.
     */
    private void perenos(String from1, String to1) {

        File FROM = new File(from1, "downloads");
        File TO = new File(to1, "downloads");
        try {
            // The target's downloads folder is cleared and recreated before the source is checked,
            // so it ends up empty even when there is nothing to move.
            Util.getInstance().deleteRecursive(TO);
        } catch (Exception u) {
        }
        try {
            TO.mkdirs();
        } catch (Exception t) {
        }
        if (FROM.list() != null && FROM.list().length > 0) {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Перенос");
                progressDialog.setMessage("Начинаю перенос...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
            }

            // Copying runs off the main thread, and the spinner is not cancelable until
            // onPostExecute dismisses it.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... f_url) {
                    boolean failed = false;
                    try {
                        for (String name : FROM.list()) {
                            try {
                                File to = new File(TO.getPath(), name);
                                try {
                                    // Shows each target path as it starts copying.
                                    publishProgress(to.getAbsolutePath());
                                } catch (Exception e) {
                                }
                                File from = new File(FROM.getPath(), name);
                                Util.getInstance().copy(getActivity(), from, to);
                            } catch (Exception e2r) {
                                // A failed entry is recorded and the loop goes on with the next
                                // one.
                                failed = true;
                            }
                        }
                    } catch (Exception exc) {
                        failed = true;
                    }
                    // null means every entry copied; "error" keeps the source folder in place.
                    return failed ? "error" : null;
                }

                @Override
                protected void onPostExecute(String file_url) {
                    if (progressDialog != null) {
                        progressDialog.setMessage("Начинаю удаление данных из старой папки...");
                    }
                    // The old folder is deleted only after a fully successful copy, so a partial
                    // failure keeps the originals.
                    if (file_url == null) {
                        try {
                            Util.getInstance().deleteRecursive(FROM);
                        } catch (Exception u) {
                        }
                    }
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    if (getView() != null && getActivity() != null) {
                        try {
                            Snackbar snackbar = Snackbar.make(getView(), R.string.restart_app_perenos, Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(Color.WHITE)
                                    .setAction("Да", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Util.getInstance().restartApp2(getActivity());
                                        }
                                    });
                            if (MainActivity.colors != null) {
                                snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
                            }
                            snackbar.show();
                        } catch (Exception I) {
                        }
                    }
                }

                protected void onProgressUpdate(String... progres) {
                    if (progressDialog != null) {
                        try {
                            // The varargs array is printed through Arrays.toString, so a path
                            // shows in brackets, for example "[/root/downloads/book]".
                            progressDialog.setMessage(Arrays.toString(progres));
                        } catch (Exception i) {
                        }
                    }
                }
            }.execute();
        } else {
            try {
                Toast t2 = Toast.makeText(getActivity(),
                        "Папка для переноса пуста!", Toast.LENGTH_LONG);
                t2.setGravity(Gravity.CENTER, 0, 0);
                //noinspection ConstantConditions
                try {
                    TextView v = t2.getView().findViewById(android.R.id.message);
                    View vv = t2.getView();
                    if (v != null && vv != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        vv.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                } catch (Exception r) {
                }
                t2.show();
            } catch (Exception o) {
            }
        }
    }

    /**
     * True when the sensor list for the type has at least one entry; a failure while reading the
     * list counts as unsupported.
     */
    private boolean isSuppor(SensorManager sensorMgr, int type) {
        List<Sensor> sensors = null;
        try {
            sensors = new ArrayList<>(sensorMgr.getSensorList(type));
        } catch (Exception f) {
        }
        return sensors != null && !sensors.isEmpty();
    }

    /**
     * Requests both storage permissions on the activity under code 41; the answer goes to the
     * activity, not to this fragment.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                EXTERNAL_STORAGE_PERMISSIONS,
                PERMISSION_REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Copies every file from the app's shared_prefs directory into the backup folder on external
     * storage.
     */
    private void backupPreferences() {
        String DIR_SHARED_PREFS = getContext().getApplicationInfo().dataDir + "/shared_prefs/";
        File prefsDir = new File(DIR_SHARED_PREFS);
        File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calviNixNew/shared_prefs_backup");

        // The old backup is deleted first, so files no longer in shared_prefs do not survive into
        // the new backup.
        Util.getInstance().deleteRecursive(backupDir);

        try {
            backupDir.mkdirs();
        } catch (Exception t) {
        }

        // A file that fails to copy is skipped and the rest are still copied.
        for (String filename : prefsDir.list()) {
            try {
                File backup = new File(backupDir.getPath(), filename);
                File pref = new File(prefsDir.getPath(), filename);
                Util.getInstance().copyFile(getActivity(), pref, backup);
            } catch (Exception f) {
            }
        }
    }

    /**
     * Replaces the app's shared_prefs directory with the backup and restarts the app, because
     * SharedPreferences already loaded in memory would not see files changed on disk.
     */
    private void restorePreferences() {
        String DIR_SHARED_PREFS = getContext().getApplicationInfo().dataDir + "/shared_prefs/";
        File prefsDir = new File(DIR_SHARED_PREFS);
        File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calviNixNew/shared_prefs_backup");

        // без резервной копии текущие настройки не трогаем
        if (backupDir.list() == null || backupDir.list().length == 0) {
            Util.getInstance().showFastSnackBar(getString(R.string.preferences_backup_not_found), getView(), getContext());
        } else {
            // The current folder is kept as a sibling "shared_prefs_old" so a failed restore can
            // be undone; any older copy is removed first so the rename can succeed.
            File oldPrefsDir = new File(prefsDir.getParent(), "shared_prefs_old");
            Util.getInstance().deleteRecursive(oldPrefsDir);
            // If the rename fails, the current folder is deleted instead, and rollback is no
            // longer possible.
            boolean kept = prefsDir.renameTo(oldPrefsDir);
            if (!kept) {
                Util.getInstance().deleteRecursive(prefsDir);
            }

            try {
                prefsDir.mkdirs();
            } catch (Exception t) {
            }

            boolean failed = false;
            if (backupDir.list() != null && backupDir.list().length > 0) {
                for (String filename : backupDir.list()) {
                    try {
                        File pref = new File(prefsDir.getPath() + "/" + filename);
                        File backup = new File(backupDir.getPath() + "/" + filename);
                        Util.getInstance().copyFile(getActivity(), backup, pref);
                    } catch (Exception f) {
                        failed = true;
                    }
                }
            }
            // Rollback happens only when a copy failed and the old folder was kept: the partly
            // restored folder is removed and the old one renamed back. In every other case the old
            // copy is discarded.
            if (failed && kept) {
                Util.getInstance().deleteRecursive(prefsDir);
                oldPrefsDir.renameTo(prefsDir);
            } else {
                Util.getInstance().deleteRecursive(oldPrefsDir);
            }
            // Restarts in every path that reached the copy, whether or not the restore was rolled
            // back.
            Util.getInstance().restartApp2(getActivity());
        }
    }
}
