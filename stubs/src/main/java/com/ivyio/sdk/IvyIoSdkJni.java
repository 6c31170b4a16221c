/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here: a plain camera
 * written in Java, with only the calls this app makes.
 */
package com.ivyio.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * A plain camera behind each uid. Its one account is {@link #USER} with {@link #PASSWORD}; its
 * settings (mirror, flip, main stream type) are kept per uid, so they outlive the handles opened to
 * it. Once a handle is logged in, the camera gives video frames (a moving gradient, ARGB_8888,
 * 25 a second) and audio frames (a 400 Hz tone, 8 kHz 16-bit mono, 40 ms each) while those streams
 * are open, takes talk data while talk is open, lists the recordings on its SD card (three on
 * 1 May 2024, UTC; type 1 schedule, 2 motion), downloads one to a file with progress events
 * (2063, {"progress":n}), records to a file (one frame a second) and writes snapshots (JPEG).
 * <p>
 * Handle states (checkHandle): 0 created or logged out, 2 online, 6 wrong user or password, -1 no
 * such handle. Results: 0 done, 1 failed (no such handle, not online, stream not open, unknown
 * command or recording, bad argument), 3 wrong user or password.
 */
public class IvyIoSdkJni {
    public static final String USER = "admin";
    public static final String PASSWORD = "pw";

    private static final int OK = 0;
    private static final int FAILED = 1;
    private static final int WRONG_PASSWORD = 3;
    private static final int STATE_OFFLINE = 0;
    private static final int STATE_ONLINE = 2;
    private static final int STATE_WRONG_PASSWORD = 6;
    private static final int EVENT_DOWNLOAD_PROGRESS = 2063;
    private static final int WIDTH = 32;
    private static final int HEIGHT = 18;
    private static final long FRAME_NS = 40_000_000L;

    /** The SD card: start and end (seconds), type, path. */
    private static final Object[][] RECORDINGS = {
            {1714550400L, 1714550460L, 1, "/mnt/sd/record/20240501_080000_schedule.avi"},
            {1714566600L, 1714566630L, 2, "/mnt/sd/record/20240501_123000_motion.avi"},
            {1714589100L, 1714589160L, 1, "/mnt/sd/record/20240501_184500_schedule.avi"},
    };

    /** One handle: a login to the camera with the given uid. */
    private static class Session {
        final String uid;
        final String user;
        final String password;
        int state = STATE_OFFLINE;
        final Set<String> open = new HashSet<>();
        final Queue<Event> events = new LinkedList<>();
        final long[] lastFrameNs = new long[2];
        int frameNo;
        String recordPath;
        long recordStartMs;

        Session(String uid, String user, String password) {
            this.uid = uid;
            this.user = user;
            this.password = password;
        }
    }

    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<String, JSONObject> settings = new HashMap<>();
    private static int lastHandle = 0;

    public static synchronized String getSdkVersion() {
        return "0.0-stand-in";
    }

    public static synchronized int createEx1(String ip, String uid, String mac, String user, String password,
                                             int connectType, int devType, int port) {
        sessions.put(++lastHandle, new Session(uid, user, password));
        return lastHandle;
    }

    public static synchronized int setCPUCount(int handle, int count) {
        return sessions.containsKey(handle) ? OK : FAILED;
    }

    public static synchronized int checkHandle(int handle) {
        Session session = sessions.get(handle);
        return session == null ? -1 : session.state;
    }

    public static synchronized int login(int handle, int timeoutMs) {
        Session session = sessions.get(handle);
        if (session == null) return FAILED;
        if (!USER.equals(session.user) || !PASSWORD.equals(session.password)) {
            session.state = STATE_WRONG_PASSWORD;
            return WRONG_PASSWORD;
        }
        session.state = STATE_ONLINE;
        return OK;
    }

    public static synchronized int logout(int handle) {
        Session session = online(handle);
        if (session == null) return FAILED;
        session.state = STATE_OFFLINE;
        session.open.clear();
        return OK;
    }

    public static synchronized void destroy(int handle) {
        sessions.remove(handle);
    }

    /** Takes the handle's oldest event into event; 1 when there is none. */
    public static synchronized int getEvent(int handle, Event event) {
        Session session = sessions.get(handle);
        Event next = session == null ? null : session.events.poll();
        if (next == null) return FAILED;
        event.id = next.id;
        event.data = next.data;
        return OK;
    }

    public static synchronized int openVideo(int handle, int timeoutMs) {
        return setOpen(handle, "video", true);
    }

    public static synchronized int closeVideo(int handle, int timeoutMs) {
        return setOpen(handle, "video", false);
    }

    public static synchronized int openAudio(int handle, int timeoutMs) {
        return setOpen(handle, "audio", true);
    }

    public static synchronized int closeAudio(int handle, int timeoutMs) {
        return setOpen(handle, "audio", false);
    }

    public static synchronized int openTalk(int handle, int timeoutMs) {
        return setOpen(handle, "talk", true);
    }

    public static synchronized int closeTalk(int handle, int timeoutMs) {
        return setOpen(handle, "talk", false);
    }

    private static int setOpen(int handle, String stream, boolean open) {
        Session session = online(handle);
        if (session == null) return FAILED;
        if (open) session.open.add(stream);
        else session.open.remove(stream);
        return OK;
    }

    /** The next video frame, once 40 ms have passed since the last; 1 when there is none yet. */
    public static synchronized int getVideoData(int handle, FrameData frame) {
        Session session = streaming(handle, "video", 0);
        if (session == null) return FAILED;
        frame.data = pixels(session.frameNo++);
        frame.dataLen = frame.data.length;
        frame.width = WIDTH;
        frame.height = HEIGHT;
        return OK;
    }

    /** The next 40 ms of audio, once 40 ms have passed since the last; 1 when there is none yet. */
    public static synchronized int getAudioData(int handle, FrameData frame) {
        if (streaming(handle, "audio", 1) == null) return FAILED;
        ByteBuffer pcm = ByteBuffer.allocate(640).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 320; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000)));
        }
        frame.data = pcm.array();
        frame.dataLen = frame.data.length;
        return OK;
    }

    public static synchronized int sendTalkData(int handle, byte[] data, int dataLen) {
        Session session = online(handle);
        return session != null && session.open.contains("talk") ? OK : FAILED;
    }

    /** No playback is ever open on this camera, so there is never playback data. */
    public static synchronized int getPlaybackRawStreamData(int handle, int mediaType, FrameData frame,
                                                            IvyIoInteger index, int channel) {
        return FAILED;
    }

    private static Session streaming(int handle, String stream, int clock) {
        Session session = online(handle);
        if (session == null || !session.open.contains(stream)) return null;
        long now = System.nanoTime();
        if (now - session.lastFrameNs[clock] < FRAME_NS) return null;
        session.lastFrameNs[clock] = now;
        return session;
    }

    /**
     * Runs a JSON command: 20001 device info, 20003 abilities, 20005 SD card, 20007 Wi-Fi, 24001 a
     * PTZ move ({"cmd":0..8}), 24035 set mirror and/or flip, 24037 get both, 28001 one page of the
     * SD card's record list ({"sTime","eTime","type" (bits),"startNo","cnt"}).
     */
    public static synchronized int sendCommand(int handle, int cmd, String json, Response response, int timeoutMs) {
        Session session = online(handle);
        if (session == null) return FAILED;
        try {
            JSONObject args = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
            JSONObject setting = settings(session.uid);
            JSONObject reply = new JSONObject();
            switch (cmd) {
                case 20001:
                    reply.put("devName", "Camera").put("mac", "02:00:00:00:00:01").put("uid", session.uid)
                            .put("productName", "Stand-in camera").put("firmwareVersion", "1.0.0")
                            .put("hardwareVersion", "1.0").put("serialNo", "0000000001").put("devType", 1)
                            .put("platType", 1).put("sensorType", 1).put("wifiType", 1).put("language", 0);
                    break;
                case 20003:
                    reply.put("isEnablePTZ", true).put("audioFlag", 1).put("talkFlag", 1);
                    break;
                case 20005:
                    reply.put("isExist", true).put("totalSpace", 31166976L).put("freeSpace", 30949376L);
                    break;
                case 20007:
                    reply.put("ssid", "HomeNetwork").put("mac", "02:00:00:00:00:01").put("encryption", 1)
                            .put("quality", 80).put("encryType", 4);
                    break;
                case 24001:
                    int move = args.getInt("cmd");
                    if (move < 0 || move > 8) return FAILED;
                    break;
                case 24035:
                    if (args.has("mirror")) setting.put("mirror", args.getInt("mirror"));
                    if (args.has("flip")) setting.put("flip", args.getInt("flip"));
                    break;
                case 24037:
                    reply.put("mirror", setting.getInt("mirror")).put("flip", setting.getInt("flip"));
                    break;
                case 28001:
                    JSONArray list = new JSONArray();
                    int total = 0;
                    int startNo = args.getInt("startNo");
                    for (Object[] recording : RECORDINGS) {
                        if (!inRange(recording, args.getLong("sTime"), args.getLong("eTime"), args.getInt("type"))) continue;
                        if (total++ < startNo || list.length() >= args.getInt("cnt")) continue;
                        list.put(new JSONObject().put("recordPath", recording[3]).put("sTime", recording[0])
                                .put("eTime", recording[1]).put("recordType", recording[2]));
                    }
                    reply.put("totalCnt", total).put("curCnt", list.length()).put("list", list);
                    break;
                default:
                    return FAILED;
            }
            response.resp = reply.toString();
            return OK;
        } catch (JSONException e) {
            return FAILED;
        }
    }

    /** Lists the SD card's recordings as an NVR does; the camera is channel 0 (bit 1). */
    public static synchronized int getPlaybackRecordList(int handle, GetPlaybackListArgsType0 args,
                                                         PlaybackRecordListArgsArrayType0 out, int timeoutMs,
                                                         int channels) {
        if (online(handle) == null) return FAILED;
        PlaybackRecordListArgsType0 page = new PlaybackRecordListArgsType0();
        page.list = new PlaybackRecordListInfoArgsType0[args.cnt];
        for (Object[] recording : RECORDINGS) {
            if ((channels & 1) == 0 || !inRange(recording, args.sTime, args.eTime, args.type)) continue;
            if (page.totalCnt++ < args.startNo || page.curCnt >= args.cnt) continue;
            PlaybackRecordListInfoArgsType0 info = new PlaybackRecordListInfoArgsType0();
            info.sTime = (Long) recording[0];
            info.eTime = (Long) recording[1];
            info.recordType = (Integer) recording[2];
            page.list[page.curCnt++] = info;
        }
        out.list = new PlaybackRecordListArgsType0[] {page};
        return OK;
    }

    private static boolean inRange(Object[] recording, long sTime, long eTime, int type) {
        return (Long) recording[0] >= sTime && (Long) recording[1] <= eTime && ((Integer) recording[2] & type) != 0;
    }

    /** Copies a recording to savePath (one frame a second of it), with progress events on the way. */
    public static synchronized int downloadRecord(int handle, String recordPath, String savePath, int timeoutMs) {
        Session session = online(handle);
        if (session == null) return FAILED;
        for (Object[] recording : RECORDINGS) {
            if (!recording[3].equals(recordPath)) continue;
            int seconds = (int) ((Long) recording[1] - (Long) recording[0]);
            try (OutputStream out = new FileOutputStream(savePath)) {
                for (int i = 1; i <= seconds; i++) {
                    out.write(pixels(i));
                    if (i * 4 % seconds == 0) {
                        Event event = new Event();
                        event.id = EVENT_DOWNLOAD_PROGRESS;
                        event.data = "{\"progress\":" + (100 * i / seconds) + "}";
                        session.events.add(event);
                    }
                }
                return OK;
            } catch (IOException e) {
                return FAILED;
            }
        }
        return FAILED;
    }

    /** Starts recording to path; stopRecord writes it, one frame for each second recorded. */
    public static synchronized int startRecord(int handle, int type, String path, int maxSize, int channel) {
        Session session = online(handle);
        if (session == null) return FAILED;
        session.recordPath = path;
        session.recordStartMs = System.currentTimeMillis();
        return OK;
    }

    public static synchronized int stopRecord(int handle, int channel) {
        Session session = online(handle);
        if (session == null || session.recordPath == null) return FAILED;
        long seconds = (System.currentTimeMillis() - session.recordStartMs) / 1000;
        try (OutputStream out = new FileOutputStream(session.recordPath)) {
            for (int i = 0; i <= seconds; i++) out.write(pixels(session.frameNo++));
            return OK;
        } catch (IOException e) {
            return FAILED;
        } finally {
            session.recordPath = null;
        }
    }

    /** Writes the current picture to path as a JPEG. */
    public static synchronized int netSnapPicture(int handle, String path, int timeoutMs) {
        Session session = online(handle);
        if (session == null) return FAILED;
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels(session.frameNo)));
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? OK : FAILED;
        } catch (IOException e) {
            return FAILED;
        }
    }

    /**
     * Runs a CGI command, "/cgi-bin/CGIProxy.fcgi?cmd=...", and answers in XML: only
     * getMainVideoStreamType and setMainVideoStreamType&amp;streamType=n.
     */
    public static synchronized int doCGI(int handle, String url, Response response, int timeoutMs) {
        Session session = online(handle);
        if (session == null) return FAILED;
        Uri uri = Uri.parse(url);
        JSONObject setting = settings(session.uid);
        String result = "<CGI_Result><result>0</result>";
        try {
            if ("getMainVideoStreamType".equals(uri.getQueryParameter("cmd"))) {
                result += "<streamType>" + setting.getInt("streamType") + "</streamType>";
            } else if ("setMainVideoStreamType".equals(uri.getQueryParameter("cmd"))) {
                setting.put("streamType", Integer.parseInt(uri.getQueryParameter("streamType")));
            } else {
                return FAILED;
            }
        } catch (JSONException | NumberFormatException e) {
            return FAILED;
        }
        response.resp = result + "</CGI_Result>";
        return OK;
    }

    private static Session online(int handle) {
        Session session = sessions.get(handle);
        return session != null && session.state == STATE_ONLINE ? session : null;
    }

    private static JSONObject settings(String uid) {
        JSONObject setting = settings.get(uid);
        if (setting == null) {
            try {
                setting = new JSONObject().put("mirror", 0).put("flip", 0).put("streamType", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            settings.put(uid, setting);
        }
        return setting;
    }

    /** Frame frameNo of the picture: a gradient that moves one step each frame, as RGBA bytes. */
    private static byte[] pixels(int frameNo) {
        ByteBuffer buffer = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                buffer.put((byte) (x * 8 + frameNo)).put((byte) (y * 14)).put((byte) 128).put((byte) 255);
            }
        }
        return buffer.array();
    }
}
