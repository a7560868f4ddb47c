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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrinor.komeriapl.stubserver.StandInServer;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric the way the device does: starts the stand-in server and points
 * ApiHelper at it, launches the launcher activity, lets the main looper run and follows each
 * activity the app starts, until the app waits for the user.
 */
public class AppDriver {

    private static StandInServer sServer;

    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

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

    public AppDriver() {
        server();
    }

    /**
     * Robolectric keeps the app's classes loaded from one test to the next, so their static state
     * (singletons and the like) outlives the test's Application; this clears every static
     * non-final field of the given classes, as a new process would.
     */
    public static void clearStatics(Class<?>... classes) {
        for (Class<?> cls : classes) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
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

    /** Launches the activity the manifest names MAIN/LAUNCHER, then follows the app. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts an activity from an intent, as the system would, then follows the app. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            mControllers.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    /**
     * Lets the main looper and the network run for the given virtual time, starts every activity
     * the app asks for, finishes those that finished, and returns the one on top.
     */
    public Activity follow(Duration virtual) {
        long steps = Math.max(1, virtual.toMillis() / 100);
        for (long i = 0; i < steps; i++) {
            settle();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            startRequested();
        }
        settle();
        startRequested();
        return current();
    }

    /** Follows the app for 3 seconds of virtual time: longer than the splash wait. */
    public Activity follow() {
        return follow(Duration.ofSeconds(3));
    }

    /** Idles the main looper until the network threads have had time to answer. */
    public void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startRequested() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mControllers)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                mControllers.remove(controller);
            }
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName()
                    .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("Outside intent: " + next);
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
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                mControllers.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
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
