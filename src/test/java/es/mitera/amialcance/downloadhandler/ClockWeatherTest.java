/*
 * Tests ActivityFondoHora_tiempo: the broadcast that opens it with coordinates, the clock, sky
 * icon and Spanish date with their spoken forms, and the weather lookup. The lookup is answered by
 * a local HTTP server that WeatherStandIn builds from places.csv. That server's executor holds
 * every exchange on the latch until the test counts it down, so the waiting view can be checked
 * first. awaitLookup polls datosresueltos, then drains the main looper.
 */
package es.mitera.amialcance.downloadhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.weather.WeatherStandIn;

/** The clock and weather screen, with the web services' stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ClockWeatherTest {

	private Application app;
	private HttpServer server;
	/**
	 * One latch per test instance; once counted down, every later request is answered at once.
	 */
	private final CountDownLatch answer = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Released before stopping the server, so an exchange parked on its thread can end instead
		// of waiting forever.
		answer.countDown();
		if (server != null) {
			server.stop(0);
		}
	}

	/** The stand-in on port 80, holding its answers until the test lets them go. */
	private void startServer() throws Exception {
		// Fixed port 80: if the port is taken or not allowed, start fails and the test errors.
		server = new WeatherStandIn(new File("stubs/standin/weather/places.csv")).create(new InetSocketAddress(80));
		// Each exchange runs on a new thread that first waits on the latch; an interrupt drops the
		// exchange with no answer.
		server.setExecutor(Executors.newSingleThreadExecutor(task -> new Thread(() -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				return;
			}
			task.run();
		})));
		server.start();
	}

	private ActivityFondoHora_tiempo open(String lat, String lng) {
		return Phone.start(ActivityFondoHora_tiempo.class, "latitud", lat, "longitud", lng).get();
	}

	private static void awaitLookup(ActivityFondoHora_tiempo screen) throws Exception {
		// Waits at most 200 × 50 ms = 10 s while datosresueltos is 0. A timeout does not fail
		// here; the assertions that follow report it.
		for (int i = 0; i < 200 && screen.datosresueltos == 0; i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String spoken(ActivityFondoHora_tiempo screen) {
		// The text last passed to the screen's mTts, read through its Robolectric shadow.
		return shadowOf(screen.mTts).getLastSpokenText();
	}

	@Test
	public void receiverStartsTheScreenWithTheCoordinates() throws Exception {
		// Broadcast under the action fondohoratiempo. The receiving side must start the screen
		// with latitud and longitud copied as string extras.
		CommunicationIntent message = new CommunicationIntent(app, "fondohoratiempo", 1, 2);
		message.setParams("latitud", "40.41");
		message.setParams("longitud", "-3.70");
		message.sendEvent(app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityFondoHora_tiempo.class.getName(), started.getComponent().getClassName());
		assertEquals("40.41", started.getStringExtra("latitud"));
		assertEquals("-3.70", started.getStringExtra("longitud"));
	}

	@Test
	public void clockShowsAndSpeaksTheTimeSkyAndSpanishDate() throws Exception {
		// The time is read before opening and again after, so a minute that ticks over mid-test
		// still matches one of the two. hh is the 12-hour clock: 14:05 shows as 02:05.
		String before = new SimpleDateFormat("hh:mm").format(new Date());
		ActivityFondoHora_tiempo screen = open("40.41", "-3.70");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Date now = new Date();
		String shown = ((TextView) screen.findViewById(R.id.digitalClock1)).getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("hh:mm").format(now)));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Expected icon by hour of day: sunrise from 6 to 11, sun from 12 to 20, moon otherwise.
		// For example, 21:30 gives moon.
		int sky = hour >= 6 && hour < 12 ? R.drawable.sunrise : hour >= 12 && hour < 21 ? R.drawable.sun : R.drawable.moon;
		ImageView icon = (ImageView) screen.findViewById(R.id.digitalClock1Icon);
		assertEquals(sky, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The month name in Spanish must sit between " de " separators in the date text.
		String month = new SimpleDateFormat("MMMM", new Locale("es", "ES")).format(now);
		assertTrue(((TextView) screen.findViewById(R.id.fecha)).getText().toString().contains(" de " + month + " de "));

		screen.findViewById(R.id.Clocks).performClick();
		// Two digits, a colon, two digits, then "de la mañana" or "de la tarde".
		assertTrue(spoken(screen), spoken(screen).matches("\\d\\d:\\d\\d de la (mañana|tarde)"));
		screen.findViewById(R.id.layoutfecha).performClick();
		assertTrue(spoken(screen), spoken(screen).startsWith("hoy es " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " de " + month));
	}

	/**
	 * With the server up but held, the click must show the waiting view at once. After release,
	 * 40.40 and -3.71 must give 18ºC, clear sky, a range of 12 to 21 and icon32.
	 */
	@Test
	public void weatherButtonWaitsThenShowsTheNearestPlacesWeather() throws Exception {
		startServer();
		ActivityFondoHora_tiempo screen = open("40.40", "-3.71");
		screen.findViewById(R.id.buttonTiempo).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.TiempoEsperar).getVisibility());
		answer.countDown();
		awaitLookup(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Tiempo).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.TiempoEsperar).getVisibility());
		assertEquals("18ºC", ((TextView) screen.findViewById(R.id.temperaturaText)).getText().toString());
		assertEquals("Descripción: cielo claro", ((TextView) screen.findViewById(R.id.tempDescr)).getText().toString());
		assertEquals("min: 12- max: 21ºC", ((TextView) screen.findViewById(R.id.tempRango)).getText().toString());
		ImageView icon = (ImageView) screen.findViewById(R.id.temperaturaImage);
		assertEquals(R.drawable.icon32, shadowOf(icon.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.Tiempo).performClick();
		assertTrue(spoken(screen), spoken(screen).contains("cielo claro. hace una temperatura de: 18 grados"));

		screen.findViewById(R.id.buttonSalir).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * The lookup made on opening finds no server and fails, so a press afterwards shows the error
	 * toast and keeps the clock. With the server now started, the second press asks again and gets
	 * the answer for 43.26 and -2.93.
	 */
	@Test
	public void withTheServiceDownTheErrorToastReturnsToTheClockAndTheNextPressLooksAgain() throws Exception {
		ActivityFondoHora_tiempo screen = open("43.26", "-2.93");
		awaitLookup(screen);
		startServer();
		screen.findViewById(R.id.buttonTiempo).performClick();
		assertEquals("Error en recepcion de datos. Vuelve a intentarlo por favor", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ClocksandDate).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.Tiempo).getVisibility());
		assertEquals("Tiempo", ((TextView) screen.findViewById(R.id.buttonTiempo)).getText().toString());

		screen.findViewById(R.id.buttonTiempo).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.TiempoEsperar).getVisibility());
		answer.countDown();
		awaitLookup(screen);
		assertEquals("Descripción: llovizna", ((TextView) screen.findViewById(R.id.tempDescr)).getText().toString());
	}
}
