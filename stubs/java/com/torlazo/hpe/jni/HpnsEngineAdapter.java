package com.torlazo.hpe.jni;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.struct.SHpnsRegInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PhoneUtil;

/**
 * Stand-in for the push engine (its native library is not available here): plain Java, the
 * members the push service calls. It connects to the push server that nmsRestPushSeverInfo names
 * (host, port) over a line protocol: it sends "AUTH appId accountId" / "UNAUTH appId accountId"
 * (queued until connected) and hands the server's "REG appId regId code", "UNREG appId regId code"
 * and "MSG appId base64" lines to the service as SHpnsRegInfo (msgId 1, 3; a message). Its hardware
 * id and channel come from the phone's IMEI (or Android id).
 */
public class HpnsEngineAdapter {
    private static final String TAG = "HpnsEngine";
    private final Map<Integer, String> regIds = new HashMap<Integer, String>();
    private final List<String> pending = new ArrayList<String>();
    private PrintWriter out;
    private Socket socket;
    private String host;
    private int port;
    private final Context context;

    public HpnsEngineAdapter(Context context) {
        this.context = context;
    }

    public void nmSystemInit() {
        Log.i(TAG, "engine init");
    }

    public synchronized void nmsRestPushSeverInfo(String pushServerIp, String nmsServerIp, int nmsServicePort,
                                                  int pushServerPort, int updownPort) {
        if (pushServerIp.equals(host) && nmsServicePort == port && out != null) {
            return;
        }
        host = pushServerIp;
        port = nmsServicePort;
        close();
        final String h = host;
        final int p = port;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(h, p);
            }
        }, "HpnsEngine").start();
    }

    private void connect(String h, int p) {
        try {
            Socket s = new Socket(h, p);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                socket = s;
                out = new PrintWriter(s.getOutputStream(), true);
                for (String line : pending) {
                    out.println(line);
                }
                pending.clear();
            }
            for (String line; (line = in.readLine()) != null; ) {
                receive(line.split(" "));
            }
        } catch (Exception e) {
            Log.w(TAG, "push server " + h + ":" + p + ": " + e);
        }
    }

    private void receive(String[] f) {
        if ("REG".equals(f[0]) || "UNREG".equals(f[0])) {
            int appId = Integer.parseInt(f[1]);
            boolean reg = "REG".equals(f[0]);
            synchronized (this) {
                if (reg) {
                    regIds.put(appId, f[2]);
                } else {
                    regIds.remove(appId);
                }
            }
            Service.sendRequestAckMsg(new SHpnsRegInfo(appId, reg ? 1 : 3, Integer.parseInt(f[3]), f[2], null));
        } else if ("MSG".equals(f[0])) {
            int appId = Integer.parseInt(f[1]);
            String payload = new String(Base64.decode(f[2], Base64.NO_WRAP), StandardCharsets.UTF_8);
            Service.sendMsgInfoMsg(new SHpnsRegInfo(appId, 0, 0, nmsQueryRegIdViaAppId(appId), payload));
        }
    }

    private synchronized void send(String line) {
        if (out == null) {
            pending.add(line);
        } else {
            out.println(line);
        }
    }

    public void nmsSendAuthReqToEngine(int appId, String accountId) {
        send("AUTH " + appId + " " + accountId);
    }

    public void nmsSendUnReqToEngine(int appId, String accountId) {
        send("UNAUTH " + appId + " " + accountId);
    }

    public synchronized String nmsQueryRegIdViaAppId(int appId) {
        String regId = regIds.get(appId);
        return regId == null ? "" : regId;
    }

    /** the channel of this device: its hardware id as a number */
    public int nmsGetchannelId() {
        return (int) Long.parseLong(nmsGetHID(), 16);
    }

    public int nmsGetVersion() {
        return 8;
    }

    public int nmsGetMajorVersion() {
        return 1;
    }

    public int nmsGetMinorVersion() {
        return 0;
    }

    /** the hardware id: the first 8 hex digits of the MD5 of the phone's IMEI, or of its Android id without one */
    public String nmsGetHID() {
        String id = PhoneUtil.getImei(context);
        if (id.isEmpty()) {
            id = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            return String.format("%02X%02X%02X%02X", md5[0], md5[1], md5[2], md5[3]);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void nmsProcessNetworkStatechanged(int flag) {
        Log.i(TAG, "network flag " + flag);
    }

    public void nmsSendTimerMsgToEngine(int timerId) {
        Log.i(TAG, "timer " + timerId);
    }

    public void nmsProcessDnsResult(int ip) {
        Log.i(TAG, "dns " + ip);
    }

    public synchronized void nmsSystemDestroy() {
        close();
    }

    private synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "close: " + e);
        }
        socket = null;
        out = null;
    }
}
