/*
 * Follows the app from SplashActivity into MainNewActivity under Robolectric and checks the
 * start-up chain. That chain covers the privacy gate dialog, the home and settings pages behind a
 * bottom bar and a view pager, the home tiles' media picker, the settings entries, and the exit
 * sheet shown on back. startMain is the shared entry point; agree() sets the consent flag
 * beforehand when a test should skip the gate. Started intents are read from the application
 * shadow one at a time, so each check consumes the intent the previous click produced.
 */
package com.media.videoeditor.features.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.SplashActivity;
import com.media.videoeditor.ui.activity.WebContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.RateManager;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.RateAppDialog;
import app.video2.AppServiceFlags;
import settings.SettingsFragment;
import ui.home.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private static Intent nextStarted() {
        // Started intents are read from the application rather than from one activity, so starts
        // made by the splash, by dialogs or by fragments all land in the same queue.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MainNewActivity startMain() {
        // Each call takes one intent off the queue. The target is asserted before use so a changed
        // start path fails here and not later with a null activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStarted();
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        // Main is built with the splash's own intent so any extras it carries arrive unchanged.
        // Idling runs work Main posts on creation, such as showing the gate.
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void agree() {
        // Stores consent ahead of startMain, so Main treats this as a later start and shows no
        // gate.
        AppServiceFlags.enableAppService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartShowsPrivacyGateAndAgreeOpensHome() {
        MainNewActivity activity = startMain();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof PrivacyPolicyDialog && gate.isShowing());

        gate.findViewById(R.id.tv_agree).performClick();
        assertFalse(gate.isShowing());
        assertTrue(AppServiceFlags.isAppServiceEnabled(activity));
        // The home page is whichever fragment sits at the pager's current position. It is expected
        // to hold one tile per entry in MainFragment.ACTIONS.
        Fragment home = activity.fragments.get(activity.viewPager.getCurrentItem());
        GridLayout tiles = home.requireView().findViewById(R.id.tiles);
        assertEquals(MainFragment.ACTIONS.length, tiles.getChildCount());
    }

    @Test
    public void privacyExitFinishesAndAgreedGateStaysAway() {
        MainNewActivity activity = startMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppServiceFlags.isAppServiceEnabled(activity));

        // Without reset the dialog from the first start would still be the latest one. The null
        // check would then pass or fail for the wrong reason.
        ShadowDialog.reset();
        agree();
        startMain();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void linksOfPrivacyGateOpenTheirPages() {
        startMain();
        android.widget.TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        android.text.Spanned text = (android.text.Spanned) content.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The gate text is expected to carry exactly two clickable spans: the service agreement
        // first, then the privacy policy.
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals("file:///android_asset/doc/service_agreement_cn.html", nextStarted().getStringExtra("url"));
        links[1].onClick(content);
        // The second link's intent is actually run, to check that WebContainerActivity loads the
        // "url" extra into its web view.
        WebContainerActivity page = Robolectric.buildActivity(WebContainerActivity.class, nextStarted()).setup().get();
        assertEquals("file:///android_asset/doc/privacy_policy_cn.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void bottomBarAndPagerFollowEachOther() {
        agree();
        MainNewActivity activity = startMain();
        activity.bottomNavigation.setSelectedItemId(R.id.settings);
        // Selection is checked in both directions. The bar moves the pager to page 1, and moving
        // the pager back to 0 checks the bar's home item.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.fragments.get(1) instanceof SettingsFragment);
        activity.viewPager.setCurrentItem(0);
        assertTrue(activity.bottomNavigation.getMenu().findItem(R.id.home).isChecked());
    }

    @Test
    public void homeTilePicksMediaOfItsTypeAndRemembersAction() {
        agree();
        MainNewActivity activity = startMain();
        MainFragment home = (MainFragment) activity.fragments.get(0);
        GridLayout tiles = home.requireView().findViewById(R.id.tiles);
        // Tiles are found by a tag holding their action code. Clicking one both records the action
        // on the fragment and starts the picker for a result.
        Button audioTrim = tiles.findViewWithTag(action.ActionHandler.ACTION_AUDIO_TRIM);
        audioTrim.performClick();
        assertEquals(action.ActionHandler.ACTION_AUDIO_TRIM, home.getSelectedAction());
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainFragment.REQUEST_PICK_MEDIA, picker.requestCode);
        // The picker reads its settings from the parcelable under "data_options". For the audio
        // tile the media type is expected to be 4.
        com.github.lorlezo.ImageSelector.Options options = picker.intent.getParcelableExtra("data_options");
        assertEquals(4, options.mediaType);
    }

    @Test
    public void settingsEntriesOpenRatingFeedbackAndPages() {
        agree();
        MainNewActivity activity = startMain();
        activity.viewPager.setCurrentItem(1);
        // The settings page's view exists only after the pager change has been processed, so the
        // looper is idled before requireView.
        ShadowLooper.idleMainLooper();
        android.view.View page = activity.fragments.get(1).requireView();

        page.findViewById(R.id.settings_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);

        page.findViewById(R.id.settings_feedback).performClick();
        Intent mail = nextStarted();
        // Feedback goes through a chooser. The mailto Uri with the support address sits in the
        // wrapped EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + activity.getString(R.string.support_email), inner.getDataString());

        page.findViewById(R.id.settings_agreement).performClick();
        assertEquals("file:///android_asset/doc/service_agreement_cn.html", nextStarted().getStringExtra("url"));
    }

    @Test
    public void exitSheetBeforeRatingRatesOrExits() {
        agree();
        MainNewActivity activity = startMain();
        activity.onBackPressed();
        BottomSheetDialog sheet = activity.exitDialog;
        Button positive = sheet.findViewById(R.id.positive);
        // Before any rating the positive button offers to rate. Clicking it records the rating and
        // starts another activity, but the app keeps running.
        assertEquals(activity.getString(R.string.rate_now), positive.getText().toString());
        positive.performClick();
        assertTrue(RateManager.hasRated(activity));
        assertFalse(activity.isFinishing());
        assertNotNull(nextStarted());

        activity.onBackPressed();
        // The sheet is read again from the activity on each back press. After rating, the negative
        // button reads cancel and only closes the sheet, while positive then exits.
        Button negative = activity.exitDialog.findViewById(R.id.negative);
        assertEquals(activity.getString(R.string.cancel), negative.getText().toString());
        negative.performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((Button) activity.exitDialog.findViewById(R.id.positive)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitSheetExitButtonFinishesBeforeRating() {
        agree();
        MainNewActivity activity = startMain();
        activity.onBackPressed();
        ((Button) activity.exitDialog.findViewById(R.id.negative)).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(RateManager.hasRated(activity));
    }
}
