/*
 * Runs the media picker screen: it reads launch options and style from the intent, builds the
 * toolbar, search, sort, folder list and media grid, then loads folders in the background through
 * LoadFoldersTask, which reports back via showLoading and onFoldersLoaded. The first loaded folder
 * is shown; showFolder sorts that folder's items by the shared sortType and hands them to the
 * adapter, while filterMedia, refreshFolder and applySortTypeChange all reuse the folder held as
 * selected by folderAdapter. Picks end in setPickResult, which sets RESULT_OK with the item list
 * only when at least one item is given, and otherwise sets RESULT_CANCELED.
 */
package com.github.lorlezo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.select.adapter.AudioSelectAdapter;
import app.select.adapter.ItemActionListener;
import app.select.adapter.VideoSelectAdapter;

import com.androidx.media.MediaUriInfo;
import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;
import com.github.lorlezo.sort.SortCategory;
import com.github.lorlezo.sort.SortType;
import com.github.lorlezo.util.KeyboardUtils;
import com.google.android.material.appbar.AppBarLayout;

import app.media3.AppLogger;

import app.assets.AssetPaths;

import base.BaseSelectAdapter;
import selector.FolderLoadCallback;
import selector.PermissionUtils;
import base.SelectItemListener;

import sorting.SortLabel;
import sorting.SortOption;
import sorting.SortUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 媒体选择页面.
 */
