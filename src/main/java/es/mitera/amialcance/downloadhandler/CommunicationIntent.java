/*
 * Carries messages between apps as a broadcast Intent. A sender builds one with an action name and
 * the two ids, adds string parameters with setParams, then calls sendEvent. A receiver turns the
 * Intent back into this type with intentToCommunicationIntent. All parameters travel as a single
 * JSON string extra, so keys and values come back exactly as JSONObject.toString wrote them.
 */
package es.mitera.amialcance.downloadhandler;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message this app sends to and receives from the other apps of the suite: a broadcast whose
 * action names the receiving app, carrying an event id, an action id and string parameters.
 */
public class CommunicationIntent {

	/**
	 * Extra keys shared by sendEvent and intentToCommunicationIntent; renaming one breaks the
	 * round trip with any app that still uses the old key.
	 */
	private static final String ID_EVENT = "idEvent";
	private static final String ID_ACTION = "idAction";
	private static final String PARAMS = "params";

	private final String action;
	private final int idEvent;
	private final int idAction;
	private final JSONObject params;

	/**
	 * The context argument is unused, and the parameters start empty.
	 */
	public CommunicationIntent(Context context, String actionName, int idEvent, int idAction) {
		this(actionName, idEvent, idAction, new JSONObject());
	}

	private CommunicationIntent(String actionName, int idEvent, int idAction, JSONObject params) {
		this.action = actionName;
		this.idEvent = idEvent;
		this.idAction = idAction;
		this.params = params;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void setParams(String key, String value) throws JSONException {
		params.put(key, value);
	}

	/** Null when the parameter is absent. */
	public String getValue(String key) throws JSONException {
		return params.has(key) ? params.getString(key) : null;
	}

	public int getIdEvent() {
		return idEvent;
	}

	public int getIdAction() {
		return idAction;
	}

	public String getAction() {
		return action;
	}

	/** Broadcasts the message to the app that listens for its action name. */
	public void sendEvent(Context context) {
		Intent intent = new Intent(action);
		intent.putExtra(ID_EVENT, idEvent);
		intent.putExtra(ID_ACTION, idAction);
		intent.putExtra(PARAMS, params.toString());
		context.sendBroadcast(intent);
	}

	/** Reads back a message sent with sendEvent; an Intent without parameters gives none. */
	public static CommunicationIntent intentToCommunicationIntent(Context context, Intent intent)
			throws JSONException {
		String params = intent.getStringExtra(PARAMS);
		// Missing id extras read back as 0 rather than failing. A params extra that is not valid
		// JSON throws JSONException.
		return new CommunicationIntent(intent.getAction(), intent.getIntExtra(ID_EVENT, 0),
				intent.getIntExtra(ID_ACTION, 0), params == null ? new JSONObject() : new JSONObject(params));
	}

	@Override
	public String toString() {
		return "CommunicationIntent [action=" + action + ", idEvent=" + idEvent + ", idAction=" + idAction
				+ ", params=" + params + "]";
	}
}
