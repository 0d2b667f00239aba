/*
 * Turns a broadcast into a screen launch. The intent is converted to a CommunicationIntent and its
 * event id decides what follows: taking a picture opens CameraActivity with "mode", "time" and
 * "path" copied across, and the gallery event opens Gallery with "dir", "img", "video" and "audio"
 * in a cleared task. The screenshot id is only logged, and unknown ids do nothing. Any exception,
 * including a failed conversion, is printed and the broadcast is dropped.
 */
package es.mitera.amialcance.downloadhandler.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;

public class CameraReceiver extends BroadcastReceiver {

    private String TAG = "CameraReceiver";


    /**
     * Event ids matched by the switch in onReceive; they are constant expressions, so they can be
     * case labels.
     */
    public final int EVENT_TAKEPICTURE = 88100;
    public final int EVENT_GALLERY = 88300;
    public final int EVENT_SCREENSHOT = 88400;


    public CameraReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        try {

            CommunicationIntent info = CommunicationIntent
                    .intentToCommunicationIntent(context, intent);

            switch (info.getIdEvent()) {

                /* ABRIR CAMARA */
                case EVENT_TAKEPICTURE:
                    Log.d(TAG, "ID EVENT: " + info.getIdEvent());

                    Intent myIntent = new Intent(context, CameraActivity.class);
                    // Only extras that are present are copied, so CameraActivity keeps its
                    // defaults for the others.
                    if (info.getValue("mode") != null) {
                        myIntent.putExtra("mode", info.getValue("mode"));
                    }
                    if (info.getValue("time") != null) {
                        myIntent.putExtra("time", info.getValue("time"));
                    }
                    if (info.getValue("path") != null) {
                        myIntent.putExtra("path", info.getValue("path"));
                        Log.d(TAG, "PATH: " + info.getValue("path"));
                    }
                    // A receiver's context is not an Activity, so a launch from it needs a new
                    // task.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myIntent);
                    break;

                /* ABRIR GALLERY */
                case EVENT_GALLERY:
                    Log.d(TAG, "ID EVENT: " + info.getIdEvent());
                    Intent i = new Intent(context, Gallery.class);
                    if (info.getValue("dir") != null) {
                        i.putExtra("dir", info.getValue("dir"));
                        Log.d(TAG, "DIR: " + info.getValue("dir"));
                    }

                    if (info.getValue("img") != null) {
                        i.putExtra("img", info.getValue("img"));
                        Log.d(TAG, "IMG: " + info.getValue("img"));
                    }

                    if (info.getValue("video") != null) {
                        i.putExtra("video", info.getValue("video"));
                        Log.d(TAG, "VIDEO: " + info.getValue("video"));
                    }

                    if (info.getValue("audio") != null) {
                        i.putExtra("audio", info.getValue("audio"));
                        Log.d(TAG, "AUDIO: " + info.getValue("audio"));
                    }

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    // With NEW_TASK, this clears the old task so Gallery starts at its root.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);

                    Log.d(TAG, "ID EVENT: " + info.getIdEvent());
                    break;
                // Nothing is opened for this id; it is only logged.
                case EVENT_SCREENSHOT:


                    Log.d(TAG, "ID EVENT: " + info.getIdEvent());

                    break;
                default:
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
