package com.alrinor.komeriapl.start;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host: Robolectric's runner gives the sandbox, AppDriver launches the
 * launcher activity and follows the app until it waits for the user, then this prints the screen
 * reached and its texts and writes target/screenshots/start.png. A program, not a test.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = AppDriver.WebViewShadow.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            AppDriver driver = new AppDriver();
            Activity activity = driver.launch();
            System.out.println("Stand-in server: " + AppDriver.server().url());
            if (activity == null) {
                System.out.println("The app finished.");
                return;
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Activity reached: " + activity.getClass().getName());
            System.out.println("Visible texts: " + AppDriver.visibleTexts(root));
            File file = AppDriver.screenshot(root, new File("target/screenshots/start.png"));
            System.out.println("Screenshot: " + file.getPath());
        }
    }
}
