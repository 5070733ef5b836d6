/*
 * Starts each activity that the manifest offers to the launcher, the way the home screen would,
 * and checks the result. It checks that xUtils holds the application class, that each screen
 * survives a pause and resume, and what each screen shows first. It also checks that the toolbar's
 * navigation button closes each screen.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.EasePhoneApplication;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends StubbedTest {
    /** Starts the manifest's launcher entries as the launcher does. */
    private List<ActivityController<?>> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ActivityController<?>> screens = new ArrayList<>();
        // The test casts the first entry to PhoneActivity and the second to TianqiActivity, so it
        // depends on the package manager returning them in that order.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            // asSubclass throws at once if a launcher entry is not an AppCompatActivity, so the
            // failure points at the manifest.
            Class<? extends AppCompatActivity> screen = Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class);
            // The activity gets a copy of the launcher intent with its class set, so getIntent
            // shows the MAIN action and LAUNCHER category as a real launch would.
            screens.add(Robolectric.buildActivity(screen, new Intent(main).setClass(app, screen)).setup());
        }
        return screens;
    }

    @Test
    public void launcherOpensBothScreensThatSurvivePauseAndResume() throws Exception {
        List<ActivityController<?>> screens = launch();
        for (ActivityController<?> screen : screens) {
            // A second resume after a pause must not throw.
            screen.pause().resume();
        }
        // x.app() gives back the object passed to x.Ext.init, so this proves the manifest's
        // application class ran its onCreate.
        assertTrue(x.app() instanceof EasePhoneApplication);
        assertEquals(2, screens.size());
        PhoneActivity phone = (PhoneActivity) screens.get(0).get();
        TianqiActivity tianqi = (TianqiActivity) screens.get(1).get();
        // Before any search the result box is GONE and the right-hand toolbar view is only
        // INVISIBLE, so it keeps its space.
        assertEquals(View.GONE, phone.findViewById(R.id.reslut_llc).getVisibility());
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.right).getVisibility());
        assertEquals(View.INVISIBLE, tianqi.findViewById(R.id.title_actv).getVisibility());
        assertNotNull(phone.getSupportActionBar());
        assertNotNull(tianqi.getSupportActionBar());
    }

    @Test
    public void toolbarBackFinishesEachScreen() throws Exception {
        for (ActivityController<?> screen : launch()) {
            ViewGroup bar = screen.get().findViewById(R.id.toolBar);
            // Every ImageButton child of the toolbar is clicked; the navigation icon is among
            // them, and each screen must be finishing afterwards.
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ImageButton) {
                    bar.getChildAt(i).performClick();
                }
            }
            assertTrue(screen.get().isFinishing());
        }
    }
}
