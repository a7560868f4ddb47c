package com.alrinor.komeriapl.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppDriver.WebViewShadow.class)
public class ExploreTmpTest {
    @Test
    public void explore() throws Exception {
        AppDriver.clearStatics(com.alrinor.komeriapl.data.WebRepository.class, com.alrinor.komeriapl.data.StoreRepository.class, com.alrinor.komeriapl.data.local.AppDatabase.class, com.alrinor.komeriapl.data.BarCodeRepository.class, com.alrinor.komeriapl.ui.web.WebFragment.class);
        AppDriver d = new AppDriver();
        Activity a = d.launch();
        System.out.println("T0 " + System.currentTimeMillis());
        a = d.launch();
        System.out.println("T1 " + System.currentTimeMillis() + " " + android.os.SystemClock.uptimeMillis());
        for (Dialog dl : ShadowDialog.getShownDialogs()) System.out.println("DLG " + dl + " " + (dl instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dl).getMessage() : "") + " showing=" + dl.isShowing());
        System.out.println("GMS " + com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(a));
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        Dialog gms = ShadowDialog.getLatestDialog();
        gms.cancel(); d.settle();
        for (Dialog dl : ShadowDialog.getShownDialogs()) System.out.println("DLG2 " + dl + " " + (dl instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dl).getMessage() : "") + " showing=" + dl.isShowing());
        if (true) return;
        WebView wv = a.findViewById(R.id.web_view);
        Uri[][] got = new Uri[1][];
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> got[0] = v, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            System.out.println("FR " + r.intent + " " + r.requestCode);
            if (Intent.ACTION_PICK.equals(r.intent.getAction())) shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        }
        System.out.println("GOT " + (got[0] == null ? null : java.util.Arrays.toString(got[0])));
    }
}
