/*
 * Opens VodActivity twice under Robolectric, first online through the stub site's recording routes
 * and then offline from a folder, with one GSFastConfig and a faked network. show builds each
 * activity, waits for its title, lets the main looper play for a fixed time, prints title, time,
 * play button, video, document, tabs and the three lists, and renders the screen to a PNG named
 * after the run.
 */
package com.gensee.fastsdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.util.ConfigApp;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.stub.StubSiteServer;
import com.gensee.stub.VodRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The recording start: does the host's part (stub site, settings, Intent), opens a recording online
 * and then offline, plays a while, prints what the screen shows and saves target/vod-*.png.
 * Run: mvn -B test -Dtest=VodStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodStart {

    @Test
    public void start() throws Exception {
        StubSiteServer server = StubSiteServer.start();
        VodRoutes.register(server);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The host: settings first, then the Intent with the recording.
        GSFastConfig config = new GSFastConfig();
        config.setMarqueeText("viewer 42");
        // The config goes to ConfigApp before either Intent is built, as a host would set it up.
        ConfigApp.getIns().setFastConfig(config);
        InitParam param = new InitParam();
        param.setDomain(server.getDomain());
        param.setNumber("20250101");
        param.setNickName("viewer");
        // The online run passes the InitParam under "VOD_JOIN_ONLINE_PARAM" and plays 13000 ms of
        // looper time.
        Intent online = new Intent(app, VodActivity.class).putExtra("VOD_JOIN_ONLINE_PARAM", param);
        show("online", online, 13000);

        // Offline: the same description, downloaded to a folder.
        File dir = new File("target/vod-offline");
        dir.mkdirs();
        // The stub site's own description of recording "20250202" becomes record.json, so the
        // offline run reads the same data the site serves for that number.
        String record = server.getData().getJSONObject("vod").getJSONObject("recordings").getJSONObject("20250202").toString();
        Files.write(new File(dir, "record.json").toPath(), record.getBytes(StandardCharsets.UTF_8));
        OfflinePlayParam offline = new OfflinePlayParam();
        offline.setLocalPath(dir.getAbsolutePath());
        // The offline run passes the folder's absolute path under "VOD_JOIN_OFFLINE_PARAM" and
        // plays 3000 ms.
        show("offline", new Intent(app, VodActivity.class).putExtra("VOD_JOIN_OFFLINE_PARAM", offline), 3000);
        server.stop();
    }

    private static void show(String name, Intent intent, long playMs) throws Exception {
        // setup() runs create through resume and makes the activity visible in one call.
        VodActivity activity = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        // Waits up to 500 rounds of idle plus a 10 ms sleep, about 5 s, for the title to become
        // non-empty.
        for (int i = 0; i < 500 && text(activity, "vod_title").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // idleFor advances the main looper's clock by playMs and runs every task due within it, so
        // timed playback moves on without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs));
        System.out.println("== " + name + ": " + text(activity, "vod_title") + "  [" + text(activity, "vod_play_time") + "]  "
                + text(activity, "vod_play_pause") + "  video \"" + text(activity, "vod_video_view") + "\"");
        // Double line breaks in the document text print as " / " to keep the output on one line.
        System.out.println("document: " + text(activity, "vod_doc_view").replace("\n\n", " / ") + "  page " + text(activity, "vod_doc_page"));
        System.out.println("tabs: " + text(activity, "lyTab1") + " | " + text(activity, "lyTab2") + " | " + text(activity, "lyTab3") + " | "
                + text(activity, "lyTab4") + (view(activity, "lyTab5").getVisibility() == View.VISIBLE ? " | " + text(activity, "lyTab5") : ""));
        System.out.println("chat: " + items(activity, "vod_chat_lv") + "  Q&A: " + items(activity, "vod_qa_lv") + "  chapters: " + items(activity, "vod_chapter_lv"));

        View root = activity.getWindow().getDecorView();
        // 720x1280 matches 360x640 dp at xhdpi, which scales by 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/vod-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static View view(VodActivity activity, String id) {
        return activity.findViewById(ResManager.getId(id));
    }

    private static String text(VodActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static String items(VodActivity activity, String id) {
        ListView list = (ListView) view(activity, id);
        StringBuilder sb = new StringBuilder();
        // Lists the adapter's items in order, each on one line, joined by "; ": an item with a
        // line break between "a" and "b", then "c", prints as "[a b; c]".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : "; ").append(String.valueOf(list.getAdapter().getItem(i)).replace('\n', ' '));
        }
        return "[" + sb + "]";
    }
}
