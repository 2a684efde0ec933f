// Stand-in for the IP camera's native transport (not served here): an in-process camera that answers the SDK's text commands.
package com.ndk.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each device id is one camera. The camera takes the first password it is given (or the system
 * property "camera.standin.password") as its password and keeps the settings it is sent (output
 * volume, speech, snapshot quality). Its memory card holds recordings from
 * "camera.standin.recordDays" days (default 2) before the camera was first reached up to now,
 * with a motion event in minutes 10-14 of every hour h where h % 6 == 3. Replies go to the
 * connection's callback object, as the native library does, through its callBack(int, byte[])
 * and callBack(int, byte[], int, long) methods, on the connection's own thread, 50 ms after each
 * command, as over the network. Replayed video is
 * 1280x720 H.264 (a plain grey picture) at 10 frames a second, each frame led by its "h:m:s" time.
 */
public class NetCore {

    private static final int CMD_CHECK_USER = 68;
    private static final int CMD_AUDIO = 202;
    private static final int CMD_TALK = 258;
    private static final int CMD_SNAP = 386;
    private static final int CMD_REPLAY_PLAY = 842;
    private static final int CMD_REPLAY_STOP = 846;
    private static final int CMD_REPLAY_PAUSE = 848;
    private static final int CMD_REPLAY_CONT = 850;
    private static final int CMD_REPLAY_LIST = 856;
    private static final int CMD_TALK_DATA = 2308;
    private static final int CMD_JPEG = 2434;
    private static final int CMD_REPLAY_VIDEO = 2892;
    private static final int CMD_FRAME_TIME = 65535;
    private static final int FRAMES_PER_SECOND = 10;
    private static final long REPLY_DELAY_MS = 50;

    private static volatile boolean initialised;
    private static int nextUserId;
    private static final Map<String, Camera> cameras = new HashMap<>();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    private static class Camera {
        String password = System.getProperty("camera.standin.password");
        long recordingsFrom;
        int outputVolume = 16;
        int speech;
        int snapQuality = 50;
        long talkBytes;
    }

    private static class Session {
        final Camera camera;
        final String did;
        final Object callback;
        final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        boolean authorised;
        ScheduledFuture<?> replay;
        boolean paused;
        Calendar replayTime;
        boolean configSent;
        int idrId;

        Session(Camera camera, String did, Object callback) {
            this.camera = camera;
            this.did = did;
            this.callback = callback;
        }
    }

    public static void NMInit() {
        initialised = true;
    }

    public static void NMDeInit() {
        for (Integer userId : sessions.keySet()) {
            NMDisConnect(userId);
        }
        initialised = false;
    }

