/*
 * Stand-in for the app's web service, which can't be had here: a small working replacement that
 * serves the two calls the app makes, on a port of this machine (loopback).
 *
 *   POST /api/ProfileRequestor  the form SendEmailWorker sends (application/x-www-form-urlencoded):
 *                               requestId, requestorName, requestorEmail, requestorCulture,
 *                               recipientName, recipientEmail, key, culture. 200 when every field
 *                               is there once and well formed, 400 (with the reason) when not. Each
 *                               accepted request is recorded and the e-mail it would send to the
 *                               recipient is printed.
 *   GET  /api/Survey/enabled    {"surveyEnabled": <--survey-enabled>}
 *
 * Run:   java stubs/service/standin/ServiceStandIn.java --port 8080 --survey-enabled true
 * Point the app at it: environment DEBUG and the preference Constants.App.PREF_DEBUG_SERVICE_BASE_PATH_KEY
 * set to http://127.0.0.1:8080 (from an emulator on this machine: http://10.0.2.2:8080).
 * Tests start it in-process: ServiceStandIn.start(0, true), then port(), acceptedRequests(), stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ServiceStandIn {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern LANGUAGE = Pattern.compile("[a-zA-Z]{2,8}");
    private static final String[] FIELDS = {"requestId", "requestorName", "requestorEmail", "requestorCulture",
        "recipientName", "recipientEmail", "key", "culture"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final boolean surveyEnabled;
    private final List<Map<String, String>> accepted = new CopyOnWriteArrayList<>();

    private ServiceStandIn(int port, boolean surveyEnabled) throws IOException {
        this.surveyEnabled = surveyEnabled;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/ProfileRequestor", this::profileRequestor);
        server.createContext("/api/Survey/enabled", this::surveyEnabled);
    }

    /** Starts the stand-in on [port] of the loopback address; 0 takes a free port (see port()). */
    public static ServiceStandIn start(int port, boolean surveyEnabled) throws IOException {
        ServiceStandIn standIn = new ServiceStandIn(port, surveyEnabled);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The form fields of every accepted profile request, oldest first. */
    public List<Map<String, String>> acceptedRequests() {
        return Collections.unmodifiableList(accepted);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void profileRequestor(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/api/ProfileRequestor")) {
            reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            reply(exchange, 400, "text/plain", "Expected a form (application/x-www-form-urlencoded)");
            return;
        }
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, "text/plain", e.getMessage());
            return;
        }
        String problem = check(form);
        if (problem != null) {
            reply(exchange, 400, "text/plain", problem);
            return;
        }
        accepted.add(form);
        printEmail(form);
        reply(exchange, 200, "application/json", "{\"requestId\": \"" + form.get("requestId") + "\"}");
    }

    private void surveyEnabled(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/api/Survey/enabled")) {
            reply(exchange, 404, "text/plain", "Not found");
        } else if (!exchange.getRequestMethod().equals("GET")) {
            reply(exchange, 405, "text/plain", "GET only");
        } else {
            reply(exchange, 200, "application/json", "{\"surveyEnabled\": " + surveyEnabled + "}");
        }
    }

    /** Each name once; a name or value that isn't valid form encoding throws IllegalArgumentException. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) return form;
        for (String pair : body.split("&", -1)) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (form.put(name, value) != null) throw new IllegalArgumentException("Field given twice: " + name);
        }
        return form;
    }

    /** Null when the form holds everything the service needs, well formed; else the reason. */
    private static String check(Map<String, String> form) {
        for (String field : FIELDS) {
            if (!form.containsKey(field)) return "Missing field: " + field;
        }
        try {
            UUID.fromString(form.get("requestId"));
        } catch (IllegalArgumentException e) {
            return "requestId is not a UUID";
        }
        if (!EMAIL.matcher(form.get("requestorEmail")).matches()) return "requestorEmail is not an e-mail address";
        if (!LANGUAGE.matcher(form.get("requestorCulture")).matches()) return "requestorCulture is not a language code";
        if (form.get("recipientName").trim().isEmpty()) return "recipientName is empty";
        if (!EMAIL.matcher(form.get("recipientEmail")).matches()) return "recipientEmail is not an e-mail address";
        if (!form.get("culture").equals("en") && !form.get("culture").equals("es")) return "culture is not en or es";
        try {
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(form.get("key"))));
        } catch (Exception e) {
            return "key is not a Base64 X.509 RSA public key";
        }
        return null;
    }

    /** The service would e-mail the recipient a link to a form whose answers come back as a profile link. */
    private static void printEmail(Map<String, String> form) {
        String from = form.get("requestorName").isEmpty() ? form.get("requestorEmail")
            : form.get("requestorName") + " <" + form.get("requestorEmail") + ">";
        System.out.println("[ProfileRequestor] accepted request " + form.get("requestId") + "; e-mail it would send:\n"
            + "  To: " + form.get("recipientName") + " <" + form.get("recipientEmail") + ">\n"
            + "  Language: " + form.get("culture") + "\n"
            + "  Subject: " + from + " asks for your family cancer history\n"
            + "  Body: " + from + " asks you to share your family health profile. Follow the link to fill it in;\n"
            + "        the answers go back to them as a profile link encrypted with their app's key.");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        boolean survey = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--survey-enabled") && i + 1 < args.length) {
                survey = Boolean.parseBoolean(args[++i]);
            } else {
                System.err.println("Usage: java stubs/service/standin/ServiceStandIn.java [--port 8080] [--survey-enabled true|false]");
                System.exit(2);
            }
        }
        ServiceStandIn standIn = start(port, survey);
        System.out.println("Service stand-in on http://127.0.0.1:" + standIn.port() + " (survey enabled: " + survey + ")");
    }
}
