/*
 * A stand-in for the Koko server, for the tests and the example; not the real server. It serves on
 * localhost the requests that JSONEndpoint and KokoEndpoint send, keeps its state in memory, and
 * predicts with a plain rule in place of the server's model: among the app's labelled events that
 * share the most data values with the asked one, each emotion type of the app gets the share of
 * those events labelled with it.
 */
package com.dranedor.koko.stub;

import com.dranedor.koko.emotion.EmotionType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KokoServerStub {
	
	private static final String ROOT = "/Koko_Endpoints/";
	
	/**
	 * A stored event: its app, user, data instances and label (an EmotionType name, or null).
	 */
	private static class Event {
		String appId;
		String userId;
		JsonArray data;
		String label;
	}
	
	private final HttpServer server;
	// The registered apps, each with the names of its emotion types
	private final Map<String, JsonArray> apps = new HashMap<String, JsonArray>();
	private final Set<String> users = new HashSet<String>();
	private final List<Event> events = new ArrayList<Event>();
	
	/**
	 * Binds localhost:port (0 takes a free port) and starts serving.
	 */
	public KokoServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}
	
	public int getPort() {
		return server.getAddress().getPort();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String request = exchange.getRequestMethod() + " "
				+ (path.startsWith(ROOT) ? path.substring(ROOT.length()) : path);
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		
		switch (request) {
		case "GET ServiceTest":
			reply(exchange, "true");
			break;
		case "GET JSON/RegisterApplication":
			reply(exchange, apps.containsKey(query.get("appId")) + "");
			break;
		case "GET JSON/RegisterUser":
			reply(exchange, users.contains(query.get("userId")) + "");
			break;
		case "GET JSON/RegisterApplicationUser":
			reply(exchange, (apps.containsKey(query.get("appId")) && users.contains(query.get("userId"))) + "");
			break;
		case "GET JSON/CurrentEmotion":
			Event latest = null;
			for (Event event : events)
				if (event.appId.equals(query.get("appId")) && event.userId.equals(query.get("userId")))
					latest = event;
			reply(exchange, latest == null ? "" : predict(latest.appId, latest.data));
			break;
		case "POST JSON/RegisterApplication":
			JsonObject config = readContent(exchange);
			apps.put(config.get("appID").getAsString(), config.getAsJsonArray("emotionTypes"));
			send(exchange, 200, null);
			break;
		case "POST JSON/RegisterUser":
			users.add(readContent(exchange).get("userId").getAsString());
			send(exchange, 200, null);
			break;
		case "POST JSON/ApplicationEvent":
			JsonObject content = readContent(exchange);
			Event event = new Event();
			event.appId = content.get("appId").getAsString();
			event.userId = content.get("userId").getAsString();
			event.data = content.getAsJsonArray("data");
			for (EmotionType type : EmotionType.values())
				if ((type.getId() + "").equals(query.get("classifier")))
					event.label = type.name();
			events.add(event);
			send(exchange, 200, null);
			break;
		case "POST JSON/PredictEmotion":
			JsonObject asked = readContent(exchange);
			String prediction = predict(asked.get("appId").getAsString(), asked.getAsJsonArray("data"));
			send(exchange, 200, prediction.getBytes(StandardCharsets.UTF_8));
			break;
		default:
			send(exchange, 404, null);
		}
	}
	
	/**
	 * The prediction for the given data instances in an app, as EmotionVector's JSON; "" when
	 * the app has no labelled event.
	 */
	private String predict(String appId, JsonArray data) {
		int most = -1;
		List<Event> nearest = new ArrayList<Event>();
		for (Event event : events) {
			if (!event.appId.equals(appId) || event.label == null)
				continue;
			int shared = 0;
			for (JsonElement instance : data)
				if (contains(event.data, instance.getAsJsonObject()))
					shared++;
			if (shared > most) {
				most = shared;
				nearest.clear();
			}
			if (shared == most)
				nearest.add(event);
		}
		if (nearest.isEmpty())
			return "";
		
		JsonObject emotions = new JsonObject();
		for (JsonElement type : apps.getOrDefault(appId, new JsonArray())) {
			int labelled = 0;
			for (Event event : nearest)
				if (event.label.equals(type.getAsString()))
					labelled++;
			emotions.addProperty(type.getAsString(), (double) labelled / nearest.size());
		}
		JsonObject vector = new JsonObject();
		vector.add("emotions", emotions);
		return vector.toString();
	}
	
	/**
	 * Whether the data holds an instance of the same definition name with the same value.
	 */
	private static boolean contains(JsonArray data, JsonObject instance) {
		for (JsonElement element : data) {
			JsonObject other = element.getAsJsonObject();
			if (other.getAsJsonObject("definition").get("name").equals(instance.getAsJsonObject("definition").get("name"))
					&& other.get("data").equals(instance.get("data")))
				return true;
		}
		return false;
	}
	
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		return query;
	}
	
	/**
	 * Reads a POST body: "content=" followed by the raw, not URL-encoded, JSON.
	 */
	private static JsonObject readContent(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return JsonParser.parseString(body.substring("content=".length())).getAsJsonObject();
	}
	
	/**
	 * Answers a GET with the text written as one serialized java.lang.String.
	 */
	private static void reply(HttpExchange exchange, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(text);
		oos.close();
		send(exchange, 200, bytes.toByteArray());
	}
	
	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		boolean empty = body == null || body.length == 0;
		exchange.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
