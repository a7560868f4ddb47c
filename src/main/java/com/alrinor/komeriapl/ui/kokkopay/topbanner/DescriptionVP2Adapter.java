/*
 * Supplies the pages of a three-page ViewPager2 in a description fragment; positions 0 to 2 each
 * get a freshly created KokkopayChildDescription1Fragment.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class DescriptionVP2Adapter extends FragmentStateAdapter {
    public DescriptionVP2Adapter(@NonNull KokkopayDescriptionFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // ViewPager2 calls this once for each page it needs, so the log line traces page creation.
        Log.d("create", "called");
        if (position == 0) {
            return new KokkopayChildDescription1Fragment();
        } else if (position == 1) {
            return new KokkopayChildDescription1Fragment();
        } else if (position == 2) {
            return new KokkopayChildDescription1Fragment();
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The fixed count of 3 limits the positions requested from createFragment to 0, 1 and 2.
        return 3;
    }
}
