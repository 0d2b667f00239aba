/*
 * After Phone sets up the device and its contacts, this boots two launcher activities under
 * Robolectric with native graphics. It draws each window's decor view into a bitmap and writes it
 * as a PNG under target/screens in the working directory. It asserts nothing; it fails only if an
 * activity cannot start, draw or be written out.
 */
package es.mitera.amialcance.downloadhandler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import es.mitera.amialcance.downloadhandler.pcp.PCPActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs each launcher screen on the host as on a phone with the suite's orchestrator and
 * buttonsinterface installed and a Download folder, and saves target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone.prepare();
		Phone.contacts();
		screen(ChangeProfile.class);
		screen(PCPActivity.class);
	}

	private static void screen(Class<? extends Activity> type) throws Exception {
		Activity activity = Robolectric.buildActivity(type).setup().visible().get();
		// Runs queued main-thread work first, so posted layout and loading results appear in the
		// picture.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("user.dir"), "target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
