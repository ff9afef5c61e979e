/*
 * Home screen with two pages in a ViewPager, kept in step with a bottom navigation bar in both
 * directions. On creation it asks for image and video storage permissions with request code 100.
 * Back shows an exit bottom sheet whose buttons depend on whether RateManager reports that the
 * user has rated the app. A second back while that sheet is open closes it and runs the default
 * back handling. Successful media pick results, for REQUEST_PICK_MEDIA or 6321, go to
 * ActionHandler with the action currently selected in MainFragment.
 */
package com.media.videoeditor.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import action.ActionHandler;
import androidx.core.app.ActivityCompat;
import com.github.lorlezo.ExpectMediaType;
import selector.PermissionUtils;
import ui.home.FragmentListPagerAdapter;
import ui.home.MainFragment;
import settings.SettingsFragment;
import util.AppFeedback;
import app.common.RateManager;

import java.util.ArrayList;
import java.util.List;

public class MainNewActivity extends BaseActivity {

    public static final String TAG = "MainActivity";

    public ViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    /**
     * Rebuilt on every showExitDialog call; onBackPressed and both button handlers read the latest
     * instance.
     */
    public BottomSheetDialog exitDialog;
    /**
     * Index 0 is MainFragment and index 1 is SettingsFragment. This order must match the page
     * indexes in the nav listener, the menu item positions in pageChangeListener, and
     * fragments.get(0) in onActivityResult.
     */
    public List<Fragment> fragments;

    /**
     * Static accessors used by the anonymous listeners to reach this activity's views and dialog.
     */
    public static ViewPager getViewPager(MainNewActivity activity) {
        return activity.viewPager;
    }

    public static BottomNavigationView getBottomNavigation(MainNewActivity activity) {
        return activity.bottomNavigation;
    }

    public static BottomSheetDialog getExitDialog(MainNewActivity activity) {
        return activity.exitDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v3);
        viewPager = findViewById(R.id.viewpager);
        bottomNavigation = findViewById(R.id.bottom);

        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new SettingsFragment());

        // With this behavior only the visible page's fragment is resumed; the other stays at most
        // started.
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        viewPager.setAdapter(adapter);
        // pageChangeListener is a field initializer, so it already exists when onCreate runs.
        viewPager.addOnPageChangeListener(pageChangeListener);

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                final int id = item.getItemId();
                // Ids other than home and settings leave the page as is, but still return true, so
                // the tapped item shows as selected.
                switch (id) {
                    case R.id.home:
                        getViewPager(MainNewActivity.this).setCurrentItem(0);
                        break;
                    case R.id.settings:
                        getViewPager(MainNewActivity.this).setCurrentItem(1);
                        break;
                }
                return true;
            }
        });

        // Runs on every onCreate, including when the activity is recreated.
        checkStoragePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener set in onCreate when the activity is destroyed.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    private void checkStoragePermission() {
        ActivityCompat.requestPermissions(this, PermissionUtils.getPermissions(ExpectMediaType.IMAGE_AND_VIDEO), 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == 100 && grantResults.length > 0) {
            final int granted = grantResults[0];
        }
    }

    private void showExitDialog() {
        // Read once per dialog; both buttons use this snapshot. Not rated: rate section shown,
        // positive "rate now" marks rated and opens the store, negative exits. Rated: positive
        // exits, negative "cancel" only closes the sheet.
        final boolean isRated = RateManager.hasRated(this);
        exitDialog = new BottomSheetDialog(this);
        // Inflated with no parent, so the layout is attached only through setContentView below.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_app_exit, null);
        View rateLayout = contentView.findViewById(R.id.rate_layout);
        Button positive = contentView.findViewById(R.id.positive);
        Button negative = contentView.findViewById(R.id.negative);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getExitDialog(MainNewActivity.this) != null) {
                    getExitDialog(MainNewActivity.this).dismiss();
                }

                if (isRated) {
                    finish();
                } else {
                    RateManager.markRated(MainNewActivity.this);
                    AppFeedback.openAppStore(MainNewActivity.this);
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getExitDialog(MainNewActivity.this) != null) {
                    getExitDialog(MainNewActivity.this).dismiss();
                }
                // When rated, this button is "cancel", so it only closes the sheet.
                if (!isRated) {
                    finish();
                }
            }
        });

        exitDialog.setContentView(contentView);
        exitDialog.show();

        // Labels are set after show on the same inflated views, so they still take effect.
        rateLayout.setVisibility(isRated ? View.GONE : View.VISIBLE);
        positive.setText(isRated ? getString(R.string.exit_app) : getString(R.string.rate_now));
        negative.setText(isRated ? getString(R.string.cancel) : getString(R.string.exit_app));
    }

    @Override
    public void onBackPressed() {
        // Back with the sheet open closes it and then runs the default back handling; otherwise a
        // new sheet is built.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    /**
     * The page position is used directly as the menu item index, so menu item order must match the
     * fragments list.
     */
    public ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (getBottomNavigation(MainNewActivity.this) != null) {
                getBottomNavigation(MainNewActivity.this).getMenu().getItem(position).setChecked(true);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; all others return right after super.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case MainFragment.REQUEST_PICK_MEDIA:
            // Both request codes take the same path to ActionHandler.
            case 6321:
                Uri contentUri = data.getData();
                if (contentUri != null
                        && fragments != null
                        && fragments.size() > 0) {
                    // The action comes from the first page, and only if it is a MainFragment.
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof MainFragment) {
                        ActionHandler.dispatch(MainNewActivity.this,
                                ((MainFragment) fragment).getSelectedAction(), contentUri);
                    }
                }
                break;
        }
    }
}
