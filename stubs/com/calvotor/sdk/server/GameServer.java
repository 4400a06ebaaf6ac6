// Stand-in for the game's server: a small HTTP server on loopback that keeps devices, accounts,
// Facebook logins, scores and uids in memory, and answers configuration and reward offers from the
// data its starter gives it. Each action is a POST of a JSON object to /<action>; 200 answers a
// JSON object, anything else {"error": code}.
package com.calvotor.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request is parsed, then answered while holding the class lock, so all the maps act as one
 * shared store for the process, and later calls to start only replace the configuration and
 * offers. Some actions depend on earlier ones from the same uuid: updateProfile needs a prior
 * login, recordScore and friends-only leaderboards need a prior fblogin, and logout undoes both.
 * Leaderboards take their order from the ascending flag of the event's most recent recordScore.
 * Malformed JSON or a missing required field answers 400, and each refusal carries its own status
 * and code.
 */
public final class GameServer {
    private static HttpServer server;
    private static JSONObject configuration = new JSONObject();
    private static JSONArray offers = new JSONArray();
    private static final Map<String, String> devices = new HashMap<String, String>();
    private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private static final Map<String, String> logins = new HashMap<String, String>();
    private static final Map<String, JSONObject> fbPlayers = new HashMap<String, JSONObject>();
    private static final Map<String, Map<String, JSONObject>> scores = new HashMap<String, Map<String, JSONObject>>();
    private static final Map<String, Boolean> ascendingEvents = new HashMap<String, Boolean>();
    private static final Map<String, String> uids = new HashMap<String, String>();

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    /** Serves at the URL's port on loopback (once per process) with this configuration and these offers. */
    public static synchronized void start(String url, JSONObject configuration, JSONArray offers) throws IOException {
        GameServer.configuration = configuration;
        GameServer.offers = offers;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), new URL(url).getPort()), 0);
            server.createContext("/", GameServer::handle);
            server.start();
        }
    }

    public static synchronized String uid(String deviceUuid, String key) {
        return uids.get(deviceUuid + ":" + key);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (GameServer.class) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), request).toString();
            }
        } catch (Refusal r) {
            status = r.status;
            answer = "{\"error\":\"" + r.getMessage() + "\"}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"BAD_REQUEST\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String action, JSONObject request) throws JSONException, Refusal {
        String uuid = request.optString("uuid");
        String email = request.optString("email");
        switch (action) {
            case "anonymous":
                devices.putIfAbsent(uuid, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                return new JSONObject().put("uuid", uuid).put("firstSeen", devices.get(uuid));
            case "firstSeen":
                return new JSONObject().put("firstSeen", known(devices.get(uuid), 404, "UNKNOWN_DEVICE"));
            case "register":
                if (accounts.containsKey(email)) {
                    throw new Refusal(409, "EMAIL_TAKEN");
                }
                accounts.put(email, new JSONObject().put("email", email).put("pd", request.getString("pd"))
                        .put("an", request.getString("an")).put("verified", false));
                return new JSONObject().put("email", email).put("an", request.getString("an"));
            case "login":
                JSONObject account = known(accounts.get(email), 404, "UNKNOWN_EMAIL");
                if (!account.getString("pd").equals(request.optString("pd"))) {
                    throw new Refusal(401, "WRONG_PASSWORD");
                }
                logins.put(uuid, email);
                return new JSONObject().put("email", email).put("an", account.getString("an"));
            case "forgotPassword":
            case "resendVerification":
                known(accounts.get(email), 404, "UNKNOWN_EMAIL");
                return new JSONObject().put("email", email).put("sent", true);
            case "updateProfile":
                JSONObject profile = accounts.get(known(logins.get(uuid), 401, "NOT_LOGGED_IN"));
                profile.put("an", request.getString("an"));
                return new JSONObject().put("email", profile.getString("email")).put("an", profile.getString("an"));
            case "fblogin":
                fbPlayers.put(uuid, new JSONObject().put("fbId", request.getString("fbId"))
                        .put("name", request.getString("name")).put("friends", request.getJSONArray("friends")));
                return new JSONObject().put("fbId", request.getString("fbId")).put("name", request.getString("name"));
            case "logout":
                logins.remove(uuid);
                fbPlayers.remove(uuid);
                return new JSONObject();
            case "uid":
                uids.put(uuid + ":" + request.getString("key"), request.getString("uid"));
                return new JSONObject();
            case "recordScore":
                return recordScore(known(fbPlayers.get(uuid), 401, "NOT_LOGGED_IN"), request);
            case "leaderboards":
                return leaderboards(request, fbPlayers.get(uuid));
            case "friendsScore":
                return new JSONObject().put("scores", ranked(request.getString("event"), request.getBoolean("ascending"),
                        ids(request.getJSONArray("friends")), request.getJSONObject("include"), request.getJSONObject("exclude")));
            case "configuration":
                return configuration;
            case "rewards":
                return new JSONObject().put("offers", offers);
            default:
                throw new Refusal(404, "UNKNOWN_ACTION");
        }
    }

    private static <T> T known(T value, int status, String code) throws Refusal {
        if (value == null) {
            throw new Refusal(status, code);
        }
        return value;
    }

    /** Keeps the player's best score for the event: the lowest when ascending, else the highest. */
    private static JSONObject recordScore(JSONObject player, JSONObject request) throws JSONException {
        String fbId = player.getString("fbId");
        long score = request.getLong("score");
        boolean ascending = request.getBoolean("ascending");
        ascendingEvents.put(request.getString("event"), ascending);
        Map<String, JSONObject> board = scores.computeIfAbsent(request.getString("event"), e -> new HashMap<String, JSONObject>());
        JSONObject best = board.get(fbId);
        if (best == null || (ascending ? score < best.getLong("score") : score > best.getLong("score"))) {
            best = new JSONObject().put("fbId", fbId).put("name", player.getString("name")).put("score", score)
                    .put("metadata", request.getJSONObject("metadata"));
            board.put(fbId, best);
        }
        return new JSONObject().put("best", best.getLong("score"));
    }

    /** Each named board ranks the event's scores; with friendsOnly, only the player's and the player's friends'. */
    private static JSONObject leaderboards(JSONObject request, JSONObject player) throws JSONException, Refusal {
        Set<String> among = null;
        if (request.getBoolean("friendsOnly")) {
            among = ids(known(player, 401, "NOT_LOGGED_IN").getJSONArray("friends"));
            among.add(player.getString("fbId"));
        }
        JSONArray names = request.getJSONArray("boards");
        JSONArray boards = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            boards.put(new JSONObject().put("name", names.getString(i)).put("scores",
                    ranked(request.getString("event"), ascendingEvents.getOrDefault(request.getString("event"), false), among, null, null)));
        }
        return new JSONObject().put("leaderboards", boards);
    }

    /**
     * The event's scores in order, with a rank each; only those of the given players when any are
     * given, whose metadata has every included key's value and none of the excluded ones.
     */
    private static JSONArray ranked(String event, boolean ascending, Set<String> among, JSONObject include,
                                    JSONObject exclude) throws JSONException {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (JSONObject entry : scores.getOrDefault(event, new HashMap<String, JSONObject>()).values()) {
            if ((among == null || among.contains(entry.getString("fbId")))
                    && matches(entry.getJSONObject("metadata"), include, true)
                    && matches(entry.getJSONObject("metadata"), exclude, false)) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Long.compare(a.optLong("score"), b.optLong("score")) * (ascending ? 1 : -1));
        JSONArray ranked = new JSONArray();
        for (int i = 0; i < entries.size(); i++) {
            ranked.put(new JSONObject(entries.get(i).toString()).put("rank", i + 1));
        }
        return ranked;
    }

    private static Set<String> ids(JSONArray array) throws JSONException {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        return ids;
    }

    private static boolean matches(JSONObject metadata, JSONObject keys, boolean included) throws JSONException {
        if (keys == null) {
            return true;
        }
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String key = it.next();
            if (keys.getString(key).equals(metadata.optString(key, null)) != included) {
                return false;
            }
        }
        return true;
    }
}
