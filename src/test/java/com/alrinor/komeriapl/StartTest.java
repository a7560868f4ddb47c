package com.alrinor.komeriapl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alrinor.komeriapl.start.AppDriver;
import com.alrinor.komeriapl.ui.FirstOpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallReachesFirstOpen() {
        Activity activity = new AppDriver().launch();
        assertEquals(FirstOpenActivity.class, activity.getClass());
    }
}
