package com.mimefen.smartdevices;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A short example of the project's RequestQueue (not a test; run it with
 * mvn -B -q test -Dtest=RequestQueueExample -Dsurefire.failIfNoSpecifiedTests=false).
 * Starts an HTTP server on 127.0.0.1, starts a queue, adds two requests to the server and one to a
 * missing path, prints what each delivers (on the main looper, as the queue delivers) and stops
 * the queue. Robolectric hosts it: the queue's dispatchers and delivery use android.os.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueExample {

    /**
     * Reads the request's URL with HttpURLConnection (the jar's BasicNetwork needs org.apache.http,
     * which SDK 35 lacks). As BasicNetwork does, a status outside 2xx is a ServerError and no
     * answer at all a NoConnectionError.
     */
    static class UrlNetwork implements Network {
        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            try {
                // Only http and https URLs open as HttpURLConnection; any other scheme fails this
                // cast.
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                int status = connection.getResponseCode();
                // getInputStream throws for status 400 and above, so the body of those responses
                // is read from getErrorStream instead.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                // getErrorStream can return null when there is no body, and that case becomes an
                // empty array.
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                connection.disconnect();
                NetworkResponse response = new NetworkResponse(status, body, Collections.emptyMap(), false);
                // Any status outside 200..299 that reaches here is a ServerError carrying the
                // response. The server answers /missing with 404, so that request delivers
                // "ServerError 404".
                if (status < 200 || status > 299) throw new ServerError(response);
                return response;
            } catch (IOException e) {
                // Any I/O failure, including a refused connection, becomes NoConnectionError,
                // which has no networkResponse, so only the class name is printed.
                throw new NoConnectionError(e);
            }
        }
    }

    /** A request for text, read as UTF-8 (the jar's StringRequest parses headers with org.apache.http). */
    static class TextRequest extends Request<String> {
        private final Response.Listener<String> listener;

        TextRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Headers are ignored: the body is always decoded as UTF-8, and the null cache entry
            // means nothing is stored.
            return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below. A backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> reply(exchange, "Hello from the local server"));
        server.createContext("/devices", exchange -> reply(exchange, "[\"Lamp\",\"Heater\"]"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // NoCache sends every request to the network.
        RequestQueue queue = new RequestQueue(new NoCache(), new UrlNetwork());
        queue.start();
        List<String> delivered = new ArrayList<>();
        // Each lambda captures its own path, so every delivery line names the request that
        // produced it.
        for (String path : new String[]{"/hello", "/devices", "/missing"}) {
            queue.add(new TextRequest(base + path,
                    response -> delivered.add(path + " -> " + response),
                    error -> delivered.add(path + " -> " + error.getClass().getSimpleName()
                            + (error.networkResponse == null ? "" : " " + error.networkResponse.statusCode))));
        }
        // The queue posts deliveries to the main looper, and Robolectric runs them only when the
        // looper is idled. The listeners therefore run inside idle() on this thread, and the plain
        // ArrayList is only touched here. The loop stops after three deliveries or 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (delivered.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passed, fewer than three lines are printed, and the last line gives the
        // count.
        queue.stop();
        server.stop(0);
        for (String line : delivered) {
            System.out.println("[example] " + line);
        }
        System.out.println("[example] queue stopped after " + delivered.size() + " of 3 deliveries");
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // The length is the byte count of the UTF-8 body, not the character count. Closing the
        // body stream ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
