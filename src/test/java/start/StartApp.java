package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import chat.ui.ChatManager;
import chatserver.ChatServer;
import cn.lorrolor.newchatwindow.ChatActivity;
import gameserver.GameServer;
import im.conversation.ImSessionManager;
import im.session.ChatSession;

import org.cocos2dx.javascript.bridge.NativeCallCocosBridge;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs App and its launcher activity under Robolectric (the app's host here) and acts on
 * them line by line from standard input until its end. It is the host, not the app: it starts the
 * activities the app asks for, lets the main looper and background work settle, and reports.
 *   call NAME {json}   the game's script calling NativeCallCocosBridge; prints the answer and what
 *                      went back to the script
 *   show               the views on the screen (class, id, text, visibility), dialogs included; a web
 *                      view's address and its page's title and text
 *   click ID [N] | type ID TEXT | back    act as a finger would (ID: a view id name, or a view's text,
 *                      spaces and all, or a link's inside a shown text, which is tapped; N: its Nth match on
 *                      the topmost window or overlay that has one)
 *   home               the user goes to the launcher: the app's screens pause and stop
 *   notice             the user taps the latest notification (its text is printed first)
 *   photo NAME         a photo taken with the phone's own camera app lands in its gallery (the media store)
 *   hold ID MILLIS     a finger pressed on the view for MILLIS ms, then lifted
 *   wait SECONDS       the player stays on the screen: the main looper's clock runs on SECONDS seconds
 *   pick NAME          the phone's gallery app, asked for a picture, answers with the photo NAME
 *   shot FILE          a PNG of the screen
 *   agent LINE         a line of the chat server stand-in's agent console: TEXT answers the visitor,
 *                      /template CMTID DATA sends a template message, /end leaves the conversation
 *   allow              the user allows every permission the app asks for in its manifest
 * The stand-in servers (stubs/server: the chat service and the game's server) run on loopback meanwhile.
 * Run by start.sh; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen: 1080 px wide (the chat screens scale their layouts to a 360-wide design in whole steps).
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {StartApp.Recorder.class, StartApp.PhoneCamera.class, StartApp.Browser.class})
public class StartApp {

    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Screens the system stopped (the user went home); shown again, they restart. */
    private final Set<Activity> stopped = new HashSet<>();
    private int toasts;

    private ChatServer chatServer;
    private Intent pick;
    private Activity pickFor;

    @Test
    public void run() throws Exception {
        chatServer = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        GameServer gameServer = GameServer.start(GameServer.DEFAULT_PORT);
        try {
            drive();
        } finally {
            gameServer.stop();
            chatServer.stop();
        }
    }

    private void drive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // the host's media player decodes nothing: every sound or video plays for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        camera();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's id for this app (Settings.Secure.ANDROID_ID: 64 bits in hex)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a0c5e71d2b864");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        System.out.println("started " + app.getClass().getName() + " and " + top().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A person's pace: the app's fast-repeat guards read the clock, which the host holds still.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            try {
                perform(line);
                settle();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + toast);
            }
            toasts = ShadowToast.shownToastCount();
            System.out.flush();
        }
    }

    private void perform(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "call": {
                int seen = Cocos2dxJavascriptJavaBridge.lastEvaluated().size();
                String answer = NativeCallCocosBridge.callNative(words[1], words.length > 2 ? words[2] : "{}");
                settle();
                System.out.println("answer: " + answer);
                List<String> sent = Cocos2dxJavascriptJavaBridge.lastEvaluated();
                for (String js : sent.subList(Math.min(seen, sent.size()), sent.size())) {
                    System.out.println("to script: " + js);
                }
                break;
            }
            case "show":
                show();
                break;
            case "click": {
                // the rest of the line names the view; a last word that is a number is N
                String key = line.substring(5).trim();
                int last = key.lastIndexOf(' ');
                int nth = 1;
                if (last > 0 && key.substring(last + 1).matches("\\d+")) {
                    nth = Integer.parseInt(key.substring(last + 1));
                    key = key.substring(0, last).trim();
                }
                View view = find(key, nth);
                ClickableSpan link = link(view, key);
                if (link != null) {
                    tap((TextView) view, link);
                } else {
                    click(view);
                }
                break;
            }
            case "home":
                for (Activity activity : stack) {
                    if (stopped.add(activity)) {
                        controllers.get(activity).pause().stop();
                    }
                }
                System.out.println("the launcher shows");
                break;
            case "notice":
                notice();
                break;
            case "photo": {
                Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF3F7FBF);
                try (OutputStream out = new FileOutputStream(new File(Gallery.folder(), words[1] + ".jpg"))) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                break;
            }
            case "pick":
                shadowOf(pickFor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                        Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, words[1] + ".jpg")));
                break;
            case "type":
                ((EditText) find(words[1], 1)).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "allow": {
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
                break;
            }
            case "hold": {
                View view = find(words[1], 1);
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
                // the app's timers run on the wall clock; the main looper's clock goes on with it
                for (long end = System.currentTimeMillis() + Long.parseLong(words[2]); System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            }
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                break;
            case "agent":
                chatServer.console(line.substring(6).trim());
                break;
            case "shot":
                shot(line.substring(5).trim());
                break;
            default:
                System.out.println("unknown command: " + words[0]);
        }
    }

    /**
     * Runs the main looper and waits for background work to post back, for at most 5 seconds, the chat SDK's reading
     * of what came in among it; and while the chat window on the screen is still joining its conversation, for at
     * most 30.
     */
    private void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        int quiet = 0;
        for (long now = start; quiet < 6 && (now < start + 5000 || joining() && now < start + 30000); now = System.currentTimeMillis()) {
            ThreadPoolExecutor reading = (ThreadPoolExecutor) util.network.ThreadPoolManager.getInstance().getExecutor();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && Browser.loading.get() == 0
                    && reading.getActiveCount() == 0 && !joining();
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
        Activity before = top();
        for (Activity activity : new ArrayList<>(stack)) {
            if (activity.isFinishing() && stack.size() > 1) {
                // the system ends a finished screen
                end(activity);
            }
        }
        if (top() != before) {
            front(top());
        }
    }

    /**
     * The chat window on the screen is still joining its conversation: still connecting, or it has asked for service
     * and has neither its conversation nor a place in line (no agent named) yet.
     */
    private boolean joining() {
        ChatSession state = ChatManager.getInstance().getChatState();
        return top() instanceof ChatActivity && (!((ChatActivity) top()).presenter.connected
                || ImSessionManager.getInstance().isRequestingService && !(state.isQueuing && TextUtils.isEmpty(state.waiterId)));
    }

    private void end(Activity activity) {
        stack.remove(activity);
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        if (!stopped.remove(activity)) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** The screen comes to the front again: a stopped one restarts. */
    private void front(Activity activity) {
        if (stopped.remove(activity)) {
            controllers.get(activity).restart().resume();
        }
    }

    /** Starts the activities that the app asked for, as the system would. */
    private void launchStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (next.getComponent() == null && Intent.ACTION_PICK.equals(next.getAction())) {
                // the phone's gallery app: `pick NAME` answers
                pick = next;
                pickFor = top();
                System.out.println("the gallery asks for a picture (pick NAME)");
                continue;
            }
            if (next.getComponent() == null) {
                System.out.println("no activity for " + next);
                continue;
            }
            Activity running = singleTask(next);
            if (running != null) {
                // the task's one instance comes to the front with the new intent, the screens above it ended
                while (top() != running) {
                    end(top());
                }
                controllers.get(running).newIntent(next);
                front(running);
                System.out.println("back to " + running.getClass().getName());
                continue;
            }
            start(next);
            System.out.println("opened " + top().getClass().getName());
        }
    }

    /** The running instance of the intent's activity when its launch mode is singleTask, else null. */
    private Activity singleTask(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (Activity activity : stack) {
                    if (activity.getClass().getName().equals(info.name) && !activity.isFinishing()) {
                        return activity;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not the app's: a new one
        }
        return null;
    }

    /** The latest notification: its text, then the user's tap (its content intent; auto-cancel takes it away). */
    private void notice() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification latest = null;
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (latest == null || n.getPostTime() > latest.getPostTime()
                    || n.getPostTime() == latest.getPostTime() && n.getId() > latest.getId()) {
                latest = n;
            }
        }
        if (latest == null) {
            System.out.println("no notification");
            return;
        }
        Notification n = latest.getNotification();
        System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(latest.getTag(), latest.getId());
        }
        if (n.contentIntent != null) {
            n.contentIntent.send();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            stack.push(controller.get());
            surfaces(top().getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return stack.peek();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /**
     * A finger's tap: a view with no click listener of its own under a shown sibling that has one and covers it taps
     * that sibling; inside a list's row it taps the row (the list's item click).
     */
    private void click(View view) {
        if (!view.hasOnClickListeners() && view.getParent() instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view.getParent();
            for (int i = group.getChildCount() - 1; group.getChildAt(i) != view; i--) {
                View over = group.getChildAt(i);
                if (over.isShown() && over.hasOnClickListeners() && over.getLeft() <= view.getLeft()
                        && over.getTop() <= view.getTop() && over.getRight() >= view.getRight()
                        && over.getBottom() >= view.getBottom()) {
                    view = over;
                    break;
                }
            }
        }
        View row = view;
        ViewParent parent = view.getParent();
        while (!view.hasOnClickListeners() && parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (!view.hasOnClickListeners() && parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The clickable span of the text view whose text is key (a link inside a text), or null. */
    private static ClickableSpan link(View view, String key) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) {
            return null;
        }
        Spanned text = (Spanned) ((TextView) view).getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (key.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                return span;
            }
        }
        return null;
    }

    /**
     * A finger's tap on a link inside a text: down and up on the middle of its first character, where the text's
     * layout puts it.
     */
    private static void tap(TextView view, ClickableSpan link) {
        Spanned text = (Spanned) view.getText();
        Layout layout = view.getLayout();
        int at = text.getSpanStart(link);
        int line = layout.getLineForOffset(at);
        // the character's right edge: the next one's left, or the line's end where the link wraps after it
        float right = layout.getLineForOffset(at + 1) == line ? layout.getPrimaryHorizontal(at + 1) : layout.getLineRight(line);
        float x = view.getTotalPaddingLeft() - view.getScrollX() + (layout.getPrimaryHorizontal(at) + right) / 2;
        float y = view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The nth (from 1) visible view with this id name or text, as a finger finds it: on the topmost window
     * (the screen's, or a dialog or pop-up over it) that has one, and there on the topmost overlay (a page
     * or pop-up added over the window's content) that has one.
     */
    private View find(String key, int nth) {
        for (View window : windows()) {
            List<View> found = new ArrayList<>();
            find(window, key, found);
            int top = -1;
            for (View view : found) {
                top = Math.max(top, overlay(view));
            }
            List<View> onTop = new ArrayList<>();
            for (View view : found) {
                if (overlay(view) == top) {
                    onTop.add(view);
                }
            }
            if (onTop.size() >= nth) {
                return onTop.get(nth - 1);
            }
        }
        throw new IllegalArgumentException("no view " + key + (nth > 1 ? " " + nth : ""));
    }

    /** The top screen's window and the windows shown over it, the topmost first. */
    private List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        int screen = all.indexOf(top().getWindow().getDecorView());
        List<View> windows = new ArrayList<>(screen < 0 ? Collections.singletonList(root()) : all.subList(screen, all.size()));
        Collections.reverse(windows);
        return windows;
    }

    /** Which child of its window's content view holds the view (overlays are added there, each over the last); -1: none. */
    private static int overlay(View view) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).getId() == android.R.id.content) {
                return ((ViewGroup) parent).indexOfChild(child);
            }
            child = (View) parent;
        }
        return -1;
    }

    private void find(View view, String key, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (key.equals(idName(view)) || view instanceof TextView && key.equals(((TextView) view).getText().toString())
                || link(view, key) != null) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), key, found);
            }
        }
    }

    private void show() {
        Activity activity = top();
        System.out.println("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("fragment " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
            }
        }
        print(activity.getWindow().getDecorView(), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), 1);
        }
    }

    private void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() == View.GONE) {
            line.append(" (gone)");
        } else if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            line.append(' ').append(((WebView) view).getUrl());
        }
        System.out.println(line);
        Browser page = view instanceof WebView ? Shadow.extract(view) : null;
        if (page != null && page.text != null) {
            System.out.println(line.toString().replaceAll("\\S.*", "") + "  page \"" + page.title + "\": " + page.text);
        }
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void shot(String file) throws Exception {
        View view = root().getRootView();
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + width + "x" + height + ")");
    }

    /** The phone's back camera: a phone's picture and preview sizes (Robolectric's stop at 800x600), high-quality video. */
    public static void camera() {
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        // Robolectric keeps a camera's parameters for its next opens
        camera.getParameters().set("picture-size-values", "1920x1080,1280x720,640x480");
        camera.getParameters().set("preview-size-values", "1920x1080,1280x720,640x480");
        camera.release();
        ShadowCamcorderProfile.addProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 1572864, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
    }

    /** The display gives a shown screen's TextureViews their surface (Robolectric's TextureView never gets one). */
    public static void surfaces(View view) {
        if (view instanceof TextureView && !((TextureView) view).isAvailable()
                && ((TextureView) view).getSurfaceTextureListener() != null) {
            SurfaceTexture surface = new SurfaceTexture(0);
            ((TextureView) view).setSurfaceTexture(surface);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * The phone's recorder: Robolectric's keeps the settings and writes nothing; this one leaves a clip of the
     * recorded length at the set bit rate, which the phone's player and frame reader then know; sound alone is
     * written as AMR (12.2 kbit/s) from the start on.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
            if (getVideoWidth() <= 0) {
                try (OutputStream amr = new FileOutputStream(getOutputPath())) {
                    amr.write("#!AMR\n".getBytes());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        @Implementation
        protected void stop() {
            boolean video = getState() == STATE_RECORDING && getVideoWidth() > 0;
            super.stop();
            int ms = (int) (SystemClock.uptimeMillis() - started);
            try (RandomAccessFile clip = new RandomAccessFile(getOutputPath(), "rw")) {
                clip.setLength(video ? (long) getVideoEncodingBitRate() / 8 * ms / 1000 : 6 + 1525L * ms / 1000);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (!video) {
                return;
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1,
                    Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888));
        }
    }

    /** The phone's camera takes a JPEG of its picture size (Robolectric's hands over no bytes). */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    /**
     * The phone's web view: it loads an http(s) address as a phone's does (Robolectric's loads nothing): fetches
     * the page with the headers passed to loadUrl, tells its client the page started, its chrome client the title
     * and its client the page finished; the page's title and text are kept for `show`.
     */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /** Pages being fetched (the start waits for them). */
        static final AtomicInteger loading = new AtomicInteger();
        private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        @RealObject
        private WebView view;
        String title;
        String text;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            loadUrl(url, null);
        }

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            if (url == null || !url.startsWith("http://") && !url.startsWith("https://")) {
                return;
            }
            String agent = view.getSettings().getUserAgentString();
            loading.incrementAndGet();
            new Thread(() -> {
                String page;
                int error = 0;
                try {
                    page = fetch(url, headers, agent);
                } catch (IOException e) {
                    page = "<title>" + url + "</title>" + e;
                    error = WebViewClient.ERROR_CONNECT;
                }
                String html = page;
                int failed = error;
                new Handler(Looper.getMainLooper()).post(() -> {
                    loading.decrementAndGet();
                    if (!url.equals(getLastLoadedUrl()) || wasDestroyCalled()) {
                        return;
                    }
                    loaded(url, html, failed);
                });
            }, "web view").start();
        }

        private void loaded(String url, String html, int error) {
            WebViewClient client = getWebViewClient();
            WebChromeClient chrome = getWebChromeClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
            }
            Matcher title = TITLE.matcher(html);
            this.title = title.find() ? text(title.group(1)) : url;
            this.text = text(html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", " "));
            if (error != 0 && client != null) {
                client.onReceivedError(view, error, text, url);
            }
            if (chrome != null) {
                chrome.onReceivedTitle(view, this.title);
                chrome.onProgressChanged(view, 100);
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
        }

        @Override
        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }

        private static String fetch(String url, Map<String, String> headers, String agent) throws IOException {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            if (agent != null) {
                http.setRequestProperty("User-Agent", agent);
            }
            if (headers != null) {
                headers.forEach(http::setRequestProperty);
            }
            InputStream body = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream();
            Matcher charset = Pattern.compile("charset=([^;\\s]+)").matcher(String.valueOf(http.getContentType()));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (body != null) {
                try (InputStream in = body) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return bytes.toString(charset.find() ? charset.group(1) : StandardCharsets.UTF_8.name());
        }

        /** The text a page shows for this markup. */
        private static String text(String html) {
            return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
        }
    }
}
