/*
 * Both loaders read the whole stream into memory with readText and then parse it as a single JSON
 * object. The network path opens a connection with 15-second connect and read timeouts and accepts
 * only status 200. I/O and parse errors are thrown to the caller, not handled here.
 */
package com.syretro.slideshow;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the featured feed as a JSON object, from a URL or from a local file.
 */
public class GetJsonObject {

    private static final int TIMEOUT_MS = 15000;

    public static JSONObject getJSONObject(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 becomes an IOException carrying the code and the URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(readText(in));
            }
        } finally {
            // Runs even when reading or parsing throws, so the connection is released in every
            // case.
            connection.disconnect();
        }
    }

    public static JSONObject getJSONObjectOffline(String path) throws IOException, JSONException {
        try (InputStream in = new FileInputStream(path)) {
            return new JSONObject(readText(in));
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Bytes are decoded only after all are collected, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
