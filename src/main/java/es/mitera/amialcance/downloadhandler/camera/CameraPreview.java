/*
 * A SurfaceView that is its own holder callback and drives the given Camera. When the surface
 * appears, it sets the rotation, binds the surface and starts the preview. On each surface change,
 * it stops, rebinds and restarts. Camera errors are logged and swallowed, so a failed start leaves
 * a blank view. Sizes given through setWidth and setHeight replace the default measurement.
 */
package es.mitera.amialcance.downloadhandler.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on its surface, turned by the given display orientation in degrees.
 * A null camera shows nothing.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";
	private final Camera mCamera;
	private final int orientation;
	private int width;
	private int height;

	public CameraPreview(Context context, Camera camera, int orientation) {
		super(context);
		mCamera = camera;
		this.orientation = orientation;
		getHolder().addCallback(this);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be positive to take effect. resolveSize still caps them by an AT_MOST
		// parent: for example, 800 asked under a 600 limit becomes 600.
		if (width > 0 && height > 0) {
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setDisplayOrientation(orientation);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The preview is stopped before rebinding, because the surface it drew on may have
		// changed.
		if (mCamera == null || holder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "Error restarting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
