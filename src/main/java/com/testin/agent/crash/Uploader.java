/*
 * Opens one HTTP connection per call, writes the body as UTF-8 JSON, reads the whole reply into
 * memory and returns it as text. The finally block disconnects the connection whether the call
 * succeeds or throws.
 */
package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON text to the crash service and gives back its reply.
 */
class Uploader {

    /** kind: "submore" for records, "sdkcatch" for the agent's own errors; sent as header X-Kind. */
    String post(String url, String body, String kind, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The same timeout, in milliseconds, applies to connecting and to reading.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-Kind", kind);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getInputStream throws an IOException on an HTTP error status, and that exception
            // reaches the caller.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1 KB chunks until the end of the stream.
            for (int n; (n = in.read(buf)) != -1; )
                reply.write(buf, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
