/*
 * Handles requests in a fixed order: handle sends /files/ paths to serveFile and everything else
 * to serveGraph. serveGraph checks the version, then the token, then the node. It then returns the
 * node's selected fields, or passes the edge to page, which slices the list by cursor and builds
 * paging links with link. Every JSON reply goes out through sendJson and send, and handle turns
 * any IllegalArgumentException or other RuntimeException into a Graph-style error body. The parsed
 * data, its folder and the base URL sit in static fields that all request threads share; launch
 * reads the data before the server starts, so dataDir is set before serveFile uses it.
 */
package com.exam.myvids.host;

// Stand-in for the Facebook Graph API (graph.facebook.com); not the real service. A small local
// HTTP server (JDK HttpServer on a loopback port) that answers from stubs/data/graph/graph.json
// and serves the small files under stubs/data/graph/files.

import com.exam.myvids.rest.graph.FacebookGraphClient;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Graph API stand-in. {@link #start()} starts the server once per JVM (the base URL is kept in a
 * system property, so every Robolectric sandbox shares one server), points
 * FacebookGraphClient.graphBaseUrl at it and returns the base URL, e.g. "http://127.0.0.1:41234".
 * <p>
 * Paths: [/vX.Y]/{node}[/{edge}] with node "me" = the token's user; /files/{name} serves a file
 * (GET and HEAD, Content-Length, Content-Type, single byte ranges). Query: fields, access_token,
 * after, before, limit (default: the data's pageSize). Cursors are the URL-safe Base64 of an item
 * id; the last page has no cursors.after and no paging.next; an empty page has no paging. Errors
 * are Graph-style bodies: HTTP 400 OAuthException (code 190, subcode 463, "Session has expired")
 * for a token the data marks expiredOn; code 190 for an unknown token; code 2500 for none; an
 * unknown node (or one whose "versions" lack the request's version) gives HTTP 400 "Unsupported
 * get request" (code 100) on versions after 2.3 and HTTP 404 "(#803) Some of the aliases you
 * requested do not exist" on 2.3 and before; an unknown edge gives HTTP 400 code 100.
 */
public final class GraphStandIn {
    private static final String PROPERTY = "myvids.graph.standin.base";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static File dataDir;
    private static JsonNode data;
    private static String base;

    private GraphStandIn() {
    }

    /** Starts the server if this JVM has none yet, points the Graph client at it, returns its base URL. */
    public static synchronized String start() {
        String running;
        synchronized (System.class) {
            running = System.getProperty(PROPERTY);
            if (running == null) {
                running = launch();
                System.setProperty(PROPERTY, running);
            }
        }
        base = running;
        FacebookGraphClient.graphBaseUrl = running;
        return running;
    }

    /** The parsed data file (stubs/data/graph/graph.json), e.g. to compare what a screen shows. */
    public static synchronized JsonNode data() {
        if (data == null) {
            String dir = System.getProperty("basedir", ".");
            dataDir = new File(dir, "stubs/data/graph");
            try {
                data = MAPPER.readTree(new File(dataDir, "graph.json"));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + dataDir + "/graph.json", e);
            }
        }
        return data;
    }

    /** The first token of the data that has not expired. */
    public static String validToken() {
        return token(false);
    }

    /** The first token the data marks expired (expiredOn). */
    public static String expiredToken() {
        return token(true);
    }

    private static String token(boolean expired) {
        Iterator<Map.Entry<String, JsonNode>> it = data().get("tokens").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().has("expiredOn") == expired) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String launch() {
        data();
        final HttpServer[] server = new HttpServer[1];
        final IOException[] failure = new IOException[1];
        // Started from a daemon thread, so the server's own threads are daemons too and never keep
        // the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server[0].createContext("/", GraphStandIn::handle);
                server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "graph-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server[0].start();
            } catch (IOException e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (server[0] == null) {
            throw new IllegalStateException("cannot start the Graph stand-in", failure[0]);
        }
        return "http://" + server[0].getAddress().getAddress().getHostAddress() + ":" + server[0].getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                serveGraph(ex, path, ex.getRequestURI().getRawQuery());
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, error("(#100) " + e.getMessage(), "OAuthException", 100, 0));
        } catch (RuntimeException e) {
            sendJson(ex, 500, error("An unexpected error has occurred: " + e, "OAuthException", 2, 0));
        } finally {
            ex.close();
        }
    }

    /**
     * The request method is never checked, so a POST or DELETE gets the same node or edge a GET
     * would. In the Graph API, POST and DELETE create, update or remove objects.
     */
    private static void serveGraph(HttpExchange ex, String path, String rawQuery) throws IOException {
        JsonNode root = data();
        Map<String, String> params = parseQuery(rawQuery);
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        ArrayNode versions = (ArrayNode) root.get("versions");
        // With no version segment, the newest version listed in the data is used, whereas the
        // Graph API falls back to the calling app's default version.
        String version = versions.get(versions.size() - 1).asText();
        if (!parts.isEmpty() && parts.get(0).matches("v\\d+\\.\\d+")) {
            version = parts.remove(0).substring(1);
        }
        if (parts.isEmpty() || !contains(versions, version)) {
            sendJson(ex, 400, error("Unknown path components: " + path, "OAuthException", 2500, 0));
            return;
        }
        // The token is checked first, as the Graph API does.
        String token = params.get("access_token");
        JsonNode tokenInfo = token == null ? null : root.get("tokens").get(token);
        if (token == null || token.isEmpty()) {
            sendJson(ex, 400, error("An active access token must be used to query information about the current user.",
                    "OAuthException", 2500, 0));
            return;
        }
        if (tokenInfo == null) {
            sendJson(ex, 400, error("Invalid OAuth access token.", "OAuthException", 190, 0));
            return;
        }
        if (tokenInfo.has("expiredOn")) {
            SimpleDateFormat now = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.US);
            now.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            sendJson(ex, 400, error("Error validating access token: Session has expired on "
                    + tokenInfo.get("expiredOn").asText() + ". The current time is " + now.format(new Date()) + ".",
                    "OAuthException", 190, 463));
            return;
        }
        String nodeId = "me".equals(parts.get(0)) ? tokenInfo.get("user").asText() : parts.get(0);
        JsonNode node = root.get("nodes").get(nodeId);
        if (node == null || (node.has("versions") && !contains(node.get("versions"), version))) {
            if (newerThan23(version)) {
                sendJson(ex, 400, error("Unsupported get request. Object with ID '" + parts.get(0)
                        + "' does not exist, cannot be loaded due to missing permissions, or does not support this"
                        + " operation. Please read the Graph API documentation at"
                        + " https://developers.facebook.com/docs/graph-api", "GraphMethodException", 100, 33));
            } else {
                sendJson(ex, 404, error("(#803) Some of the aliases you requested do not exist: " + parts.get(0),
                        "OAuthException", 803, 0));
            }
            return;
        }
        // fieldNames keeps only top-level names, so modifiers such as .type(large) and nested
        // selections such as {name} are dropped and the stored value comes back whole, unlike the
        // Graph API, which applies them.
        List<String> fields = fieldNames(params.get("fields"));
        if (parts.size() == 1) {
            sendJson(ex, 200, select(node, fields));
            return;
        }
        String edge = String.join("/", parts.subList(1, parts.size()));
        JsonNode items = node.path("edges").get(edge);
        if (items == null) {
            sendJson(ex, 400, error("(#100) Tried accessing nonexisting field (" + edge + ") on node " + nodeId,
                    "OAuthException", 100, 0));
            return;
        }
        sendJson(ex, 200, page(items, fields, params, path, rawQuery));
    }

    /** One page of an edge: items after/before a cursor, with cursors and absolute links. */
    private static ObjectNode page(JsonNode items, List<String> fields, Map<String, String> params,
                                   String path, String rawQuery) {
        List<JsonNode> all = new ArrayList<>();
        for (JsonNode item : items) {
            all.add(item.isTextual() ? data().get("nodes").get(item.asText()) : item);
        }
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : data().get("pageSize").asInt();
        int start = 0;
        int end;
        if (params.containsKey("after")) {
            start = indexOf(all, params.get("after")) + 1;
            end = Math.min(all.size(), start + limit);
        } else if (params.containsKey("before")) {
            end = Math.max(0, indexOf(all, params.get("before")));
            start = Math.max(0, end - limit);
        } else {
            end = Math.min(all.size(), limit);
        }
        ObjectNode out = MAPPER.createObjectNode();
        ArrayNode list = out.putArray("data");
        for (JsonNode item : all.subList(start, end)) {
            list.add(select(item, fields));
        }
        if (start < end) {
            ObjectNode paging = out.putObject("paging");
            ObjectNode cursors = paging.putObject("cursors");
            cursors.put("before", cursor(all.get(start)));
            if (end < all.size()) {
                cursors.put("after", cursor(all.get(end - 1)));
                paging.put("next", link(path, rawQuery, "after", cursor(all.get(end - 1))));
            }
            if (start > 0) {
                paging.put("previous", link(path, rawQuery, "before", cursor(all.get(start))));
            }
        }
        return out;
    }

    private static int indexOf(List<JsonNode> all, String cursor) {
        String id = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
        for (int i = 0; i < all.size(); i++) {
            if (id.equals(all.get(i).path("id").asText())) return i;
        }
        throw new IllegalArgumentException("no item for cursor " + cursor);
    }

    private static String cursor(JsonNode item) {
        // These cursors can be built and read by a test from an item id, while the Graph API's
        // cursors are opaque strings.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(item.path("id").asText().getBytes(StandardCharsets.UTF_8));
    }

    /** The request's own URL with its paging parameters replaced by one cursor. */
    private static String link(String path, String rawQuery, String key, String value) {
        StringBuilder b = new StringBuilder(base()).append(path).append('?');
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String k = pair.split("=", 2)[0];
                if (!pair.isEmpty() && !k.equals("after") && !k.equals("before")) b.append(pair).append('&');
            }
        }
        return b.append(key).append('=').append(value).toString();
    }

    /** The requested top-level fields of a node (id always), with /files/ paths made absolute. */
    private static ObjectNode select(JsonNode node, List<String> fields) {
        ObjectNode out = MAPPER.createObjectNode();
        List<String> names = new ArrayList<>();
        names.add("id");
        names.addAll(fields.isEmpty() ? java.util.Collections.singletonList("name") : fields);
        for (String name : names) {
            if (node.has(name) && !out.has(name) && !name.equals("edges") && !name.equals("versions")) {
                out.set(name, absolute(node.get(name)));
            }
        }
        return out;
    }

    private static JsonNode absolute(JsonNode value) {
        if (value.isTextual() && value.asText().startsWith("/files/")) {
            return new TextNode(base() + value.asText());
        }
        if (value.isObject()) {
            ObjectNode copy = MAPPER.createObjectNode();
            value.fields().forEachRemaining(e -> copy.set(e.getKey(), absolute(e.getValue())));
            return copy;
        }
        return value;
    }

    /** "id,picture.type(large),from{name}" gives id, picture, from. */
    private static List<String> fieldNames(String spec) {
        List<String> names = new ArrayList<>();
        if (spec == null) return names;
        int depth = 0;
        StringBuilder name = new StringBuilder();
        boolean inName = true;
        for (char c : (spec + ",").toCharArray()) {
            if (c == '(' || c == '{') depth++;
            if (c == ')' || c == '}') depth--;
            if (c == ',' && depth == 0) {
                if (name.length() > 0) names.add(name.toString());
                name.setLength(0);
                inName = true;
            } else if (c == '.' || c == '(' || c == '{' || depth > 0) {
                inName = false;
            } else if (inName) {
                name.append(c);
            }
        }
        return names;
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            sendJson(ex, 404, error("Not found: " + name, "OAuthException", 1, 0));
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] r = range.substring(6).split("-", -1);
            if (r[0].isEmpty()) {
                from = Math.max(0, length - Long.parseLong(r[1]));
            } else {
                from = Long.parseLong(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String lower = name.toLowerCase(Locale.US);
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = Math.max(0, to - from + 1);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = new byte[(int) count];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        send(ex, status, bytes);
    }

    private static ObjectNode error(String message, String type, int code, int subcode) {
        ObjectNode out = MAPPER.createObjectNode();
        ObjectNode err = out.putObject("error");
        err.put("message", message);
        err.put("type", type);
        err.put("code", code);
        if (subcode != 0) err.put("error_subcode", subcode);
        // The trace id is a hash of the message, so an identical error always carries the same
        // fbtrace_id, whereas the Graph API gives each request its own trace id.
        err.put("fbtrace_id", Integer.toHexString(message.hashCode()));
        return out;
    }

    private static void sendJson(HttpExchange ex, int status, JsonNode body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (status != 200) {
            ex.getResponseHeaders().set("WWW-Authenticate", "OAuth \"Facebook Platform\" \"" + body.path("error").path("type").asText() + "\"");
        }
        send(ex, status, MAPPER.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode v : array) {
            if (v.asText().equals(value)) return true;
        }
        return false;
    }

    private static boolean newerThan23(String version) {
        String[] v = version.split("\\.");
        int major = Integer.parseInt(v[0]);
        return major > 2 || (major == 2 && Integer.parseInt(v[1]) > 3);
    }

    private static String base() {
        return base != null ? base : System.getProperty(PROPERTY);
    }
}
