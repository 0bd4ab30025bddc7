/*
 * Posts JSON requests to the print cloud and parses each answer into a PrinterResponse. getPrinter
 * checks a sender against a device, and print uploads one document. Both start from the same base
 * body and go through post, which builds the service address from server.cfg on every call.
 */
package com.zalberia.e2p.email;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.PrinterResponse;
import com.zalberia.e2p.model.ServerConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * The print cloud's email services, at the address of server.cfg's goprint.server.* settings.
 */
public class PrintCloudClient {

    /**
     * The device that the site code names, and whether it takes the sender.
     */
    public static PrinterResponse getPrinter(String deviceID, String email) throws IOException {
        return post("/services/email/Printer", body(deviceID, email));
    }

    /**
     * Sends one document to the device, to be released with the pass code.
     */
    public static PrinterResponse print(String deviceID, String email, String passCode, boolean color,
                                        String fileName, String contentType, byte[] data) throws IOException {
        JsonObject body = body(deviceID, email);
        body.addProperty("PassCode", passCode);
        body.addProperty("Color", color);
        body.addProperty("FileName", fileName);
        body.addProperty("ContentType", contentType);
        // The document bytes travel Base64-encoded inside the JSON, four characters for every
        // three bytes, so 3000 bytes become 4000 characters.
        body.addProperty("Data", Base64.getEncoder().encodeToString(data));
        return post("/services/email/Print", body);
    }

    /**
     * Holds the fields every request carries: the application credentials and name, the device and
     * the sender's email.
     */
    private static JsonObject body(String deviceID, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("SecureID", "<SECURE_ID>");
        body.addProperty("SecureKey", "<SECURE_KEY>");
        body.addProperty("ApplicationID", "EmailToPrint");
        body.addProperty("DeviceID", deviceID);
        body.addProperty("Email", email);
        return body;
    }

    private static PrinterResponse post(String service, JsonObject body) throws IOException {
        ServerConfig serverConfig = FileUtils.getServerConfig();
        // Settings are read on every call, so saved server settings apply without a restart. An
        // empty port leaves the port out, and the scheme's default applies.
        String url = (serverConfig.isGoPrintIsHttps() ? "https" : "http") + "://" + serverConfig.getGoPrintUrl();
        if (!serverConfig.getGoPrintPort().isEmpty()) url += ":" + serverConfig.getGoPrintPort();

        HttpPost httpRequest = new HttpPost(url + service);
        httpRequest.addHeader("Accept", "application/json");
        httpRequest.setEntity(new StringEntity(new Gson().toJson(body), ContentType.APPLICATION_JSON));

        // Each request gets a new client, and both the response and the client close when the
        // block ends.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
             CloseableHttpResponse httpResponse = httpClient.execute(httpRequest)) {
            String responseString = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
            // The HTTP status is not checked before parsing. An empty body makes Gson return null,
            // which callers treat as a failed request.
            return new Gson().fromJson(responseString, PrinterResponse.class);
        }
    }
}
