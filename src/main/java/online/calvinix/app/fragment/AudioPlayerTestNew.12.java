package online.calvinix.app.fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    public String oldTitle;
    public String newTitle;
    public String http;
    public boolean userInteracting;
    public PlaylistManager playlistManager;
    public FragmentActivity content;

    public TextView currentPositionView;

    public int saveSeekbar = 0;

    public String id;



    //Отправляем на сайт запрос play.ajax
    public class send extends AsyncTask<Void, Void, Void> {
        /**
         * The Navigator is taken from content when this task is constructed, not when it runs.
         */
        public final Navigator nav = Navigator.getInstance(content);

        private send() {}

        @Override
        public Void doInBackground(Void... params) {
            try {
                http=http.trim();
                if (http.startsWith("/")) http="https://pda.books.example"+http;
                String url = http+"/play.ajax";
                // The response is ignored, and exceptions are swallowed.
                nav.get(url);//Другого ответа пока-что не ожидается
            } catch (Exception ex) {

            }
            return null;
        }
    }



    public class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        /**
         * -1 means no seek is pending; it is set back to -1 after each committed seek.
         */
        public int seekPosition = -1;

        private SeekBarChanged() {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
            // Seek events count only while oldTitle equals newTitle; both must be non-null before
            // any SeekBar callback, or this throws.
            if (oldTitle.equals(newTitle)) {
                // saveSeekbar == 1 is a one-shot flag: it swallows exactly one progress change,
                // then resets to 0.
                if (saveSeekbar == 1) {
                    saveSeekbar = 0;
                    return;
                }
                // Programmatic progress updates are ignored; only user drags move seekPosition and
                // the time label.
                if (fromUser) {
                    seekPosition = position;
                    currentPositionView.setText(formatMs(position));
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (oldTitle.equals(newTitle)) {
                // A seek is committed only while audio is playing; otherwise the user gets a hint
                // to start playback first.
                if (playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                    userInteracting = false;
                    playlistManager.invokeSeekEnded(seekPosition);
                    seekPosition = -1;
                } else if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                    //Пусть пользователь выберет, что стоит послушать, а после будет возможность перемотки
                    Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                    // Any failure while styling leaves the toast to be shown with its default
                    // look.
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View view = toast.getView();

                        if (view != null && v != null) {
                            v.setTextColor(Color.WHITE);

                            try {
                                // setTextAlignment exists only from API 17.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }

                            view.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e) {
                    }

                    toast.show();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (oldTitle.equals(newTitle)) {
                if (playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                    // userInteracting stays true from touch start until the seek is committed in
                    // onStopTrackingTouch.
                    userInteracting = true;
                    seekPosition = seekBar.getProgress();

                } else if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                    //Пусть пользователь выберет, что стоит послушать, а после будет возможность перемотки
                    Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, 0, 0);

                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View view = toast.getView();

                        if (view != null && v != null) {
                            v.setTextColor(Color.WHITE);

                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }

                            view.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e) {
                    }

                    toast.show();
                }
            }
        }
    }


}