public class ImageSelectorActivity extends AppCompatActivity
        implements View.OnClickListener, FolderLoadCallback {

    /**
     * Launch parameters taken from the intent extra in onCreate; when they are missing the
     * activity finishes at once, and mediaType then decides the layout manager, adapter, folder
     * mode and MIME type used.
     */
    public ImageSelector.Options options;

    /**
     * Effective style: either a fresh default or the caller's own instance after fillDefaults; the
     * same object goes to the media adapter and the folder adapter.
     */
    public SelectStyle style;

    // 空的布局, 引导用户授予权限
    public View permissionLayout;

    public TextView permissionDescText;

    public Button settingsButton;

    /**
     * Opens the app details settings page; its result goes to onSettingsResult, which reloads
     * folders if permission is now granted.
     */
    public ActivityResultLauncher<Intent> settingsLauncher;

    // 显示空列表提示
    public TextView emptyText;

    // 正常的顶部栏样式
    public View normalToolbar;

    public View searchLayout;

    public ImageView clearSearchIcon;

    // 搜索图标
    public ImageView searchIcon;

    // 选择媒体的标题
    public TextView titleText;

    public ImageView backButton;

    // 搜索输入框
    public EditText searchInput;

    // 显示当前排序方式
    public TextView sortText;

    public ImageView sortIcon;

    // 排序布局
    public View sortLayout;

    public TextView sortTitleText;

    // 手动选择媒体文件
    public ImageView manualPickIcon;

    /**
     * GetContent launcher for a manual pick; its callback copies queried metadata into a new
     * MediaItem and passes it to onMediaPicked.
     */
    public ActivityResultLauncher<String> mediaLauncher;

    public View rootView;

    public View appBarView;

    public AppBarLayout bottomBar;

    public Button doneButton;

    public View loadingView;

    // 媒体文件
    public RecyclerView mediaList;

    public RecyclerView folderList;

    /**
     * Video or audio adapter picked in setupMediaList; holds the shown items, search results and
     * the current selection.
     */
    public BaseSelectAdapter adapter;

    /**
     * Keeps the selected folder that refreshFolder and filterMedia read back.
     */
    public FolderAdapter folderAdapter;

    /**
     * True when maxCount is 1 or less; it hides the bottom bar, shows the manual pick icon and
     * makes onMediaPicked finish right away.
     */
    public boolean singleChoice;

    // 默认排序
    public SortType sortType = SortType.DATE_DESC;

    /**
     * Categories offered by the sort dialog; sortOptions is built from this same array, so
     * updateSortLabel can match sortType against it.
     */
    public final SortCategory[] sortCategories = new SortCategory[]{
            SortCategory.DATE,
            SortCategory.NAME,
            SortCategory.FILE_SIZE
    };

    public final ArrayList<SortOption> sortOptions = SortUtils.createSortOptions(
            sortCategories);

    /**
     * Leaves search mode: normal toolbar and sort row return, and the keyboard is hidden.
     */
    public final void showNormalToolbar() {
        normalToolbar.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Uses measured height rather than visibility, because animateFolderList opens and closes the
     * list by animating its height between 0 and the open height.
     */
    public final boolean isFolderListVisible() {
        return folderList != null && folderList.getHeight() > 0;
    }

    public final boolean isSearchVisible() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Maps mediaType 0 to VIDEO, 4 to UNKNOWN and every other value to IMAGE; with no options it
     * also returns UNKNOWN. The result selects which permissions are checked and which description
     * text is shown.
     */
    public final ExpectMediaType getExpectMediaType() {
        if (options == null) {
            return ExpectMediaType.UNKNOWN;
        }
        if (options.mediaType == 0) {
            return ExpectMediaType.VIDEO;
        } else if (options.mediaType == 4) {
            return ExpectMediaType.UNKNOWN;
        } else {
            return ExpectMediaType.IMAGE;
        }
    }

    /**
     * Below Android 13 nothing is rechecked here; onResume still refreshes the permission layout
     * on return.
     */
    public final void onSettingsResult(ExpectMediaType expectMediaType, ActivityResult result) {
        // 只用在 android13 以上处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.getPermissions(expectMediaType))) {
                // 从APP详细设置页面返回后权限已开启
                AppLogger.debug("User come back from app details settings page: permission granted.");
                loadFolders();
            } else {
                AppLogger.debug("User come back from app details settings page: permission not allowed.");
            }
        }
    }

    /**
     * Order matters: options and style first, then view lookups, listeners and launchers, then
     * styling, list setup and finally loadFolders. The launchers are registered here because
     * registerForActivityResult must be called before the activity is started.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.default_activity_image_selector);
        Intent intent = getIntent();
        if (intent != null) {
            this.options = intent.getParcelableExtra(ImageSelector.EXTRA_OPTIONS);
        }
        if (options == null) {
            // 无参数则直接finish
            finish();
            return;
        } else {
            AppLogger.debug("Option params mediaType: " + options.mediaType);
        }
        // Without a caller style a default with darkMode true is used; otherwise the caller's
        // style is kept and fillDefaults gets defaults built for that style's darkMode.
        if (options.style == null) {
            this.style = ImageSelector.createDefaultStyle(this, true);
        } else {
            this.style = options.style;
            ImageSelector.fillDefaults(ImageSelector.createDefaultStyle(this, options.style.darkMode), style);
        }
        singleChoice = options.maxCount <= 1;
        mediaList = findViewById(R.id.recyclerView);
        folderList = findViewById(R.id.recyclerViewFolder);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);
        rootView = findViewById(R.id.root);
        appBarView = findViewById(R.id.appbar);
        bottomBar = findViewById(R.id.bottom);
        loadingView = findViewById(R.id.loading);

        permissionLayout = findViewById(R.id.permission_layout);
        permissionDescText = findViewById(R.id.tv_permission_desc);
        settingsButton = findViewById(R.id.bt_settings);
        emptyText = findViewById(R.id.tv_empty_desc);

        normalToolbar = findViewById(R.id.layout_normal_toolbar);
        searchLayout = findViewById(R.id.layout_search);
        clearSearchIcon = findViewById(R.id.iv_clear_search);
        searchIcon = findViewById(R.id.iv_search);
        searchInput = findViewById(R.id.et_search);
        sortLayout = findViewById(R.id.sort_layout);
        sortTitleText = findViewById(R.id.tv_sort_title);
        manualPickIcon = findViewById(R.id.iv_manual_pick);

        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        this.sortText = findViewById(R.id.tv_current_sort);
        this.sortIcon = findViewById(R.id.iv_current_sort);

        // Multi-choice needs the done button, so the bar is visible only when singleChoice is
        // false.
        bottomBar.setVisibility(singleChoice ? View.GONE : View.VISIBLE);

        // Update text in access all permission layout
        ExpectMediaType expectMediaType = getExpectMediaType();
        if (expectMediaType == ExpectMediaType.VIDEO) {
            permissionDescText.setText(R.string.desc_access_all_videos_permission);
        } else if (expectMediaType == ExpectMediaType.IMAGE) {
            permissionDescText.setText(R.string.desc_access_all_photos_permission);
        }

        // Done button is 48dp tall with 16dp side margins and 4dp top and bottom margins, centered
        // vertically in the bar.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 48));
        int dpIn4 = UiUtils.dpToPx(this, 4);
        int dpIn16 = UiUtils.dpToPx(this, 16);
        buttonParams.setMargins(dpIn16, dpIn4, dpIn16, dpIn4);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        doneButton = (Button) LayoutInflater.from(this).inflate(R.layout.select_button_done, null);
        bottomBar.addView(doneButton, buttonParams);

        doneButton.setOnClickListener(this);

        // The lambda captures expectMediaType computed once above, so the permission check after
        // returning from settings uses the same media type.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(expectMediaType, result));
        mediaLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                AppLogger.debug("on single media result: " + uri);
                // GetContent delivers a null Uri when the user leaves the system picker without
                // choosing, so nothing is returned.
                if (uri == null) {
                    return;
                }
                MediaUriInfo fileData = AssetPaths.queryMediaInfo(ImageSelectorActivity.this, uri);
                // If the metadata query yields nothing, the pick is ignored and the screen stays
                // open.
                if (fileData == null) {
                    return;
                }
                MediaItem mediaItem = new MediaItem(uri);
                mediaItem.setWidth(fileData.getWidth());
                mediaItem.setHeight(fileData.getHeight());
                mediaItem.setRotate(fileData.getRotate());
                mediaItem.setDuration(fileData.getDuration());
                mediaItem.setSize(fileData.getSize());
                mediaItem.setData(fileData.getData());
                mediaItem.setRelativePath(fileData.getRelativePath());
                mediaItem.setDisplayName(fileData.getDisplayName());
                mediaItem.setDateAdded(fileData.getDateAdded());
                mediaItem.setDateModified(fileData.getDateModified());
                mediaItem.setDateTaken(fileData.getDateTaken());
                onMediaPicked(mediaItem);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsLauncher != null) {
                    settingsLauncher.launch(PermissionUtils.createSettingsIntent(getPackageName()));
                }
            }
        });
        // Replaces the activity-level listener set earlier, so the on-screen back button closes
        // search and redisplays the folder before it ever leaves the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // 对应界面上的返回按钮
                                              if (isSearchVisible()) {
                                                  showNormalToolbar();
                                                  refreshFolder();
                                              } else {
                                                  onBackPressed();
                                              }
                                          }
                                      }
        );
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchLayout();
            }
        });
        manualPickIcon.setVisibility(singleChoice ? View.VISIBLE : View.GONE);
        manualPickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMediaPicker();
            }
        });
        // Emptying the field triggers onTextChanged with an empty string, which makes filterMedia
        // restore the whole folder.
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filtering runs on every change, so each keystroke rebuilds the search result from
            // the selected folder.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 单目录下过滤媒体数据
                filterMedia(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current sortType; a null choice or the same type changes
                // nothing.
                SortDialog.show(
                        ImageSelectorActivity.this,
                        sortCategories,
                        sortType,
                        new SortDialog.OnSortSelectedListener() {
                            @Override
                            public void onSortSelected(@Nullable SortType newSortType) {
                                if (newSortType == null) {
                                    return;
                                }
                                if (newSortType.equals(sortType)) {
                                    AppLogger.debug("SortDialog dismiss with no change.");
                                    return;
                                }
                                applySortTypeChange(newSortType);
                            }
                        });
            }
        });
        // Must run after doneButton is inflated and added, since styling sets its text color.
        updateStyle();

        showNormalToolbar();
        updateSortLabel();
        setupMediaList();
        setupFolderList();
        updateDoneButtonText();
        // Starts asynchronous folder loading; results arrive later through onFoldersLoaded.
        loadFolders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从应用详情返回需要刷新授权布局的展示
        if (this.permissionLayout != null) {
            boolean showPermissionLayout = PermissionUtils.shouldRequestPermission(
                    this, getExpectMediaType());
            if (showPermissionLayout) {
                permissionLayout.setVisibility(View.VISIBLE);
            } else {
                permissionLayout.setVisibility(View.GONE);
            }
        } else {
            AppLogger.error("Unknown error: permissionLayout is null.");
        }
    }

    @Override
    public void onBackPressed() {
        // 拦截物理返回按钮
        if (isSearchVisible()) {
            showNormalToolbar();
            refreshFolder();
        } else {
            setPickResult(true, null);
            super.onBackPressed();
        }
    }

    /**
     * Supplies this activity as the context for the folder loading callback.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        // Skips UI changes once finishing; the grid turns INVISIBLE while the loading view shows.
        if (isFinishing()) {
            return;
        }
        if (loadingView != null) {
            if (mediaList != null) {
                loadingView.setVisibility(View.VISIBLE);
                mediaList.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onFoldersLoaded(ArrayList<MediaFolder> folders) {
        AppLogger.debug("onLoadFinished: " + folders);
        if (isFinishing()) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Folder list is refreshed even when empty; with no folders the empty state is evaluated
        // against whatever the media adapter already holds.
        if (this.folderAdapter != null) {
            folderAdapter.setFolders(folders);
            folderAdapter.notifyDataSetChanged();
        }
        if (folders.isEmpty()) {
            updateEmptyState();
            return;
        }
        showFolder(folders.get(0));
    }

    /**
     * buttonTextColor of 0 leaves the layout's button color. In dark mode the bottom bar and
     * folder list are white; in light mode they take the background color and the sort icon is
     * tinted white.
     */
    private void updateStyle() {
        rootView.setBackgroundColor(style.backgroundColor);
        sortText.setTextColor(style.titleColor);
        emptyText.setTextColor(style.textColor);
        permissionDescText.setTextColor(style.textColor);
        if (!style.darkMode) {
            sortIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }
        sortTitleText.setTextColor(style.titleColor);
        if (style.buttonTextColor != 0) {
            doneButton.setTextColor(style.buttonTextColor);
            settingsButton.setTextColor(style.buttonTextColor);
        }

        if (style.darkMode) {
            bottomBar.setBackgroundColor(Color.WHITE);
            folderList.setBackgroundColor(Color.WHITE);
        } else {
            bottomBar.setBackgroundColor(style.backgroundColor);
            folderList.setBackgroundColor(style.backgroundColor);
        }
    }

    /**
     * Audio mode uses a plain vertical list; other modes use a 3-column grid with spacing
     * decoration.
     */
    public final void setupMediaList() {
        if (options.mediaType == 4) {
            // 支持音频
            mediaList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            final int spanCount = 3;
            final int dpIn3 = UiUtils.dpToPx(this, 3);
            final int dpIn80 = UiUtils.dpToPx(this, 80);
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            mediaList.setLayoutManager(layoutManager);
            // Base gap is 3dp; outer edges get 6dp. Position 5 is column 2, not first row: left
            // 3dp, right 6dp, top 3dp. Position 0 gets left 6dp and top 6dp. Items
            // UiUtils.isInLastRow reports as last row get an 80dp bottom instead of 3dp.
            mediaList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                           @NonNull RecyclerView parent,
                                           @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    int itemCount = state.getItemCount();
                    boolean lastRow = UiUtils.isInLastRow(spanCount, itemCount, position);
                    boolean isInFirstRow = position < spanCount;
                    int column = position % spanCount;
                    boolean isInFirstColumn = column == 0;
                    boolean isInLastColumn = column == (spanCount - 1);
                    if (lastRow) {
                        // 最后一行底部留出额外间隔
                        outRect.left = isInFirstColumn ? (dpIn3 * 2) : dpIn3;
                        outRect.right = isInLastColumn ? (dpIn3 * 2) : dpIn3;
                        outRect.top = isInFirstRow ? (dpIn3 * 2) : dpIn3;
                        outRect.bottom = dpIn80;
                    } else {
                        outRect.left = isInFirstColumn ? (dpIn3 * 2) : dpIn3;
                        outRect.right = isInLastColumn ? (dpIn3 * 2) : dpIn3;
                        outRect.top = isInFirstRow ? (dpIn3 * 2) : dpIn3;
                        outRect.bottom = dpIn3;
                    }
                }
            });
        }
        // The video adapter serves every non-audio mode with 3 columns; the audio adapter adds an
        // item click that opens AudioPreviewActivity with the item's Uri.
        if (options.mediaType != 4) {
            // 显示视频类型
            VideoSelectAdapter videoAdapter = new VideoSelectAdapter(3, singleChoice);
            videoAdapter.setShowDetail(options.showDetail);
            adapter = videoAdapter;
        } else if (options.mediaType == 4) {
            AudioSelectAdapter audioAdapter = new AudioSelectAdapter(singleChoice);
            adapter = audioAdapter;
            audioAdapter.setItemClickListener(new SelectItemListener() {
                @Override
                public void onItemClick(int position, MediaItem entity) {
                    // 播放音乐
                    AudioPreviewActivity.start(ImageSelectorActivity.this, entity.getUri());
                }
            });
        }

        adapter.setStyle(style);

        // Item clicks go through onMediaPicked; selection changes keep the done button count
        // current.
        adapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onItemClick(View item, int position, MediaItem model) {
                // 点击了列表
                onMediaPicked(model);
            }

            @Override
            public void onSelectionChanged() {
                // 选择的媒体文件发生变化
                updateDoneButtonText();
            }
        });
        // Removing the item animator drops change animations when the whole list is refreshed.
        mediaList.setItemAnimator(null);
        mediaList.setAdapter(adapter);
    }

    public final void setupFolderList() {
        folderList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new FolderAdapter(style);
        if (options.mediaType == 4) {
            folderAdapter.setMusicMode(true);
        }
        // Choosing a folder toggles the folder list and shows that folder's items.
        folderAdapter.setOnFolderClickListener(new FolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(View view, int position, MediaFolder item) {
                animateFolderList();
                showFolder(item);
            }
        });
        folderList.setAdapter(folderAdapter);
    }

    /**
     * Hides toolbar and sort row so only the search field shows, and opens the keyboard on it.
     */
    public final void showSearchLayout() {
        normalToolbar.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);
        KeyboardUtils.showKeyboard(this, searchInput);
    }

    /**
     * Each call starts a new task for the current mediaType.
     */
    public final void loadFolders() {
        new LoadFoldersTask(this, options.mediaType).execute();
    }

    /**
     * 返回已选择的媒体并关闭页面
     */
    public void onDonePressed() {
        ArrayList<MediaItem> selectedItems =
                adapter == null ? new ArrayList<>() : adapter.getSelectedItems();
        if (selectedItems.isEmpty()) {
            setPickResult(true, selectedItems);
        } else {
            setPickResult(false, selectedItems);
        }
        finish();
    }

    /**
     * In single-choice mode a non-null item is returned at once and the screen finishes. Otherwise
     * only a canceled result is set and the screen stays open, so a later done press or single
     * pick overwrites it.
     */
    public void onMediaPicked(MediaItem model) {
        if (singleChoice && model != null) {
            // 直接返回了选中的媒体数据
            ArrayList<MediaItem> items = new ArrayList<>();
            items.add(model);
            setPickResult(false, items);
            finish();
        } else {
            // 如果为多选模式或者没有选中文件
            setPickResult(true, new ArrayList<>());
        }
    }

    /**
     * mediaType 4 asks for audio, 0 for video, 3 for GIF images only, and any other value for all
     * images.
     */
    public final void launchMediaPicker() {
        String mimeType;
        if (options.mediaType == 4) {
            mimeType = "audio/*";
        } else if (options.mediaType == 0) {
            mimeType = "video/*";
        } else if (options.mediaType == 3) {
            mimeType = "image/gif";
        } else {
            mimeType = "image/*";
        }
        if (mediaLauncher != null) {
            mediaLauncher.launch(mimeType);
        }
    }

    /**
     * RESULT_OK is set only with a non-empty list; null or empty lists cancel like an explicit
     * cancel. The intent's data holds the first item's Uri.
     */
    public final void setPickResult(boolean canceled, ArrayList<MediaItem> selectedItems) {
        Intent intent = new Intent();
        if (canceled) {
            setResult(RESULT_CANCELED);
        } else if (selectedItems == null || selectedItems.size() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            intent.putParcelableArrayListExtra(ImageSelector.EXTRA_SELECT_MEDIA, selectedItems);
            // The first pick is also the result's Uri, as a system picker gives it.
            intent.setData(selectedItems.get(0).getUri());
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * 重新显示当前选中的文件夹
     */
    public final void refreshFolder() {
        MediaFolder selectedFolder = folderAdapter.getSelectedFolder();
        if (selectedFolder != null) {
            showFolder(selectedFolder);
        }
    }

    /**
     * Sorts folder.items in place and hands that same list to the adapter, so the folder keeps the
     * sorted order for later filtering; the title becomes the folder name. Nothing happens before
     * an adapter exists.
     */
    public final void showFolder(MediaFolder folder) {
        if (folder == null) {
            return;
        }
        if (adapter != null) {
            ArrayList<MediaItem> items = folder.items;
            // 按当前排序方式排序
            SortUtils.sort(items, sortType);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            setTitleText(folder.name);
        }
    }

    /**
     * With no items the grid turns INVISIBLE rather than GONE, keeping its layout space, and the
     * empty text appears.
     */
    public final void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            mediaList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            mediaList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    // Sort type change
    public final void applySortTypeChange(SortType newSortType) {
        if (newSortType.equals(this.sortType)) {
            return;
        }
        this.sortType = newSortType;

        updateSortLabel();
        if (adapter.getItemCount() > 0) {
            List<MediaItem> mediaItems = adapter.getItems();
            SortUtils.sort(mediaItems, sortType);
            adapter.setItems(mediaItems);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    // 单目录下过滤媒体数据
    public final void filterMedia(String keyword) {
        MediaFolder currentFolder = folderAdapter.getSelectedFolder();
        if (currentFolder == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            adapter.setSearchResult(currentFolder.items, keyword);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            // 仅过滤展示的媒体数据, 不影响全局的排序等逻辑
            List<MediaItem> mediaItems = currentFolder.items;
            ArrayList<MediaItem> filteredResults = new ArrayList<>();
            for (MediaItem mediaItem : mediaItems) {
                if (mediaItem.getDisplayName().toLowerCase().contains(keyword.toLowerCase())) {
                    filteredResults.add(mediaItem);
                }
            }
            adapter.setSearchResult(filteredResults, keyword);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    // 展开或收起文件夹列表
    public final void animateFolderList() {
        if (bottomBar == null) {
            return;
        }
        int openHeight = rootView.getHeight() - appBarView.getHeight() - bottomBar.getHeight();
        boolean visible = isFolderListVisible();
        ValueAnimator valueAnimator;
        if (visible) {
            valueAnimator = ValueAnimator.ofInt(openHeight, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, openHeight);
        }
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = folderList.getLayoutParams();
                // Changing the layout height on each frame is what opens or closes the list;
                // isFolderListVisible reads that height back.
                layoutParams.height = (Integer) animation.getAnimatedValue();
                folderList.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onClick(View view) {
        if (view == doneButton) {
            // 返回选中的媒体文件
            onDonePressed();
        } else if (view == titleText) {
            // 文件夹的打开及关闭功能
            animateFolderList();
        }
    }

    /**
     * Uses the first option whose type equals sortType, showing its category label or empty text
     * and its icon; with no matching option the label is left unchanged.
     */
    public final void updateSortLabel() {
        for (SortOption option : sortOptions) {
            if (option.type.equals(sortType)) {
                SortLabel label = SortUtils.getLabel(option.category);
                if (label != null) {
                    sortText.setText(getString(label.titleRes));
                } else {
                    sortText.setText("");
                }
                sortIcon.setImageResource(option.iconRes);
                return;
            }
        }
    }

    /**
     * With 3 selected the button reads the next string followed by "(3)" and is enabled; with none
     * it shows the plain string and is disabled.
     */
    public final void updateDoneButtonText() {
        if (adapter != null && doneButton != null) {
            int selectedCount = adapter.getSelectedCount();
            String nextText = getString(R.string.cl_next);
            if (selectedCount > 0) {
                doneButton.setEnabled(true);
                String buttonText = String.format(Locale.getDefault(), "%s(%d)", nextText, selectedCount);
                doneButton.setText(buttonText);
            } else {
                doneButton.setEnabled(false);
                doneButton.setText(nextText);
            }
        }
    }

    public final void setTitleText(String title) {
        if (titleText == null) {
            return;
        }
        // A null or empty title clears the title text.
        if (TextUtils.isEmpty(title)) {
            titleText.setText("");
        } else {
            titleText.setText(title);
        }
    }
}
