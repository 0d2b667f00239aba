/*
 * Checks the camera receiver and CameraActivity: which screen each camera event opens and with
 * which extras, where pictures, videos and audio are saved under the public Pictures folder, the
 * timed shot, moving between cameras, and how recordings end when the screen is paused or left.
 * setUp gives the phone a back and a front camera, a 480p camcorder profile for camera 0 and a
 * known click sound, so opening a camera, recording and playing the shutter sound all work.
 * Private state is read by reflection through field, which GalleryTest uses too. Video recording
 * starts on a background task, so tests poll until it has begun.
 */
package es.mitera.amialcance.downloadhandler.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.Phone;
import es.mitera.amialcance.downloadhandler.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.prepare();
		// The camera list is cleared first so cameras from earlier tests do not pile up. Each
		// facing constant doubles as the camera id: back is 0 and front is 1.
		ShadowCamera.clearCameraInfo();
		for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// The profile is registered for camera 0 at QUALITY_480P, so a video recorder set up from
		// that camera's profile finds one.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
		// The phone knows the click sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.camera_click)),
				new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/**
	 * Only fields declared on the object's own runtime class are found, not inherited ones. A
	 * missing name throws NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private CameraActivity open(String... extras) {
		return Phone.start(CameraActivity.class, extras).get();
	}

	private static File[] pictures(String folder) {
		// A folder that was never created gives null from listFiles. It is turned into an empty
		// array so the tests can read a count of 0.
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void receiverStartsCameraOrGalleryWithTheEventsValues() throws Exception {
		// Event 88100 opens CameraActivity and copies mode, time and path into string extras.
		CommunicationIntent take = new CommunicationIntent(app, "camera", 88100, 1);
		take.setParams("mode", "1");
		take.setParams("time", "3");
		take.setParams("path", "fotos");
		take.sendEvent(app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("mode"));
		assertEquals("3", started.getStringExtra("time"));
		assertEquals("fotos", started.getStringExtra("path"));
		// The receiver is not an activity, so it must add FLAG_ACTIVITY_NEW_TASK to start one.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Event 88300 opens Gallery and passes all four params through unchanged.
		CommunicationIntent gallery = new CommunicationIntent(app, "camera", 88300, 1);
		for (String key : new String[] {"dir", "img", "video", "audio"}) {
			gallery.setParams(key, key + "-value");
		}
		gallery.sendEvent(app);
		shadowOf(Looper.getMainLooper()).idle();
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
		for (String key : new String[] {"dir", "img", "video", "audio"}) {
			assertEquals(key + "-value", started.getStringExtra(key));
		}

		// Event 88400 starts no screen. getNextStartedActivity returns null because the earlier
		// intents were already taken.
		new CommunicationIntent(app, "camera", 88400, 1).sendEvent(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void captureSavesThePictureUnderItsPicturesFolderOnly() throws Exception {
		CameraActivity camera = open("path", "fotos");
		ViewGroup preview = (ViewGroup) camera.findViewById(R.id.camera_preview);
		// The preview container holds a CameraPreview as its first child.
		assertTrue(preview.getChildAt(0) instanceof CameraPreview);
		camera.findViewById(R.id.button_capture).performClick();
		File[] saved = pictures("fotos");
		assertEquals(1, saved.length);
		// The file name is IMG_, then six groups of digits of two, two, four, two, two and two
		// digits, then .jpg. Exactly one file appears in the named folder.
		assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.jpg"));

		// The path "../fuera" must not create a folder named fuera in the storage root, beside
		// Pictures.
		camera = open("path", "../fuera");
		camera.findViewById(R.id.button_capture).performClick();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "fuera").exists());

		// Without an output file no recording starts, and none is announced.
		int toasts = ShadowToast.shownToastCount();
		// AsyncTask work now runs inline on the calling thread, so the video task has finished by
		// the time the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		camera.findViewById(R.id.button_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(field(camera, "videoRecorder"));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** Waits for the video task to start recording. */
	private static MediaRecorder awaitRecording(CameraActivity camera) throws Exception {
		// The loop polls up to 100 times at 50 ms, about 5 s, until the recorder exists and
		// isRecording is true. If recording never starts, it returns whatever the field holds,
		// possibly null.
		for (int i = 0; i < 100 && (field(camera, "videoRecorder") == null || !(Boolean) field(camera, "isRecording")); i++) {
			Thread.sleep(50);
		}
		return (MediaRecorder) field(camera, "videoRecorder");
	}

	@Test
	public void timedPhotoCountsDownThenShoots() throws Exception {
		// Real time passes for the three-second countdown. After 1.5 s the main looper is idled so
		// the countdown toast shows, then the test polls for up to 6 s for the picture.
		open("time", "3", "path", "tiempo");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Phone.toast().startsWith("Foto en :"));
		for (int i = 0; i < 60 && pictures("tiempo").length == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, pictures("tiempo").length);
	}

	@Test
	public void modeMovesToTheNextCamera() throws Exception {
		CameraActivity camera = open();
		int first = ShadowCamera.getLastOpenedCameraId();
		camera.findViewById(R.id.button_mode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With two cameras the mode button moves to the other id: 0 becomes 1 and 1 becomes 0.
		assertEquals((first + 1) % 2, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void modeOfEvent88100NamesTheCameraOpenedFirst() throws Exception {
		// Each mode value must be the id of the camera the screen opens first. The screen is built
		// from the very intent the receiver started.
		for (String mode : new String[] {"0", "1"}) {
			CommunicationIntent take = new CommunicationIntent(app, "camera", 88100, 1);
			take.setParams("mode", mode);
			take.sendEvent(app);
			shadowOf(Looper.getMainLooper()).idle();
			Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			assertEquals(Integer.parseInt(mode), ShadowCamera.getLastOpenedCameraId());
		}
		// Starting on camera 1, the button wraps around to camera 0.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class).putExtra("mode", "1")).setup().get();
		camera.findViewById(R.id.button_mode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void videoAndAudioButtonsStartAndStopRecordings() throws Exception {
		ActivityController<CameraActivity> screen = Phone.start(CameraActivity.class, "path", "grabaciones");
		CameraActivity camera = screen.get();
		camera.findViewById(R.id.button_video).performClick();
		awaitRecording(camera);
		// Leaving the screen mid-recording ends it; back on it, one preview shows and video starts again.
		screen.pause().resume();
		// After pause and resume the container holds exactly one preview, not a second one added
		// on resume.
		assertEquals(1, ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildCount());
		camera.findViewById(R.id.button_video).performClick();
		ShadowMediaRecorder video = shadowOf(awaitRecording(camera));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, video.getState());
		// The video goes to Pictures/grabaciones as VID_ plus digits, dashes and underscores,
		// ending in .mp4.
		assertTrue(video.getOutputPath(), video.getOutputPath().matches(".*/Pictures/grabaciones/VID_[-_0-9]+\\.mp4"));
		// A second click stops the recording and releases the recorder.
		camera.findViewById(R.id.button_video).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, video.getState());

		screen = Phone.start(CameraActivity.class, "path", "grabaciones");
		camera = screen.get();
		camera.findViewById(R.id.button_audio).performClick();
		// Audio starts without polling. It records to AUD_ .3gp in the same folder, and a second
		// click releases the recorder and sets the field back to null.
		MediaRecorder recorder = (MediaRecorder) field(camera, "audioRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertTrue(shadowOf(recorder).getOutputPath().matches(".*/Pictures/grabaciones/AUD_[-_0-9]+\\.3gp"));
		camera.findViewById(R.id.button_audio).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(field(camera, "audioRecorder"));

		// An audio recording goes on through a pause and ends when the screen is left.
		camera.findViewById(R.id.button_audio).performClick();
		recorder = (MediaRecorder) field(camera, "audioRecorder");
		// Pausing leaves the audio recording running. It is released only when the screen is
		// destroyed after the exit item finishes it.
		screen.pause();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		camera.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
		assertTrue(camera.isFinishing());
		screen.stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}
}
