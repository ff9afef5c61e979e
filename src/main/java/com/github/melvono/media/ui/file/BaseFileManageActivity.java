/*
 * Base screen for browsing files in tabbed pages, with a multi-select mode on the visible page.
 * Subclasses supply the tab titles and the page fragments; onCreate pairs them in a
 * FilePagerAdapter on a NoHorizontalViewPager linked to the TabLayout. The select bar, with its
 * cancel, select-all and delete views, acts on whichever page is current, found through
 * getCurrentFragment. Back leaves select mode before it leaves the screen, and updateSelectState
 * keeps the bar's checkbox and count in step with the page's selection.
 */
package com.github.melvono.media.ui.file;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.didikee.android.media.R;
import com.github.melvono.media.ui.widget.NoHorizontalViewPager;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.Nullable;

import filelist.FilePagerAdapter;
import filelist.SelectableFileFragment;

import java.io.File;
import java.util.List;

public abstract class BaseFileManageActivity extends AppCompatActivity implements View.OnClickListener {
    public TabLayout tabLayout;
    public NoHorizontalViewPager viewPager;
    public FilePagerAdapter pagerAdapter;
    public View selectLayout;
    public TextView cancelView;
    public TextView deleteView;

    public CheckBox selectAllBox;

    public abstract String[] getTabTitles();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_local_files);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        selectLayout = findViewById(R.id.select_layout);
        cancelView = findViewById(R.id.cancel);
        deleteView = findViewById(R.id.delete);
        selectAllBox = findViewById(R.id.checkbox);

        // The toolbar back view goes through onBackPressed, so it follows the same select-mode
        // rule as the system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当选择文件状态是，返回退出多选模式
                onBackPressed();
            }
        });

        String[] tabTitles = getTabTitles();
        List<Fragment> fragmentList = createFragments();
        pagerAdapter = new FilePagerAdapter(
                getSupportFragmentManager(),
                fragmentList,
                tabTitles);

        // A limit equal to the fragment count keeps every page attached while switching tabs, so
        // no page is rebuilt and each keeps its list and selection.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        cancelView.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public abstract List<Fragment> createFragments();


    /**
     * Takes the fragment at the pager's current position from the adapter. It returns null when
     * that page is not a SelectableFileFragment, and every caller here checks for null.
     */
    public SelectableFileFragment getCurrentFragment() {
        int currentPosition = viewPager.getCurrentItem();
        Fragment currentItem = pagerAdapter.getItem(currentPosition);
        return currentItem instanceof SelectableFileFragment ? (SelectableFileFragment) currentItem : null;
    }

    public void onFileChosen(File file) {

    }


    /**
     * Shows the select bar if it is hidden, then sets the checkbox. No selection shows the "all"
     * label, unchecked. Otherwise it shows the count and is checked only when every item is
     * selected. Example: with total 5, selecting 5 gives "5" checked, and selecting 2 gives "2"
     * unchecked.
     */
    public void updateSelectState(int total, int selectedCount) {
        if (selectLayout.getVisibility() == View.GONE) {
            selectLayout.setVisibility(View.VISIBLE);
        }
        if (selectedCount <= 0) {
            selectAllBox.setText(R.string.all);
            selectAllBox.setChecked(false);
        } else {
            if (selectedCount == total) {
                selectAllBox.setText(String.valueOf(selectedCount));
                selectAllBox.setChecked(true);
            } else {
                selectAllBox.setText(String.valueOf(selectedCount));
                selectAllBox.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        SelectableFileFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.isSelectMode()) {
            selectLayout.setVisibility(View.GONE);
            currentFragment.exitSelectMode();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            cancelSelection();
        } else if (v == deleteView) {
            // With no selected items, the user is asked to select first and the click stops there.
            SelectableFileFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                if (currentFragment.getSelectedCount() <= 0) {
                    showToast("Please select to delete.");
                    return;
                }
            }
        } else if (v == selectAllBox) {
            // The checkbox has already toggled when the click arrives, so its new checked value
            // chooses between selecting and clearing all. The bar is then refreshed with either
            // the total or zero as the count.
            boolean checked = selectAllBox.isChecked();
            SelectableFileFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                int total = currentFragment.getTotalCount();
                if (checked) {
                    currentFragment.selectAll();
                    updateSelectState(total, total);
                } else {
                    currentFragment.unselectAll();
                    updateSelectState(total, 0);
                }
            }
        }
    }

    /**
     * Same exit as back in select mode, but triggered from the bar's cancel view.
     */
    private void cancelSelection() {
        selectLayout.setVisibility(View.GONE);
        SelectableFileFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.exitSelectMode();
        }
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
