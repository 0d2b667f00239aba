/*
 * Checks the Gallery screen on a Pictures/aMiAlcance folder that holds one JPEG, one video, one
 * audio file and one text file. It covers browsing in both directions over the three media files
 * only, rotating, playing and pausing, sharing, deleting, the camera button and the exit item, and
 * opening on a file named by event 88300 or by the img extra. setUp writes the files before each
 * test and registers the audio file with ShadowMediaPlayer, so preparing it succeeds. The screen's
 * title shows the current file's name, which the tests use to tell what is shown.
 */
package es.mitera.amialcance.downloadhandler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.Phone;
import es.mitera.amialcance.downloadhandler.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private Application app;
	private File folder;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.prepare();
		folder = new File(Environment.getExternalStorageDirectory(), "Pictures/aMiAlcance");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_1.jpg"))) {
			// A 40 by 20 image, so a rotation can be seen from the swapped size, 20 by 40.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The video, audio and text files hold one byte each. They are told apart only by their
		// names, and notes.txt is never listed.
		Files.write(new File(folder, "VID_1.mp4").toPath(), new byte[] {1});
		Files.write(new File(folder, "AUD_1.3gp").toPath(), new byte[] {1});
		Files.write(new File(folder, "notes.txt").toPath(), new byte[] {1});
		// The phone knows the recording, under the path the gallery names it by.
		String audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "//Pictures/aMiAlcance/AUD_1.3gp";
		// ShadowMediaPlayer matches the data source by its path text, so the doubled slash must
		// stay. A duration of 1000 ms is reported for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private Gallery open(String... extras) {
		return Phone.start(Gallery.class, extras).get();
	}

	/** Steps forward until the file of that kind is shown. */
	private static void showNext(Gallery gallery, String suffix) {
		// Three steps are enough to reach any of the three media files. If the suffix is still not
		// shown, the assert fails.
		for (int i = 0; i < 3 && !gallery.getTitle().toString().endsWith(suffix); i++) {
			gallery.findViewById(R.id.next_pic).performClick();
		}
		assertTrue(gallery.getTitle().toString().endsWith(suffix));
	}

	private static String player(Gallery gallery) {
		// The player button's text switches between play and pause as media starts and stops.
		return ((Button) gallery.findViewById(R.id.player)).getText().toString();
	}

	@Test
	public void browsesTheMediaOfTheFolderBothWays() throws Exception {
		Gallery gallery = open();
		String first = gallery.getTitle().toString();
		Set<String> seen = new HashSet<String>();
		// Three forward steps visit each media file once and wrap back to the first one.
		for (int i = 0; i < 3; i++) {
			seen.add(gallery.getTitle().toString());
			gallery.findViewById(R.id.next_pic).performClick();
		}
		assertEquals(Set.of("IMG_1.jpg", "VID_1.mp4", "AUD_1.3gp"), seen);
		assertEquals(first, gallery.getTitle().toString());
		// Previous then next returns to the same file. Previous from the first file wraps around
		// to one of the three.
		gallery.findViewById(R.id.previous_pic).performClick();
		gallery.findViewById(R.id.next_pic).performClick();
		assertEquals(first, gallery.getTitle().toString());
		gallery.findViewById(R.id.previous_pic).performClick();
		assertTrue(seen.contains(gallery.getTitle().toString()));
	}

	@Test
	public void rotateRewritesTheImageTurned() throws Exception {
		Gallery gallery = open();
		showNext(gallery, ".jpg");
		// On an image, the player button rotates the picture and rewrites the file, so 40 by 20
		// reads back as 20 by 40.
		gallery.findViewById(R.id.player).performClick();
		Bitmap rotated = BitmapFactory.decodeFile(new File(folder, "IMG_1.jpg").getPath());
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
	}

	@Test
	public void playAndPauseVideoAndAudio() throws Exception {
		ActivityController<Gallery> screen = Phone.start(Gallery.class);
		Gallery gallery = screen.get();
		showNext(gallery, ".mp4");
		gallery.findViewById(R.id.player).performClick();
		// The button text comes from the string resources for video, while audio below is compared
		// with the literals "Pause" and "Play".
		ShadowVideoView video = shadowOf((android.widget.VideoView) gallery.findViewById(R.id.video_player_view));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(app.getString(R.string.pause), player(gallery));
		gallery.findViewById(R.id.player).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(app.getString(R.string.play), player(gallery));

		showNext(gallery, ".3gp");
		gallery.findViewById(R.id.player).performClick();
		assertEquals("Pause", player(gallery));
		gallery.findViewById(R.id.player).performClick();
		assertEquals("Play", player(gallery));

		// Audio still playing when the gallery is left is stopped and freed.
		gallery.findViewById(R.id.player).performClick();
		// The audio player is taken by reflection while it plays. Leaving the screen must stop and
		// free it, leaving it in the END state.
		MediaPlayer playing = (MediaPlayer) CameraTest.field(gallery, "audioPlayer");
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void shareSendsThePathUnderItsType() throws Exception {
		Gallery gallery = open();
		showNext(gallery, ".mp4");
		// Sharing sends event 90500 to Orchestrator, with the shown file's path under the key for
		// its kind.
		gallery.findViewById(R.id.button_share).performClick();
		CommunicationIntent shared = Phone.lastSent("Orchestrator");
		assertEquals(90500, shared.getIdEvent());
		// Both sides go through File.getPath, which drops doubled slashes, so the folder's path
		// and the shared one can be compared.
		assertEquals(new File(folder, "VID_1.mp4").getPath(), new File(shared.getValue("pathVideo")).getPath());
		// The kinds not being shared carry the text "null", not a missing value.
		assertEquals("null", shared.getValue("pathImage"));
		assertEquals("null", shared.getValue("pathAudio"));
		assertEquals("com.whatsapp", shared.getValue("package"));
	}

	@Test
	public void deleteRemovesFileAndEntryUntilNoMediaIsLeft() throws Exception {
		Gallery gallery = open();
		// Three deletes, one per media file. Each removes the file whose name the title shows.
		for (int left = 2; left >= 0; left--) {
			String shown = gallery.getTitle().toString();
			gallery.findViewById(R.id.button_delete).performClick();
			assertFalse(new File(folder, shown).exists());
		}
		// Once no media is left, the title reads "No media", the image view still has a drawable,
		// and notes.txt is untouched.
		assertEquals("No media", gallery.getTitle().toString());
		ImageView image = (ImageView) gallery.findViewById(R.id.imageview);
		assertTrue(image.getDrawable() != null);
		assertTrue(new File(folder, "notes.txt").exists());
	}

	@Test
	public void cameraButtonAndExitItem() throws Exception {
		Gallery gallery = open();
		gallery.findViewById(R.id.button_camera).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
		assertTrue(gallery.isFinishing());
	}

	/** Each file named by event 88300 is the one shown and acted on, wherever the last visit stopped. */
	@Test
	public void event88300OpensOnTheNamedFile() throws Exception {
		// A second image lets the img parameter choose between two pictures.
		try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_2.jpg"))) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		for (String[] named : new String[][] {{"img", "IMG_2.jpg"}, {"video", "VID_1.mp4"}, {"audio", "AUD_1.3gp"}}) {
			// Each round first leaves a gallery stopped on IMG_1.jpg before the event names a
			// different file.
			showNext(open(), "IMG_1.jpg");
			CommunicationIntent event = new CommunicationIntent(app, "camera", 88300, 1);
			event.setParams(named[0], named[1]);
			event.sendEvent(app);
			shadowOf(Looper.getMainLooper()).idle();
			Gallery gallery = Robolectric.buildActivity(Gallery.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
			assertEquals(named[1], gallery.getTitle().toString());
			// The ll2 layout is visible only for a video, and ll only for the other kinds.
			assertEquals(named[0].equals("video"), gallery.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
			assertEquals(!named[0].equals("video"), gallery.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
			// The player click acts on the named file. For img it rotates IMG_2.jpg, for video it
			// starts that path, and for audio it switches the button to Pause.
			gallery.findViewById(R.id.player).performClick();
			if (named[0].equals("video")) {
				ShadowVideoView video = shadowOf((VideoView) gallery.findViewById(R.id.video_player_view));
				assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
				assertTrue(video.getVideoPath().endsWith("/VID_1.mp4"));
			} else if (named[0].equals("audio")) {
				assertEquals("Pause", player(gallery));
			}
		}
		// IMG_2.jpg now measures 40 high, so it was rotated. IMG_1.jpg stays 20 high, so the file
		// shown before was not touched.
		assertEquals(40, BitmapFactory.decodeFile(new File(folder, "IMG_2.jpg").getPath()).getHeight());
		assertEquals(20, BitmapFactory.decodeFile(new File(folder, "IMG_1.jpg").getPath()).getHeight());
	}

	@Test
	public void aNamedImageIsShownAloneAndAMissingOneFallsBackToTheFolder() throws Exception {
		// An img extra naming a file that exists shows that file, even a video.
		assertEquals("VID_1.mp4", open("img", "VID_1.mp4").getTitle().toString());
		// A missing file shows the imagenotfound toast, and the screen falls back to browsing the
		// folder.
		Gallery gallery = open("img", "nada.jpg");
		assertEquals(app.getString(R.string.imagenotfound), Phone.toast());
		assertTrue(Set.of("IMG_1.jpg", "VID_1.mp4", "AUD_1.3gp").contains(gallery.getTitle().toString()));
	}
}
