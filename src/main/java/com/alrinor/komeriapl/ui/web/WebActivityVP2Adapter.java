/*
 * Supplies ViewPager2 pages for WebActivity: a WebFragment built from the given bundle, and, when
 * isKokkopayEnabled is true, a KBNavBaseFragment as a second page. The same WebFragment instance
 * is used for page 0 and is the one that loadUrl drives.
 */
package com.alrinor.komeriapl.ui.web;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KBNavBaseFragment;

public class WebActivityVP2Adapter  extends FragmentStateAdapter {

    WebFragment webFragment;

    boolean isKokkopayEnabled;

    public WebActivityVP2Adapter(WebActivity activity, Bundle bundle, boolean isKokkopayEnabled) {
        super(activity);
        // The fragment is created once here, so loadUrl reaches the instance the pager shows.
        webFragment = WebFragment.newInstance(bundle);
        this.isKokkopayEnabled = isKokkopayEnabled;
    }

    @Override
    public int getItemCount() {
        if(isKokkopayEnabled) {
            // Two pages are shown when the feature is on, otherwise one.
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public Fragment createFragment(int position) {

        Log.d( "create","called" );
        if(isKokkopayEnabled) {
            if (position == 0) {
                return webFragment;
            } else if (position == 1) {
                // A new fragment is built on each call for position 1.
                return new KBNavBaseFragment();

            }
        } else {
            return webFragment;
        }

        return null;
    }

    public void loadUrl(String url) {
        // A null URL is ignored.
        if(url == null) { return; }
        webFragment.loadUrl(url);
    }

}
