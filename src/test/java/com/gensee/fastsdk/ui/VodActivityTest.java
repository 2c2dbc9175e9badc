/*
 * Drives VodActivity under Robolectric against one StubSiteServer with VodRoutes registered,
 * shared by every test in the class. Each test builds the activity from an Intent carrying either
 * an online InitParam or an offline OfflinePlayParam. It then advances the main looper, polling
 * with waitFor until a view shows loaded data or moving the looper's clock with play so timed
 * playback steps run. Views are found by resource name and checked by text and visibility. Dialogs
 * are read from ShadowAlertDialog's latest one, so a test resets it when an older dialog could be
 * taken for a new one.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.WatchSessionRegistry;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.util.ConfigApp;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.stub.StubSiteServer;
import com.gensee.stub.VodRoutes;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private static StubSiteServer server;

    /**
     * Started once for the whole class, so every activity built in every test talks to the same
     * domain and the same recording data.
     */
    @BeforeClass
    public static void startSite() throws Exception {
        server = StubSiteServer.start();
        VodRoutes.register(server);
    }

    @AfterClass
    public static void stopSite() {
        server.stop();
    }

    /**
     * Clears any GSFastConfig a previous test installed and returns to WiFi, so a listener,
     * picture-in-picture support or a mobile network set by one test does not carry into the next;
     * on WiFi, open() reaches a title without answering any network prompt.
     */
    @Before
    public void setUp() {
        ConfigApp.getIns().setFastConfig(null);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
    }

    /**
     * Makes the shadow ConnectivityManager report a connected network of this type and subtype;
     * the tests pass an LTE or UMTS subtype with TYPE_MOBILE and expect the prompt to name 4G or
     * 3G.
     */
    private static void setNetwork(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds the launch Intent for online playback under the extra VOD_JOIN_ONLINE_PARAM; pwd may
     * be null or empty when the recording needs no password.
     */
    private static Intent online(String domain, String number, String pwd) {
        InitParam p = new InitParam();
        p.setDomain(domain);
        p.setNumber(number);
        p.setJoinPwd(pwd);
        p.setNickName("viewer");
        return new Intent(RuntimeEnvironment.getApplication(), VodActivity.class).putExtra("VOD_JOIN_ONLINE_PARAM", p);
    }

    /**
     * Polls up to 500 times, running pending main-looper tasks and sleeping 10 ms between checks,
     * which gives background loading about five seconds of real time; the final assertTrue fails
     * the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then, so playback
     * time passes without real waiting; for example, 61000 ms is enough for the first recording to
     * reach its end.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the recording online on WiFi and waits until it plays. */
    private static VodActivity open() throws InterruptedException {
        // The 400 ms of looper time after the title appears lets the first playback steps run
        // before a test reads the player's views.
        final VodActivity a = Robolectric.buildActivity(VodActivity.class, online(server.getDomain(), "20250101", null)).setup().get();
        waitFor(() -> text(a, "vod_title").length() > 0);
        play(400);
        return a;
    }

    /**
     * Resolves views by resource name through ResManager.getId, so every id string in these tests
     * is a layout name.
     */
    private static View view(VodActivity a, String id) {
        return a.findViewById(ResManager.getId(id));
    }

    private static String text(VodActivity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static int count(VodActivity a, String id) {
        return ((ListView) view(a, id)).getAdapter().getCount();
    }

    /**
     * Returns the most recent dialog shown in this test, or null if none has been shown since the
     * last ShadowAlertDialog.reset.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Drains the main looper after the click, so work the button triggers, such as finishing the
     * activity, is done before the caller checks it.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * On a mobile network the activity asks before loading: the loading view stays hidden until
     * the positive button is pressed. The second half plays another recording offline from a
     * folder holding record.json.
     */
    @Test
    public void opensOnlineAfterTheNetworkCheckAndOffline() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        final VodActivity a = Robolectric.buildActivity(VodActivity.class, online(server.getDomain(), "20250101", "")).setup().get();
        assertTrue(message(dialog()).contains("4G"));
        assertEquals(View.GONE, view(a, "linLoadView").getVisibility());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(a, "linLoadView").getVisibility());
        waitFor(() -> text(a, "vod_title").equals("Spring product launch"));
        play(400);
        assertEquals(View.GONE, view(a, "linLoadView").getVisibility());
        assertEquals(View.VISIBLE, view(a, "vod_video_view").getVisibility());
        assertTrue(text(a, "vod_doc_view").startsWith("Welcome"));
        assertEquals(View.VISIBLE, view(a, "lyTab5").getVisibility());
        assertEquals("Document", text(a, "lyTab1"));

        File dir = Files.createTempDirectory("vod").toFile();
        // Copies that recording's entry from the server's data into record.json; the title and
        // document text checked below come from it.
        String record = server.getData().getJSONObject("vod").getJSONObject("recordings").getJSONObject("20250202").toString();
        Files.write(new File(dir, "record.json").toPath(), record.getBytes(StandardCharsets.UTF_8));
        OfflinePlayParam offline = new OfflinePlayParam();
        offline.setLocalPath(dir.getPath());
        final VodActivity b = Robolectric.buildActivity(VodActivity.class, new Intent(RuntimeEnvironment.getApplication(), VodActivity.class)
                .putExtra("VOD_JOIN_OFFLINE_PARAM", offline)).setup().get();
        waitFor(() -> text(b, "vod_title").equals("Members' training"));
        play(400);
        assertTrue(text(b, "vod_doc_view").startsWith("Training"));
        assertEquals(View.VISIBLE, view(b, "lyTab5").getVisibility());
    }

    /**
     * Opens an activity expected to fail, waits until its error dialog is showing, and returns the
     * message after checking that the positive button finishes the activity.
     */
    private static String errorShown(Intent intent) throws InterruptedException {
        final VodActivity a = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        waitFor(() -> null != dialog() && dialog().isShowing());
        String msg = message(dialog());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Forgets the handled dialog, so the next call's waitFor cannot pick up this one instead
        // of the next activity's own dialog.
        ShadowAlertDialog.reset();
        return msg;
    }

    /**
     * Covers an unknown recording number, a wrong password for a protected recording, and a domain
     * nothing listens on.
     */
    @Test
    public void errorsShowTheirMessageAndDismissingExits() throws Exception {
        assertEquals("There is no recording with this number", errorShown(online(server.getDomain(), "404404", null)));
        assertEquals("Wrong password for this recording", errorShown(online(server.getDomain(), "20250202", "guess")));
        // Starting and at once stopping a second server gives a domain whose connection fails.
        StubSiteServer down = StubSiteServer.start();
        down.stop();
        assertEquals("The site cannot be reached", errorShown(online(down.getDomain(), "20250101", null)));
    }

    @Test
    public void tabsSwitchThePanels() throws Exception {
        VodActivity a = open();
        // Each row pairs a tab with the panel it should show; lyTab1 is left out because it brings
        // back docLayout instead.
        String[][] tabs = {{"lyTab2", "vod_chat_ly"}, {"lyTab3", "vod_qa_ly"}, {"lyTab4", "vod_chapter_ly"}, {"lyTab5", "introLayout"}};
        for (String[] tab : tabs) {
            view(a, tab[0]).performClick();
            assertEquals(View.GONE, view(a, "docLayout").getVisibility());
            for (String[] other : tabs) {
                // tab == other compares array references, which works because both loops walk the
                // same rows; after each click exactly the clicked tab's panel is visible.
                assertEquals(tab == other ? View.VISIBLE : View.GONE, view(a, other[1]).getVisibility());
            }
        }
        // The loop ends on lyTab5, so the intro panel is open when its text is read.
        assertTrue(text(a, "fs_intro_content").startsWith("The recording of the spring launch"));
        view(a, "lyTab1").performClick();
        assertEquals(View.VISIBLE, view(a, "docLayout").getVisibility());
        assertEquals(View.GONE, view(a, "introLayout").getVisibility());
    }

    /**
     * Chat and question lists, the document page and the time label must follow the play position,
     * through pause, seek and a chapter jump.
     */
    @Test
    public void playPauseSeekAndChaptersBringTheRecords() throws Exception {
        VodActivity a = open();
        play(5500);
        assertEquals(1, count(a, "vod_chat_lv"));
        assertEquals(1, count(a, "vod_qa_lv"));
        view(a, "vod_play_pause").performClick();
        assertEquals("Play", text(a, "vod_play_pause"));
        // While paused, 3 s of looper time must leave the time label unchanged; after resuming, 1
        // s must change it.
        String at = text(a, "vod_play_time");
        play(3000);
        assertEquals(at, text(a, "vod_play_time"));
        view(a, "vod_play_pause").performClick();
        play(1000);
        assertFalse(at.equals(text(a, "vod_play_time")));

        SeekBar seekBar = (SeekBar) view(a, "vod_seek_bar");
        seekBar.setProgress(36000);
        // setProgress from code does not call onStopTrackingTouch, so the listener is called by
        // hand to seek as if the user released the thumb.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        play(400);
        assertEquals(2, count(a, "vod_chat_lv"));
        assertEquals(2, count(a, "vod_qa_lv"));
        assertTrue(text(a, "vod_doc_view").startsWith("Prices"));

        view(a, "lyTab4").performClick();
        ListView chapters = (ListView) view(a, "vod_chapter_lv");
        assertEquals(3, chapters.getAdapter().getCount());
        // Clicking the second chapter moves to 00:10 and the chat list drops from two entries to
        // one, so a jump rebuilds the lists for the new position.
        chapters.performItemClick(null, 1, 1);
        play(400);
        assertTrue(text(a, "vod_play_time").startsWith("00:10"));
        assertEquals(1, count(a, "vod_chat_lv"));
    }

    /**
     * In landscape, bit 1 of getUIMode is set and the tabs and document are hidden; the first back
     * clears it, the second asks to stop watching.
     */
    @Test
    public void rotationBackAndExit() throws Exception {
        ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class, online(server.getDomain(), "20250101", null)).setup();
        VodActivity a = c.get();
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        assertEquals(1, a.getUIMode() & 1);
        assertEquals(View.GONE, view(a, "midTabs").getVisibility());
        assertEquals(View.GONE, view(a, "docLayout").getVisibility());
        a.onBackPressed();
        assertEquals(0, a.getUIMode() & 1);
        assertEquals(View.VISIBLE, view(a, "midTabs").getVisibility());
        a.onBackPressed();
        assertEquals("Stop watching this recording?", message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        // A one-element array lets the lambda set a flag the test reads afterwards.
        final boolean[] told = {false};
        GSFastConfig config = new GSFastConfig();
        config.setFastSdkVodStatusListener(() -> told[0] = true);
        ConfigApp.getIns().setFastConfig(config);
        VodActivity b = open();
        b.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(told[0]);
        // With a status listener set, confirming calls the listener and the activity stays open.
        assertFalse(b.isFinishing());
    }

    /**
     * Picture-in-picture needs both setSupportSystemPip and the system feature; then the pip
     * button shows, entering pip hides the tabs, and the package-limited ACTION_PIP_PLAY_PAUSE
     * broadcast toggles playback.
     */
    @Test
    public void pictureInPictureWithPlayPauseAction() throws Exception {
        GSFastConfig config = new GSFastConfig();
        config.setSupportSystemPip(true);
        ConfigApp.getIns().setFastConfig(config);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        VodActivity a = open();
        assertEquals(View.VISIBLE, view(a, "vod_pip").getVisibility());
        view(a, "vod_pip").performClick();
        assertTrue(a.isInPictureInPictureMode());
        assertEquals(View.GONE, view(a, "midTabs").getVisibility());
        // The broadcast is handled on the main looper, so it is drained before the button is read;
        // Play here means playback is paused.
        a.sendBroadcast(new Intent("com.gensee.fastsdk.ACTION_PIP_PLAY_PAUSE").setPackage(a.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", text(a, "vod_play_pause"));
        a.sendBroadcast(new Intent("com.gensee.fastsdk.ACTION_PIP_PLAY_PAUSE").setPackage(a.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", text(a, "vod_play_pause"));
        // At the end the action replays, and its icon then shows pause.
        play(61000);
        a.sendBroadcast(new Intent("com.gensee.fastsdk.ACTION_PIP_PLAY_PAUSE").setPackage(a.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", text(a, "vod_play_pause"));
        // bPipPaused is private, so reflection reads it after the replay at the end.
        Field pipPaused = VodActivity.class.getDeclaredField("bPipPaused");
        pipPaused.setAccessible(true);
        assertFalse(pipPaused.getBoolean(a));
    }

    /**
     * Going to UMTS while playing and sending CONNECTIVITY_ACTION brings up the mobile-network tip
     * naming 3G.
     */
    @Test
    public void mobileNetworkWhilePlayingShowsTheTip() throws Exception {
        VodActivity a = open();
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message(dialog()).contains("3G"));
    }

    @Test
    public void newIntentReopensAnotherRecordingAndOpeningFinishesLive() throws Exception {
        final boolean[] liveClosed = {false};
        // A live session registered in WatchSessionRegistry must be closed as soon as the VOD
        // activity opens.
        WatchSessionRegistry.getIns().registerLive(() -> liveClosed[0] = true);
        ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class, online(server.getDomain(), "20250101", null)).setup();
        assertTrue(liveClosed[0]);
        c.newIntent(online(server.getDomain(), "20250101", null));
        assertFalse(c.get().isFinishing());
        Intent other = online(server.getDomain(), "20250202", "secret");
        // A different recording finishes this activity and starts one with that very Intent;
        // Intent does not override equals, so assertEquals checks identity.
        c.newIntent(other);
        assertTrue(c.get().isFinishing());
        assertEquals(other, shadowOf(c.get()).getNextStartedActivity());
    }

    /**
     * At the end the button shows Play and the video text starts with ||; one press replays from
     * the start, so 1 s later the time reads 00:01.
     */
    @Test
    public void theEndShowsPlayAndOnePressReplays() throws Exception {
        VodActivity a = open();
        play(61000);
        assertEquals("Play", text(a, "vod_play_pause"));
        assertTrue(text(a, "vod_video_view").startsWith("||"));
        view(a, "vod_play_pause").performClick();
        play(1000);
        assertEquals("Pause", text(a, "vod_play_pause"));
        assertTrue(text(a, "vod_play_time").startsWith("00:01"));
    }

    /**
     * The chat tab is chosen before recreate; the new instance must be playing again, shown by the
     * Pause label, with the chat panel open.
     */
    @Test
    public void recreationKeepsPlayingAndTheTabPanel() throws Exception {
        ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class, online(server.getDomain(), "20250101", null)).setup();
        waitFor(() -> text(c.get(), "vod_title").length() > 0);
        play(400);
        view(c.get(), "lyTab2").performClick();
        final VodActivity a = c.recreate().get();
        waitFor(() -> text(a, "vod_title").length() > 0);
        play(400);
        assertEquals("Pause", text(a, "vod_play_pause"));
        assertEquals(View.VISIBLE, view(a, "vod_chat_ly").getVisibility());
    }

    /**
     * vod_swap clears bit 4 of getUIMode, relabels lyTab1 as Video and pins docLayout to the
     * parent's top; then the intro tab hides videoLayout while the document stays visible.
     */
    @Test
    public void swapPutsTheDocumentOnTop() throws Exception {
        VodActivity a = open();
        view(a, "vod_swap").performClick();
        assertEquals(0, a.getUIMode() & 4);
        assertEquals("Video", text(a, "lyTab1"));
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view(a, "docLayout").getLayoutParams();
        assertEquals(RelativeLayout.TRUE, p.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(View.VISIBLE, view(a, "videoLayout").getVisibility());
        view(a, "lyTab5").performClick();
        assertEquals(View.GONE, view(a, "videoLayout").getVisibility());
        assertEquals(View.VISIBLE, view(a, "docLayout").getVisibility());
    }

    /**
     * A record.json holding only a subject and a duration has no description, so the intro tab
     * lyTab5 is hidden.
     */
    @Test
    public void aRecordingWithoutDescriptionHasNoIntroTab() throws Exception {
        File dir = Files.createTempDirectory("vod").toFile();
        Files.write(new File(dir, "record.json").toPath(), "{subject: 'No intro', duration: 9000}".getBytes(StandardCharsets.UTF_8));
        OfflinePlayParam offline = new OfflinePlayParam();
        offline.setLocalPath(dir.getPath());
        final VodActivity a = Robolectric.buildActivity(VodActivity.class, new Intent(RuntimeEnvironment.getApplication(), VodActivity.class)
                .putExtra("VOD_JOIN_OFFLINE_PARAM", offline)).setup().get();
        waitFor(() -> text(a, "vod_title").equals("No intro"));
        assertEquals(View.GONE, view(a, "lyTab5").getVisibility());
    }
}
