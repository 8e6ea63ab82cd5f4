/*
 * Reads a finished HttpURLConnection whole into a status code and a UTF-8 string, so callers get
 * plain values.
 */
package com.talnero.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The status code and body of a finished request, read whole from its connection.
 */
public class HttpResponse {
    private final int statusCode;
    private final String content;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        statusCode = connection.getResponseCode();
        // Codes of 400 and up carry their body on the error stream, e.g. a 404 reads
        // getErrorStream; a null stream leaves content empty.
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Closed in finally so a failed read still frees the stream.
                in.close();
            }
        }
        content = out.toString("UTF-8");
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
