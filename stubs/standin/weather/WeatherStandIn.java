// Stand-in for the reverse-geocoding and weather web services the clock screen calls.
package standin.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the two web services the clock screen calls: reverse geocoding
 * (/maps/api/geocode/json?latlng=LAT,LNG) and current weather (/data/2.5/weather?q=NAME,es).
 * Both are answered from a small data file of places (places.csv beside this file): the geocode
 * call names the area of the nearest place, and the weather call gives the weather of the first
 * place of the named area, temperatures in kelvin. An unknown name gets the services' error
 * answer.
 *
 * Run: see the README (port 80 by default), with the services' host names mapped to 127.0.0.1.
 */
public class WeatherStandIn {

	private final List<String[]> places = new ArrayList<String[]>();

	public WeatherStandIn(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				places.add(line.split(";"));
			}
		}
	}

	/** A server answering both services on that address; not started yet. */
	public HttpServer create(InetSocketAddress address) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, geocode(query(exchange).get("latlng"))));
		server.createContext("/data/2.5/weather", exchange -> answer(exchange, weather(query(exchange).get("q"))));
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		int status = body.has("cod") && !"200".equals(body.optString("cod")) ? 404 : 200;
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Gives only the town and second-level area of the listed place with the least squared
	 * difference in degrees, unlike the real geocoder, which returns full addresses for the exact
	 * point.
	 */
	JSONObject geocode(String latlng) {
		try {
			String[] parts = latlng.split(",");
			double lat = Double.parseDouble(parts[0]);
			double lng = Double.parseDouble(parts[1]);
			String[] nearest = null;
			double best = Double.MAX_VALUE;
			for (String[] place : places) {
				double dLat = Double.parseDouble(place[2]) - lat;
				double dLng = Double.parseDouble(place[3]) - lng;
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					nearest = place;
				}
			}
			JSONArray components = new JSONArray()
					.put(component(nearest[0], "locality"))
					.put(component(nearest[1], "administrative_area_level_2"));
			return new JSONObject().put("status", "OK")
					.put("results", new JSONArray().put(new JSONObject().put("address_components", components)));
		} catch (RuntimeException | JSONException e) {
			return new JSONObject(Map.of("status", "INVALID_REQUEST", "results", new JSONArray()));
		}
	}

	private static JSONObject component(String name, String type) throws JSONException {
		return new JSONObject().put("long_name", name).put("short_name", name)
				.put("types", new JSONArray().put(type).put("political"));
	}

	JSONObject weather(String q) {
		// Only the text before the last comma is kept, so the country code is ignored, unlike the
		// real service, which uses it to narrow the city search.
		String name = q == null ? "" : q.substring(0, q.lastIndexOf(',') < 0 ? q.length() : q.lastIndexOf(','));
		try {
			for (String[] place : places) {
				// Matches the area column, not the town, so any town name gets the error answer.
				if (place[1].equalsIgnoreCase(name)) {
					JSONObject condition = new JSONObject().put("id", Integer.parseInt(place[5])).put("description", place[4]);
					JSONObject main = new JSONObject().put("temp", Double.parseDouble(place[6]))
							.put("temp_min", Double.parseDouble(place[7])).put("temp_max", Double.parseDouble(place[8]));
					// Sends only name, weather, main and cod, where the real service also sends
					// coordinates, wind, clouds and more.
					return new JSONObject().put("name", place[1]).put("weather", new JSONArray().put(condition))
							.put("main", main).put("cod", 200);
				}
			}
			return new JSONObject().put("cod", "404").put("message", "city not found");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File data = new File(args.length > 1 ? args[1] : "stubs/standin/weather/places.csv");
		new WeatherStandIn(data).create(new InetSocketAddress(port)).start();
		System.out.println("Weather stand-in on port " + port);
	}
}
