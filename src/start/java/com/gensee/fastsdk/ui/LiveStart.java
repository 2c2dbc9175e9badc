package com.gensee.fastsdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.stub.LiveRoom;
import com.gensee.stub.LiveRoutes;
import com.gensee.stub.StubSiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The live start: does the host's part for the live screen. It starts the stub site and the
 * stand-in room, opens LiveActivity with an InitParam pointing at them, waits for the join, lets
 * the other side of the room start the broadcast and publish a video frame, prints what the screen shows and
 * saves a screenshot to target/live-start.png. Run: mvn -B test -Dtest=LiveStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveStart {

    @Test
    public void start() throws Exception {
        // The domain the server reports goes into the InitParam, so the activity's requests reach
        // this server.
        StubSiteServer server = StubSiteServer.start();
        LiveRoutes.register(server);
        InitParam param = new InitParam();
        param.setDomain(server.getDomain());
        param.setNumber("10001");
        param.setNickName("viewer");
        GSFastConfig config = new GSFastConfig();
        config.setMarqueeText("viewer 10001");
        // Set before the activity is built; its marquee text is what the marquee printout reads
        // back.
        PlayerLive.getIns().setGsFastConfig(config);

        // The phone is on WiFi, so the screen joins without the mobile-data question.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("GS_INIT_PARAM", param);
        // Only onCreate has run here, so the first printout shows the loading view and state text
        // as the screen stands before start and resume.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).create();
        LiveActivity activity = controller.get();
        System.out.println("joining, loading view: " + visible(activity, "linLoadView") + " | state: " + text(activity, "gs_state_tv"));
        // Completes the lifecycle in order; visible() attaches the window so isShown can report
        // true for views.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> PlayerLive.getIns().getLiveStatus() != 4);

        LiveRoom room = LiveRoom.get("live10001");
        room.publish(true);
        // A 640x360 frame with white text on a solid colour, so the screenshot shows whether the
        // published picture reached the video view.
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas picture = new Canvas(frame);
        picture.drawColor(0xFF1565C0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(48);
        picture.drawText("Published video 640x360", 40, 250, paint);
        room.publishVideo(frame);
        room.sync();
        // Returns once the activity reports video data, or when waitFor's time runs out.
        waitFor(activity::isReceiverVideoNotify);

        System.out.println("title: " + text(activity, "gs_title_tv") + " | state: " + text(activity, "gs_state_tv"));
        System.out.println("loading shown: " + isShown(activity, "linLoadView") + " | no-video placeholder: " + isShown(activity, "relDef"));
        StringBuilder tabs = new StringBuilder();
        // Tabs 1 to 4 are printed only when shown: with tabs 1 and 3 shown the line reads "[a] [c]
        // ".
        for (int i = 1; i <= 4; i++) {
            if (isShown(activity, "lyTab" + i)) {
                tabs.append('[').append(text(activity, "lyTab" + i)).append("] ");
            }
        }
        System.out.println("tabs: " + tabs + "| marquee: " + text(activity, "fsMarqueeView"));
        System.out.println("intro: " + text(activity, "fs_intro_content"));

        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels is 360x640 dp at xhdpi's factor of 2; measuring and laying out by hand
        // sizes the decor view before it draws.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/live-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        controller.pause().stop().destroy();
        server.stop();
    }

    private static String text(LiveActivity activity, String id) {
        return ((TextView) activity.findViewById(ResManager.getId(id))).getText().toString();
    }

    private static boolean visible(LiveActivity activity, String id) {
        return activity.findViewById(ResManager.getId(id)).getVisibility() == View.VISIBLE;
    }

    private static boolean isShown(LiveActivity activity, String id) {
        return activity.findViewById(ResManager.getId(id)).isShown();
    }

    /** Runs the main looper until the condition holds (the room and the site answer on their own threads). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 s; the final idle runs what was
        // posted after the last check, and the method returns either way.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
