package online.calvinix.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import java.util.ArrayList;
import online.calvinix.app.R;
import online.calvinix.app.adapter.SpinAdaptereq;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.playlistcore.data.MediaProgress;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.data.PlaylistItemChange;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

import org.jetbrains.annotations.NotNull;

/**
 * Player screen: drives a PlaylistManager, listens for progress and playlist changes, and owns the
 * sleep timer dialog. The timer value is held in timText, in milliseconds.
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    public Boolean timerOpen = false;
    /**
     * Milliseconds for the sleep timer. 0 means no value chosen yet. 12345678 is the fixed marker
     * for "until end of chapter", not a real duration.
     */
    public long timText = 0;
    /**
     * Spinner index of the last preset, 0 to 9, matching the order of listtime in showTimer.
     */
    public int time = 0;
    public AlertDialog b1;

    public boolean resume;

    public Boolean finish = false;
    public boolean clikplayelist = false;
    public Boolean clickbutton = false;

    // UI -- PLAYER
    public RelativeLayout relativeLayout;
    public ImageView artworkView;
    public LinearLayout linertop;

    public ImageButton playPauseButton;

    // BINDINGS
    public PlaylistManager playlistManager;

    // TOOLS
    public FragmentActivity content;
    public FragmentManager fragmentManager;
    public SharedPreferences sPref;

    public String newTitle;
    public String oldTitle;
    public int selectedPosition;
    public long currentprogres;
    public TextView TextTimer;

    public String title;

    public String oldUrl;

    public String bookFolder;
    public String id;

    /**
     * Builds and shows the timer dialog. Pickers are prefilled from timText, and the spinner is
     * preselected from time.
     */
    private void showTimer() {
        AlertDialog.Builder adb = new AlertDialog.Builder(content);
        LayoutInflater inflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.customtimer, null);

            Button startButton = view.findViewById(R.id.start_timer_button);
            Button stoptButton = view.findViewById(R.id.stop_timer);

            long minutesLeft = 0;
            long hoursLeft = 0;
            if (timText > 0) {
                // Splits timText into hours and minutes for the pickers. For example, 5400000
                // gives 5400000 % 3600000 / 60000 = 30 minutes and 5400000 / 3600000 = 1 hour.
                minutesLeft = (timText % (3600 * 1000)) / (60 * 1000);

                hoursLeft = (timText % (3600 * 1000 * 24)) / (3600 * 1000);

                // Позиция в списке по текущему значению таймера
                switch ((int) timText) {
                    case 600000:
                        time = 0;
                        break; // 10 минут = 600000
                    case 1200000:
                        time = 1;
                        break; // 20 минут = 1200000
                    case 1800000:
                        time = 2;
                        break; // 30 минут = 1800000
                    case 2700000:
                        time = 3;
                        break;// 45 минут = 2700000
                    case 3600000:
                        time = 4;
                        break; // 1 час = 3600000
                    case 5400000:
                        time = 5;
                        break; // 1 час 30 минут = 5400000
                    case 7200000:
                        time = 6;
                        break; // 2 часа = 7200000
                    case 9000000:
                        time = 7;
                        break; //2 часа 30 минут  = 9000000
                    case 10800000:
                        time = 8;
                        break; // 3 часа = 10800000
                    case 12345678:
                        time = 9;
                        break; // До конца главы = 12345678
                }
            }
// Picker часов
            NumberPicker hours_picker = view.findViewById(R.id.hours_picker);
            // Hours are limited to 0 to 9 and minutes to 0 to 59. Wrapping is off so scrolling
            // past an end does not jump to the other end.
            hours_picker.setMaxValue(9);
            hours_picker.setMinValue(0);
            hours_picker.setValue((int) hoursLeft);
            hours_picker.setWrapSelectorWheel(false);

