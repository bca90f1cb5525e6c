// Stand-in for the app's backend scripts (FeedReqInsert.php, fetchPaymentDetails.php, upload.php) on this machine.
// Rows are kept in memory; uploaded images are saved under a folder.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {
    /** The stored rows, by table name. */
    public final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    private final File uploadDir;

    /**
     * Listens on localhost at port (0 takes a free one) once started; saves images under uploadDir.
     */
    public BackendServer(int port, File uploadDir) {
        super("localhost", port);
        this.uploadDir = uploadDir;
    }

    /** The base URL that the app's https hosts are pointed at. */
    public String url() {
        return "http://localhost:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        try {
            // A file part without a Content-Type, as Ion sends it, arrives as a field: Latin-1 keeps its bytes.
            session.getHeaders().computeIfPresent("content-type",
                    (name, type) -> type.startsWith("multipart/") ? type + "; charset=ISO-8859-1" : type);
            session.parseBody(files);
            session.getParameters().forEach((name, values) -> form.put(name, values.get(0)));
            String script = session.getUri().substring(session.getUri().lastIndexOf('/') + 1);
            switch (script) {
                case "FeedReqInsert.php":
                    store(form.get("tablename"), Map.of("comment", form.get("comment"), "appname", form.get("appname")));
                    return reply("Inserted into " + form.get("tablename"));
                case "fetchPaymentDetails.php":
                    if (isEmpty(form.get("orderId")) || isEmpty(form.get("purToken"))) {
                        return reply("Error: orderId and purToken are required");
                    }
                    store(form.remove("tablename"), form);
                    return reply("Payment " + form.get("orderId") + " stored");
                case "upload.php":
                    if (form.get("image") == null) {
                        return reply("Error: no image");
                    }
                    uploadDir.mkdirs();
                    File saved = new File(uploadDir, new File(form.get("name")).getName());
                    Files.write(saved.toPath(), files.containsKey("image") ? Files.readAllBytes(Paths.get(files.get("image")))
                            : form.get("image").getBytes(StandardCharsets.ISO_8859_1));
                    form.put("image", saved.getPath());
                    store("uploads", form);
                    return reply("Uploaded " + form);
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Error: no script " + script);
            }
        } catch (IOException | ResponseException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Error: " + e);
        }
    }

    private void store(String table, Map<String, String> row) {
        tables.computeIfAbsent(table, name -> new CopyOnWriteArrayList<>()).add(new LinkedHashMap<>(row));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Response reply(String text) {
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, text);
    }
}
