/*
 * Forwards each received broadcast intent, with all its extras, to UserPreferencesService by
 * retargeting the same intent and starting the service.
 */
package es.mitera.amialcance.downloadhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserPreferencesReceiver extends BroadcastReceiver {
	
	public static final String TAG = "TTS Broadcast Receiver Orchestrator";
	
	public UserPreferencesReceiver() {
	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, UserPreferencesService.class);
		context.startService(intent);
	}

}
