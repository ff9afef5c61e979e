/*
 * Drives the ui.main main screen under Robolectric. start builds it through setup and then runs
 * the main looper, so work posted during creation has run before any check. The first test checks
 * the permission request, the home grid of tiles and the switch to settings. It then checks that a
 * picked Uri reaches the trim screen, both through TestMedia.pick and through a direct
 * onActivityResult call. The second test runs RateDialogTask twice: agreeing in the privacy dialog
 * turns the app service on, and exiting finishes the activity.
 */
package com.media.videoeditor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridLayout;

import com.media.videoeditor.R;
import com.media.videoeditor.TestMedia;
import com.media.videoeditor.features.trim.VideoTrimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import action.ActionHandler;
import app.dialog.PrivacyPolicyDialog;
import app.video2.AppServiceFlags;
import com.media.videoeditor.features.MediaSelectActivityTest;
import settings.SettingsFragment;
import ui.home.MainFragment;

/** The main screen of the ui.main version, started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    private static MainNewActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainNewActivity.class);
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsItsPagesAndDispatchesAPickedUriToTheChosenTile() {
        MainNewActivity activity = start();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        MainFragment home = (MainFragment) activity.fragments.get(0);
        GridLayout tiles = home.requireView().findViewById(R.id.tiles);
        // The grid must hold exactly one tile per entry of MainFragment.ACTIONS.
        assertEquals(MainFragment.ACTIONS.length, tiles.getChildCount());
        activity.bottomNavigation.setSelectedItemId(R.id.settings);
        // Picking the settings item in the bottom bar must move the pager to page 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.fragments.get(1) instanceof SettingsFragment);

        tiles.findViewWithTag(ActionHandler.ACTION_VIDEO_TRIM).performClick();
        // The intent started by the tile click is taken off the queue, so the next check sees the
        // one started after the pick.
        shadowOf(activity).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/video/media/7");
        assertEquals(MainFragment.REQUEST_PICK_MEDIA, TestMedia.pick(activity, picked));
        // peek, unlike get, leaves that intent queued for the check that follows.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), next.getComponent().getClassName());
        MediaSelectActivityTest.assertHandedOn(activity, ActionHandler.ACTION_VIDEO_TRIM, picked);

        // A result under request code 6321 must hand the Uri on to the trim action in the same way
        // as the pick.
        activity.onActivityResult(6321, Activity.RESULT_OK, new Intent().setData(picked));
        MediaSelectActivityTest.assertHandedOn(activity, ActionHandler.ACTION_VIDEO_TRIM, picked);
    }

    @Test
    public void rateDialogTaskShowsThePolicyGateAndAgreeTurnsTheServiceOn() {
        MainNewActivity activity = start();
        new RateDialogTask(activity).run();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof PrivacyPolicyDialog && gate.isShowing());
        gate.findViewById(R.id.tv_agree).performClick();
        assertTrue(AppServiceFlags.isAppServiceEnabled(activity));

        new RateDialogTask(activity).run();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
