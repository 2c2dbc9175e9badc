/*
 * Drives LiveActivity through its Robolectric lifecycle against a StubSiteServer with LiveRoutes
 * registered and the LiveRoom named "live10001", checking the screen by resource names looked up
 * through ResManager. Before the activity is built, open starts the server, reports a connected
 * WiFi network and puts the GSFastConfig on the PlayerLive singleton. It then stops after create
 * or goes on to join. Events from the other side go through roomDoes, which calls every member's
 * OnNativeListener, syncs the room and runs the main looper; what the screen sends is read back
 * from room.getSent(). tearDown winds the activity down unless it is already destroyed, then stops
 * the server.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.player.NativePlayer.OnNativeListener;
import com.gensee.player.Player;
import com.gensee.stub.LiveRoom;
import com.gensee.stub.LiveRoutes;
import com.gensee.stub.StubSiteServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The live screen's frame jobs, from launch, against the stub site and the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private StubSiteServer server;
    private ActivityController<LiveActivity> controller;
    private LiveActivity activity;
    private LiveRoom room;
    /**
     * Meeting number open puts into the launch intent; a test may change it before open, while the
     * room handle stays "live10001".
     */
    private String number = "10001";

    /**
     * Builds the launch intent with the InitParam under "GS_INIT_PARAM", the same key a relaunched
     * LiveActivity carries, as the new-intent test reads back.
     */
    private static Intent intent(String number, String pwd, String domain) {
        InitParam p = new InitParam();
        p.setDomain(domain);
        p.setNumber(number);
        p.setJoinPwd(pwd);
        p.setNickName("me");
        return new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("GS_INIT_PARAM", p);
    }

    /** Opens room 10001 on WiFi with the config; joined unless only created. */
    private void open(GSFastConfig config, boolean join) throws Exception {
        // The server comes first because the intent's domain comes from it; the room is looked up
        // once the routes are registered.
        server = StubSiteServer.start();
        LiveRoutes.register(server);
        room = LiveRoom.get("live10001");
        // WiFi is reported connected before create, so the activity sees a usable connection from
        // its first step.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The config sits on the PlayerLive singleton, so each test sets it before create, null
        // giving the defaults.
        PlayerLive.getIns().setGsFastConfig(config);
        // Only create runs here; with join false the test sees the loading state and drives the
        // rest of the lifecycle itself.
        controller = Robolectric.buildActivity(LiveActivity.class, intent(number, "", server.getDomain())).create();
        activity = controller.get();
        if (join) {
            controller.start().postCreate(null).resume().visible();
            // Joining completes off the main thread, so the wait polls until PlayerLive reports
            // live status 0.
            waitFor(() -> PlayerLive.getIns().getLiveStatus() == 0);
        }
    }

    @After
    public void tearDown() {
        // Some tests finish or tear down the activity themselves, so only one still alive is wound
        // down here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Polls up to 1000 times with a main-looper idle and a 10 ms sleep each, about 10 s at most;
     * the last idle runs what was posted during the final sleep, and the assert turns a timeout
     * into a failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The other side of the room does this; the screen then catches up. */
    private void roomDoes(Consumer<OnNativeListener> call) throws Exception {
        // Every member's listener gets the call, sync waits for delivery, and the idle runs the UI
        // updates the activity posted in reply.
        room.toAll(call);
        room.sync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerInvite(int button) {
        // Presses a button on the newest AlertDialog, an invitation or a notice, then lets the
        // posted reaction run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View v(String id) {
        return activity.findViewById(ResManager.getId(id));
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private boolean shown(String id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Everything the screen has sent to the room, as one string that tests search for JSON
     * fragments.
     */
    private String sent() {
        return room.getSent().toString();
    }

    private int uiMode() {
        return activity.getUIMode();
    }

    @Test
    public void openShowsLoadingThenTitleStateAndVideo() throws Exception {
        // Created only, the screen shows the loading view and "Connecting"; the site title, "Not
        // started" and the default picture come after the rest of the lifecycle and the join.
        open(null, false);
        assertTrue(shown("linLoadView"));
        assertEquals("Connecting", text("gs_state_tv"));
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> !shown("linLoadView"));
        assertEquals("Live demo", text("gs_title_tv"));
        assertEquals("Not started", text("gs_state_tv"));
        assertTrue(shown("relDef"));
        // The room is published before the video starts; the state then reads "Live" and both
        // placeholders go.
        room.publish(true);
        roomDoes(OnNativeListener::onVideoBegin);
        assertEquals("Live", text("gs_state_tv"));
        assertFalse(shown("relDef"));
        assertFalse(shown("gs_no_content"));
    }

    @Test
    public void everySectionHiddenShowsNoContent() throws Exception {
        // With document, chat, Q&A and introduction all off there is nothing to show, so the
        // no-content view replaces the document area and every tab.
        GSFastConfig config = new GSFastConfig();
        config.setShowDoc(false);
        config.setShowChat(false);
        config.setShowQa(false);
        config.setShowIntro(false);
        open(config, true);
        assertTrue(shown("gs_no_content"));
        assertFalse(shown("docLayout"));
        assertFalse(shown("lyTab1") || shown("lyTab2") || shown("lyTab3") || shown("lyTab4"));
    }

    @Test
    public void tabsFollowTheConfig() throws Exception {
        // Turning off Q&A hides only its tab; the chat tab also brings up the input bar, and each
        // tab click hides the previous pane.
        GSFastConfig config = new GSFastConfig();
        config.setShowQa(false);
        open(config, true);
        assertTrue(shown("lyTab1") && shown("lyTab2") && shown("lyTab4"));
        assertFalse(shown("lyTab3"));
        assertTrue(shown("docLayout"));
        v("lyTab2").performClick();
        assertTrue(shown("chat_ly"));
        assertTrue(shown("input_bottom_ly"));
        v("lyTab4").performClick();
        assertTrue(shown("introLayout"));
        assertFalse(shown("chat_ly"));
        v("lyTab1").performClick();
        assertTrue(shown("docLayout"));
        assertFalse(shown("introLayout"));
    }

    @Test
    public void rotationSwapAndBackFromFullScreen() throws Exception {
        open(null, true);
        assertEquals("Document", text("lyTab1"));
        // The swap button exchanges the document and video places, which the first tab's label
        // follows; pressing it twice restores both.
        v("gs_swap").performClick();
        assertEquals("Video", text("lyTab1"));
        assertEquals(0, uiMode() & 6);
        v("gs_swap").performClick();
        assertEquals("Document", text("lyTab1"));

        // A landscape configuration switches to full screen: tabs and document hidden, video
        // filling the height.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertEquals(1, uiMode() & 1);
        assertFalse(shown("midTabs"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v("videoLayout").getLayoutParams().height);
        assertFalse(shown("docLayout"));

        // Back in full screen only returns to portrait and raises no exit prompt, unlike back in
        // portrait.
        activity.onBackPressed();
        assertEquals(0, uiMode() & 1);
        assertTrue(shown("midTabs") && shown("docLayout"));
        assertFalse(shown("gs_exit_rel"));
    }

    @Test
    public void pipFromTheBarRestoresOrCloses() throws Exception {
        GSFastConfig config = new GSFastConfig();
        // The PiP button needs both the config flag and the system feature.
        config.setSupportSystemPip(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        open(config, true);
        assertTrue(shown("imgPip"));
        // Entering PiP hides all but the video; leaving PiP while the activity is still resumed
        // brings the full layout back.
        v("imgPip").performClick();
        assertFalse(shown("topFloatView") || shown("midTabs") || shown("docLayout"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v("videoLayout").getLayoutParams().height);
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertTrue(shown("topFloatView") && shown("midTabs") && shown("docLayout"));

        // This time the activity is paused and stopped while in PiP, as when the small window is
        // closed, so leaving PiP finishes the activity instead of restoring it.
        controller.resume();
        v("imgPip").performClick();
        controller.pause().stop();
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheConfigAndTabAndJoinsOnce() throws Exception {
        GSFastConfig config = new GSFastConfig();
        config.setShowQa(false);
        config.setMarqueeText("Hugo / recreate");
        config.setSupportSystemPip(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        open(config, true);
        v("lyTab2").performClick();
        // After recreation the same config object must still be on PlayerLive, the chat tab still
        // selected, and the PiP and marquee views still shown.
        activity = controller.recreate().get();
        waitFor(() -> PlayerLive.getIns().getLiveStatus() == 0);
        room.sync();
        assertTrue(config == PlayerLive.getIns().getGsFastConfig());
        assertFalse(shown("lyTab3"));
        assertTrue(shown("chat_ly") && shown("imgPip") && shown("fsMarqueeView"));
        // The room's member list, read by reflection, holds one entry, so the recreated activity
        // did not join a second time.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(room, "members")).size());
    }

    @Test
    public void newIntentSameRoomStaysOtherRoomReopens() throws Exception {
        open(null, true);
        Player player = PlayerLive.getIns().getPlayer();
        // A new intent for the same number changes nothing: the activity stays and keeps its
        // Player.
        controller.newIntent(intent("10001", "", server.getDomain()));
        assertFalse(activity.isFinishing());
        assertTrue(player == PlayerLive.getIns().getPlayer());

        // Another number finishes this screen, replaces the Player and starts a new LiveActivity
        // whose InitParam carries that number.
        controller.newIntent(intent("10002", "888888", server.getDomain()));
        assertTrue(activity.isFinishing());
        assertNotSame(player, PlayerLive.getIns().getPlayer());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("10002", ((InitParam) next.getSerializableExtra("GS_INIT_PARAM")).getNumber());
    }

    @Test
    public void lineChoiceListsTheLoginLinesAndSwitches() throws Exception {
        open(null, true);
        // The more menu opens the line list: three entries, "idc-sh" second; choosing it hides the
        // list and rejoins on that line.
        v("gs_more").performClick();
        v("gs_pop_idc").performClick();
        ViewGroup lines = (ViewGroup) v("gs_ly_idc");
        assertTrue(lines.isShown());
        assertEquals(3, lines.getChildCount());
        assertEquals("idc-sh", ((TextView) lines.getChildAt(1)).getText().toString());
        lines.getChildAt(1).performClick();
        assertFalse(shown("gs_ly_idc"));
        // The switch is done once the player's current line is "idc-sh" and the live status is
        // back at 0.
        waitFor(() -> "idc-sh".equals(PlayerLive.getIns().getPlayer().getCurIdc()) && PlayerLive.getIns().getLiveStatus() == 0);
    }

    @Test
    public void handUpAndDown() throws Exception {
        open(null, true);
        // The bottom bar's hand button raises the hand and sends a handUp message with the user's
        // id and up true; a second click sends up false.
        TextView hand = (TextView) v("ll_float_bottom_bar").findViewById(ResManager.getId("imgHand"));
        assertEquals("Hand up", hand.getText().toString());
        hand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After raising, the label is "Hand down" followed by a seconds count, hence startsWith.
        assertTrue(hand.getText().toString().startsWith("Hand down"));
        assertTrue(sent().contains("\"type\":\"handUp\",\"userId\":") && sent().contains("\"up\":true"));
        hand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hand up", hand.getText().toString());
        assertTrue(sent().contains("\"up\":false"));
    }

    @Test
    public void micAndCameraInvitations() throws Exception {
        open(null, true);
        // Invitation type 1 is the microphone: accepting sends a mic message with enable true, and
        // the close button appears once the mic is up.
        roomDoes(l -> l.onInvite(1, true));
        answerInvite(AlertDialog.BUTTON_POSITIVE);
        assertTrue(sent().contains("\"type\":\"mic\"") && sent().contains("\"enable\":true"));
        waitFor(() -> shown("gs_mic_close"));
        v("gs_mic_close").performClick();
        assertFalse(shown("gs_mic_close"));

        // Type 2 is the camera: refusing sends agree false for media type 2, and a later accepted
        // invitation shows the local preview until its close button removes it.
        roomDoes(l -> l.onInvite(2, true));
        answerInvite(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sent().contains("\"mediaType\":2,\"agree\":false"));
        roomDoes(l -> l.onInvite(2, true));
        answerInvite(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown("receiver_mode_localvideo_rl"));
        v("gs_local_video_close").performClick();
        waitFor(() -> !shown("receiver_mode_localvideo_rl"));
    }

    @Test
    public void introMarqueeReconnectAndDisconnect() throws Exception {
        GSFastConfig config = new GSFastConfig();
        config.setMarqueeText("me 10001");
        open(config, true);
        assertTrue(shown("fsMarqueeView"));
        assertEquals("me 10001", text("fsMarqueeView"));
        v("lyTab4").performClick();
        assertTrue(shown("introLayout"));
        assertEquals("Webcast introduction", text("fs_intro_title"));
        assertEquals("A live demo room of the stub site.", text("fs_intro_content"));

        // A reconnect brings back the loading view and "Connecting"; the join callback with code 6
        // then hides the loading view.
        roomDoes(OnNativeListener::onReconnecting);
        assertTrue(shown("linLoadView") && shown("progress_bar"));
        assertEquals("Connecting", text("gs_state_tv"));
        roomDoes(l -> l.onJoin(6));
        assertFalse(shown("linLoadView"));

        activity.onSwitchMobile(5);
        assertTrue(shown("ll_have_no_video"));
        activity.onSwitchMobile(4);
        assertFalse(shown("linLoadView"));
    }

    @Test
    public void backAsksThenLeaveReleasesThePlayer() throws Exception {
        open(null, true);
        // Back first shows the exit prompt and cancel hides it; two more backs still do not finish
        // the activity, only the OK button does, clearing PlayerLive's init parameters.
        activity.onBackPressed();
        assertTrue(shown("gs_exit_rel"));
        v("gs_exit_cancel").performClick();
        assertFalse(shown("gs_exit_rel"));
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        v("gs_exit_ok").performClick();
        assertTrue(activity.isFinishing());
        assertNull(PlayerLive.getIns().getInitParam());
        // After leaving, room events no longer reach the screen: a new subject leaves the title
        // unchanged.
        roomDoes(l -> l.onSubject("after leaving"));
        assertEquals("Live demo", text("gs_title_tv"));
    }

    /**
     * Checks the newest alert's message, presses OK and expects the activity to finish.
     */
    private void toldThenOkCloses(String msg) {
        assertEquals(msg, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerInvite(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownNumberTellsTheUserAndCloses() throws Exception {
        // The site has no webcast 99999; create alone is enough for the lookup to fail and raise
        // the alert.
        number = "99999";
        open(null, false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        toldThenOkCloses("There is no webcast with this number");
    }

    @Test
    public void putOutOfTheRoomTellsTheUserAndCloses() throws Exception {
        open(null, true);
        roomDoes(l -> l.onLeave(1));
        toldThenOkCloses("You are out of the room: you were put out, or the webcast ended");
    }

    @Test
    public void aDownLineTellsTheUser() throws Exception {
        open(null, true);
        // With that line marked down in the room, choosing it fails and a toast asks for another
        // line.
        room.setIdcDown("idc-sh", true);
        v("gs_more").performClick();
        v("gs_pop_idc").performClick();
        ((ViewGroup) v("gs_ly_idc")).getChildAt(1).performClick();
        waitFor(() -> "This line cannot be reached: choose another line".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bothBarsShowOneHandCount() throws Exception {
        open(null, true);
        // The right bar inside the video layout and the bottom bar each hold an imgHand view, and
        // both show one shared hand state.
        TextView right = (TextView) v("videoLayout").findViewById(ResManager.getId("rightBar")).findViewById(ResManager.getId("imgHand"));
        TextView bottom = (TextView) v("ll_float_bottom_bar").findViewById(ResManager.getId("imgHand"));
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After one second both read 59s, so the count starts at 60; after 60 more seconds the
        // hand is lowered on its own, and the split count shows one up false message, not one per
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Hand down 59s|Hand down 59s", right.getText() + "|" + bottom.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Hand up|Hand up", right.getText() + "|" + bottom.getText());
        assertEquals(1, sent().split("\"up\":false").length - 1);
    }

    @Test
    public void fullScreenShowsTheVideoAloneAndSwapFollowsTheDoc() throws Exception {
        GSFastConfig config = new GSFastConfig();
        // Without the document there is nothing to swap with, so the swap button stays hidden.
        config.setShowDoc(false);
        open(config, true);
        assertFalse(shown("gs_swap"));
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertFalse(shown("chat_ly"));
        // A private chat arriving in full screen shows no top tip while the chat pane is hidden;
        // back in portrait both the chat and the tip appear.
        roomDoes(l -> l.OnChatWithPersion(new ChatMsg("hi", "hi", 1, "m1")));
        assertFalse(shown("msg_top_tip_rel"));
        activity.onBackPressed();
        assertTrue(shown("chat_ly") && shown("msg_top_tip_rel"));
    }

    @Test
    public void aSecondMicInvitationReopensTheMic() throws Exception {
        open(null, true);
        // Accepting the microphone twice sends two mic messages and leaves the mic open.
        for (int i = 0; i < 2; i++) {
            roomDoes(l -> l.onInvite(1, true));
            answerInvite(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(2, sent().split("\"type\":\"mic\"").length - 1);
        waitFor(() -> shown("gs_mic_close"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishedVideoShowsInTheVideoViewAudioOnlyWithout() throws Exception {
        open(null, true);
        // Publishing with no frames shows the audio-only picture instead of the default one; a red
        // 16x9 frame hides both and fills the video view's centre; a null frame goes back to
        // audio-only.
        roomDoes(l -> l.onPublish(true));
        assertTrue(shown("relAudioDef") && !shown("relDef"));
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        publishVideo(frame);
        assertFalse(shown("relAudioDef") || shown("relDef"));
        View video = v("gs_video_view");
        Bitmap shot = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        publishVideo(null);
        assertTrue(shown("relAudioDef"));
    }

    private void publishVideo(Bitmap frame) throws Exception {
        room.publishVideo(frame);
        room.sync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedCameraShowsThePreviewAndSendsFrames() throws Exception {
        open(null, true);
        roomDoes(l -> l.onInvite(2, true));
        answerInvite(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown("receiver_mode_localvideo_rl"));
        // The camera is read from the preview view's field by reflection, so its shadow can report
        // the preview and feed one frame into it.
        Camera camera = ReflectionHelpers.getField(v("gs_local_video_view"), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(new byte[100]);
        // The 100-byte preview frame goes out as a video message with its size and 640x480;
        // closing the preview releases the camera.
        assertTrue(sent().contains("\"type\":\"video\"") && sent().contains("\"bytes\":100,\"width\":640,\"height\":480"));
        v("gs_local_video_close").performClick();
        assertTrue(shadowOf(camera).isReleased());
    }
}
