package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in hubs in stubs/ (for the tests and the example host, not product code): the
 * session protocol that a hub in setup mode, a legacy hub and the maker's legacy cloud speak over
 * HTTPS. app/connect opens a session; each session request must carry the session and phone
 * signatures of "time:data" (HMAC-SHA256), its data is AES-encrypted for hub versions from 300,
 * and it runs as a process whose progress and result are queued for the phone's next poll of
 * app/res/messages. On the cloud every path comes to app/res/request
 * with the real one in the body. What each request does is the hub's part.
 */
public class HubSessions {
    /** Process state of a message entry, as the phone reads it. */
    private static final int DONE = 0, FAILED = -1, PROGRESS = 1;

    /** The hub behind the sessions. */
    public interface Hub {
        /** Checks an app/connect body; returns the phone secret phoneSig is keyed by. */
        Admission admit(JSONObject body) throws Refusal;

        /** Starts a session request's work, which answers through the process now or later. */
        void handle(String path, JSONObject data, Process process) throws Exception;

        /** Answers a path outside a session with {status, body}, or null when there is none. */
        default Object[] open(String path, JSONObject body) throws Exception {
            return null;
        }

        /** A phone opened a session. */
        default void connected() {
        }
    }

    /** An accepted phone: its secret ("-" for none) and whether it is an admin's. */
    public static class Admission {
        final String phoneSecret;
        final boolean admin;

        public Admission(String phoneSecret, boolean admin) {
            this.phoneSecret = phoneSecret;
            this.admin = admin;
        }
    }

    /** A refused app/connect: an HTTP status, or a 200 reply naming the reason in a flag. */
    public static class Refusal extends Exception {
        final int status;
        final String flag;

        public Refusal(int status, String flag) {
            this.status = status;
            this.flag = flag;
        }
    }

    private class Session {
        final String id = UUID.randomUUID().toString();
        final String secret = randomText();
        final String phoneSecret;
        final List<JSONObject> queue = new ArrayList<>();
        final List<Runnable> onDelivery = new ArrayList<>();

        Session(String phoneSecret) {
            this.phoneSecret = phoneSecret;
        }
    }

    /** One session request being worked on; it ends once, by complete or fail. */
    public class Process {
        private final Session session;
        private final String id;
        private boolean ended;

        private Process(Session session, String id) {
            this.session = session;
            this.id = id;
        }

        /** Progress, telling the phone how many seconds more to wait when appTimeout is not 0. */
        public void progress(int appTimeout) {
            queue(PROGRESS, "{}", appTimeout, null);
        }

        public void complete(Object data) {
            queue(DONE, String.valueOf(data), 0, null);
        }

        /** Completes, and runs the task once the phone has fetched the result. */
        public void complete(Object data, Runnable delivered) {
            queue(DONE, String.valueOf(data), 0, delivered);
        }

        public void fail(int code) {
            queue(FAILED, "{\"code\":" + code + "}", 0, null);
        }

        public synchronized boolean isEnded() {
            return ended;
        }

