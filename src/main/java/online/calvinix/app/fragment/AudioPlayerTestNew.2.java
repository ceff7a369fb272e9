package online.calvinix.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.RequestManager;
import java.util.ArrayList;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.data.MediaProgress;
import online.calvinix.app.playlistcore.data.PlaylistItemChange;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

/**
 * Player fragment that mirrors playback state from broadcast "status" events: it updates the
 * subtitle, artwork, timer and volume bar, saves progress on pause, stop and error, and opens the
 * next chapter when a book finishes.
 */
public class AudioPlayerTestNew extends Fragment implements
		ProgressListener, PlaylistListener<MediaItem> {

	public TextView TextTimer;
	public ArrayList<String> arrayHrev;
	public ArrayList<String> arrayTitle;
	public ImageView artworkView;
	public AudioManager audioManager;
	public String bookFolder;
	public RequestManager glide;
	public PlaylistManager playlistManager;
	public SharedPreferences sPref;
	public SeekBar seekBarVolume;
	public boolean shouldSetDuration;
	public ArrayList<Song> songList;
	public TextView subtitleTextView;
	public Boolean loading = false;
	public Boolean clickbutton = false;
	public Boolean donthrefcycly = false;
	public Boolean finish = false;
	public int onregister = 0;
	public String fulltextimetplay = "";
	public int saveSeekbar = 0;
	public int selectedPosition = 0;
	public Boolean timerOpen = false;
	public long tempText = 0;
	public Boolean starter = false;
	public long saveprogres = 0;
	public String http = "";
	public String deklamator = "";
	public String deklamatorUrl = "";
	public String deklamator2 = "";
	public String deklamator2Url = "";
	public String razdel = "";
	public String autor = "";
	public String autorUrl = "";
	public String autor2 = "";
	public String auto2rUrl = "";
	public String title = "";
	public int onlodn = 0;
	public boolean revard = false;
	public String oldTitle = "";
	public String newTitle = "";
	public String kratkoe = "";
	public String urlImage = "";
	public String urlRazdel = "";
	public String urlCikle = "";
	public String cikle = "";
	public String size = "";
	public String error = "";
	public int onnsaveList = 0;
	public int onsaveProg = 0;
	public String plus = "";
	public String minus = "";
	public int time = 0;
	public boolean clikplayelist = false;
	public String id = "";
	public Boolean bookSeria = false;
	public long timText = 0;
	public float speed = 1.0f;
	public boolean PlayorPause = false;
	public long currentprogres = 0;
	public long currentduration = 0;
	public boolean hasnext = false;
	public boolean hasprev = false;
	public Boolean savespeed = false;
	public int oneclickspeed = 0;
	public String oldUrl = "";
	public boolean finishtime = false;
	/**
	 * Stays -1 until a finished book found its chapter index while the fragment was hidden; it is
	 * paired with loadnex.
	 */
	public int loadpage = -1;
	public boolean loadnex = false;
	public Bitmap bitmapOld = null;
	public boolean resume = false;
	public int positionspeed = 9;
	public boolean clikimage = false;
	public boolean showTime = false;
	public boolean showTime1 = false;
	public long fulldurtion = 0;

	/**
	 * Every status except "error" and "changevolume" is ignored unless oldTitle equals newTitle,
	 * so events for another book do not touch this screen.
	 */
	public final BroadcastReceiver broadCastNewMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String status = intent.getStringExtra("status");

			// Intents without a "status" extra carry nothing to dispatch.
			if (status == null) {
				return;
			}

			switch (status) {

				case "finishtime":

					// Counts the timer down by one and clears the open timer state.
					if(oldTitle.equals(newTitle)) {
						if (timText > 0 && TextTimer != null) {
							TextTimer.setText(formatMs(timText));
						}

						if (time > 0) {
							time = time - 1;
						}

						finishtime = true;
						tempText = 0;
						timerOpen = false;
					}

					break;
				case "itemchange":
					if(oldTitle.equals(newTitle)) {

						// The manager's change record is preferred because it carries the next and
						// previous flags; the song list is only a fallback for the subtitle.
						shouldSetDuration = true;

						if (playlistManager != null) {
							PlaylistItemChange change = playlistManager.getCurrentItemChange();
							if (change != null) {

								onPlaylistItemChanged((MediaItem) change.getCurrentItem(),
										change.getHasNext(), change.getHasPrevious());
							} else{

								if (songList != null && songList.size() > 0) {

									try{
										subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" +
												selectedPosition + " из " +
												songList.size() + ")");
									}catch (Exception e){}

								}
							}
						}else{

							if (songList != null && songList.size() > 0) {

								try{
									subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" +
											selectedPosition + " из " +
											songList.size() + ")");
								}catch (Exception e){}

							}

						}
					}
					break;
				case "metachange":

					if(oldTitle.equals(newTitle)) {

						String title = "";
						Bitmap bit = null;

						if (playlistManager != null && playlistManager.getAudioApi() != null) {


							try {
								title = playlistManager.getAudioApi().getTit();
							}catch (Exception e){}

							try {
								bit = playlistManager.getAudioApi().getBit();
							}catch (Exception e){}

						}

						// The subtitle shows the current item's id, or selectedPosition + 1 when
						// no item is loaded, against the song list size.
						if (!TextUtils.isEmpty(title) && songList != null && songList.size() > 0) {


							if (playlistManager != null && playlistManager.getCurrentItem() != null) {

								try {
									subtitleTextView.setText(title + " (" +
											((MediaItem) playlistManager.getCurrentItem()).getId() +
											" из " + songList.size() + ")");
								}catch (Exception e){}


							} else {

								try {
									subtitleTextView.setText(title + " (" +
											(selectedPosition+1) + " из " +
											songList.size() + ")");
								}catch (Exception e){}


							}


						}


						// This is a reference comparison, so the same Bitmap object is not passed
						// to Glide again on repeated metadata events.
						if (bit != null && bitmapOld != bit) {


							bitmapOld = bit;


							try {
								glide.load(bit)
										.error(R.drawable.default_album_art)
										.into(artworkView);
							} catch (Exception e) {
							}

						}

					}

					break;

				case "error":

					// Saves under keys built from the book folder: the position and duration only
					// when above zero, so a zero keeps the last stored value, and the playlist
					// index always.
					if (sPref != null && playlistManager != null && playlistManager.getCurrentItem() != null) {
						String Drive = ((MediaItem) playlistManager.getCurrentItem()).getBookFolder();
						if(Drive != null) {
							if (!Drive.isEmpty()) {

								MediaProgress progress = null;

								long position = 0;
								long duration = 0;

								try {
									progress = playlistManager.getCurrentProgress();
								} catch (Exception e) {
								}


								try {
									MediaItem currentItem = ((MediaItem) playlistManager.getCurrentItem());

									if (currentItem != null) {
										try {
											sPref.edit().putString("saved_text", ((MediaItem) playlistManager.getCurrentItem()).getTitle()).apply();
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}


								try {
									position = progress.getPosition();
								} catch (Exception e) {
								}


								if (position > 0) {
									try {
										sPref.edit().putInt(Drive + "_songPosit", (int) position).apply();
									} catch (Exception e) {
									}
								}

								try {
									duration = progress.getDuration();
								} catch (Exception e) {
								}

								if (duration > 0) {
									try {
										sPref.edit().putInt(Drive + "_songDur", (int) duration).apply();
									} catch (Exception e) {
									}
								}


									try {
										sPref.edit().putInt(Drive + "_songList", (int) playlistManager.getCurrentPosition()).apply();
									} catch (Exception e) {
									}


							}
						}
					}


					break;

				case "play":

					if(oldTitle.equals(newTitle)) {

						// The starter branch restores saveprogres; the other branch rewinds from
						// currentprogres. Both apply the saved speed only once, guarded by
						// oneclickspeed.
						if (starter) {

							starter = false;

							if (savespeed) {

								if (oneclickspeed == 0) {

									try {
										playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
									} catch (Exception e) {
									}

									oneclickspeed = 1;

								}

							}

							if (playlistManager != null && playlistManager.getCurrentItem() != null)
								doneLoading(true);


							// onsaveProg moves from 1 to 2 once the seek is sent, so the saved
							// position is restored only once.
							if (onsaveProg == 1) {

								if (saveprogres > 0) {

									if (clickbutton) {

										clickbutton = false;

										boolean play = false;

										int time = 10000;

										if (sPref != null) {

											// Отмотка назад при продолжении воспроизведения
											if (sPref.getBoolean("playback", false)) {

												// The default 10000 is used as milliseconds; any
												// other positive value is read as seconds, so 15
												// becomes 15000 ms.
												time = sPref.getInt("backsec", 10000);

												if (time != 10000 && time > 0) {
													time = time * 1000;
												}

												play = true;
											}

										}


												// If the position is smaller than the rewind,
												// playback restarts from zero instead of going
												// negative.
												if(play && saveprogres > time){
													saveprogres = saveprogres - time;
												}else if(play && saveprogres < time){
													saveprogres = 0;
												}

												if(playlistManager != null)
												playlistManager.invokeSeekEnded(saveprogres);

												onsaveProg = 2;

									}
								}

							}

							PlayorPause = true;

						} else {
							if (savespeed) {
								if (oneclickspeed == 0) {
									try {
										playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
									} catch (Exception e) {
									}
									oneclickspeed = 1;
								}
							}

							if (playlistManager != null && playlistManager.getCurrentItem() != null) {
								doneLoading(true);
							}


							if (onsaveProg == 1) {
								if (clickbutton) {

									clickbutton = false;

									boolean play = false;

									int time = 10000;

									if (sPref != null) {

										// Отмотка назад при продолжении воспроизведения
										if (sPref.getBoolean("playback", false)) {

											time = sPref.getInt("backsec", 10000);

											if (time != 10000 && time > 0) {
												time = time * 1000;
											}

											play = true;
										}

									}

									if (play) {

										if (currentprogres > time) {
											currentprogres = currentprogres - time;
										} else if (currentprogres < time) {
											currentprogres = 0;
										}

									}

									if(playlistManager != null)
									playlistManager.invokeSeekEnded(currentprogres);

									onsaveProg = 2;
								}

							}


							PlayorPause = true;


						}
						clickbutton = false;
					}
					break;

				case "pause":

					if(oldTitle.equals(newTitle)) {

						PlayorPause = false;


						if (sPref != null) {

							String Drive = "";

							try {
								Drive = ((MediaItem) playlistManager.getCurrentItem()).getBookFolder();
							} catch (Exception e) {
							}


							if (Drive != null && !Drive.isEmpty()) {

								MediaProgress progress = null;

								long position = 0;
								long duration = 0;

								try {
									progress = playlistManager.getCurrentProgress();
								} catch (Exception e) {
								}


								MediaItem currentItem = null;

								try {
									currentItem = ((MediaItem) playlistManager.getCurrentItem());

									if (currentItem != null) {
										try {
											sPref.edit().putString("saved_text", ((MediaItem) playlistManager.getCurrentItem()).getTitle()).apply();
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}


								try {
									position = progress.getPosition();
								} catch (Exception e) {
								}


								if (position > 0) {
									try {
										sPref.edit().putInt(Drive + "_songPosit", (int) position).apply();
									} catch (Exception e) {
									}
								}

								try {
									duration = progress.getDuration();
								} catch (Exception e) {
								}

								if (duration > 0) {
									try {
										sPref.edit().putInt(Drive + "_songDur", (int) duration).apply();
									} catch (Exception e) {
									}
								}


								try {
									sPref.edit().putInt(Drive + "_songList", (int) playlistManager.getCurrentPosition()).apply();
								} catch (Exception e) {
								}

							}

						}


						if (playlistManager != null && playlistManager.getCurrentItem() != null)
							doneLoading(false);

					}

					break;

				case "finish":

					if(oldTitle.equals(newTitle)) {

						if (sPref != null && !TextUtils.isEmpty(bookFolder)) {

							try {
								// Marks the book as finished before the search for the next
								// chapter starts.
								sPref.edit().putString(bookFolder + "_finish", "ok").apply();
							} catch (Exception e) {
							}
						}


						finish = true;
						PlayorPause = false;


						doneLoading(false);


						// Looks for the finished page in arrayHrev first; if it is not found, it
						// falls back to matching the cleaned title in arrayTitle.
						if (!TextUtils.isEmpty(http) &&
								!TextUtils.isEmpty(title)
								&& (!arrayHrev.isEmpty() || !arrayTitle.isEmpty())) {

							int index = -1;

							int i = 0;

							for (String page : arrayHrev) {
								if (page.equals(http)) {
									index = i;
									break;
								}
								i++;
							}

							String clearTitle = title;

							if (!TextUtils.isEmpty(deklamator)) {

								try {
									// Removes the reader suffix so the title can match list
									// entries that do not include it.
									clearTitle = clearTitle.replace("(читает " + deklamator + ")", "").trim();
								} catch (Exception e) {
								}

							}


							int sec = 0;
							int dec = 0;

							try {
								sec = clearTitle.indexOf(".");
							} catch (Exception e) {
							}

							try {
								// Drops a numbering prefix when a dot appears in the first three
								// characters, skipping the dot and the character after it. Done
								// twice, "1. 2. Name" becomes "2. Name" and then "Name". If the
								// dot is the last character, substring throws and the title stays
								// as it was.
								if (sec >= 0 && sec < 3) {
									clearTitle = clearTitle.substring(sec + 2);
								}
							} catch (Exception e) {
							}

							try {
								try {
									dec = clearTitle.indexOf(".");
								} catch (Exception e) {
								}
								if (dec >= 0 && dec < 3) {
									clearTitle = clearTitle.substring(dec + 2);
								}
							} catch (Exception e) {
							}


							// If cleaning leaves nothing, matching uses the raw title.
							if (TextUtils.isEmpty(clearTitle)) {
								clearTitle = title;
							} else {
								clearTitle = clearTitle.trim();
							}


							if (index == -1) {

								int pos = 0;
								int found = -1;


								// Ищем совпадение по названию
								for (String cur : arrayTitle) {
									// The loop stops at the first entry that matches in any way,
									// so an earlier partial match wins over a later exact one.
									if (cur.equals(clearTitle)) {
										index = pos;
										break;
									}
									if (cur.contains(clearTitle) && !cur.contains("Серия") && !cur.contains("читает")) {
										found = pos;
										break;
									}
									// A partial match on an entry that contains "читает" points to
									// the entry after it.
									if (cur.contains(clearTitle) && cur.contains("читает")) {
										found = pos + 1;
										break;
									}
									pos++;
								}

								if (index == -1 && found != -1) {
									index = found;
								}

							}


							if (index != -1) {

								// открытие следующей главы
								if (index + 1 < arrayHrev.size()) {

									// When the fragment is hidden, the chapter index is stored so
									// the next chapter can open later instead of right away.
									if (isVisible()) {
										OpenNext(index + 1);
									} else {

										loadnex = true;

										loadpage = index;
									}

								}


							}


						}

					}


					break;
				case "stop":

					if(oldTitle.equals(newTitle)) {

						PlayorPause = false;

						if (sPref != null) {

							if (playlistManager != null && playlistManager.getCurrentItem() != null) {

								String Drive = ((MediaItem) playlistManager.getCurrentItem()).getBookFolder();

								if(Drive != null) {
									if (!Drive.isEmpty()) {

										MediaProgress progress = null;



										long position = 0;
										long duration = 0;

										try {
											progress = playlistManager.getCurrentProgress();
										} catch (Exception e) {
										}


										MediaItem currentItem = null;

										try {
											currentItem = ((MediaItem) playlistManager.getCurrentItem());

											if (currentItem != null) {
												try {
													sPref.edit().putString("saved_text", ((MediaItem) playlistManager.getCurrentItem()).getTitle()).apply();
												} catch (Exception e) {
												}
											}
										} catch (Exception e) {
										}


										try {
											position = progress.getPosition();
										} catch (Exception e) {
										}


										if (position > 0) {
											try {
												sPref.edit().putInt(Drive + "_songPosit", (int) position).apply();
											} catch (Exception e) {
											}
										}

										try {
											duration = progress.getDuration();
										} catch (Exception e) {
										}

										if (duration > 0) {
											try {
												sPref.edit().putInt(Drive + "_songDur", (int) duration).apply();
											} catch (Exception e) {
											}
										}


										try {
											sPref.edit().putInt(Drive + "_songList", (int) playlistManager.getCurrentPosition()).apply();
										} catch (Exception e) {
										}

									}
								}

							}

						}

						doneLoading(false);

					}

					break;

				case "retrieving":
				case "preparing":
				case "seeking":

					// Loading, preparing and seeking all show the loading state again.
					if(oldTitle.equals(newTitle))
						restartLoading();

					break;
				case "changevolume":

					if (seekBarVolume != null && audioManager != null) {
						try {

							// The max is set before the progress because SeekBar clamps progress
							// to the current max.
							seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
							seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
						} catch (Exception e) {
						}
					}

					break;
			}
		}
	};

	// Fragments need a public no-argument constructor
	public AudioPlayerTestNew() {
	}

}
