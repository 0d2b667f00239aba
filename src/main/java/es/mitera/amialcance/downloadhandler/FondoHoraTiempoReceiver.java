/*
 * Takes a broadcast, reads its latitud and longitud values through CommunicationIntent, puts them
 * back onto the same intent as plain extras, and reuses that intent to launch
 * ActivityFondoHora_tiempo.
 */
package es.mitera.amialcance.downloadhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FondoHoraTiempoReceiver extends BroadcastReceiver {
	public static final String TAG = "TTS Broadcast Receiver Orchestrator";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			CommunicationIntent comIntent = CommunicationIntent.intentToCommunicationIntent(context, intent);
			intent.putExtra("latitud", comIntent.getValue("latitud"));
			intent.putExtra("longitud", comIntent.getValue("longitud"));
			intent.setClass(context, ActivityFondoHora_tiempo.class);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
