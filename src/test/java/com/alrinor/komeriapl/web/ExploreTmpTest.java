package com.alrinor.komeriapl.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExploreTmpTest {
    @Test
    public void explore() {
        AppDriver d = new AppDriver();
        Activity a = d.launch();
        System.out.println("FIRST " + a);
        a = d.launch();
        System.out.println("SECOND " + a);
        WebView wv = a.findViewById(R.id.web_view);
        System.out.println("WV " + wv + " url=" + shadowOf(wv).getLastLoadedUrl() + " h=" + shadowOf(wv).getLastAdditionalHttpHeaders());
        System.out.println("DLG " + ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("TEXTS " + AppDriver.visibleTexts(a.getWindow().getDecorView()));
    }
}
