/*
 * Builds and sends HTTP requests to the configured repository server and returns
 * CompletableFutures holding parsed DTOs or raw bytes. The server URL and timeout are read from
 * Config each time a request is built rather than cached. Listing and detail lookups go through
 * getJson, and downloads go through downloadBytes. Uploads gather form fields and file parts,
 * encode them with Multipart and POST them. A non-2xx status becomes a RuntimeException inside the
 * future, so callers see it as exceptional completion. The exception is upload, which reads files
 * on the calling thread and can throw IOException before any request is sent.
 */
package com.teltera.bodgeneticsrepo.api;

import com.google.gson.Gson;
import com.teltera.bodgeneticsrepo.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Asynchronous HTTP client for the repository server. Uses
 * {@code java.net.http.HttpClient}, which returns CompletableFutures.
 *
 * <p>Multipart uploads are hand-assembled because {@code HttpRequest} in
 * java.net.http doesn't ship a multipart builder.
 */
public final class RepoClient {

    private static final Gson GSON = new Gson();

    /**
     * One shared client with a 10 second connect timeout. The overall per-request timeout is set
     * separately on each request from Config.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private RepoClient() {}

    private static String baseUrl() {
        String u = Config.SERVER_URL.get();
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }

    private static Duration timeout() {
        return Duration.ofSeconds(Config.REQUEST_TIMEOUT_SECONDS.get());
    }

    // ---- URL helpers ----

    /** Resolve a URL that may be absolute or server-relative. */
    public static String resolve(String url) {
        // Absolute http and https URLs pass through unchanged. Anything else is glued onto the
        // base URL as is, so "/files/a.zip" becomes base + "/files/a.zip".
        if (url == null) return null;
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        return baseUrl() + url;
    }

    // ---- Public API ----

    public static CompletableFuture<PackDto.ListResponse> listPacks(
            PackDto.Category category, String search, String sort) {
        // Example: MARKINGS, search " fox tail " and sort "new" give
        // "category=markings&q=fox+tail&sort=new&limit=200"; a blank search is left out entirely.
        StringBuilder qs = new StringBuilder();
        if (category != null) append(qs, "category", category.serverValue());
        if (search != null && !search.isBlank()) append(qs, "q", search.trim());
        if (sort != null) append(qs, "sort", sort);
        append(qs, "limit", "200");
        String url = baseUrl() + "/api/packs" + (qs.length() > 0 ? "?" + qs : "");
        return getJson(url, PackDto.ListResponse.class);
    }

    public static CompletableFuture<PackDto.Detail> getPack(int id) {
        return getJson(baseUrl() + "/api/packs/" + id, PackDto.Detail.class);
    }

