/*
 * Base for the app's Robolectric tests. One ApiServer serves the whole JVM and is restarted on the
 * same port after each test. Several @After steps use reflection to reset the static state that
 * would otherwise carry over from one test's application to the next: the app's singletons, the
 * HTTP client's pool, chat listeners, Glide and EventBus. Subclasses drive the app as a user does
 * through launch, next, tap, type and the view finders. They wait on asynchronous replies with
 * waitFor, which advances the main looper until a condition holds, and showToCamera feeds
 * generated preview frames to the scanner.
 */
package com.selbevia.qzc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import de.greenrobot.event.EventBus;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.laucher.LauncherActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.EaseNotifier;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.LocationManager;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.util.ZoomUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import apiserver.ApiServer;
import zxing.CaptureActivity;

/**
 * Runs the app in Robolectric against the API server stand-in: one address for the whole run,
 * started before the first application so that HttpUtil reads it, with fresh data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, because JUnit makes a new instance for each test but the server and its port must
     * stay the same for the whole run.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before every test class; the null check keeps the first server, so a later class
        // never starts a second one on another port.
        if (server == null) {
            server = ApiServer.start();
        }
    }

    /**
     * Each test meets a server with fresh data, at the address that HttpUtil has read. It is
     * restarted after each test, once the test's requests still under way are answered (their
     * replies stay in this test's main looper, which is dropped), so that the next application's
     * first request, sent as it starts, reaches the new server; the app's one HTTP client outlives
     * the test, and its kept connections to the stopped server are closed.
     */
    @After
    public void restartServer() throws Exception {
        Field field = HttpUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) field.get(null);
        // Shutdown then awaitTermination lets requests already running finish against the old
        // server before it stops. A shut-down pool takes no new tasks, so a fresh cached pool
        // replaces it.
        client.getThreadPool().shutdown();
        client.getThreadPool().awaitTermination(10, TimeUnit.SECONDS);
        client.setThreadPool(Executors.newCachedThreadPool());
        // Reusing the port keeps the address HttpUtil read at start pointing at the new server.
        int port = server.port();
        server.stop();
        server = ApiServer.start(port);
        // An idle time of zero closes every kept connection, all of which lead to the stopped
        // server.
        client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Robolectric makes a new application for each test but keeps the app's own singletons: they
     * are dropped after each test so that the next starts like a new process.
     */
    @After
    public void forgetTheLastTestsSingletons() throws Exception {
        // Only static fields whose type is the class itself are cleared, which is where these
        // classes hold their instance; their other statics stay as they are.
        for (Class<?> type : new Class<?>[]{AccountManager.class, ActivityTaskManager.class, AreaManager.class,
                PreferenceManager.class, AlbumUtil.class, EaseNotifier.class, ZoomUtil.class, LocationManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The chat SDK stand-in lives for the JVM: the next test starts with nobody in chat and no listener. */
    @After
    public void leaveChat() throws Exception {
        // Signs the chat client out, then empties the chat manager's private listener list, so
        // listeners that the last test's screens registered are not called in the next test.
        EMClient.getInstance().logout(true);
        Field listeners = EMChatManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
    }

    /**
     * Glide keeps its tag id and instance for the JVM, which each new application sets again; the
     * default event bus keeps the last test's screens and main-thread deliveries.
     */
    @After
    public void forgetGlide() throws Exception {
        // Each row is a class, a static field name and the value to put back: null for the
        // instances and the tag id, false for the tag-used flag.
        Object[][] fields = {{ViewTarget.class, "tagId", null}, {ViewTarget.class, "isTagUsedAtLeastOnce", false},
                {Glide.class, "glide", null}, {EventBus.class, "defaultInstance", null}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    /**
     * Shared by every test in the JVM and never reset, so mobiles stay distinct across test
     * classes too.
     */
    private static int mobiles = 0;

    /** A phone number that no other test has used. */
    protected static String newMobile() {
        // Eight zero-padded digits after 139: the third call gives 13900000003, always 11
        // characters for up to 99,999,999 calls.
        return String.format("139%08d", ++mobiles);
    }

    /**
     * Makes an account with one role of each type given (ServerData.PERSON...) on the server, and
     * keeps it in the app as sign-in does, past the first-start guide. Returns the sign-in account.
     */
    protected JSONObject signedIn(String name, int... types) {
        // Every account gets the password secret1, which the password tests type as the old one.
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        for (int type : types) {
            server.data.newRole(login, type, name);
        }
        // Marks the first start as done, so the launcher does not route to the guide.
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        // Saves the account JSON the server gives at sign-in, so the app starts signed in without
        // going through the sign-in screens.
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return login;
    }

    /** Starts the app from its launcher, as a user does, and returns the screen it routes to. */
    protected Activity launch() throws Exception {
        // setup runs create, start and resume; the launcher then starts another screen, and next
        // takes that screen from the started-activity queue.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return next();
    }

    /** Waits for the next screen that the app starts and brings it up. */
    protected Activity next() throws Exception {
        Intent intent = nextIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with the same intent, so the screen reads its extras as it would in the app, and
        // setup brings it to resumed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, time included, while replies come in from the server, until done. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // A ten-second wall-clock limit, because server replies arrive on real threads and real
        // time must pass as well as looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass advances the main looper by 50 ms of simulated time, running posted tasks
            // and delayed ones that are due. It then sleeps 20 ms of real time so the HTTP threads
            // can deliver their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    // ---- steps on screens that the areas' tests share ----

    /** Waits for the intent of the next screen the app starts, and takes it without bringing the screen up. */
    protected static Intent nextIntent() throws Exception {
        // Peeking waits without removing; get then takes the intent off the queue, so the same
        // intent is never returned twice.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands the result a finished screen (picker) set back to the screen that started it for a result. */
    protected static void returnResult(Activity caller, Activity picker) {
        // The picker's own intent is passed as the request, so Robolectric can match it to the
        // caller's startActivityForResult and recover the request code; the picker's result code
        // and data go with it.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** The role of this type of a sign-in account on the server, or null. */
    protected static JSONObject role(JSONObject login, int type) {
        // A linear scan over all roles where the first match wins, so an account with two roles of
        // one type yields only one of them.
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId")) && role.getIntValue("type") == type) {
                return role;
            }
        }
        return null;
    }

    /** A photo in the device's pictures folder, where the picker finds it. */
    protected static void photoOnDevice(String name) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the pictures folder on a fresh test file system. The photo is a blank 64
        // by 48 bitmap saved as JPEG at quality 90.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Shows this picture (black on white) to the camera of the scanner in front, in the middle of
     * the preview frames (NV21), held a little tilted one way and then the other as a hand holds a
     * camera, until the scanner reads it. The first time, the user allows the camera in the
     * system's screen that the scanner asked for, and the scanner comes back to the front; as it
     * shows, its preview's surface is made.
     */
    protected static void showToCamera(Bitmap picture) throws Exception {
        // The scanner is whatever ActivityTaskManager reports on top, so it must be the last
        // screen brought up.
        Activity scanner = ActivityTaskManager.getInstance().getTopActivity();
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // A null camera means the scanner has not opened it and has asked for the permission
        // instead. That request's intent is taken off the queue, the requested permissions are
        // granted, and a pause then a resume brings the scanner back to the front.
        if (field.get(scanner) == null) {
            nextIntent();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(scanner);
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(scanner);
        }
        Camera camera = (Camera) field.get(scanner);
        SurfaceView preview = scanner.findViewById(R.id.capture_preview);
        // When there is no preview yet, each callback on the fake holder is told its surface was
        // created, as a real surface would report on showing.
        if (!shadowOf(camera).isPreviewing()) {
            shadowOf(preview).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(preview.getHolder()));
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The picture's square is five sixths of the preview height: a 640 by 480 preview gives a
        // side of 400.
        int side = size.height * 5 / 6;
        int[] pixels = new int[side * side];
        Bitmap.createScaledBitmap(picture, side, side, false).getPixels(pixels, 0, side, 0, 0, side, side);
        Field scanning = CaptureActivity.class.getDeclaredField("scanning");
        scanning.setAccessible(true);
        // Two frames, tilted 5 and then -7 degrees. The second is only sent if the scanner is
        // still scanning after the first.
        for (double tilt : new double[]{5, -7}) {
            double cos = Math.cos(Math.toRadians(tilt)), sin = Math.sin(Math.toRadians(tilt));
            // NV21 is a full-size luma plane followed by half as many chroma bytes: 640 by 480
            // gives 307200 + 153600 = 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int i = 0; i < frame.length; i++) {
                // dx and dy are offsets from the frame's centre; rotating them by the tilt and
                // adding side / 2 maps each frame byte back into the picture, so the picture sits
                // centred and turned. In the chroma part dy runs past the height, but inPicture
                // excludes those bytes.
                double dx = i % size.width - size.width / 2.0, dy = i / size.width - size.height / 2.0;
                int x = (int) Math.floor(cos * dx + sin * dy + side / 2.0), y = (int) Math.floor(cos * dy - sin * dx + side / 2.0);
                // Only luma bytes that fall inside the picture take its colour. All other bytes,
                // chroma included, are -1 (0xFF), which gives white luma around the code.
                boolean inPicture = i < size.width * size.height && x >= 0 && y >= 0 && x < side && y < side;
                // The byte cast keeps the lowest ARGB byte: black 0xFF000000 becomes 0 and white
                // 0xFFFFFFFF becomes -1.
                frame[i] = inPicture ? (byte) pixels[y * side + x] : -1; // a grey's luma is its blue
            }
            // Frames are delivered only while the camera previews and the scanner's scanning flag
            // is set, so a scanner that has stopped after a read gets no further frames.
            if (shadowOf(camera).isPreviewing() && (Boolean) scanning.get(scanner)) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
        }
    }

    /** Taps the view with this id. */
    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Types into the text field with this id (its text is replaced). */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id under root, or null if there is none. */
    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The text of the screen's TextView with this id, or null if there is none. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a row of the action sheet now open. */
    protected static void tapSheet(String text) {
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
    }

    /** The first view under root (which may be null) showing exactly this text, or null. */
    protected static View find(View root, String text) {
        return first(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first view of this class under root, or null. */
    protected static View find(View root, Class<?> type) {
        return first(root, type::isInstance);
    }

    /** The image view under root (a header bar's button) that shows this drawable, or null. */
    protected static View barImage(View root, int image) {
        // Matched by the resource id the drawable was loaded from, as Robolectric's drawable
        // shadow records it.
        return first(root, view -> view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == image);
    }

    /** The first view, root and its children depth first, that is wanted, or null. */
    private static View first(View root, Predicate<View> wanted) {
        // Root is tested before its children, so an outer match hides any match inside it; a null
        // root returns null at once.
        if (root == null || wanted.test(root)) {
            return root;
        }
        // A view that is not a ViewGroup fails the instanceof check and skips the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
