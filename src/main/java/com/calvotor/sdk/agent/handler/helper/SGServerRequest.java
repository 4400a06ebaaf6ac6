/*
 * post checks the online flag, then queues a task that merges the common fields with the call's
 * own, sends them and reads status and body, and finally hands both to an Answer on the main
 * looper. The listener form of post routes that Answer through deliver, which chooses onSuccess or
 * onFailure. ask reuses the same worker and delivery for work that makes no server call. Any
 * failure before an answer arrives, in building fields, connecting or reading, becomes status 0
 * with an error body.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.os.Handler;
import android.os.Looper;

import com.calvotor.sdk.agent.listener.SGResponseListener;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The request path to the game server: an HTTP POST of a JSON object to {@code <sgServerUrl><action>},
 * carrying the game key, game id, device uuid and publisher key with the call's own fields, made
 * off the main thread, one at a time in the order they were made; the answer comes back on the
 * main thread. A request made offline fails at once without reaching the server.
 */
public final class SGServerRequest {
    public static final String ERROR_OFFLINE = "NETWORK_UNAVAILABLE";
    public static final String ERROR_NETWORK = "NETWORK_ERROR";
    private static final String TAG = "SG_REQUEST : ";
    /**
     * The handler is bound explicitly to the main looper, so delivery targets the main thread
     * whichever thread called post.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * post and ask share this worker, so a Facebook lookup through ask also waits behind queued
     * requests. The daemon flag keeps the thread from holding the VM open.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sg-request");
        thread.setDaemon(true);
        return thread;
    });

    /** The call's own fields, made on the worker thread (where Facebook may be asked). */
    public interface Fields {
        JSONObject get() throws IOException, JSONException;
    }

    /** The server's HTTP status (0 when there was no answer) and body. */
    public interface Answer {
        void onAnswer(int status, String body);
    }

    public static void post(SGSharedVars vars, String action, Fields fields, SGResponseListener listener) {
        post(vars, action, fields, (status, body) -> deliver(status, body, listener));
    }

    public static void post(final SGSharedVars vars, final String action, final Fields fields, final Answer answer) {
        if (!vars.isOnline()) {
            // The answer is posted even when post is called on the main thread, so it never
            // arrives before post returns.
            MAIN.post(() -> answer.onAnswer(0, error(ERROR_OFFLINE)));
            return;
        }
        WORKER.execute(() -> {
            int status;
            String body;
            try {
                // The call's fields are copied after these, so a field with the same name, such as
                // the uuid the helpers pass, replaces the common value. A null uuid leaves the key
                // out entirely.
                JSONObject request = new JSONObject().put("gameKey", vars.getGameKey()).put("gameId", vars.getGameId())
                        .put("uuid", vars.getDeviceUuid()).put("publisherKey", vars.getPublisherKey());
                JSONObject own = fields.get();
                for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.put(key, own.get(key));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(vars.getServerUrl() + action).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written and the stream closed before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes("UTF-8"));
                }
                status = connection.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which may be null and
                // then reads as an empty body.
                body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            } catch (IOException | JSONException e) {
                SGLog.logDebug(TAG, action + " failed: " + e);
                status = 0;
                body = error(ERROR_NETWORK);
            }
            final int s = status;
            final String b = body;
            MAIN.post(() -> answer.onAnswer(s, b));
        });
    }

    /** Work that asks Facebook alone, done off the main thread; its JSON goes to the listener on it. */
    public static void ask(final Fields work, final SGResponseListener listener) {
        WORKER.execute(() -> {
            // Nothing is sent; the status stays 200 unless building the JSON fails.
            int status = 200;
            String body;
            try {
                body = work.get().toString();
            } catch (IOException | JSONException e) {
                status = 0;
                body = error(ERROR_NETWORK);
            }
            final int s = status;
            final String b = body;
            MAIN.post(() -> deliver(s, b, listener));
        });
    }

    /** Status 200 gives the listener the JSON answer; anything else the answer's error code. */
    public static void deliver(int status, String body, SGResponseListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject json;
        try {
            // A body that is not JSON, such as an empty error stream, becomes an empty object.
            json = new JSONObject(body);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        // Only exactly 200 succeeds, so a 201 or 204 is reported as a failure.
        if (status == 200) {
            listener.onSuccess(json);
        } else {
            // The body's error field wins; without one, the code is HTTP_ plus the status, so 404
            // with an empty body gives HTTP_404.
            listener.onFailure(json.optString("error", "HTTP_" + status));
        }
    }

    static String error(String code) {
        return "{\"error\":\"" + code + "\"}";
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read reports end of stream. The whole body
            // is then decoded as UTF-8 at once, so a character split between chunks stays intact.
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
