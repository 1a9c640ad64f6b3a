package com.brilanex.heartbeat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import java.lang.reflect.Field;
import androidx.fragment.app.Fragment;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Dynamic;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the moments tests share: moments posted as a user's phone posts them, real image files, and confirm screens answered. */
public final class Moments {
    private Moments() {
    }

    /** Posts a moment as user (AddFriendCircle, multipart as the app sends it) and returns its id. */
    public static String post(Map<String, Object> user, String msg, File... photos) throws Exception {
        String b = "moments" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"tokenId", (String) user.get("tokenId")}, {"phoneNumber", (String) user.get("phoneNumber")}, {"msg", msg}};
        for (String[] f : fields) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (File p : photos) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"photos\"; filename=\"" + p.getName()
                    + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(p.toPath()));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(AddrUtils.getRootURL_Domain() + HttpAction.AddFriendCircle.getUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return answer.getJSONObject("param").getString("friendCircleId");
    }

    /** Sends one form request as user (as that user's phone would) and returns the answer's param. */
    public static JSONObject send(Map<String, Object> user, HttpAction action, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("tokenId=" + user.get("tokenId") + "&phoneNumber=" + user.get("phoneNumber"));
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AddrUtils.getRootURL_Domain() + action.getUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("param");
    }

    /** A small real PNG image file in the app's cache directory. */
    public static File png(String name, int width, int height) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xff0000);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Opens the screen opener started for a result (of the given class), clicks clickId on it and hands its result back. */
    public static Activity answer(Activity opener, Class<? extends Activity> screen, int clickId) {
        ShadowActivity.IntentForResult req;
        do {
            req = shadowOf(opener).getNextStartedActivityForResult();
        } while (req != null && !screen.getName().equals(req.intent.getComponent().getClassName()));
        if (req == null) {
            throw new AssertionError(opener + " did not open " + screen.getSimpleName());
        }
        Activity a = AppRunner.start(req.intent);
        a.findViewById(clickId).performClick();
        shadowOf(opener).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        AppRunner.idle(0);
        return a;
    }

    /** Opens the moments tab of the main screen and returns its view. */
    public static View momentsTab(MainActivity main) {
        main.findViewById(R.id.re_dynamic).performClick();
        AppRunner.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Dynamic) {
                return f.getView();
            }
        }
        throw new AssertionError("no moments tab");
    }

    /** Pulls the list up to load more, as a finger released past its end does (the listener the screen set). */
    @SuppressWarnings("unchecked")
    public static void pullUp(PullToRefreshBase<ListView> list) {
        try {
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the last activity the app asked to start (or null); older ones are dropped. */
    public static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return last;
    }
}
