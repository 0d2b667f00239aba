package es.mitera.amialcance.downloadhandler;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Makes the host look like the phone the app runs on. */
public final class Phone {

	/**
	 * One external storage holding the public folders, as on a phone, with its Download folder,
	 * and the suite's orchestrator and buttonsinterface apps installed.
	 */
	public static File prepare() {
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		install("es.mitera.amialcance.orchestrator");
		install("es.mitera.amialcance.buttonsinterface");
		return download;
	}

	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
