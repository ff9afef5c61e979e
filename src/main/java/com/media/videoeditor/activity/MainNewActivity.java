/*
 * Hosts the home screen: a ViewPager with the home page at index 0 and settings at index 1, kept
 * in step with a bottom navigation bar in both directions. Back presses go through an exit sheet
 * that either asks for a store rating or confirms leaving, depending on whether a rating was
 * already recorded. Activity results carrying a Uri go to ActionHandler with the action chosen on
 * the home page.
 */
package com.media.videoeditor.activity;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.RateManager;
import action.ActionHandler;
import util.AppFeedback;
import ui.home.MainFragment;
import settings.SettingsFragment;
import ui.home.FragmentListPagerAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.media.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class MainNewActivity extends BaseActivity {
	public static final String TAG = "MainActivity";

	public ViewPager viewPager;

	public BottomNavigationView bottomNavigation;
	public BottomSheetDialog exitDialog;
	/**
	 * Kept so onActivityResult can reach the home page at index 0; the order here must match the
	 * order of the navigation menu items.
	 */
	public List<Fragment> fragments;

	/**
	 * The menu item at the same index as the new page is checked, so selecting page 1 checks the
	 * second item; menu order must follow page order.
	 */
	public ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			if (bottomNavigation != null) {
				bottomNavigation.getMenu().getItem(position).setChecked(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_v3);

		viewPager = findViewById(R.id.viewpager);
		bottomNavigation = findViewById(R.id.bottom);
		fragments = new ArrayList<>();
		fragments.add(new MainFragment());
		fragments.add(new SettingsFragment());

		// With this behavior only the visible page is resumed, while the other page stays at most
		// started.
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		bottomNavigation.setOnNavigationItemSelectedListener(
				new BottomNavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(@NonNull MenuItem item) {
						int id = item.getItemId();
						if (id == R.id.home) {
							viewPager.setCurrentItem(0);
						} else if (id == R.id.settings) {
							viewPager.setCurrentItem(1);
						}
						// Returning true lets the bar show the tapped item as selected, including
						// an item that matches neither page.
						return true;
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 100 && grantResults.length > 0) {
			int grantResult = grantResults[0];
		}
	}

	/**
	 * A new sheet is built on each call and the rated flag is read once, so both buttons act on
	 * the state as it was when the sheet opened.
	 */
	private void showExitDialog() {
		final boolean isRated = RateManager.hasRated(this);
		exitDialog = new BottomSheetDialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_app_exit, null);
		View rateLayout = contentView.findViewById(R.id.rate_layout);
		Button positiveButton = contentView.findViewById(R.id.positive);
		Button negativeButton = contentView.findViewById(R.id.negative);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
				// When already rated, this button means exit; otherwise it means rate now, which
				// records the rating and opens the store while the activity stays open.
				if (isRated) {
					finish();
				} else {
					RateManager.markRated(MainNewActivity.this);
					AppFeedback.openAppStore(MainNewActivity.this);
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
				// When rated, this button is cancel and only closes the sheet; when not rated, it
				// is exit.
				if (!isRated) {
					finish();
				}
			}
		});
		exitDialog.setContentView(contentView);
		exitDialog.show();

		// Labels follow the same flag as the click handlers: rated shows exit and cancel with the
		// rating area hidden, unrated shows rate now and exit.
		rateLayout.setVisibility(isRated ? View.GONE : View.VISIBLE);
		positiveButton.setText(isRated ? getString(R.string.exit_app) : getString(R.string.rate_now));
		negativeButton.setText(isRated ? getString(R.string.cancel) : getString(R.string.exit_app));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 6321 and the home page's picker are handled. The returned URI goes
		// to ActionHandler together with the action selected in the media fragment at index 0.
		if (resultCode == Activity.RESULT_OK && (requestCode == 6321 || requestCode == MainFragment.REQUEST_PICK_MEDIA)) {
			Uri uri = data.getData();
			if (uri != null && fragments != null && fragments.size() > 0) {
				Fragment fragment = fragments.get(0);
				if (fragment instanceof MainFragment) {
					MainFragment mediaFragment = (MainFragment) fragment;
					ActionHandler.dispatch(this,
							mediaFragment.getSelectedAction(), uri);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press while the sheet is showing closes it and then runs the default back action;
		// otherwise the press only opens the sheet.
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
			super.onBackPressed();
		} else {
			showExitDialog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching here drops the pager's reference to the listener added in onCreate.
		if (viewPager != null && pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
	}
}
