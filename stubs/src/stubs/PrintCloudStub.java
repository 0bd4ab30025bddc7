/*
 * Stand-in for the print cloud (no such server can be had here). It serves the three calls that
 * the program makes, /services/admin/Auth, /services/email/Printer and /services/email/Print,
 * from a data file of its own (stubs/print-cloud.json: users, devices as ZPayDevice JSON, and the
 * senders that each device takes), and keeps every document that it accepts in a folder, named
 * PASSCODE_color|bw_SENDER_FILENAME.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class PrintCloudStub {
    private final JsonObject data;
    private final Path jobsFolder;
    private HttpServer server;

    public PrintCloudStub(Path dataFile, Path jobsFolder) throws IOException {
        this.data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        this.jobsFolder = jobsFolder;
        Files.createDirectories(jobsFolder);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/services/admin/Auth", exchange -> handle(exchange, this::auth));
        server.createContext("/services/email/Printer", exchange -> handle(exchange, this::printer));
        server.createContext("/services/email/Print", exchange -> handle(exchange, this::print));
        server.start();
        System.out.println("Print cloud stand-in on http://localhost:" + port + ", documents in " + jobsFolder);
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject auth(JsonObject request) {
        JsonElement password = data.getAsJsonObject("users").get(text(request, "UserName"));
        JsonObject response = new JsonObject();
        boolean success = password != null && password.getAsString().equals(text(request, "Password"));
        response.addProperty("success", success);
        if (!success) response.addProperty("msg", "Unknown user or wrong password.");
        return response;
    }

    private JsonObject printer(JsonObject request) {
        String deviceID = text(request, "DeviceID");
        String email = text(request, "Email");
        JsonObject device = null;
        for (JsonElement item : data.getAsJsonArray("devices")) {
            if (deviceID.equals(text(item.getAsJsonObject(), "siteCode"))) device = item.getAsJsonObject();
        }
        JsonObject response = new JsonObject();
        if (device == null) {
            return refusal(response, "Unknown device " + deviceID + ".");
        }
        JsonArray senders = data.getAsJsonObject("senders").getAsJsonArray(deviceID);
        boolean taken = false;
        for (int i = 0; senders != null && i < senders.size(); i++) {
            taken |= senders.get(i).getAsString().equalsIgnoreCase(email);
        }
        if (!taken) {
            return refusal(response, "The sender " + email + " may not print on " + deviceID + ".");
        }
        response.addProperty("authorized", true);
        response.add("printer", device);
        return response;
    }

    private JsonObject print(JsonObject request) throws IOException {
        JsonObject response = printer(request);
        String passCode = text(request, "PassCode");
        if (response.get("authorized").getAsBoolean()) {
            if (passCode.isEmpty()) return refusal(response, "No pass code.");
            String fileName = passCode + "_" + (request.get("Color").getAsBoolean() ? "color" : "bw") + "_" + text(request, "Email") + "_"
                    + Path.of(text(request, "FileName")).getFileName();
            Files.write(jobsFolder.resolve(fileName), Base64.getDecoder().decode(text(request, "Data")));
            response.remove("printer");
        }
        return response;
    }

    private static JsonObject refusal(JsonObject response, String note) {
        response.addProperty("authorized", false);
        response.addProperty("note", note);
        return response;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private interface Call {
        JsonObject answer(JsonObject request) throws IOException;
    }

    private static void handle(HttpExchange exchange, Call call) throws IOException {
        int status = 200;
        JsonObject response;
        try {
            JsonObject request = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            response = call.answer(request);
        } catch (RuntimeException e) {
            status = 400;
            response = refusal(new JsonObject(), "Bad request: " + e.getMessage());
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
