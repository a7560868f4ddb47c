package com.alrinor.komeriapl.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.stubserver.StandInServer;
import com.alrinor.komeriapl.ui.PostalCodeActivity;
import com.alrinor.komeriapl.util.FinishFlag;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the app in Robolectric the way the device does: starts the stand-in server and points
 * ApiHelper at it, launches the launcher activity, lets the main looper run and follows each
 * activity the app starts, until the app waits for the user.
 */
public class AppDriver {

    private static StandInServer sServer;

    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> mStopped = new ArrayList<>();
    private final List<Intent> mOutside = new ArrayList<>();

    /** Starts the stand-in server once per JVM and sets ApiHelper's setting to it. */
    public static synchronized StandInServer server() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("komeriapl.api.url", sServer.url());
        }
        return sServer;
    }

    /** A new driver is a new app process: the app's static state starts over. */
    public AppDriver() {
        server();
        resetStatics();
    }

    /**
     * Sets every non-final static field of the app's classes back to its default, as a new
     * process would find it (the singletons among them), restores the one field that starts with
     * a value, and runs the Application's onCreate again, as a new process does.
     */
    private static void resetStatics() {
        try {
            Path root = Paths.get("target/classes");
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root.resolve("com/alrinor/komeriapl"))) {
                classes = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (name.matches(".*\\.R(\\$.*)?")) {
                    continue;
                }
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        field.set(null, !type.isPrimitive() ? null : type == boolean.class ? false
                                : type == double.class ? 0d : type == float.class ? 0f : type == long.class ? 0L
                                : type == char.class ? (Object) '\0' : type == byte.class ? (byte) 0
                                : type == short.class ? (short) 0 : 0);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PostalCodeActivity.isFinish = new FinishFlag();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Robolectric's ShadowWebView throws on restoreState(null), which a fragment's
     * onViewStateRestored passes on a fresh start; the device's WebView returns null. Use with
     * {@code @Config(shadows = AppDriver.WebViewShadow.class)}.
     */
    @Implements(WebView.class)
    public static class WebViewShadow extends ShadowWebView {
        @Implementation
        @Override
        protected WebBackForwardList restoreState(Bundle inState) {
            return inState == null ? null : super.restoreState(inState);
        }
    }

    /**
     * Robolectric has no WebView provider, so FileChooserParams.parseResult throws; this gives the
     * device's answer: the picked URI on RESULT_OK, null otherwise. Use with {@code @Config}.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooserParamsShadow {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            return uri == null ? null : new Uri[]{uri};
        }
    }

    /**
     * Hands an intent to the activity on top through onNewIntent, as the system does for a
     * singleTop or singleTask activity that is already running, then follows the app.
     */
    public Activity newIntent(Intent intent) {
        controllerOf(current()).newIntent(intent);
        return follow();
    }

    /** Recreates the activity on top, as a rotation does, then follows the app. */
    public Activity recreate() {
        controllerOf(current()).recreate();
        return follow();
    }

    /** Launches the activity the manifest names MAIN/LAUNCHER, then follows the app. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts an activity from an intent, as the system would, then follows the app. */
    public Activity start(Intent intent) {
        create(intent);
        return follow();
    }

    /** Creates, starts and resumes the activity the intent names. */
    private void create(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            mControllers.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main looper and the network run for the given virtual time, task by task, starts
     * every activity the app asks for, finishes those that finished, and returns the one on top.
     */
    public Activity follow(Duration virtual) {
        long end = SystemClock.uptimeMillis() + virtual.toMillis();
        while (true) {
            settle();
            startRequested();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                break;
            }
            ShadowLooper.idleMainLooper(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        }
        long rest = end - SystemClock.uptimeMillis();
        if (rest > 0) {
            ShadowLooper.idleMainLooper(rest, TimeUnit.MILLISECONDS);
        }
        settle();
        startRequested();
        return current();
    }

    /** Follows the app for 3 seconds of virtual time: longer than the splash wait. */
    public Activity follow() {
        return follow(Duration.ofSeconds(3));
    }

    /**
     * Idles the main looper until it and the app's HTTP client have had nothing to do for a few
     * checks in a row (at most 10 s of real time).
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = networkBusy() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean networkBusy() {
        try {
            Field field = ApiHelper.class.getDeclaredField("sOkHttpClient");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Intents the app sent outside itself (browser, store, settings...), oldest first. */
    public List<Intent> outsideIntents() {
        return mOutside;
    }

    private void startRequested() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mControllers)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                if (!mStopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
                mControllers.remove(controller);
            }
        }
        Activity below = current();
        if (below != null && mStopped.remove(controllerOf(below))) {
            controllerOf(below).restart().resume();
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName()
                    .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                mOutside.add(next);
                continue;
            }
            Activity top = current();
            if (top != null && top.getClass().getName().equals(next.getComponent().getClassName())
                    && (next.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
                controllerOf(top).newIntent(next);
                continue;
            }
            if (top != null && !top.isFinishing()) {
                controllerOf(top).pause().stop();
                mStopped.add(controllerOf(top));
            }
            create(next);
            settle();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not driven here: " + activity);
    }

    /** The activity on top, or null when every activity has finished. */
    public Activity current() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            Activity activity = mControllers.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Every visible text of the view tree, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the view tree (real pixels under GraphicsMode NATIVE) into a PNG file. */
    public static File screenshot(View root, File file) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