    /** Download a pack `.zip` to memory. */
    public static CompletableFuture<byte[]> downloadBytes(String url) {
        String absolute = resolve(url);
        HttpRequest req = HttpRequest.newBuilder(URI.create(absolute))
                .timeout(timeout())
                .GET()
                .build();
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray())
                .thenApply(r -> {
                    // Integer division accepts only statuses 200 to 299, so a 304 or 404 fails.
                    // The thrown exception completes the returned future exceptionally.
                    if (r.statusCode() / 100 != 2) {
                        throw new RuntimeException("HTTP " + r.statusCode() + " for " + url);
                    }
                    return r.body();
                });
    }

    /**
     * The pack file and every screenshot are read fully into memory before the request is built.
     * Any read failure throws IOException directly rather than through the future.
     */
    public static CompletableFuture<PackDto.UploadResponse> upload(
            String name, String creator, String description,
            PackDto.Category category, String targetSpecies,
            Path packFile, List<Path> screenshots) throws IOException {
        Map<String, String> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("creator", creator);
        // A null description is sent as an empty field. A null name or creator also ends up empty,
        // because Multipart writes null values as "".
        fields.put("description", description == null ? "" : description);
        fields.put("category", category.serverValue());
        // target_species is omitted entirely when null or blank, instead of being sent empty.
        if (targetSpecies != null && !targetSpecies.isBlank())
            fields.put("target_species", targetSpecies.trim());

        List<FilePart> files = new ArrayList<>();
        files.add(new FilePart("pack_file", packFile.getFileName().toString(),
                "application/zip", Files.readAllBytes(packFile)));
        if (screenshots != null) {
            for (Path shot : screenshots) {
                // Paths that are not regular files are skipped silently, so missing screenshots do
                // not stop the upload.
                if (!Files.isRegularFile(shot)) continue;
                String fn = shot.getFileName().toString();
                // The content type comes only from the extension: .jpg and .jpeg in any case give
                // image/jpeg, and every other name is labelled image/png.
                String mime = fn.toLowerCase().endsWith(".jpg") || fn.toLowerCase().endsWith(".jpeg")
                        ? "image/jpeg" : "image/png";
                // Every screenshot reuses the same "screenshots[]" field name, so the server
                // receives them as repeated parts of one field.
                files.add(new FilePart("screenshots[]", fn, mime, Files.readAllBytes(shot)));
            }
        }

        Multipart mp = Multipart.build(fields, files);
        HttpRequest req = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/packs"))
                .timeout(timeout())
                .header("Content-Type", "multipart/form-data; boundary=" + mp.boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(mp.body))
                .build();

        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                .thenApply(r -> {
                    // The response body goes into the message so the server's error text reaches
                    // the caller.
                    if (r.statusCode() / 100 != 2) {
                        throw new RuntimeException("Upload failed: HTTP " + r.statusCode()
                                + " - " + r.body());
                    }
                    return GSON.fromJson(r.body(), PackDto.UploadResponse.class);
                });
    }

    // ---- Private helpers ----

    private static <T> CompletableFuture<T> getJson(String url, Class<T> type) {
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(timeout())
                .header("Accept", "application/json")
                .GET()
                .build();
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                .thenApply(r -> {
                    if (r.statusCode() / 100 != 2) {
                        throw new RuntimeException("HTTP " + r.statusCode() + " for " + url);
                    }
                    return GSON.fromJson(r.body(), type);
                });
    }

    /**
     * Keys and values are URL-encoded as UTF-8, with spaces becoming '+', and pairs are separated
     * by '&' after the first one.
     */
    private static void append(StringBuilder qs, String k, String v) {
        if (qs.length() > 0) qs.append('&');
        qs.append(java.net.URLEncoder.encode(k, StandardCharsets.UTF_8))
          .append('=')
          .append(java.net.URLEncoder.encode(v, StandardCharsets.UTF_8));
    }

    private record FilePart(String field, String filename, String contentType, byte[] data) {}

    /**
     * Minimal multipart/form-data encoder. Uses a time-based boundary, then
     * writes text fields followed by file parts.
     */
    private static final class Multipart {
        final String boundary;
        final byte[] body;

        private Multipart(String boundary, byte[] body) {
            this.boundary = boundary;
            this.body = body;
        }

        static Multipart build(Map<String, String> fields, List<FilePart> files) throws IOException {
            // The boundary is "----BodGenetics" followed by System.nanoTime in hex, and it must
            // match the Content-Type header that upload builds from mp.boundary.
            String boundary = "----BodGenetics" + Long.toHexString(System.nanoTime());
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Text fields are written before file parts. The order among the fields follows
            // HashMap iteration, which is not fixed.
            for (var e : fields.entrySet()) {
                writeLine(out, "--" + boundary);
                writeLine(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"");
                writeLine(out, "");
                writeLine(out, e.getValue() == null ? "" : e.getValue());
            }
            for (FilePart f : files) {
                writeLine(out, "--" + boundary);
                writeLine(out, "Content-Disposition: form-data; name=\"" + f.field
                        + "\"; filename=\"" + f.filename + "\"");
                writeLine(out, "Content-Type: " + f.contentType);
                writeLine(out, "");
                // File bytes are written raw. The empty writeLine that follows adds the CRLF that
                // puts the next delimiter on its own line.
                out.write(f.data);
                writeLine(out, "");
            }
            // The closing delimiter carries a trailing "--" to mark the end of the body.
            writeLine(out, "--" + boundary + "--");

            return new Multipart(boundary, out.toByteArray());
        }

        /**
         * Each line is encoded as UTF-8 and terminated with CRLF, the line ending
         * multipart/form-data requires.
         */
        private static void writeLine(ByteArrayOutputStream out, String s) throws IOException {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.write('\r');
            out.write('\n');
        }
    }
}