    /**
     * @return the connection's user id, or -1 before NMInit or without a device id
     */
    public static synchronized int NMConnect(String did, Object callback) {
        if (!initialised || did == null || did.isEmpty() || callback == null) {
            return -1;
        }
        Camera camera = cameras.get(did);
        if (camera == null) {
            camera = new Camera();
            int days = Integer.getInteger("camera.standin.recordDays", 2);
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_MONTH, -days);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
            from.set(Calendar.MILLISECOND, 0);
            camera.recordingsFrom = from.getTimeInMillis();
            cameras.put(did, camera);
        }
        int userId = nextUserId++;
        sessions.put(userId, new Session(camera, did, callback));
        return userId;
    }

    public static int NMSendCmd(int userId, int command, String text, int length) {
        Session session = sessions.get(userId);
        if (session == null || text == null) {
            return -1;
        }
        String cmd = text.substring(0, Math.min(length, text.length()));
        try {
            session.thread.schedule(() -> handle(session, command, cmd), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            return -1;
        }
        return 0;
    }

    public static void NMDisConnect(int userId) {
        Session session = sessions.remove(userId);
        if (session != null) {
            session.thread.shutdownNow();
        }
    }

    /**
     * Talk audio is accepted on an open connection and counted by the camera.
     */
    public static int NMTalkData(int userId, int command, byte[] data, int length) {
        Session session = sessions.get(userId);
        if (session == null || command != CMD_TALK_DATA) {
            return -1;
        }
        synchronized (session.camera) {
            session.camera.talkBytes += length;
        }
        return length;
    }

    private static void handle(Session session, int command, String text) {
        Map<String, String> args = arguments(text);
        Camera camera = session.camera;
        if (command == CMD_CHECK_USER) {
            String password = args.get("passwd");
            synchronized (camera) {
                if (camera.password == null) {
                    camera.password = password;
                }
            }
            session.authorised = password != null && password.equals(camera.password);
            reply(session, command, session.authorised ? "var check=\"1\";var authLevel=\"15\";" : "var error=\"-1\";");
            return;
        }
        if (!session.authorised) {
            reply(session, command, "var error=\"-2\";");
            return;
        }
        switch (command) {
            case CMD_AUDIO:
                camera.outputVolume = intArg(args, "outputvol", camera.outputVolume);
                reply(session, command, "var outputvol=\"" + camera.outputVolume + "\";");
                break;
            case CMD_TALK:
                camera.speech = intArg(args, "speech", camera.speech);
                reply(session, command, "var speech=\"" + camera.speech + "\";");
                break;
            case CMD_SNAP:
                camera.snapQuality = intArg(args, "qval", camera.snapQuality);
                send(session, CMD_JPEG, snapshot(session));
                break;
            case CMD_REPLAY_LIST:
                reply(session, command, replayList(camera, args));
                break;
            case CMD_REPLAY_PLAY:
                reply(session, command, startReplay(session, args) ? "var result=\"0\";" : "var result=\"-1\";");
                break;
            case CMD_REPLAY_STOP:
                stopReplay(session);
                reply(session, command, "var result=\"0\";");
                break;
            case CMD_REPLAY_PAUSE:
                session.paused = true;
                reply(session, command, "var result=\"0\";");
                break;
            case CMD_REPLAY_CONT:
                session.paused = false;
                reply(session, command, "var result=\"0\";");
                break;
            default:
                reply(session, command, "var error=\"-1\";");
        }
    }

    /**
     * Parses "-name value" pairs of a command line.
     */
    private static Map<String, String> arguments(String text) {
        Map<String, String> args = new HashMap<>();
        Matcher m = Pattern.compile("-(\\w+)\\s+(\\S+)").matcher(text);
        while (m.find()) {
            args.put(m.group(1), m.group(2));
        }
        return args;
    }

    private static int intArg(Map<String, String> args, String name, int fallback) {
        try {
            return Integer.parseInt(args.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * '0' no recording, '1' recording, '2' recording with a motion event.
     */
    private static char minuteState(Camera camera, Calendar minute) {
        long start = minute.getTimeInMillis();
        if (start < camera.recordingsFrom || start > System.currentTimeMillis()) {
            return '0';
        }
        int m = minute.get(Calendar.MINUTE);
        return minute.get(Calendar.HOUR_OF_DAY) % 6 == 3 && m >= 10 && m < 15 ? '2' : '1';
    }

    private static char worst(char a, char b) {
        return a > b ? a : b;
    }

    private static char hourState(Camera camera, Calendar hour) {
        char state = '0';
        Calendar c = (Calendar) hour.clone();
        for (int m = 0; m < 60; m++) {
            c.set(Calendar.MINUTE, m);
            state = worst(state, minuteState(camera, c));
        }
        return state;
    }

    private static Calendar time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c;
    }

    private static String replayList(Camera camera, Map<String, String> args) {
        int year = intArg(args, "year", -1);
        int month = intArg(args, "month", -1);
        if (year < 0 || month < 1 || month > 12) {
            return "var error=\"-1\";";
        }
        StringBuilder reply = new StringBuilder();
        StringBuilder monthStates = new StringBuilder();
        int days = time(year, month, 1, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= 31; d++) {
            char state = '0';
            for (int h = 0; d <= days && h < 24; h++) {
                state = worst(state, hourState(camera, time(year, month, d, h, 0)));
            }
            monthStates.append(state);
        }
        reply.append("var month=\"").append(monthStates).append("\";");
        int day = intArg(args, "day", -1);
        if (day > 0) {
            StringBuilder dayStates = new StringBuilder();
            for (int h = 0; h < 24; h++) {
                dayStates.append(hourState(camera, time(year, month, day, h, 0)));
            }
            reply.append("var day=\"").append(dayStates).append("\";");
            int hour = intArg(args, "hour", -1);
            if (hour >= 0) {
                StringBuilder hourStates = new StringBuilder();
                for (int m = 0; m < 60; m++) {
                    hourStates.append(minuteState(camera, time(year, month, day, hour, m)));
                }
                reply.append("var hour=\"").append(hourStates).append("\";");
            }
        }
        return reply.toString();
    }

    private static boolean startReplay(Session session, Map<String, String> args) {
        stopReplay(session);
        Calendar from = time(intArg(args, "year", 0), intArg(args, "month", 1), intArg(args, "day", 1),
                intArg(args, "hour", 0), intArg(args, "min", 0));
        from.set(Calendar.SECOND, intArg(args, "sec", 0));
        if (minuteState(session.camera, from) == '0') {
            return false;
        }
        session.replayTime = from;
        session.paused = false;
        session.configSent = false;
        int hour = from.get(Calendar.HOUR_OF_DAY);
        int[] frame = {0};
        session.replay = session.thread.scheduleAtFixedRate(() -> {
            if (session.paused) {
                return;
            }
            Calendar t = session.replayTime;
            if (t.get(Calendar.HOUR_OF_DAY) != hour || minuteState(session.camera, t) == '0') {
                stopReplay(session);
                return;
            }
            String label = String.format("%02d:%02d:%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND));
            send(session, CMD_FRAME_TIME, label.getBytes(StandardCharsets.US_ASCII));
            byte[] picture = GreyH264.idr(session.idrId++ & 1);
            if (!session.configSent) {
                byte[] config = GreyH264.config();
                byte[] first = new byte[config.length + picture.length];
                System.arraycopy(config, 0, first, 0, config.length);
                System.arraycopy(picture, 0, first, config.length, picture.length);
                sendFrame(session, first, 0x81, t.getTimeInMillis());
                session.configSent = true;
            } else {
                sendFrame(session, picture, 1, t.getTimeInMillis());
            }
            if (++frame[0] % FRAMES_PER_SECOND == 0) {
                t.add(Calendar.SECOND, 1);
            }
        }, 0, 1000 / FRAMES_PER_SECOND, TimeUnit.MILLISECONDS);
        return true;
    }

    private static void stopReplay(Session session) {
        if (session.replay != null) {
            session.replay.cancel(false);
            session.replay = null;
        }
    }

    private static byte[] snapshot(Session session) {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        canvas.drawText(session.did, 24, 48, paint);
        canvas.drawText(String.format("%tF %<tT", Calendar.getInstance()), 24, 90, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, session.camera.snapQuality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static void reply(Session session, int command, String text) {
        send(session, command, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Session session, int command, byte[] content) {
        try {
            Method callBack = session.callback.getClass().getMethod("callBack", int.class, byte[].class);
            callBack.invoke(session.callback, command, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendFrame(Session session, byte[] frame, int flags, long timestamp) {
        try {
            Method callBack = session.callback.getClass().getMethod("callBack", int.class, byte[].class, int.class, long.class);
            callBack.invoke(session.callback, CMD_REPLAY_VIDEO, frame, flags, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a Baseline H.264 stream of 1280x720 IDR pictures in Annex B form, every macroblock
     * Intra 16x16 DC-predicted with no residual, which decodes to mid grey.
     */
    private static class GreyH264 {
        private static final int MBS_WIDE = 80;
        private static final int MBS_HIGH = 45;

        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int bitCount;

        static byte[] config() {
            GreyH264 sps = new GreyH264();
            sps.bits(66, 8);          // profile_idc: Baseline
            sps.bits(0xC0, 8);        // constraint_set0/1 flags
            sps.bits(31, 8);          // level_idc 3.1
            sps.ue(0);                // seq_parameter_set_id
            sps.ue(0);                // log2_max_frame_num_minus4
            sps.ue(2);                // pic_order_cnt_type
            sps.ue(1);                // max_num_ref_frames
            sps.bits(0, 1);           // gaps_in_frame_num_value_allowed_flag
            sps.ue(MBS_WIDE - 1);     // pic_width_in_mbs_minus1
            sps.ue(MBS_HIGH - 1);     // pic_height_in_map_units_minus1
            sps.bits(1, 1);           // frame_mbs_only_flag
            sps.bits(1, 1);           // direct_8x8_inference_flag
            sps.bits(0, 1);           // frame_cropping_flag
            sps.bits(0, 1);           // vui_parameters_present_flag
            GreyH264 pps = new GreyH264();
            pps.ue(0);                // pic_parameter_set_id
            pps.ue(0);                // seq_parameter_set_id
            pps.bits(0, 1);           // entropy_coding_mode_flag: CAVLC
            pps.bits(0, 1);           // bottom_field_pic_order_in_frame_present_flag
            pps.ue(0);                // num_slice_groups_minus1
            pps.ue(0);                // num_ref_idx_l0_default_active_minus1
            pps.ue(0);                // num_ref_idx_l1_default_active_minus1
            pps.bits(0, 1);           // weighted_pred_flag
            pps.bits(0, 2);           // weighted_bipred_idc
            pps.se(0);                // pic_init_qp_minus26
            pps.se(0);                // pic_init_qs_minus26
            pps.se(0);                // chroma_qp_index_offset
            pps.bits(1, 1);           // deblocking_filter_control_present_flag
            pps.bits(0, 1);           // constrained_intra_pred_flag
            pps.bits(0, 1);           // redundant_pic_cnt_present_flag
            byte[] a = sps.nal(0x67);
            byte[] b = pps.nal(0x68);
            byte[] both = new byte[a.length + b.length];
            System.arraycopy(a, 0, both, 0, a.length);
            System.arraycopy(b, 0, both, a.length, b.length);
            return both;
        }

        static byte[] idr(int idrPicId) {
            GreyH264 slice = new GreyH264();
            slice.ue(0);              // first_mb_in_slice
            slice.ue(7);              // slice_type: I (all slices)
            slice.ue(0);              // pic_parameter_set_id
            slice.bits(0, 4);         // frame_num
            slice.ue(idrPicId);       // idr_pic_id
            slice.bits(0, 1);         // no_output_of_prior_pics_flag
            slice.bits(0, 1);         // long_term_reference_flag
            slice.se(0);              // slice_qp_delta
            slice.ue(1);              // disable_deblocking_filter_idc
            for (int i = 0; i < MBS_WIDE * MBS_HIGH; i++) {
                slice.ue(3);          // mb_type I_16x16_2_0_0: DC prediction, no coded blocks
                slice.ue(0);          // intra_chroma_pred_mode: DC
                slice.se(0);          // mb_qp_delta
                slice.bits(1, 1);     // Intra16x16DCLevel coeff_token: no coefficients
            }
            return slice.nal(0x65);
        }

        void bits(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++bitCount == 8) {
                    bytes.write(current);
                    current = 0;
                    bitCount = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(v);
            bits(0, length - 1);
            bits(v, length);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        /**
         * Adds the RBSP trailing bits, the emulation-prevention bytes and the start code.
         */
        byte[] nal(int header) {
            bits(1, 1);
            while (bitCount != 0) {
                bits(0, 1);
            }
            byte[] rbsp = bytes.toByteArray();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros == 2 && (b & 0xFF) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return out.toByteArray();
        }
    }
}
