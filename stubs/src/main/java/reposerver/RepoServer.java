// Stand-in for the pack repository server that the mod's RepoClient talks to: a small working server
// on 127.0.0.1 that keeps its packs in memory. Usage: RepoServer [PORT] (default 8089).
package reposerver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RepoServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PACK = Pattern.compile("/api/packs/(\\d+)(/download)?");
    private static final Pattern SCREENSHOT = Pattern.compile("/api/screenshots/(\\d+)");

    private record Screenshot(int id, int orderIndex, String contentType, byte[] data) {}

    private record Pack(int id, String name, String creator, String description, String category,
                        String targetSpecies, String filename, byte[] data, String sha256, String createdAt,
                        List<Screenshot> screenshots, AtomicInteger downloads) {}

    private final HttpServer http;
    private final List<Pack> packs = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger nextScreenshotId = new AtomicInteger(1);

    /** Starts listening on 127.0.0.1; port 0 takes a free one. */
    public RepoServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        RepoServer server = new RepoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Repository server listening on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static final class BadRequest extends Exception {
        BadRequest(String reason) {
            super(reason);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            Matcher pack = PACK.matcher(path), shot = SCREENSHOT.matcher(path);
            Pack p = get && pack.matches() ? find(pack.group(1)) : null;
            Screenshot s = get && shot.matches() ? screenshot(shot.group(1)) : null;
            if (path.equals("/api/packs") && get) {
                sendJson(ex, 200, list(query(ex.getRequestURI().getRawQuery())));
            } else if (path.equals("/api/packs") && ex.getRequestMethod().equals("POST")) {
                Pack added = upload(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                sendJson(ex, 201, Map.of("id", added.id(), "message", "Pack '" + added.name() + "' uploaded"));
            } else if (p != null) {
                if (pack.group(2) == null) {
                    sendJson(ex, 200, detail(p));
                } else {
                    p.downloads().incrementAndGet();
                    send(ex, 200, "application/zip", p.data());
                }
            } else if (s != null) {
                send(ex, 200, s.contentType(), s.data());
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (BadRequest e) {
            send(ex, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Pack find(String id) {
        return packs.stream().filter(p -> String.valueOf(p.id()).equals(id)).findFirst().orElse(null);
    }

    private Screenshot screenshot(String id) {
        return packs.stream().flatMap(p -> p.screenshots().stream())
                .filter(s -> String.valueOf(s.id()).equals(id)).findFirst().orElse(null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** category, q (name, creator or description, ignoring case), sort (newest, popular, name) and limit. */
    private Map<String, Object> list(Map<String, String> q) {
        String category = q.get("category");
        String text = q.getOrDefault("q", "").toLowerCase();
        Comparator<Pack> order = switch (q.getOrDefault("sort", "newest")) {
            case "popular" -> Comparator.comparingInt((Pack p) -> p.downloads().get()).reversed();
            case "name" -> Comparator.comparing(Pack::name, String.CASE_INSENSITIVE_ORDER);
            default -> Comparator.comparingInt(Pack::id).reversed();
        };
        List<Pack> matches = packs.stream()
                .filter(p -> category == null || p.category().equals(category))
                .filter(p -> (p.name() + "\n" + p.creator() + "\n" + p.description()).toLowerCase().contains(text))
                .sorted(order).toList();
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : matches.size();
        List<Map<String, Object>> summaries = new ArrayList<>();
        for (Pack p : matches.subList(0, Math.min(limit, matches.size()))) {
            Map<String, Object> s = summary(p);
            s.put("thumbnail_url", p.screenshots().isEmpty() ? null : screenshotUrl(p.screenshots().get(0)));
            summaries.add(s);
        }
        return Map.of("total", matches.size(), "packs", summaries);
    }

    private static Map<String, Object> summary(Pack p) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", p.id());
        s.put("name", p.name());
        s.put("creator", p.creator());
        s.put("category", p.category());
        s.put("downloads", p.downloads().get());
        s.put("created_at", p.createdAt());
        return s;
    }

    private static String screenshotUrl(Screenshot s) {
        return "/api/screenshots/" + s.id();
    }

    private static Map<String, Object> detail(Pack p) {
        Map<String, Object> d = summary(p);
        d.put("description", p.description());
        d.put("filename", p.filename());
        d.put("filesize", p.data().length);
        d.put("sha256", p.sha256());
        d.put("target_species", p.targetSpecies());
        d.put("download_url", "/api/packs/" + p.id() + "/download");
        List<Map<String, Object>> shots = new ArrayList<>();
        for (Screenshot s : p.screenshots())
            shots.add(Map.of("id", s.id(), "order_index", s.orderIndex(), "url", screenshotUrl(s)));
        d.put("screenshots", shots);
        return d;
    }

    private record Part(String name, String filename, String contentType, byte[] data) {}

    private Pack upload(String contentType, byte[] body) throws BadRequest {
        Map<String, String> fields = new HashMap<>();
        Part packFile = null;
        List<Screenshot> shots = new ArrayList<>();
        for (Part part : multipart(contentType, body)) {
            if (part.filename() == null) fields.put(part.name(), new String(part.data(), StandardCharsets.UTF_8));
            else if (part.name().equals("pack_file")) packFile = part;
            else if (part.name().equals("screenshots[]"))
                shots.add(new Screenshot(nextScreenshotId.getAndIncrement(), shots.size(), part.contentType(), part.data()));
        }
        String name = fields.getOrDefault("name", "").trim(), creator = fields.getOrDefault("creator", "").trim();
        String category = fields.get("category");
        if (name.isEmpty()) throw new BadRequest("Missing name");
        if (creator.isEmpty()) throw new BadRequest("Missing creator");
        if (packFile == null) throw new BadRequest("Missing pack_file");
        if (!"markings".equals(category) && !"palettes".equals(category))
            throw new BadRequest("Category must be markings or palettes");
        String species = fields.get("target_species");
        Pack p = new Pack(nextId.getAndIncrement(), name, creator, fields.getOrDefault("description", ""), category,
                species == null || species.isBlank() ? null : species.trim(), packFile.filename(), packFile.data(),
                sha256(packFile.data()), Instant.now().toString(), List.copyOf(shots), new AtomicInteger());
        packs.add(p);
        return p;
    }

    private static String sha256(byte[] data) {
        try {
            return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(String contentType, byte[] body) throws BadRequest {
        String type = contentType == null ? "" : contentType;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/form-data") || !b.find()) throw new BadRequest("Expected multipart/form-data");
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) throw new BadRequest("Malformed multipart body");
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            parts.add(new Part(header(headers, "\\bname=\"([^\"]*)\""), header(headers, "filename=\"([^\"]*)\""),
                    header(headers, "(?i)Content-Type:\\s*(\\S+)"), java.util.Arrays.copyOfRange(data, headersEnd + 4, next)));
            at = next;
        }
        return parts;
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        outer:
        for (int i = from; i <= data.length - sought.length; i++) {
            for (int j = 0; j < sought.length; j++) if (data[i + j] != sought[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
