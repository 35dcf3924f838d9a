package com.tellerel.likefmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.fragments.StartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private BackendServer mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(mBackend);
    }

    @Test
    public void launchLoadsSettingsAndShowsStartScreen() throws Exception {
        MainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.shownFragment(activity) instanceof StartFragment);
        assertEquals("Главная вечеринка лета", ((TextView) activity.findViewById(R.id.slogan)).getText().toString());
        assertEquals("Собрать свой лайн-ап", ((Button) activity.findViewById(R.id.form_line_up)).getText().toString());
    }
}
