/*
 * Shows a full-screen clock and date and, on request, the current weather for the coordinates
 * passed in the intent extras, and reads each panel aloud when it is tapped. onCreate builds the
 * layout and starts the InitTask chain, which refreshes the clock text and sky icon through
 * mHandlerUpdateHour. It then starts a HiloConsulta thread that turns the coordinates into a place
 * name, fetches the weather, stores the fields in datosTemp with a status in datosresueltos, and
 * posts to mHandlerUpdateTiempo. The speech engine is created in onResume and shut down in
 * onPause.
 */
package es.mitera.amialcance.downloadhandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnInitListener so the engine created in onResume reports back through onInit.
 */
@SuppressLint("NewApi") public class ActivityFondoHora_tiempo extends Activity implements OnInitListener{

	/**
	 * am_pm holds the AM/PM marker text, sky one of "sunrise", "sun" or "moon", and fecha the
	 * Spanish long date shown on screen.
	 */
	String am_pm, sky, fecha;
	View customTitle;
	private ImageView img;
	private TextView digClock, textTemp, textTempDescr, textTempRange, fechaText;
	ImageView iconTemp;
	Button salir, tiempo;
	Context mContext;
	/**
	 * Five fields from splitting the weather string on "_": current temperature in Celsius,
	 * description, condition id, minimum, maximum.
	 */
	String[] datosTemp;
	/**
	 * Static handle to the live instance, cleared in onDestroy.
	 */
	public static Activity c;
	double longitud, latitud;
	LinearLayout lclocks, lfecha, lTiempo,lesperar, lcolksandDate, ltempactual,ltempdescription;
	Thread tread;
	/**
	 * datosresueltos is the lookup status described at habilDeshabilLayout; height and width are
	 * the screen size in pixels that customizeButton scales from.
	 */
	int datosresueltos, height, width;
	public TextToSpeech mTts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Point p = new Point();
			// The size must be read before dialog_Hora_Tiempo, because customizeButton uses it;
			// with zero sizes createScaledBitmap throws and the buttons keep no icon.
			getWindowManager().getDefaultDisplay().getSize(p);
			height = p.y;
			width = p.x;
			c = this;
			this.dialog_Hora_Tiempo(this);
			Bundle extras = getIntent().getExtras();
			// A missing or non-numeric extra throws here, the catch below takes it, and the lookup
			// thread never starts, so datosresueltos stays 0.
			this.longitud = Double.valueOf(extras.getString("longitud"));
			this.latitud = Double.valueOf(extras.getString("latitud"));
			Log.d("miTag", "long " + longitud + "latitude " + latitud);
			// The two HTTP requests run on their own thread, off the UI thread.
			Thread th = new Thread(new HiloConsulta());
			th.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {			
		// mContext was set in onCreate by dialog_Hora_Tiempo; a new engine is made on every resume
		// and onInit runs when it is ready.
		mTts = new TextToSpeech(this.mContext, this);					
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		try {
		mTts.shutdown();
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	/**
	 * Inflates the layout, wires every click listener and starts the clock through arracarhora.
	 */
	public void dialog_Hora_Tiempo(Context context) {

		mContext = context;
		LayoutInflater inflater = getLayoutInflater();
		customTitle = inflater.inflate(R.layout.hora_tiempo, null);
		setContentView(customTitle);
		digClock = (TextView) customTitle.findViewById(R.id.digitalClock1);
		Typeface type = Typeface.createFromAsset(mContext.getAssets(), "DS-DIGI.TTF");
		lclocks = (LinearLayout) customTitle.findViewById(R.id.Clocks);
		lfecha = (LinearLayout) customTitle.findViewById(R.id.layoutfecha);
		lTiempo = (LinearLayout) customTitle.findViewById(R.id.Tiempo);
		lesperar = (LinearLayout) customTitle.findViewById(R.id.TiempoEsperar);
		lcolksandDate = (LinearLayout) customTitle.findViewById(R.id.ClocksandDate);
		ltempactual = (LinearLayout) customTitle.findViewById(R.id.temperaturaActual);
		ltempdescription = (LinearLayout) customTitle.findViewById(R.id.tempdescription);
		this.digClock.setTypeface(type);
		img = (ImageView) customTitle.findViewById(R.id.digitalClock1Icon);
		salir = (Button) customTitle.findViewById(R.id.buttonSalir);
		customizeButton(salir, BitmapFactory.decodeResource(getResources(),
				R.drawable.salir));
		salir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		this.arracarhora();
		tiempo = (Button) customTitle.findViewById(R.id.buttonTiempo);
		customizeButton(tiempo, BitmapFactory.decodeResource(getResources(),
				R.drawable.weat));
		tiempo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label tells which panel is up: "Tiempo" means the clock is showing
				// and the press asks for the weather; any other label returns to the clock.
				if (tiempo.getText().toString().contains("Tiempo")) {		
					lcolksandDate.setVisibility(LinearLayout.GONE);
					habilDeshabilLayout();					
				} else {						
					lcolksandDate.setVisibility(LinearLayout.VISIBLE);
					lTiempo.setVisibility(LinearLayout.GONE);
					lesperar.setVisibility(LinearLayout.GONE);
					tiempo.setText("Tiempo");
					customizeButton(tiempo, BitmapFactory.decodeResource(getResources(),
							R.drawable.weat));
				}
			}
		});
		fechaText = (TextView) customTitle.findViewById(R.id.fecha);
		// "dd" gives a two-digit day, which the date listener relies on when it cuts the first two
		// characters.
		SimpleDateFormat formateador = new SimpleDateFormat(
				"dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
		Date fechaDate = new Date();
		fecha = formateador.format(fechaDate);
		fechaText.setText(fecha);
		fechaText.setTypeface(type);
		formateador2.format(fechaDate);
		lclocks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The letters are checked in lowercase because the marker text comes from the
				// default locale; a marker with neither letter speaks nothing.
				if(am_pm.toLowerCase().contains("a")) {
					sayText(horaactual + " de la mañana");
				} else if (am_pm.toLowerCase().contains("p")) {
					sayText(horaactual + " de la tarde");
				}
			}
		});
		lfecha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// day number without leading zero, followed by the rest of the date
				sayText("hoy es " + Integer.parseInt(fecha.substring(0,2)) + fecha.substring(2));
			}
		});
		lTiempo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The temperature string is truncated to whole degrees before it is spoken.
				sayText(" Hoy es un dï¿½a con " + datosTemp[1] + ". hace una temperatura de: " + Double.valueOf(datosTemp[0]).intValue() + " grados centï¿½grados");
			}
		});
	}
	/**
	 * Fills the weather panel from datosTemp; it is only called once datosresueltos is 1.
	 */
	protected void dibijarComponente() {
			
			for (int i = 0; i < datosTemp.length; i++) {
				Log.d("miTag", "datos " + datosTemp[i]);
			}
			iconTemp = (ImageView) customTitle.findViewById(R.id.temperaturaImage);
			textTemp = (TextView) customTitle.findViewById(R.id.temperaturaText);
			textTempDescr = (TextView) customTitle.findViewById(R.id.tempDescr);
			textTempRange = (TextView) customTitle.findViewById(R.id.tempRango);
			textTempDescr.setText("Descripción: "+datosTemp[1]);
			// intValue truncates toward zero, so 12.85 shows as 12 and -0.5 as 0.
			textTempRange.setText("min: " + Double.valueOf(datosTemp[3]).intValue() + "- max: " + Double.valueOf(datosTemp[4]).intValue() + "ºC");
			textTemp.setText(Double.valueOf(datosTemp[0]).intValue() + "ºC");
			// weather condition codes: 8xx clear/clouds, 3xx drizzle, 5xx rain, 6xx snow, 7xx atmosphere
			switch (Integer.parseInt(datosTemp[2])) { 
				case 800:
					iconTemp.setImageResource(R.drawable.icon32);
					break;
				case 801:
					iconTemp.setImageResource(R.drawable.icon30);
					break;
				case 802:
					iconTemp.setImageResource(R.drawable.icon34);
					break;
				case 803:
					iconTemp.setImageResource(R.drawable.icon26);
					break;
				case 804:
					iconTemp.setImageResource(R.drawable.icon26);
					break;
				default:
					// Ids 300–399 map to one icon, 500–599, 600–699 and 700–799 to others (for
					// example 521 uses icon37); ids outside these ranges keep whatever image the
					// view had.
					if ((Integer.parseInt(datosTemp[2]) >= 300) && (Integer.parseInt(datosTemp[2]) < 400)) {
						iconTemp.setImageResource(R.drawable.icon17);
					} else if ((Integer.parseInt(datosTemp[2]) >= 500) && (Integer.parseInt(datosTemp[2]) < 600)) {
						iconTemp.setImageResource(R.drawable.icon37);
					} else if ((Integer.parseInt(datosTemp[2]) >= 600) && (Integer.parseInt(datosTemp[2]) < 700)) {
						iconTemp.setImageResource(R.drawable.icon14);
					} else if ((Integer.parseInt(datosTemp[2]) >= 700) && (Integer.parseInt(datosTemp[2]) < 800)) {
						iconTemp.setImageResource(R.drawable.icon_15);
					}
					break;
			}
	}
	/**
	 * Makes two chained requests, first reverse geocoding to a place name and then a weather
	 * lookup by that name, and returns "temp_description_id_min_max" or null if either step
	 * throws.
	 */
	public String getJSONfromURL(String url) {
		String result = "";
		HttpClient httpClient = new DefaultHttpClient(); 
		HttpGet del = new HttpGet(url);
		del.setHeader("content-type", "application/json");
		try {
			HttpResponse resp = httpClient.execute(del);
			result = EntityUtils.toString(resp.getEntity());
			JSONObject json = new JSONObject(result);
			String valor = json.getString("results");
			JSONArray respJSON = new JSONArray(valor);
			JSONObject obj1 = respJSON.getJSONObject(0);
			JSONArray respJSON1 = new JSONArray(obj1.getString("address_components"));
			// The last component whose JSON text contains area_level_2 sets the place name.
			for(int i=0; i<respJSON1.length(); i++)
			{
				JSONObject obj = respJSON1.getJSONObject(i);
				if(obj.toString().contains("area_level_2"))
				result = obj.getString("long_name");
			}
			// Only spaces are encoded as %20; the ",es" suffix limits the city lookup to Spain.
			String consultar = "http://api.openweathermap.org/data/2.5/weather?q="+result.replace(" ", "%20")+",es&lang=sp";
			HttpClient httpClient1 = new DefaultHttpClient();
			Log.w("miTag", " "+consultar);
			HttpGet del1 = new HttpGet(consultar);
			del.setHeader("content-type", "application/json");
			JSONObject json1 = null;
			try {
				HttpResponse resp1 = httpClient1.execute(del1);
				result = EntityUtils.toString(resp1.getEntity());
				json1 = new JSONObject(result);
				String weather = json1.getString("weather");
				JSONArray respJSON2 = new JSONArray(weather);
				JSONObject ob = respJSON2.getJSONObject(0);
				String Clouds = ob.getString("description");
				String icon = ob.getString("id");
				String main = json1.getString("main");
				JSONObject datos = new JSONObject(main);
				String temp = datos.getString("temp");
				// temperatures come in Kelvin: temp_description_id_min_max
				result = Double.valueOf(temp) - 273 + "_" + Clouds + "_" + icon + "_" + (Double.valueOf(datos.getString("temp_min")) - 273) + "_" + (Double.valueOf(datos.getString("temp_max")) - 273);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// The null reaches HiloConsulta, where split throws and the status becomes 2.
		return null;
	}
	/**
	 * mTts must have been created in onResume; QUEUE_FLUSH drops anything still being spoken.
	 */
	public void sayText(String s) {
		s = s.toLowerCase();		
		mTts.speak(s, TextToSpeech.QUEUE_FLUSH, null);		
	}
	@Override
	public void onInit(int status) {
		// The language is only set on success; the empty sayText runs either way and flushes the
		// queue.
		if (status == TextToSpeech.SUCCESS) {
		mTts.setLanguage(new Locale("spa","ESP"));
		}
		sayText("");		
	}
	/**
	 * Starts the first clock task; each task starts the next in onPostExecute.
	 */
	public void arracarhora() {
		async.execute();
	}

	/**
	 * datosresueltos is 0 while the lookup is pending, 1 when datosTemp is ready, and anything
	 * else means failure. Failure shows a toast, returns to the clock and runs the lookup again, so
	 * the next press shows its outcome.
	 */
	public void habilDeshabilLayout() {
		if (datosresueltos == 1) {
			lTiempo.setVisibility(LinearLayout.VISIBLE);
			lesperar.setVisibility(LinearLayout.GONE);
			tiempo.setText("Hora");
			customizeButton(tiempo, BitmapFactory.decodeResource(getResources(),
					R.drawable.hora));
			dibijarComponente();

		} else if (datosresueltos == 0) {
			lTiempo.setVisibility(LinearLayout.GONE);
			lesperar.setVisibility(LinearLayout.VISIBLE);
		} else {
			Toast.makeText(mContext, "Error en recepcion de datos. Vuelve a intentarlo por favor", Toast.LENGTH_LONG).show();
			datosresueltos = 0;
			new Thread(new HiloConsulta()).start();
			lcolksandDate.setVisibility(LinearLayout.VISIBLE);
			lTiempo.setVisibility(LinearLayout.GONE);
			lesperar.setVisibility(LinearLayout.GONE);
			tiempo.setText("Tiempo");
			customizeButton(tiempo, BitmapFactory.decodeResource(getResources(),
					R.drawable.weat));
		}
	}
	/**
	 * Replaced on every cycle; onDestroy cancels whichever instance is current.
	 */
	InitTask  async = new InitTask();
	/**
	 * Twelve-hour "hh:mm"; horaactual starts empty so the first tick always posts an update.
	 */
	SimpleDateFormat formateador1 = new SimpleDateFormat("hh:mm");
	SimpleDateFormat formateador2 = new SimpleDateFormat("a");
	String horaactual = "";

	protected class InitTask extends AsyncTask<Void, Integer, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Date fechaDate = new Date();
			// Local hours 6–11 give sunrise, 12–20 sun and the rest moon, so 21:30 shows the moon.
			if ((fechaDate.getHours() >= 6) && (fechaDate.getHours() < 12)) {
				sky = "sunrise";
			} else if ((fechaDate.getHours() >= 12) && (fechaDate.getHours() < 21)) {
				sky = "sun";
			} else {
				sky = "moon";
			}	
			String fecha1 = formateador1.format(fechaDate);			
			// The tasks run back to back with no delay, but the UI is only posted to when the
			// minute text changes.
			if (!horaactual.equals(fecha1)) {
				try {
					horaactual = fecha1;
					am_pm = formateador2.format(fechaDate);
					mHandlerUpdateHour.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		// keeps the clock running by starting a new task each time one finishes
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// An AsyncTask instance can execute only once, so a fresh one is needed for every
			// cycle.
			async = new InitTask();
			async.execute();
		}
	}
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs where views
	 * may be changed.
	 */
	private Handler mHandlerUpdateHour = new Handler() {

		public void handleMessage(Message msg) {
			digClock.setText(horaactual);
			if(sky.equals("sunrise")){
				img.setImageResource(R.drawable.sunrise);
			}else if(sky.equals("sun")){
				img.setImageResource(R.drawable.sun);
			}else if(sky.equals("moon")){
				img.setImageResource(R.drawable.moon);
			}
		}
	};

	private Handler mHandlerUpdateTiempo = new Handler() {

		public void handleMessage(Message msg) {
			Log.d("miTAG", "msg" + msg);
			// Only acts if the user is already waiting for the weather; otherwise the result waits
			// in datosresueltos until the next press.
			if (lesperar.getVisibility() == LinearLayout.VISIBLE) {
				habilDeshabilLayout();
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// Cancelling makes the task finish in onCancelled instead of onPostExecute, which
			// stops the chain.
			async.cancel(true);
		} catch (Exception e) {
		}
		// The static reference does not keep a destroyed screen.
		if (c == this)
			c = null;		
		super.onDestroy();
	}
	private AlertDialog alert = null;
	private class HiloConsulta implements Runnable {
		@Override
		public void run() {
			// The query takes latitude first, then longitude.
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitud + "," + longitud + "&sensor=true";
			Log.d("miTag", "run");
			String json = getJSONfromURL(url);
			try {
				Log.d("miTag", "json" + json);
				// A null result throws here and is reported as status 2.
				datosTemp = json.split("_");
				datosresueltos = 1;
				mHandlerUpdateTiempo.sendEmptyMessage(0);
			} catch (Exception e) {
				datosresueltos = 2;
				mHandlerUpdateTiempo.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * Sizes the icon from the screen: a button wider than tall puts it on the left, otherwise on
	 * top; for 1080x1920, btnHeight is 353 and btnWidth 356, 178 is not above 300.05, so the icon
	 * is 124 px.
	 */
	private void customizeButton(Button btn, Bitmap bitmap){
		try {		
			int btnWidth, btnHeight;
			btnHeight = (int)Math.round((height * 0.92) * 0.2);
			btnWidth = (int) Math.round(width * 0.33);
			if (btnWidth > btnHeight) {
				if ((btnWidth/2) > (btnHeight * 0.85)) {
					Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int)(0.4 * btnHeight * 0.9),(int)(0.4 * btnHeight * 0.9), true));
					btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);					
				} else {
					Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) ((btnWidth/2) * 0.7), (int)((btnWidth/2) * 0.7), true));
					btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);					
				}
			} else {
				if ((btnHeight/2) > (btnWidth * .75)) {
					Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int)(0.75 * btnWidth), (int)(0.75 * btnWidth), true));
					btn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);					
				} else {
					Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int)((btnHeight/2) * 0.9), (int)((btnHeight/2) * 0.9), true));
					btn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);					
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
