package com.norvivan.androidapp.service;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends one request to the server. Runs on the calling thread: call it off the main thread. */
public class ServiceHandler {
    private static final String[] METHODS = {null, "GET", "POST", "PUT", "DELETE"};
    private final Context context;

    public ServiceHandler(Context context) {
        this.context = context;
    }

    /**
     * method: 1 GET, 2 POST, 3 PUT, 4 DELETE. *SERVER* in url is replaced; with auth the token goes
     * along as a bearer header. Returns the answer's body and HTTP status, or null on an I/O error.
     */
    public Pair<String, Integer> makeServiceCall(int method, String url, String body, boolean auth) {
        Bestandsdaten bestandsdaten = Bestandsdaten.getInstance(context, false);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(bestandsdaten.replaceServer(url)).openConnection();
            connection.setRequestMethod(METHODS[method]);
            if (auth) {
                connection.setRequestProperty("Authorization", "Bearer " + bestandsdaten.getJWT(false));
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Pair<>(in != null ? new String(readAll(in), StandardCharsets.UTF_8) : "", status);
        } catch (IOException e) {
            Logger.log("ServiceHandler", Log.ERROR, "call " + url + ": " + e);
            return null;
        }
    }

    /** Reads in to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