        private synchronized void queue(int state, String data, int appTimeout, Runnable delivered) {
            if (ended) {
                return;
            }
            ended = state != PROGRESS;
            if (ended) {
                processes.remove(id);
            }
            try {
                JSONObject entry = entry(session, data).put("processId", id).put("processState", state);
                if (appTimeout != 0) {
                    entry.put("appTimeout", appTimeout);
                }
                synchronized (session.queue) {
                    session.queue.add(entry);
                    if (delivered != null) {
                        session.onDelivery.add(delivered);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final String bsid;
    private final int hubVersion;
    private final Hub hub;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Process> processes = new ConcurrentHashMap<>();

    /**
     * Serves at 127.0.0.1 on the port (0 for any free one), with a certificate naming the bsid.
     */
    public HubSessions(String bsid, int hubVersion, int port, Hub hub) throws Exception {
        this.bsid = bsid;
        this.hubVersion = hubVersion;
        this.hub = hub;
        StandInTls.trust();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StandInTls.serverContext(bsid)));
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** A message for the session's next poll: the data, encrypted for hub versions from 300. */
    private JSONObject entry(Session session, String data) throws Exception {
        long time = System.currentTimeMillis();
        boolean encrypted = hubVersion >= 300;
        return new JSONObject().put("time", time).put("isEncrypted", encrypted)
                .put("data", encrypted ? aes(Cipher.ENCRYPT_MODE, session.phoneSecret, Long.toString(time), data) : data);
    }

    /** Queues a message of no process, such as a device list (type 1), for every session's next poll. */
    public void push(int type, Object data) {
        for (Session session : sessions.values()) {
            try {
                JSONObject entry = entry(session, String.valueOf(data)).put("type", type);
                synchronized (session.queue) {
                    session.queue.add(entry);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** While set, answers carry a signature that does not hold, as on a bad link. */
    volatile boolean spoiled;

    /** The base URL, ending in "/". */
    public String getBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets every session, as a restarted hub does. */
    public void dropSessions() {
        sessions.clear();
    }

    private void serve(HttpExchange exchange) {
        int status = 500;
        String reply = "{}";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.equals("app/res/request")) {
                path = body.getString("path");
            }
            Object[] answer = answer(path, body);
            if (answer != null) {
                status = (Integer) answer[0];
                reply = answer[1].toString();
            } else {
                status = 404;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            // the phone went away
        }
        exchange.close();
    }

    private Object[] answer(String path, JSONObject body) throws Exception {
        if (path.equals("app/connect")) {
            Admission admission;
            try {
                admission = hub.admit(body);
            } catch (Refusal refusal) {
                return new Object[] {refusal.status, refusal.flag == null ? "{}" : new JSONObject().put(refusal.flag, true)};
            }
            Session session = new Session(admission.phoneSecret);
            sessions.put(session.id, session);
            hub.connected();
            return new Object[] {200, new JSONObject().put("sessionId", session.id).put("sessionSecret", session.secret)
                    .put("communicationType", body.optInt("communicationType", 3)).put("bsid", bsid)
                    .put("isAdmin", admission.admin).put("hubVersion", hubVersion).put("serverTime", System.currentTimeMillis())};
        }
        if (!path.startsWith("app/res/") && !path.startsWith("hub/")) {
            return hub.open(path, body);
        }
        Session session = sessions.get(body.optString("sessionId"));
        String data = body.optString("data");
        String signed = body.optLong("time") + ":" + data;
        if (session == null || !hmac(session.secret, signed).equals(body.optString("sessionSig"))
                || !hmac(session.phoneSecret, signed).equals(body.optString("phoneSig"))) {
            return new Object[] {403, "{}"};
        }
        if (body.optBoolean("isEncrypted")) {
            data = aes(Cipher.DECRYPT_MODE, session.phoneSecret, Long.toString(body.getLong("time")), data);
        }
        JSONObject request = data.isEmpty() ? new JSONObject() : new JSONObject(data);
        if (path.equals("app/res/process")) {
            // the cancel of a process, named by processId
            Process cancelled = processes.get(body.getString("processId"));
            if (cancelled != null && request.optBoolean("cancel")) {
                cancelled.fail(com.cyrifen.client.sdk.hotspot.SdkProcess.STATUS_ABORTED);
            }
        } else if (!path.equals("app/res/messages")) {
            Process process = new Process(session, body.getString("processId"));
            processes.put(process.id, process);
            try {
                hub.handle(path, request, process);
            } catch (Exception e) {
                e.printStackTrace();
                process.fail(1);
            }
        }
        // queued messages go out only with the polls: the replies to other requests may not be read
        JSONArray messages = new JSONArray();
        if (path.equals("app/res/messages")) {
            synchronized (session.queue) {
                session.queue.forEach(messages::put);
                session.queue.clear();
                session.onDelivery.forEach(Runnable::run);
                session.onDelivery.clear();
            }
        }
        long time = System.currentTimeMillis();
        return new Object[] {200, new JSONObject().put("time", time)
                .put("signature", hmac(session.secret, time + ":" + messages) + (spoiled ? "?" : "")).put("messages", messages.toString())};
    }

    /**
     * Answers the phones' UDP search ({"base":1} to port 8453) with what the supplier gives, for
     * as long as the socket is open. Other stand-ins may share the port.
     */
    public static DatagramSocket answerSearches(Supplier<JSONObject> announcement) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(8453));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    JSONObject search = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    JSONObject reply = search.optInt("base") == 1 ? announcement.get() : null;
                    if (reply != null) {
                        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // closed, or not a search
                }
            }
        }, "stand-in UDP");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    /** Random text for secrets and passwords. */
    public static String randomText() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static String hmac(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    /** AES-256-CBC with the key SHA-256(secret) and the IV the first 16 bytes of SHA-256(salt), in base64. */
    public static String aes(int mode, String secret, String salt, String text) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = sha.digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] iv = Arrays.copyOf(sha.digest(salt.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
