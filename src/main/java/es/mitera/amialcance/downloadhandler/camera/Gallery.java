/*
 * Shows the supported media files (.jpg, .mp4, .3gp) of one directory under external storage one
 * at a time, with buttons to step through them, delete, rotate or play, share, and open the camera
 * screen. onCreate reads the optional directory and file names from the launching intent and
 * accepts them only when isWithin finds them under the storage root. onResume then calls
 * listFiles, which rebuilds the name list, picks the current entry and displays it. The static
 * currentPos indexes filenames and is read by the type tests, navigation, delete, share and
 * rotate, so it must be a valid index before any of them runs. Images go to the ImageView and
 * videos to the VideoView, while audio plays through a separate MediaPlayer behind a fixed
 * background picture; the player button's icon and label change to match.
 */
package es.mitera.amialcance.downloadhandler.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class Gallery extends Activity implements View.OnClickListener {

	private static final String TAG = "gallery";
	/**
	 * Relative to path, with separators on both sides, so path + dir + name concatenates into a
	 * full file path; onCreate may replace it from the "dir" extra.
	 */
	private String dir = "/Pictures/aMiAlcance/";
	private String img;
	private String vid;
	private String audio;
	/**
	 * Root of external storage with a trailing separator; every file and directory here is built
	 * by plain string concatenation onto it.
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;
	private ImageView image;
	private Button prev;
	private Button share;
	private Button next;
	private Button take;
	private Button delete;
	private Button player;
	/**
	 * Index into filenames of the entry on screen. Being static, it is shared by all instances and
	 * keeps its value when the activity is recreated in the same process; listFiles clamps it to
	 * the list bounds.
	 */
	private static int currentPos;
	private int width;
	private int height;
	private static final String PACK = "com.whatsapp";
	/**
	 * Bare names, without directory, of the supported files in the order File.listFiles returned
	 * them; null until listFiles first finds a non-empty directory.
	 */
	private ArrayList<String> filenames;
	protected Context cntx;
	/**
	 * Non-null only while an audio clip is loaded; startPlaying creates it and stopPlaying
	 * releases and clears it.
	 */
	private MediaPlayer audioPlayer = null;
	/**
	 * True when the next press of the player button should start audio, false when it should stop
	 * it.
	 */
	boolean mStartPlaying = true;

	TextView t;

	FrameLayout frameimage;
	FrameLayout framevideo;
	LinearLayout linear;
	private VideoView video;
	/**
	 * Set false when the "img" extra names an existing file, so onResume redisplays that file
	 * after listing.
	 */
	private boolean printAllImages = true;
	Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.gallery);

			cntx = this;

			// Screen size in pixels, stored for customizeButton, which sizes every icon from it;
			// it must be read before the customizeButton calls below.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();

			display.getSize(size);

			width = size.x;
			height = size.y;

			image = (ImageView) findViewById(R.id.imageview);
			prev = (Button) findViewById(R.id.previous_pic);
			share = (Button) findViewById(R.id.button_share);
			next = (Button) findViewById(R.id.next_pic);
			take = (Button) findViewById(R.id.button_camera);
			delete = (Button) findViewById(R.id.button_delete);
			player = (Button) findViewById(R.id.player);
			t = (TextView) findViewById(R.id.TextViewHeader1);

			prev.setOnClickListener(this);
			share.setOnClickListener(this);
			next.setOnClickListener(this);
			take.setOnClickListener(this);
			delete.setOnClickListener(this);
			player.setOnClickListener(this);

			frameimage = (FrameLayout) findViewById(R.id.ll);
			framevideo = (FrameLayout) findViewById(R.id.ll2);
			video = (VideoView) findViewById(R.id.video_player_view);

			customizeButton(prev, BitmapFactory.decodeResource(getResources(),
					R.drawable.previous));
			customizeButton(share, BitmapFactory.decodeResource(getResources(),
					R.drawable.share));
			customizeButton(next, BitmapFactory.decodeResource(getResources(),
					R.drawable.next));
			customizeButton(take, BitmapFactory.decodeResource(getResources(),
					R.drawable.camera));
			customizeButton(delete, BitmapFactory.decodeResource(getResources(),
					R.drawable.trash));
			customizeButton(player, BitmapFactory.decodeResource(getResources(),
					R.drawable.rotate_image));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The requested directory is accepted only if its canonical path lies under the
				// storage root; otherwise the default dir stays, and the img, video and audio
				// names below resolve against whichever dir is in effect.
				String requestedDir = getIntent().getExtras().getString("dir", dir);
				if (isWithin(new File(path), new File(path + requestedDir)))
					dir = requestedDir;
				img = getIntent().getExtras().getString("img");
				if (img != null) {
					// The image must resolve inside dir and exist; otherwise the gallery keeps
					// listing everything and shows a not-found toast.
					File imageFile = new File(path + dir + img);
					if (isWithin(new File(path + dir), imageFile)
							&& imageFile.exists())
						printAllImages = false;
					else
						createToast(getResources().getString(
								R.string.imagenotfound));
				}
				vid = getIntent().getExtras().getString("video");
				if (vid != null
						&& isWithin(new File(path + dir), new File(path + dir
								+ vid))) {
					// Loads the video early; listFiles in onResume still chooses what is finally
					// displayed.
					showVideo(vid);
				}
				audio = getIntent().getExtras().getString("audio");
				if (audio != null
						&& isWithin(new File(path + dir), new File(path + dir
								+ audio))) {
					showAudio();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		try {
			Log.i(TAG, "onRESUME " + dir);
			// Rebuilds filenames, moves currentPos to any file named in the extras and displays
			// it; returns false when no supported file is found.
			boolean listB = listFiles(dir);

			Log.d(TAG, "onRESUME " + listB + " printall " + printAllImages);
			if (printAllImages) {
				if (!listB) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.imagemissing);
					image.setImageBitmap(bmp);
					setTitle("No image");
				}
			} else {
				// Reached only when the img extra named an existing file; the branch follows the
				// current entry's extension, which listFiles has already pointed at a named file.
				if (isImage()) {
					frameimage.setVisibility(View.VISIBLE);
					framevideo.setVisibility(View.GONE);
					showImage(img);

					customizeButton(player, BitmapFactory.decodeResource(
							getResources(), R.drawable.rotate_image));
					player.setText(getString(R.string.rotate));
					player.setContentDescription(getString(R.string.rotate));

				} else if (isVideo()) {
					frameimage.setVisibility(View.GONE);
					framevideo.setVisibility(View.VISIBLE);
					showVideo(img);

					customizeButton(player, BitmapFactory.decodeResource(
							getResources(), R.drawable.play));
					player.setText(getString(R.string.play));
					player.setContentDescription(getString(R.string.play));

				} else if (isAudio()) {
					frameimage.setVisibility(View.VISIBLE);
					framevideo.setVisibility(View.GONE);
					showAudio();

					customizeButton(player, BitmapFactory.decodeResource(
							getResources(), R.drawable.play));
					player.setText(getString(R.string.play));
					player.setContentDescription(getString(R.string.play));

				}
				setTitle((new File(path + dir + img)).getName());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Resets the button to play when a video reaches its end, so the next press restarts it.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.play));
				player.setText(getString(R.string.play));
				player.setContentDescription(getString(R.string.play));

			}
		});

		// Replaces the Activity-wide listener set in onCreate for this button, so onClick's switch
		// never receives the player button. What a press does depends on the current entry's type.
		player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (isVideo()) {
						if (video.isPlaying()) {
							video.pause();
							customizeButton(player, BitmapFactory
									.decodeResource(getResources(),
											R.drawable.play));
							player.setText(getString(R.string.play));
							player.setContentDescription(getString(R.string.play));
						} else {
							video.start();
							customizeButton(player, BitmapFactory
									.decodeResource(getResources(),
											R.drawable.pause));
							player.setText(getString(R.string.pause));
							player.setContentDescription(getString(R.string.pause));

						}
					}

					if (isAudio()) {

						// With mStartPlaying true a new player starts, with false the current one
						// is released; the flag is flipped afterwards so presses alternate.
						onPlay(mStartPlaying);

						if (mStartPlaying) {
							Log.i(TAG, "STOP PLAYING");
							customizeButton(player, BitmapFactory
									.decodeResource(getResources(),
											R.drawable.pause));
							player.setText(getString(R.string.pause));
							player.setContentDescription(getString(R.string.pause));
							player.setText("Pause");

						} else {
							Log.i(TAG, "START PLAYING");
							customizeButton(player, BitmapFactory
									.decodeResource(getResources(),
											R.drawable.play));
							player.setText(getString(R.string.play));
							player.setContentDescription(getString(R.string.play));
							player.setText("Play");
						}
						mStartPlaying = !mStartPlaying;

					}

					// Rotation turns the image on screen and also overwrites the file on disk.
					if (isImage()) {
						rotateImage(filenames.get(currentPos), 90);
						Log.i(TAG, "ROTATE");
					}

				} catch (Exception ex) {
					Log.i(TAG, "No hay nada");
				}
			}
		});

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Audio still playing stops with the gallery.
		if (audioPlayer != null)
			stopPlaying();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.previous_pic:
				prevFile();
				break;
			case R.id.button_share:
				try {

					Log.d(TAG, "button share");
					// currentPos is only checked for being non-negative; the lookup below throws
					// if filenames is null or empty, and the catch absorbs it so nothing is sent.
					if (currentPos >= 0) {
						File filename = new File(path + dir
								+ filenames.get(currentPos));

						if (filename.exists()) {

							// The event carries the file's full path in the slot matching its type
							// and the literal string "null" in the other two path slots; the text
							// slot is also "null".
							CommunicationIntent i = new CommunicationIntent(
									this, "Orchestrator",
									90500,
									1234);
							i.setParams("date", Calendar.getInstance().getTime()
									.toString());
							i.setParams("txt", "null");
							i.setParams("package", PACK);

							if (isImage()) {
								Log.d(TAG, "Add image");
								i.setParams("pathImage", path + dir
										+ filenames.get(currentPos));
								i.setParams("pathAudio", "null");
								i.setParams("pathVideo", "null");
							} else if (isVideo()) {
								Log.d(TAG, "Add Video");
								i.setParams("pathVideo", path + dir
										+ filenames.get(currentPos));
								i.setParams("pathImage", "null");
								i.setParams("pathAudio", "null");

							} else if (isAudio()) {
								Log.d(TAG, "add Audio");
								i.setParams("pathAudio", path + dir
										+ filenames.get(currentPos));
								i.setParams("pathVideo", "null");
								i.setParams("pathImage", "null");

							}

							i.sendEvent(this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.next_pic:
				nextFile();
				break;
			case R.id.button_delete:
				try {
					Log.d(TAG, "button delete");
					// The path is captured before the list entry is removed, and the file itself
					// is deleted only after the view has moved on.
					File deletedFile = new File(path + dir
							+ filenames.get(currentPos));

					// Removes the entry, then steps back one with wrap-around: with three entries
					// at currentPos 0, the list shrinks to two and currentPos becomes 1, the new
					// last entry. With one entry the list empties and currentPos ends at -1, which
					// listFiles later clamps to 0.
					filenames.remove(currentPos);
					currentPos--;
					if (currentPos < 0)
						currentPos = filenames.size() - 1;

					if (filenames.size() > 0) {
						if (isImage()) {
							frameimage.setVisibility(View.VISIBLE);
							framevideo.setVisibility(View.GONE);

							customizeButton(
									player,
									BitmapFactory.decodeResource(
											getResources(),
											R.drawable.rotate_image));
							player.setText(getString(R.string.rotate));
							player.setContentDescription(getString(R.string.rotate));
							showImage(filenames.get(currentPos));
						} else if (isVideo()) {
							frameimage.setVisibility(View.GONE);
							framevideo.setVisibility(View.VISIBLE);

							customizeButton(player, BitmapFactory
									.decodeResource(getResources(),
											R.drawable.play));
							player.setText(getString(R.string.play));
							player.setContentDescription(getString(R.string.play));
							showVideo(filenames.get(currentPos));

						} else {
							frameimage.setVisibility(View.VISIBLE);
							framevideo.setVisibility(View.GONE);

							player.setText(getString(R.string.play));
							player.setContentDescription(getString(R.string.play));
							customizeButton(player, BitmapFactory
									.decodeResource(getResources(),
											R.drawable.play));
							showAudio();
						}
						setTitle(filenames.get(currentPos));
					} else {

						frameimage.setVisibility(View.VISIBLE);
						framevideo.setVisibility(View.GONE);

						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.imagemissing);
						image.setImageBitmap(bmp);
						setTitle("No media");
					}
					// The result of delete is not checked; the list entry is already gone either
					// way.
					deletedFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "Nada que borrar");
				}
				break;
			case R.id.button_camera:
				// onResume re-lists the directory when this screen returns to the foreground.
				Intent intent = new Intent(this, CameraActivity.class);
				startActivity(intent);
				break;
			}
			Log.d(TAG, "currentPos : " + currentPos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void customizeButton(Button btn, Bitmap bitmap) {
		try {
			// The button box is taken as a third of 92% of the screen height by a fifth of its
			// width, and the icon is a square scaled to fit it. Both halvings below use integer
			// division.
			int btnHeight = (int) Math.round(height * 0.92 * 0.333);
			int btnWidth = (int) Math.round(width * 0.20);

			// A wide box puts the icon left of the text, a tall box above it. Portrait 1080x1920
			// gives btnHeight = round(1920*0.92*0.333) = 588 and btnWidth = 216, so the tall
			// branch runs; 588/2 = 294 > 216*0.75 = 162, giving a 162 px icon on top.
			if (btnWidth > btnHeight) {
				Drawable d;
				// Landscape 1920x1080 gives btnHeight 331 and btnWidth 384; 384/2 = 192 is not
				// above 331*0.85 = 281.35, so the icon is (int)(192*0.7) = 134 px, placed left.
				if (btnWidth / 2 > (btnHeight * 0.85)) {
					d = new BitmapDrawable(getResources(),
							Bitmap.createScaledBitmap(bitmap,
									(int) (0.25 * btnHeight * .9),
									(int) (0.25 * btnHeight * .9), true));
				} else {
					d = new BitmapDrawable(getResources(),
							Bitmap.createScaledBitmap(bitmap,
									(int) (btnWidth / 2 * 0.7),
									(int) (btnWidth / 2 * 0.7), true));
				}
				btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			} else {
				Drawable d;
				if (btnHeight / 2 > btnWidth * 0.75) {
					d = new BitmapDrawable(getResources(),
							Bitmap.createScaledBitmap(bitmap,
									(int) (btnWidth * 0.75),
									(int) (btnWidth * 0.75), true));
				} else {
					d = new BitmapDrawable(getResources(),
							Bitmap.createScaledBitmap(bitmap,
									(int) (btnHeight / 2 * 0.9),
									(int) (btnHeight / 2 * 0.9), true));
				}
				btn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean listFiles(String dir) {
		// get location of the files
		boolean hasFiles = false;
		File[] file = null;

		Log.i(TAG, "current Pos " + currentPos);
		// A negative position, left by deleting the last entry, is reset before use.
		if (currentPos < 0)
			currentPos = 0;

		Log.d(TAG, "current Pos " + currentPos);

		String mypath = path + dir;
		Log.d("PATH GALLERY", "Path: " + mypath);
		try {
			// Read all files of the directory, creating it if missing
			File f = new File(mypath);
			// If mkdirs fails, isDirectory stays false and file stays null, which leads to a false
			// return.
			if (!f.exists())
				f.mkdirs();
			if (f.isDirectory()) {
				file = f.listFiles();
				Log.d("Files", "Size: " + file.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// filenames is rebuilt only when the directory has entries; an empty directory leaves the
		// previous list in place and returns false.
		if (file != null && file.length > 0) {
			filenames = new ArrayList<String>();
			// keep only the supported media file names
			for (int i = 0; i < file.length; i++) {
				Log.i(TAG, i + "name " + file[i].getName());

				// A substring test, as in isImage, isVideo and isAudio, so any name containing one
				// of these is kept.
				if (file[i].getName().contains(".jpg")
						|| file[i].getName().contains(".mp4")
						|| file[i].getName().contains(".3gp")) {
					Log.i(TAG, "Filename:" + file[i].getName());
					filenames.add(file[i].getName());
				}
			}

			// A file named in the extras ("img", "video", "audio") becomes the current entry, so it
			// is the one shown and acted on.
			for (String named : new String[] { img, vid, audio }) {
				// Checked in the order img, vid, audio, so when several are named and present the
				// last match wins; null names never match.
				if (filenames.contains(named))
					currentPos = filenames.indexOf(named);
			}

			// A position kept from an earlier, longer list is wrapped back to the first entry.
			if (currentPos >= filenames.size())
				currentPos = 0;

			// Can be empty when the directory holds only unsupported files; then false is returned
			// and nothing is displayed.
			if (filenames.size() > 0) {
				if (isImage()) {
					frameimage.setVisibility(View.VISIBLE);
					framevideo.setVisibility(View.GONE);

					customizeButton(player, BitmapFactory.decodeResource(
							getResources(), R.drawable.rotate_image));
					player.setText(getString(R.string.rotate));
					player.setContentDescription(getString(R.string.rotate));
					showImage(filenames.get(currentPos));
				} else if (isVideo()) {
					frameimage.setVisibility(View.GONE);
					framevideo.setVisibility(View.VISIBLE);

					customizeButton(player, BitmapFactory.decodeResource(
							getResources(), R.drawable.play));
					player.setText(getString(R.string.play));
					player.setContentDescription(getString(R.string.play));
					showVideo(filenames.get(currentPos));

				} else {
					// Any remaining entry contains .3gp and is treated as audio.
					frameimage.setVisibility(View.VISIBLE);
					framevideo.setVisibility(View.GONE);

					customizeButton(player, BitmapFactory.decodeResource(
							getResources(), R.drawable.play));
					player.setText(getString(R.string.play));
					player.setContentDescription(getString(R.string.play));
					showAudio();
				}
				setTitle(filenames.get(currentPos));
				return true;
			} else
				return hasFiles;

		} else
			return hasFiles;
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. The separator is appended to the base so "/a/bc" does not count as inside "/a/b",
	 * while a target equal to the base does. Throws IOException when a canonical path cannot be
	 * computed, and callers' catch blocks absorb it.
	 */
	private boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator);
	}

	private void createToast(String txt) {
		// Displaying the message in a custom toast
		TextView text = new TextView(this);
		text.setText(txt);
		text.setBackgroundColor(0xFFBD0000); // ARGB
		text.setTextColor(0xFFD3D3D3); // ARGB
		// getTextSize returns pixels while setTextSize(float) takes scaled pixels, so the result
		// also grows with screen density.
		text.setTextSize(text.getTextSize() * 1.9F);
		text.setPadding(5, 5, 5, 5);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(text);
		toast.show();
	}

	private void nextFile() {
		try {
			// With an empty or null list the modulo or lookup throws and the empty catch leaves
			// the screen unchanged. With four entries at position 3: 3+1 = 4, and 4 % 4 = 0.
			currentPos++;
			// cycle through all the images
			// if position is greater than number of files, reset value to first
			currentPos = currentPos % filenames.size();

			if (isImage()) {
				frameimage.setVisibility(View.VISIBLE);
				framevideo.setVisibility(View.GONE);

				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.rotate_image));
				player.setText(getString(R.string.rotate));
				player.setContentDescription(getString(R.string.rotate));
				showImage(filenames.get(currentPos));
				Log.i(TAG, "Image name: " + filenames.get(currentPos));
			} else if (isVideo()) {
				frameimage.setVisibility(View.GONE);
				framevideo.setVisibility(View.VISIBLE);
				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.play));

				player.setText(getString(R.string.play));
				player.setContentDescription(getString(R.string.play));
				showVideo(filenames.get(currentPos));
				Log.i(TAG, "Video name" + filenames.get(currentPos));
			} else {
				frameimage.setVisibility(View.VISIBLE);
				framevideo.setVisibility(View.GONE);
				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.play));
				player.setText(getString(R.string.play));
				player.setContentDescription(getString(R.string.play));
				showAudio();
				Log.i(TAG, "Audio name" + filenames.get(currentPos));
			}
			setTitle(filenames.get(currentPos));

		} catch (Exception ex) {

		}
	}

	private void prevFile() {
		// for cycling through the gallery
		try {
			currentPos--;

			// Wraps from the first entry to the last; on an empty list this gives -1 and the
			// lookup below throws into the empty catch.
			if (currentPos < 0) {
				currentPos = filenames.size() - 1;
			}
			if (isImage()) {
				frameimage.setVisibility(View.VISIBLE);
				framevideo.setVisibility(View.GONE);

				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.rotate_image));
				player.setText(getString(R.string.rotate));
				player.setContentDescription(getString(R.string.rotate));
				showImage(filenames.get(currentPos));
				Log.i(TAG, "image name: " + filenames.get(currentPos));
			} else if (isVideo()) {
				frameimage.setVisibility(View.GONE);
				framevideo.setVisibility(View.VISIBLE);
				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.play));

				player.setText(getString(R.string.play));
				player.setContentDescription(getString(R.string.play));
				showVideo(filenames.get(currentPos));
				Log.i(TAG, "Video name: " + filenames.get(currentPos));
			} else {
				frameimage.setVisibility(View.VISIBLE);
				framevideo.setVisibility(View.GONE);
				customizeButton(player, BitmapFactory.decodeResource(
						getResources(), R.drawable.play));
				player.setText(getString(R.string.play));
				player.setContentDescription(getString(R.string.play));
				showAudio();
			}
			setTitle(filenames.get(currentPos));

		} catch (Exception ex) {

		}
	}

	public void showVideo(String pos) {
		// load the given video file and show a frame near its start
		video.setVideoPath(path + dir + pos);
		video.seekTo(100);
	}

	public void showImage(String pos) {
		// display the given image file
		Bitmap bmp = BitmapFactory.decodeFile(path + dir + pos);
		image.setImageBitmap(bmp);
	}

	public void showAudio() {
		// Audio has no picture of its own, so a fixed background is shown, stored in the shared
		// bmp field.
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.audiobackground);
		image.setImageBitmap(bmp);
	}

	/**
	 * All three type tests read the current entry and throw if filenames is null or currentPos is
	 * out of range; callers rely on their try blocks for that case.
	 */
	private boolean isImage() {
		return filenames.get(currentPos).contains(".jpg");
	}

	private boolean isVideo() {
		return filenames.get(currentPos).contains(".mp4");
	}

	private boolean isAudio() {
		return filenames.get(currentPos).contains(".3gp");

	}

	private void onPlay(boolean start) {

		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	private void startPlaying() {
		// Each start builds a fresh player for the current entry; prepare is synchronous, so start
		// can follow it at once. If prepare throws, the player stays in audioPlayer and the next
		// press, with the flag already flipped, releases it.
		audioPlayer = new MediaPlayer();

		try {
			audioPlayer.setDataSource(path + dir + filenames.get(currentPos));

			audioPlayer.prepare();
			audioPlayer.start();
			audioPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d(TAG, "finis Audio");
							// The clip has ended: the player is freed and the next press plays
							// it again.
							stopPlaying();
							mStartPlaying = true;
							customizeButton(
									player,
									BitmapFactory.decodeResource(getResources(),
											R.drawable.play));
							player.setText(R.string.play);
							player.setContentDescription(getString(R.string.play));
						}
					});

		} catch (IOException e) {
			Log.e(TAG, "prepare() failed");
		}
	}

	private void stopPlaying() {
		// Requires a non-null audioPlayer; callers either check it or follow a startPlaying that
		// assigned it.
		audioPlayer.release();
		audioPlayer = null;
	}

	public void rotateImage(String picture, float degree) {
		// Decodes the current entry, not picture; picture only names the output file, and the
		// single caller passes the current entry so the file is replaced in place.
		Bitmap src = BitmapFactory.decodeFile(path + dir
				+ filenames.get(currentPos));
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 4000x3000 source rotated 90 degrees gives a 3000x4000 bitmap; the filter flag smooths
		// the resampling.
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		image.setImageBitmap(rotated);

		File aux = new File(new File(path + dir), picture);
		if (aux.exists()) {
			aux.delete();
		}

		// The rotation is baked into the pixels and re-encoded as JPEG at quality 100, so each
		// press builds on the saved file and four presses return to the starting orientation.
		try (FileOutputStream out = new FileOutputStream(aux)) {
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gallery_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Shows a toast and then finishes; onDestroy releases any audio still playing.
		case R.id.action_exit:
			createToast(getResources().getString(R.string.cerrar));
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