// Picker минут
            NumberPicker minutes_picker = view.findViewById(R.id.minutes_picker);
            minutes_picker.setMaxValue(59);
            minutes_picker.setMinValue(0);
            minutes_picker.setValue((int) minutesLeft);
            minutes_picker.setWrapSelectorWheel(false);

            adb.setView(view);
            adb.setTitle("Таймер сна");

            // The order here must match the index switches above and in onItemSelected.
            ArrayList<String> listtime = new ArrayList<>();
            listtime.add("10 минут");
            listtime.add("20 минут");
            listtime.add("30 минут");
            listtime.add("45 минут");
            listtime.add("1 часа");
            listtime.add("1 час и 30 минут");
            listtime.add("2 часа");
            listtime.add("2 часа и 30 минут");
            listtime.add("3 часа");
            listtime.add("До конца главы (Тестируем).");
            SpinAdaptereq spAdaptere = new SpinAdaptereq(content, listtime);
            AppCompatSpinner spinner = view.findViewById(R.id.spinnerTime);
            spinner.setAdapter(spAdaptere);
            try {
                spinner.setSelection(time);
            } catch (Exception ignored) {
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the reset when the spinner reports the preset already matching a
                    // running timer. This keeps the remaining time shown in the pickers on the
                    // first selection callback.
                    if (timText == 0 || time != position) {
                        time = position;
                        long min = 0;
                        long hour = 0;
                        switch (time) {
                            case 0:
                                min = 10;
                                break; // 10 минут = 600000
                            case 1:
                                min = 20;
                                break; // 20 минут = 1200000
                            case 2:
                                min = 30;
                                break; // 30 минут = 1800000
                            case 3:
                                min = 45;
                                break;// 45 минут = 2700000
                            case 4:
                                hour = 1;
                                break; // 1 час = 3600000
                            case 5:
                                hour = 1;
                                min = 30;
                                break; // 1 час 30 минут = 5400000
                            case 6:
                                hour = 2;
                                break; // 2 часа = 7200000
                            case 7:
                                hour = 2;
                                min = 30;
                                break; //2 часа 30 минут  = 9000000
                            case 8:
                                hour = 3;
                                break; // 3 часа = 10800000
                            // The chapter-end choice stores the marker directly and leaves both
                            // pickers at 0. This lets the start button keep the marker instead of
                            // overwriting it.
                            case 9:
                                timText = 12345678;

                        }
// Picker часов
                        try {
                            hours_picker.setValue((int) hour);
                        } catch (Exception ignored) {
                        }
// Picker минут
                        try {
                            minutes_picker.setValue((int) min);
                        } catch (Exception ignored) {
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            b1 = adb.create();

            b1.show();

            startButton.setOnClickListener(v -> {

                // Picker values override timText only when at least one is non-zero. With both at
                // 0, the start button restarts the existing timText, including the chapter-end
                // marker. When timText is still 0, nothing is started.
                long hourPicker = (long) hours_picker.getValue() * 3600 * 1000;
                long minutesPicker = (long) minutes_picker.getValue() * 60 * 1000;

                if (hourPicker > 0 || minutesPicker > 0) {
                    timText = 0;
                    timText = hourPicker + minutesPicker;
                }

                if (timText > 0) {

                    // A running timer goes through TimerPause before the new value is applied.
                    if (timerOpen) {
                        TimerPause();
                    }

                    timerOpen = true;

                    if (timText == 12345678) {
                        TextTimer.setText("До конца главы");
                    } else {
                        TextTimer.setText(formatMs(timText));
                    }

                    updatateTime();

                }

                if (b1 != null) {
                    b1.dismiss();
                }
            });

            // Stop only calls TimerPause when a timer is running. The dialog is closed in every
            // case.
            stoptButton.setOnClickListener(v -> {
                if (timerOpen) {
                    TimerPause();
                    timerOpen = false;
                }

                if (b1 != null) {
                    b1.dismiss();

                }
            });
        }
    }

    /**
     * Saves the current title, book link and folder, then switches to selectedPosition. neworold
     * forces playback even when that position is already current. Nothing plays while the manager
     * has no current item.
     */
    final void startPlayback(boolean neworold) {

        if (sPref != null) {
            sPref.edit().putString("saved_text", newTitle).apply();
            // updatateTime compares oldTitle with newTitle. Setting it here marks the saved book
            // as the one playing.
            oldTitle = newTitle;

            String lastTitle = title;
            sPref.edit().putString("lastreadingtitle", lastTitle).apply();
            String lastlink = oldUrl;
            sPref.edit().putString("lastreadinghttp", lastlink).apply();

            if (!TextUtils.isEmpty(bookFolder)) {
                sPref.edit().putString("lastreadingbookfolder", bookFolder).apply();
            }

        }

        if (playlistManager != null && playlistManager.getCurrentItem() != null) {
            if (neworold || playlistManager.getCurrentPosition() != selectedPosition) {
                playlistManager.setCurrentPosition(selectedPosition);
                // finish is cleared once used, so only the next start begins at 0. A playlist
                // click also starts at 0. Any other start resumes at currentprogres.
                if (finish) {
                    finish = false;
                    playlistManager.play(0, false);

                } else if (clikplayelist) {
                    playlistManager.play(0, false);
                } else {
                    playlistManager.play(currentprogres, false);
                }
            }

        }

    }

    /**
     * Passes timText to the audio service only while this book is playing and tempText is 0.
     * Otherwise nothing is sent, and updatePlayPauseImage calls this again when playback resumes.
     */
    private void updatateTime() {
        if (timerOpen) {
            // Передаём таймер сервису, только если текущая книга играет и таймер не на паузе
            if (playlistManager != null && playlistManager.getAudioApi() != null
                    && playlistManager.getCurrentItem() != null && oldTitle.equals(newTitle)
                    && playlistManager.getAudioApi().isPlaying() && tempText == 0) {
                playlistManager.getAudioApi().changeTimer(timText);
                if (timText == 12345678) {
                    TextTimer.setVisibility(View.VISIBLE);
                    TextTimer.setText("До конца главы");
                } else {
                    TextTimer.setText(formatMs(timText));
                }
            }
        }
    }

/*
 * CONFIGURATION
 */

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {

        // With autotheme on, or with themeplayernew at its default of true, any orientation change
        // re-attaches the fragment so its layout is rebuilt. The manual layout changes further
        // down run only when both flags are off.
        if ((sPref != null && sPref.contains("autotheme") && sPref.getBoolean("autotheme", false)) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                // Detach followed by attach recreates the fragment's view in the same transaction.
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        } else if ((sPref != null && sPref.contains("autotheme") && sPref.getBoolean("autotheme", false)) && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        }

        if (sPref != null && sPref.getBoolean("themeplayernew", true) && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        } else if (sPref != null && sPref.getBoolean("themeplayernew", true) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Показываем верхний блок и растягиваем картинку
            if (linertop != null) {
                linertop.setVisibility(View.VISIBLE);
            }
            try {
                if (artworkView != null) {
                    // Portrait stretches the artwork to fill. Landscape switches it back to
                    // FIT_CENTER. Each only changes the other's value, so any other scale type is
                    // left alone.
                    if (artworkView.getScaleType() == ScaleType.FIT_CENTER) {
                        artworkView.setScaleType(ScaleType.FIT_XY);
                    }
                }
            } catch (Exception ignored) {
            }
            // The settings block comes back in portrait only when showvolume is false. Landscape
            // always hides it.
            if (relativeLayout != null && sPref != null && !sPref.getBoolean("showvolume", false)) {
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
            super.onConfigurationChanged(newConfig);
            return;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Удаляем Верхний блок картинки и название,
            if (linertop != null) {
                linertop.setVisibility(View.GONE);
            }

            // Скрываем настроечный блок
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }

            try {
                if (artworkView != null && artworkView.getScaleType() == ScaleType.FIT_XY) {
                    artworkView.setScaleType(ScaleType.FIT_CENTER);
                }
            } catch (Exception ignored) {
            }

            super.onConfigurationChanged(newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Must be 0 for updatateTime to pass the timer to the service.
     */
    public long tempText = 0;

    /**
     * Replays the manager's current item, state and progress into this fragment's listener
     * methods, using the same paths as live events.
     */
    private void updateCurrentPlaybackInformation() {
        if (playlistManager != null) {
            PlaylistItemChange itemChange = playlistManager.getCurrentItemChange();
            if (itemChange != null) {
                // Mark that the track was resumed rather than newly selected
                resume = true;
                onPlaylistItemChanged((MediaItem) itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
            }

            PlaybackState playbackState = playlistManager.getCurrentPlaybackState();
            // A STOPPED state is not forwarded. For any other state, clickbutton is reset first so
            // the update is not handled as a button press.
            if (playbackState != PlaybackState.STOPPED) {
                clickbutton = false;
                onPlaybackStateChanged("", playbackState);
            }

            MediaProgress progress = playlistManager.getCurrentProgress();
            if (progress != null) {
                onProgressUpdated(progress);
            }
        }
    }

    /**
     * Picks the icon and the accessibility description from the playing state. On switching to
     * playing, any open timer is sent again through updatateTime.
     */
    private void updatePlayPauseImage(boolean isPlaying) {
        int resId = isPlaying ? R.drawable.ic_pause_circle_outline_white : R.drawable.ic_play_circle_outline_24px_white;
        if (isPlaying) {
            if (timerOpen) {
                updatateTime();
            }
            playPauseButton.setContentDescription("Пауза");
        } else {
            playPauseButton.setContentDescription("Плей");
        }
        playPauseButton.setImageResource(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, @NotNull MenuInflater inflater) {

        // Убираем показ кнопки фидбека.
        m.findItem(R.id.share).setVisible(true);
        // All five ids must exist in the inflated menu. Otherwise findItem returns null and these
        // calls throw.
        m.findItem(R.id.reload).setVisible(true);
        m.findItem(R.id.feedbook).setVisible(false);
        m.findItem(R.id.bagbook).setVisible(true);
        m.findItem(R.id.change_view).setVisible(false);
        super.onCreateOptionsMenu(m, inflater);
    }

}
