/*
 * Runs the home screen: a ViewPager with a main page at index 0 and settings at index 1, kept in
 * step with a bottom navigation bar in both directions. Results for request 6321 or the media-pick
 * request come back to onActivityResult, which reads the action selected on the main page and
 * dispatches it with the returned Uri. Back presses go through an exit sheet whose buttons either
 * ask for a rating and feedback or leave the app, depending on whether a rating was already
 * recorded.
 */
package com.media.videoeditor.features.main;

import android.app.Activity;
import android.app.Dialog;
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

import com.androidx.picker.MediaItem;
import com.github.lorlezo.ImageSelector;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.common.RateManager;
import app.video2.AppServiceFlags;
import util.AppFeedback;
import ui.home.FragmentListPagerAdapter;
import ui.home.MainFragment;
import settings.SettingsFragment;
import action.ActionHandler;

public class MainNewActivity extends BaseActivity
{
	public static final String TAG_MAIN = "MainActivity";

	public ViewPager viewPager;

	public BottomNavigationView bottomNavigation;

	public BottomSheetDialog exitDialog;


	/**
	 * Checks the navigation item at the same index as the selected page, so the menu order must
	 * match the fragments list order.
	 */
	public ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			super.onPageSelected(position);

			if (bottomNavigation == null)
				return;
			bottomNavigation.getMenu()
					.getItem(position)
					.setChecked(true);
		}
	};

	/**
	 * Page 0 must stay the MainFragment, since both result branches read the selected action from
	 * fragments.get(0).
	 */
	public List<Fragment> fragments;

	public final void initPrivacy()
	{
		AppServiceFlags.init(this);
	}

	/**
	 * isRated is read once, when the sheet is built, and captured by both click handlers. Not yet
	 * rated: the positive button records the rating and sends feedback while the app stays open,
	 * and the negative button exits. Already rated: the positive button exits, the negative one
	 * only closes the sheet, and the rating row is hidden.
	 */
	public final void showExitDialog()
	{
		boolean isRated = RateManager.hasRated(this);

		exitDialog = new BottomSheetDialog(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_app_exit, null);

		View rateLayout = dialogView.findViewById(R.id.rate_layout);

		Button positiveButton = dialogView.findViewById(R.id.positive);
		Button negativeButton = dialogView.findViewById(R.id.negative);

		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (exitDialog != null)
				{
					exitDialog.dismiss();
				}

				if (isRated)
				{
					MainNewActivity.this.finish();
				}
				else
				{
					RateManager.markRated(MainNewActivity.this);
					AppFeedback.sendFeedback(MainNewActivity.this);
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (exitDialog != null)
				{
					exitDialog.dismiss();
				}

				if (!isRated)
				{
					MainNewActivity.this.finish();
				}
			}
		});

		exitDialog.setContentView(dialogView);
		exitDialog.show();


		// Labels and visibility are set after show(); they follow the same isRated value as the
		// click handlers.
		rateLayout.setVisibility(isRated ? View.GONE : View.VISIBLE);
		positiveButton.setText(isRated ? getString(R.string.exit_app)
				: getString(R.string.rate_now));
		negativeButton.setText(isRated ? getString(R.string.cancel)
				: getString(R.string.exit_app));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			// Request 6321 returns a single Uri in data.getData(); the pick request below returns
			// a list through ImageSelector, of which only the first item is used. Both end in the
			// same dispatch.
			if (requestCode == 6321)
			{
				Uri uri = data.getData();

				if (uri != null)
				{
					if (fragments != null && fragments.size() > 0)
					{
						Fragment fragment = fragments.get(0);
						if (fragment instanceof MainFragment)
						{
							MainFragment mainFragment = (MainFragment) fragment;
							String action = mainFragment.getSelectedAction();
							ActionHandler.dispatch(this, action, uri);
						}
					}
				}
			}
			else if (requestCode == MainFragment.REQUEST_PICK_MEDIA)
			{

				ArrayList<MediaItem> mediaList = ImageSelector.getSelectedItems(data);

				if (mediaList.size() > 0)
				{
					Uri uri = mediaList.get(0)
							.getUri();
					if (fragments != null && fragments.size() > 0)
					{
						Fragment fragment = fragments.get(0);
						if (fragment instanceof MainFragment)
						{
							MainFragment mainFragment = (MainFragment) fragment;
							String action = mainFragment.getSelectedAction();
							ActionHandler.dispatch(this, action, uri);
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The first back press opens the exit sheet; a press while it is showing closes it and
		// lets the default back handling run.
		if (exitDialog == null || !exitDialog.isShowing())
		{
			showExitDialog();
		}
		else
		{
			exitDialog.dismiss();

			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_v3);

		this.viewPager = findViewById(R.id.viewpager);
		this.bottomNavigation = findViewById(R.id.bottom);

		fragments = new ArrayList<>();
		fragments.add(new MainFragment());
		fragments.add(new SettingsFragment());

		// With this behavior flag the adapter resumes only the page currently on screen.
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		// Maps each navigation item to its page index; other ids leave the page unchanged but
		// still report the item as selected.
		this.bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
		{
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item)
			{
				int itemId = item.getItemId();
				if (itemId == R.id.home)
				{
					viewPager.setCurrentItem(0);
				}
				else if (itemId == R.id.settings)
				{
					viewPager.setCurrentItem(1);
				}

				return true;
			}
		});


		initPrivacy();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Detaches the page listener that onCreate added.
		if (viewPager != null && pageChangeListener != null)
		{
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 100 && grantResults.length > 0)
		{
			int state = grantResults[0];
		}
	}
}
