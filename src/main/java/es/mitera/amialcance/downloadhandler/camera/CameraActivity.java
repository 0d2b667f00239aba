/*
 * Shows a full-screen camera preview with four buttons that capture a still, switch to the next
 * camera, start or stop video, and start or stop audio, each saved to a new timestamped file in a
 * folder under the public Pictures directory. onCreate reads the "time", "path" and "mode" extras.
 * onResume opens the camera picked by cameraType and installs a fresh preview, and onPause
 * releases the recorder and then the camera. Switching cameras or ending a video calls recreate(),
 * so the camera is reopened through that same pause and resume path. The static cameraType and
 * path outlive each instance, so a recreated screen keeps them.
 */
package es.mitera.amialcance.downloadhandler.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends Activity implements View.OnClickListener{

    private String TAG = "newCamera";
    /**
     * Static so the camera picked by the mode button survives recreate(); used as the index passed
     * to Camera.open.
     */
    private static int cameraType;
    /**
     * Camera index from the "mode" extra, copied into cameraType once, on the first
     * getCameraInstance call while firstTime is set.
     */
    private Integer auxcameraType;
    private boolean firstTime = false;
    /**
     * Cleared when a capture starts and set again in the picture callback and on resume, so a
     * second tap cannot call takePicture while one is pending.
     */
    private boolean canTakePicture;
    /**
     * Screen size in pixels, read in onCreate and used to size the button icons and the preview.
     */
    private int width;
    private int height;
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Subfolder under Pictures; static, so a "path" extra from one launch stays in effect for
     * later instances and for the static getOutputMediaFile.
     */
    private static String path = "aMiAlcance";
    private boolean isRecording = false;
    private MediaRecorder videoRecorder;
    private MediaRecorder audioRecorder = null;
    /**
     * True when the next audio tap should start recording; flipped after each tap that does not
     * throw.
     */
    private boolean audioStartRecording = true;

    /**
     * Picks the file prefix and extension in getOutputMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_main);

            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            width = outSize.x;
            height = outSize.y;

            // Every button goes to onClick; the icons are sized from width and height, so they
            // must be read first.
            Button captureButton = (Button) findViewById(R.id.button_capture);
            Button modeButton = (Button) findViewById(R.id.button_mode);
            Button videoButton = (Button) findViewById(R.id.button_video);
            Button audioButton = (Button) findViewById(R.id.button_audio);
            captureButton.setOnClickListener(this);
            modeButton.setOnClickListener(this);
            videoButton.setOnClickListener(this);
            audioButton.setOnClickListener(this);
            //Se personalizan botones
            customizeButton(captureButton,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.camera));
            customizeButton(modeButton,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.camerarotate));
            customizeButton(videoButton,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.videocamera));
            customizeButton(audioButton,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.audio1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Si se recibe el parámetro "time" se programa una foto con cuenta atrás
        try {
            // "time" is a number of seconds held as a string; zero or less schedules nothing, and
            // a non-numeric value throws and is caught below.
            if (getIntent().getExtras() != null) {
                if (Integer.valueOf(getIntent().getExtras().getString(
                        "time", "0")) > 0) {
                    // Runs on the Timer's own thread: first tick after 1000 ms, then once per
                    // second.
                    Timer t = new Timer();
                    t.schedule(
                            new TakePhototask(Integer.valueOf(getIntent()
                                    .getExtras().getString("time", "0"))), 1000,
                            1000);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            // With no extras getExtras() is null, the call throws, and path and mode keep their
            // values; with no "path" key the current path is returned unchanged.
            if (getIntent().getExtras().getString("path", path) != null) {
                path = getIntent().getExtras().getString("path", path);
            }
            // "mode" names the camera to open first. A recreate() brings a saved state and keeps
            // the camera the switch chose.
            if (savedInstanceState == null && getIntent().getExtras().getString("mode") != null) {
                // A non-numeric "mode" throws here, so firstTime stays false and the previous
                // camera is used.
                auxcameraType = Integer.valueOf(getIntent().getExtras().getString("mode"));
                firstTime = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View button) {
        try {

            switch (button.getId()) {

                case R.id.button_capture:

                    // takePicture stops the preview; mPicture restarts it and sets the flag back.
                    if (canTakePicture) {
                        mCamera.takePicture(null, null, mPicture);
                        canTakePicture = false;
                    }
                    break;


                case R.id.button_mode:

                    // Advances and wraps the index; with two cameras, 1 becomes 2 and then 2 % 2 =
                    // 0. recreate() then runs onPause, which releases the camera, and onResume,
                    // which opens the new one.
                    cameraType++;

                    Log.w(TAG, "type " + cameraType + " number " + Camera.getNumberOfCameras());
                    cameraType = cameraType % Camera.getNumberOfCameras();
                    Log.w(TAG, "--type " + cameraType + " number " + Camera.getNumberOfCameras());
                    //Solo recreo el Activity... debe arrancar primero la camara
                    recreate();

                    break;


                case R.id.button_video:

                    if (isRecording) {
                        // stop recording and release camera
                        createToast("GRABACI\u00ef\u00bf\u00bdN FINALIZADA");
                        // Stop order: end the recording, release the recorder (which also
                        // relocks), relock, then free the camera and rebuild the screen.
                        videoRecorder.stop();  // stop the recording
                        releaseMediaRecorder(); // release the MediaRecorder object
                        mCamera.lock();         // take camera access back from MediaRecorder

                        isRecording = false;
                        releaseCamera();
                        recreate();

                    } else {
                        // initialize video camera
                        new MediaPrepareTask().execute(null, null, null);
                    }
                    break;

                case R.id.button_audio:

                    // Called with the flag before it is flipped. If starting throws, the flip
                    // below is skipped, so the next tap tries to start again.
                    onRecord(audioStartRecording);


                    if (audioStartRecording) {
                        createToast("GRABANDO AUDIO");
                        Log.i(TAG, "STOP");
                    } else {
                        createToast("GRABACI\u00ef\u00bf\u00bdN FINALIZADA");
                        Log.i(TAG, "START");
                    }


                    audioStartRecording = !audioStartRecording;
                    break;
                default:

                    // Any other view id closes the screen.
                    finish();
                    break;
            }
        } catch (Exception e) {
            // Any failure here, such as mCamera being null after a failed open, is printed and the
            // tap is ignored.
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Create an instance of Camera
        try {
            // getCameraInstance returns null when no camera opens, and the preview below is still
            // built with that value.
            mCamera = getCameraInstance();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, mCamera, 0);

        mPreview.setWidth(width);
        mPreview.setHeight(height);

        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        // The preview of an earlier resume holds the camera released on pause.
        preview.removeAllViews();
        preview.addView(mPreview);

        // Captures are allowed again once the new preview is in place.
        canTakePicture = true;
    }

    /**
     * Builds a toast from a custom TextView with set colours, 22 text size and 5 px padding, shown
     * for a short time at vertical centre; any failure is only logged.
     */
    private void createToast(String txt) {
        try {
            TextView textView = new TextView(this);
            textView.setText(txt);
            textView.setBackgroundColor(0xFFBD0000);
            textView.setTextColor(0xFFD3D3D3);
            textView.setTextSize(22);
            textView.setPadding(5,5,5,5);
            Toast toastView = new Toast(this);
            toastView.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toastView.setDuration(Toast.LENGTH_SHORT);
            toastView.setView(textView);

            toastView.show();
        } catch (Exception e){
            Log.w(TAG,"ERROR EN TOAST");
            e.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder goes first because releaseMediaRecorder calls mCamera.lock(), which needs
        // the camera still open.
        releaseMediaRecorder();       // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
    }

    private void releaseCamera() {
        // The null check lets this run twice, for example from onPause after an end of video that
        // has already released the camera.
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    private void releaseMediaRecorder() {
        // Does nothing when no recorder exists; otherwise it also clears isRecording and hands the
        // camera back to this activity.
        if (videoRecorder != null) {
            videoRecorder.reset();   // clear recorder configuration
            videoRecorder.release(); // release the recorder object
            videoRecorder = null;
            isRecording = false;
            mCamera.lock();           // lock camera for later use
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // An audio recording goes on while the screen is paused, and ends when it is left.
        if (audioRecorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }



    /**
     * Opens the camera index in cameraType, taking the "mode" value once when firstTime is set. An
     * index at or above the camera count falls back to Camera.open(); for example "mode" 3 on a
     * two-camera device opens the default one. Any open failure gives null.
     */
    public Camera getCameraInstance() {
        Camera c = null;

        try {

            Log.w(TAG, "INIT:type " + cameraType + " number " + Camera.getNumberOfCameras() + "first " + firstTime);
            if (firstTime) {
                cameraType = auxcameraType;

                firstTime = false;
            }

            if (Camera.getNumberOfCameras() > cameraType) {
                c = Camera.open(cameraType);
            } else {
                c = Camera.open();
            }


        } catch (Exception e) {
            // Camera is not available (in use or does not exist)

        }
        return c; // returns null if camera is unavailable
    }


    /**
     * Writes the JPEG bytes to a new file under the Pictures folder. The click sound and the toast
     * play before the file check, so they also appear when no file could be created. The preview
     * is restarted and the next capture allowed whether or not the file was written.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);

            // The click player releases itself when playback completes.
            final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.camera_click);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
            createToast("IMAGEN GUARDADA");
            try {
                if (pictureFile == null) {
                    Log.d(TAG,
                            "Error creating media file, check storage permissions");
                    return;
                }

                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(data);
                }
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            } finally {
                // Runs after the early return too, so the preview always resumes and captures are
                // allowed again.
                mCamera.startPreview();
                canTakePicture = true;
            }
        }
    };

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = null;
        // All media goes into path under the shared Pictures directory.
        File picturesDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mediaStorageDir = new File(picturesDir, path);

        // A path that resolves elsewhere, such as one with "../", gives null, and the caller gets
        // no file.
        if (!isInsideDirectory(picturesDir, mediaStorageDir)) {
            Log.d("aMiAlcance", "directory outside pictures folder");
            return null;
        }

        // mkdirs is tried a second time below, and null is returned only if that second try fails.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("aMiAlcance", "failed to create directory");
                return null;
            }

        }

        // Create a media file name
        File output = null;
        // The name carries day, month, year, hour, minute and second, with one-second resolution.
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss")
                .format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            output = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            output = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else if (type == MEDIA_TYPE_AUDIO) {
            output = new File(mediaStorageDir.getPath() + File.separator
                    + "AUD_" + timeStamp + ".3gp");
        }

        // null for any type other than the three MEDIA_TYPE constants.
        return output;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator keeps a sibling such
     * as "Pictures2" from counting as inside "Pictures". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File dir) {
        try {
            String basePath = base.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            return dirPath.equals(basePath)
                    || dirPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scales the icon to a square that fits a button of a fifth of the screen width and a quarter
     * of 92% of its height. On 1080x1920 that is 442 high and 216 wide; since 221 > 162 the icon
     * is 162 px and goes on top. On 1920x1080 it is 248 high and 384 wide; 192 is not above 210.8,
     * so the icon is (int)(192*0.7) = 134 px and goes on the left.
     */
    private void customizeButton(Button boton, Bitmap bitmap) {
        try {
            Drawable productoFinalBitmap;
            int newAltoBoton = (int) Math.round(height * 0.92 * 0.25);//Alto para toda una fila
            int newAncho = (int) Math.round(width * 0.2); //Ancho de todo el boton
            if (newAncho > newAltoBoton) {
                //El alto es más pequeño: el icono se coloca a la izquierda
                if ((newAncho / 2) > (newAltoBoton * 0.85)) {
                    productoFinalBitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) (newAltoBoton * 0.25 * 0.9), (int) (newAltoBoton * 0.25 * 0.9), true));
                } else {
                    productoFinalBitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) ((newAncho / 2) * 0.7), (int) ((newAncho / 2) * 0.7), true));
                }
                boton.setCompoundDrawablesWithIntrinsicBounds(productoFinalBitmap, null, null, null);
            } else {
                //El ancho es más pequeño: el icono se coloca arriba
                //Si la mitad del alto es mayor lo limito a 0,75 del ancho
                if ((newAltoBoton / 2) > (newAncho * 0.75)) {
                    productoFinalBitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) (newAncho * 0.75), (int) (newAncho * 0.75), true));
                } else {
                    productoFinalBitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) ((newAltoBoton / 2) * 0.9), (int) ((newAltoBoton / 2) * 0.9), true));
                }
                boton.setCompoundDrawablesWithIntrinsicBounds(null, productoFinalBitmap, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only logs, then lets Activity handle the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.i(TAG, "OnConfiguration Change");
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Called once a second. Each tick raises count; when count reaches total it shoots once and
     * cancels itself. With total 5, the ticks leave 4, 3, 2 and 1 seconds; toasts show at 4 and 2,
     * and the fifth tick takes the picture.
     */
    class TakePhototask extends TimerTask {
        private int count = 0;
        private int total = 0;

        public TakePhototask(int par) {
            total = par;
        }

        @Override
        public void run() {

            try {
                count++;

                if (count >= total) {
                    // A picture is only taken if a camera is open at that moment, but the task
                    // cancels either way.
                    if (mCamera != null && mPicture != null) {
                        mCamera.takePicture(null, null, mPicture);
                    }
                    this.cancel();
                } else {
                    int rest = total - count;
                    if ((rest) % 2 == 0) {
                        Log.d(TAG, "Foto en "
                                + rest);

                        // Toasts must be shown from the UI thread, while this runs on the Timer
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Worked out again when the UI thread runs it, so it uses count at
                                // that later moment.
                                int rest = total - count;

                                createToast("Foto en :" + rest);
                            }
                        });
                    }
                }

            } catch (Exception e) {

                Log.i(TAG, "ss" + e.getMessage());
                e.printStackTrace();

            }
        }

    }

    /**
     * MediaRecorder needs this order: camera, sources, profile, output file, preview surface, then
     * prepare. Returns false after freeing the recorder if prepare fails.
     */
    private boolean prepareVideoRecorder() throws IOException {

        videoRecorder = new MediaRecorder();
        // Step 1: Unlock and set camera to MediaRecorder

        try {
            // Unlocking hands the camera to MediaRecorder; a failure is only logged and setup goes
            // on.
            mCamera.unlock();
        } catch (RuntimeException r) {
            Log.d(TAG, "mcamera unlock: " + r.getMessage());
        }
        videoRecorder.setCamera(mCamera);

        // Step 2: Set sources
        videoRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        videoRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));

        // Step 4: Set output file
        videoRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());

        // Step 5: Set the preview output
        videoRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // In portrait the file is tagged to play rotated 90 degrees.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoRecorder.setOrientationHint(90);
        }


        // Step 6: Prepare configured MediaRecorder
        try {
            videoRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * doInBackground returns true only when the recorder has started, and onPostExecute shows the
     * toast on the UI thread only in that case.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // initialize video camera
            try {
                if (prepareVideoRecorder()) {
                    // Camera is available and unlocked, MediaRecorder is prepared,
                    // now you can start recording
                    videoRecorder.start();

                    // Set from the background thread; the next video tap reads it to choose stop
                    // over start.
                    isRecording = true;

                } else {
                    // prepare didn't work, release the camera
                    releaseMediaRecorder();
                    // prepareVideoRecorder has already cleared the field, so this second release
                    // does nothing.
                    return false;
                }
            } catch (Exception e) {

                e.printStackTrace();
                // No output file, or start() failed: the recorder is released and the camera
                // relocked.
                releaseMediaRecorder();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                createToast("GRABANDO V\u00ef\u00bf\u00bdDEO");
            }
        }

    }

    /**
     * true starts a new recording and false stops the current one.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * A new recorder for each recording. From API 10 on it writes AAC in MPEG-4 at 44100 Hz and
     * 96000 bit/s; below that, AMR-NB in 3GPP at 8000 Hz. The file is named .3gp either way.
     */
    private void startRecording() {
        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            audioRecorder.setAudioSamplingRate(44100);
            audioRecorder.setAudioEncodingBitRate(96000);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            audioRecorder.setAudioSamplingRate(8000);
            audioRecorder.setAudioEncodingBitRate(12200);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        // If no file can be made, toString throws here and the exception reaches onClick's catch.
        audioRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_AUDIO).toString());
        try {
            // A failed prepare is only logged; start() is still called and throws to onClick.
            audioRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "prepare() failed");
        }


        audioRecorder.start();
    }

    /**
     * Needs a live recorder. Clearing the field lets onDestroy skip it afterwards.
     */
    private void stopRecording() {
        audioRecorder.stop();
        audioRecorder.release();
        audioRecorder = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        return true;
    }


    /**
     * The exit item shows the close text as a toast and finishes; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_exit:
                createToast(getResources().getString(R.string.cerrar));
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
