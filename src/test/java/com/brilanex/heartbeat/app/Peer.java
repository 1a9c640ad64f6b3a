package com.brilanex.heartbeat.app;

import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * The other side of a conversation in tests: a second user of the backend stand-in with a socket of its
 * own, as that user's phone would have, sending and receiving the app's WebSocket messages.
 */
public class Peer extends WebSocketClient {
    public final Map<String, Object> user;
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** A new user of the stand-in (password digest of "123456"), connected. */
    public static Peer connect(String phone, String nickName, String sex) throws Exception {
        Peer peer = new Peer(TestUsers.user(phone, nickName, sex));
        if (!peer.connectBlocking()) {
            throw new IllegalStateException("peer socket did not open");
        }
        return peer;
    }

    private Peer(Map<String, Object> user) {
        super(URI.create(AddrUtils.getWebSocketURL() + "/cnt/socket/" + user.get("tokenId") + "/"
                + user.get("phoneNumber") + "/"));
        this.user = user;
    }

    public String userId() {
        return (String) user.get("userId");
    }

    /** Sends a message as the app does (BasePage.sendText): type, opera and the params. */
    public void send(String type, String opera, Map<String, Object> params) {
        JSONObject json = new JSONObject(params);
        try {
            json.put("type", type).put("opera", opera).put("callBackId", System.currentTimeMillis())
                    .put("tokenId", user.get("tokenId")).put("phoneNumber", user.get("phoneNumber"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        send(json.toString());
    }

    /** Posts a form to the stand-in's HTTP as this user's phone does (NetClient.post); returns the reply ("result", "param"...). */
    public JSONObject post(HttpAction action, Map<String, Object> params) throws Exception {
        StringBuilder form = new StringBuilder("tokenId=" + user.get("tokenId") + "&phoneNumber=" + user.get("phoneNumber"));
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(AddrUtils.getRootURL_IP() + action.getUrl()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        return new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /** Waits (running the app's main looper) for a message with this opera; null if none came. */
    public JSONObject await(String opera, long timeoutMs) {
        JSONObject[] found = new JSONObject[1];
        AppRunner.waitFor(() -> {
            for (JSONObject m : received) {
                if (opera.equals(m.optString("opera"))) {
                    found[0] = m;
                    received.remove(m);
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        try {
            received.add(new JSONObject(message));
        } catch (Exception e) {
            throw new IllegalStateException(message, e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

}
