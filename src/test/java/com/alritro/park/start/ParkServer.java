package com.alritro.park.start;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.stubs.core.AgentRequests;
import com.alritro.stubs.core.UiBaseRequests;
import com.alritro.stubs.portal.FeatureState;
import com.alritro.stubs.portal.PortalServer;
import com.alritro.stubs.portal.PortalState;
import com.alritro.stubs.push.PushServer;
import com.alritro.util.OwnShareUtil;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.CorePhone;
import com.belrazo.isdk.protocol.JsonResponse;
import com.ov.opendoor.meilin.activity.DoorTesting;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;

/**
 * The park's side of the jobs that begin on its servers, for the start ({@code server <what> ...},
 * README) and the tests: a push to the phone, a message or remote command of the portal, a newer
 * client of the portal, the property's door administration, a paired desktop agent, the chat
 * account's confirmation mail opened, a colleague's meet.
 */
public final class ParkServer {
    /** the portal's remote commands by name, in the order of their codes (MessageCommandUtils) */
    private static final String COMMANDS = "update_config 70001 reset_password 70002 locate 70004 clear_data 70006"
            + " lock 70007 other_device_login 70009 portal_profile 70012 portal_update 70014";
    /** the model of the other phone that the user signs in on (other_device_login) */
    public static final String OTHER_PHONE = "Pixel 8";

    private ParkServer() {
    }

    /** the push server sends the text to a registration id; its answer (OK, or NOREG) */
    public static String push(String regId, String text) throws Exception {
        // There is one connection per push. The command is a single line, and only the first line
        // of the server's reply is read as the answer.
        try (Socket sender = new Socket("127.0.0.1", PushServer.PORT)) {
            PrintWriter out = new PrintWriter(sender.getOutputStream(), true);
            // NO_WRAP Base64 keeps spaces and newlines in the text from splitting the SEND line.
            out.println("SEND " + regId + " " + Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP));
            return new BufferedReader(new InputStreamReader(sender.getInputStream())).readLine();
        }
    }

    /** the portal offers a newer client of itself, with its notes and package */
    public static void version(String version, String notes, String url) {
        FeatureState portal = FeatureState.get();
        portal.portalVersion = version;
        portal.portalUpdateInfo = notes;
        portal.portalUrl = url;
    }

    /** a desktop app pairs with the user, sharing a folder with a picture (plan.png) in it; the folder */
    public static File desktop(String userId) throws Exception {
        // The folder is reused across calls and plan.png is overwritten each time; the result of
        // mkdirs is not checked.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "desktop");
        shared.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(shared, "plan.png"))) {
            // The quality argument has no effect on PNG, which is lossless; the picture is a blank
            // 40 by 30 bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AgentRequests.pair(userId, "Office PC", shared, null);
        return shared;
    }

    /**
     * a colleague (a portal user, by login name) starts a meet from their chat with the portal user {@code invitee}, on
     * the colleague's own phone, as a chat's Meet button does, and invites the user into it; the meet's ID
     */
    public static String meet(String colleague, String topic, String invitee) {
        // The first user whose login name matches is the colleague. When none matches, the
        // returned text replaces the meet's ID.
        for (PortalState.User known : PortalState.get().users.values()) {
            if (known.userName.equals(colleague)) {
                CorePhone phone = new CorePhone(known.userId);
                // the colleague's app tells the portal that they are signed in to the chat (saveBelrazoLoginToken)
                known.belrazoToken = "1";
                // The chat with the invitee comes first, because its board_id becomes the meet's
                // original_board_id.
                String chat = phone.send("CREATE_CONVERSATION", null, "unique_ids", Collections.singletonList(invitee))
                        .getDatas().stringValueWithKey("id");
                JsonResponse started = phone.send("START_MEET", null, "topic", topic,
                        "original_board_id", phone.sdk.getPropertyStringValue(phone.sdk.getUserId(), chat, "board_id"));
                // The invitation goes to the meet's own board, not to the chat's board.
                phone.send("MEET_INVITE_IN_MEET", started.getDatas().stringValueWithKey("board_id"),
                        "unique_ids", Collections.singletonList(invitee));
                return started.getDatas().stringValueWithKey("meet_key");
            }
        }
        return "no user " + colleague;
    }

    /** the start's {@code server} actions: push, message, command, version, door, desktop, verify, meet */
    static void act(String[] words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String regId = SharedUtil.getString(app, NSMeapSdk.MEAP_SHARED_File, NSMeapSdk.MEAP_SHARED_REGID);
        String user = OwnShareUtil.getInstance(app).getUserId();
        // An unknown action word leaves the answer at OK.
        String what = words[0];
        String answer = "OK";
        if (what.equals("push")) {
            answer = push(regId, words[1]);
        } else if (what.equals("message")) {
            // The first word is the kind and the rest, spaces included, is the title. Input
            // without a space throws ArrayIndexOutOfBoundsException.
            String[] kindTitle = words[1].split(" ", 2);
            FeatureState.Message m = FeatureState.get().post(user, kindTitle[0], "text", kindTitle[1], kindTitle[1]);
            m.msgUrl = "http://127.0.0.1:" + PortalServer.PORT + "/home.html";
            answer = push(regId, "msg://push?t=msg&msgId=" + m.messageId + "&title=" + m.title
                    + "&msgType=text&topic=N/A&module=" + m.module);
        } else if (what.equals("command")) {
            // The name goes into the pattern unescaped. The leading \b stops a name from matching
            // the tail of a longer one: "profile" does not match inside "portal_profile 70012",
            // while "lock" yields 70007.
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\b" + words[1] + " (\\d+)").matcher(COMMANDS);
            if (!code.find()) {
                // For an unknown name, the answer lists the names with their codes stripped.
                answer = "commands: " + COMMANDS.replaceAll(" \\d+", "");
            } else {
                FeatureState.Command c = FeatureState.get().command(user, Integer.parseInt(code.group(1)), null);
                if (words[1].equals("other_device_login")) {
                    // Only this command carries the other phone's model.
                    c.deviceModel = OTHER_PHONE;
                }
                answer = push(regId, "msg://push?t=cmd&msgId=" + c.messageId + "&title=" + words[1]);
            }
        } else if (what.equals("version")) {
            PortalState.StoredFile client = new PortalState.StoredFile();
            client.token = "pkg-portal-" + words[1];
            client.name = "park-" + words[1] + ".apk";
            // This throws if the build has not produced target/park.ap_, and the same bytes are
            // served for any version number.
            client.data = Files.readAllBytes(Paths.get("target/park.ap_"));
            PortalState.get().files.put(client.token, client);
            version(words[1], "Version " + words[1], FeatureState.downloadUrl(client.token));
        } else if (what.equals("door")) {
            answer = DoorTesting.post(words[1].split(" ")).toString();
        } else if (what.equals("desktop")) {
            desktop(SdkFactory.getBinderSdk().getUserId());
        } else if (what.equals("verify")) {
            answer = UiBaseRequests.openVerificationMail(words[1].trim()) ? "OK" : "no verification mail sent to " + words[1];
        } else if (what.equals("meet")) {
            String[] colleagueTopic = words[1].split(" ", 2);
            answer = meet(colleagueTopic[0], colleagueTopic.length > 1 ? colleagueTopic[1] : "", user);
        }
        // Every action prints exactly one "server:" line. The version and desktop actions always
        // answer OK.
        System.out.println("server: " + answer);
    }
}
