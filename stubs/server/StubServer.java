package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, not the real one: an HTTP server in this process on 127.0.0.1.
 * Its data lives in memory, seeded from seed.json; every request needs the seed's bearer token
 * (else 401) and is answered {"success": ..., "data": ...}, a downloaded file with its bytes.
 * Requests to /api/v2/<collection>[/<action>][/<id>][?id=...] change the data that the pull
 * (GET pull/all) gives: POST creates (or, with an action, updates item id), PUT updates, DELETE
 * removes; the actions close, activity and read-all also set closed, unread and read.
 */
public class StubServer {
    public final JSONObject data;
    private final JSONObject files;
    private final JSONObject keys;
    public final String token;
    /** Each request received: "METHOD path?query". */
    public final List<String> requests = new ArrayList<>();
    private final HttpServer http;
    private int nextID = 1000;

    public StubServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(StubServer.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8));
        data = seed.getJSONObject("data");
        files = seed.getJSONObject("files");
        keys = seed.getJSONObject("keys");
        token = seed.getString("token");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/v2/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String query = exchange.getRequestURI().getQuery();
            String queryID = query != null && query.matches("(.*&)?id=\\d+.*") ? query.replaceAll("(.*&)?id=(\\d+).*", "$2") : null;
            boolean signedIn = ("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            answer = signedIn ? route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(8).split("/"), queryID,
                    body.length() > 0 ? body.getJSONObject(body.keys().next()) : body) : null;
            if (answer == null) {
                status = signedIn ? 404 : 401;
            }
        } catch (JSONException | RuntimeException e) {
            answer = e.toString();
            status = 400;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : new JSONObject(Map.of("success", status == 200, "data", answer != null ? answer : JSONObject.NULL)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer's data (bytes for a file), or null for 404. */
    private Object route(String method, String[] path, String queryID, JSONObject fields) throws JSONException {
        String collection = path[0].replace('-', '_');
        String last = path[path.length - 1];
        if (collection.equals("pull")) {
            return data;
        } else if (collection.equals("file") && path[1].equals("open")) {
            return files.has(last) ? Base64.getDecoder().decode(files.getString(last)) : null;
        } else if (collection.equals("clusters")) {
            return keys.optJSONObject(path[1]);
        } else if (collection.equals("file")) {
            JSONObject item = find(path[2], Integer.parseInt(last));
            if (item == null) {
                return null;
            }
            int reference = nextID++;
            files.put(String.valueOf(reference), fields.getString("data"));
            JSONObject attachment = new JSONObject().put("id", nextID++).put("name", fields.getString("name"))
                    .put("mime_type", fields.opt("mime_type")).put("file_reference_id", reference);
            if (!item.has("attachments")) {
                item.put("attachments", new JSONArray());
            }
            item.getJSONArray("attachments").put(attachment);
            return attachment;
        } else if (collection.equals("attachments")) {
            for (String name : new String[]{"alarms", "events", "messages"}) {
                JSONArray items = data.getJSONArray(name);
                for (int i = 0; i < items.length(); i++) {
                    if (remove(items.getJSONObject(i).optJSONArray("attachments"), Integer.parseInt(last))) {
                        return new JSONObject();
                    }
                }
            }
            return null;
        }
        JSONArray items = data.optJSONArray(collection);
        if (items == null) {
            return null;
        }
        if (path.length == 1 && method.equals("POST")) {
            fields.put("id", nextID++);
            items.put(fields);
            return fields;
        } else if (last.equals("read-all")) {
            for (int i = 0; i < items.length(); i++) {
                items.getJSONObject(i).put("read", true);
            }
            return new JSONObject();
        } else if (method.equals("DELETE")) {
            return remove(items, Integer.parseInt(last)) ? new JSONObject() : null;
        }
        JSONObject item = find(collection, Integer.parseInt(queryID != null ? queryID : last));
        if (item == null) {
            return null;
        }
        for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
            String name = names.next();
            item.put(name, fields.get(name));
        }
        if (path[1].equals("close")) {
            item.put("closed", true);
        } else if (path[1].equals("activity")) {
            item.put("unread", 0);
        }
        return item;
    }

    private JSONObject find(String collection, int id) throws JSONException {
        JSONArray items = data.getJSONArray(collection.replace('-', '_'));
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean remove(JSONArray items, int id) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }
}
