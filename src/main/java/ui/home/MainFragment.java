/*
 * Builds one button per editor action and opens the picker for that action's media type. Before
 * opening the picker, the tapped action is stored so the activity can read it with
 * getSelectedAction when the result returns. The stored action survives recreation through the
 * saved state bundle. ACTIONS and LABELS are parallel arrays indexed together when the buttons are
 * built.
 */
package ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.lorlezo.ImageSelector;
import com.media.videoeditor.R;

import action.ActionHandler;

/**
 * The home page: a tile for each editor. A tile remembers its action and opens the media picker of
 * its media type through the activity, which hands the picked Uri to ActionHandler with
 * getSelectedAction().
 */
public class MainFragment extends Fragment {
    /**
     * The request code given to ImageSelector.start; the activity's result handling has to expect
     * this same value.
     */
    public static final int REQUEST_PICK_MEDIA = 101;
    public static final String KEY_SELECTED_ACTION = "selected_action";

    /**
     * Index i pairs with LABELS[i], so both arrays must keep the same length and order. A shorter
     * LABELS throws inside onCreateView.
     */
    public static final String[] ACTIONS = {
            ActionHandler.ACTION_VIDEO_TRIM, ActionHandler.ACTION_VIDEO_TO_GIF,
            ActionHandler.ACTION_VIDEO_COMPRESS, ActionHandler.ACTION_VIDEO_CROP,
            ActionHandler.ACTION_VIDEO_ROTATE, ActionHandler.ACTION_VIDEO_SPEED,
            ActionHandler.ACTION_VIDEO_TO_AUDIO, ActionHandler.ACTION_AUDIO_TRIM,
            ActionHandler.ACTION_AUDIO_CONVERT};
    public static final int[] LABELS = {
            R.string.video_trim, R.string.cl_video_to_gif, R.string.compress_video,
            R.string.video_crop, R.string.video_rotate, R.string.video_change_speed,
            R.string.cl_video_to_audio, R.string.audio_trim, R.string.cl_audio_converter};

    /**
     * Null until a tile is tapped or a saved value is restored.
     */
    private String selectedAction;

    public String getSelectedAction() {
        return selectedAction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the action chosen before recreation so a result that arrives afterwards can
        // still be matched to it.
        if (savedInstanceState != null) {
            selectedAction = savedInstanceState.getString(KEY_SELECTED_ACTION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        GridLayout tiles = root.findViewById(R.id.tiles);
        for (int i = 0; i < ACTIONS.length; i++) {
            final String action = ACTIONS[i];
            Button tile = new Button(inflater.getContext());
            tile.setText(LABELS[i]);
            // The tile's tag holds its action string.
            tile.setTag(action);
            tile.setOnClickListener(v -> pickFor(action));
            // Weight 1 in the column spec with width 0 makes the grid split the row width equally
            // among the tiles.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            tiles.addView(tile, params);
        }
        return root;
    }

    /** Remembers the action and opens the picker; the result goes to the activity. */
    public void pickFor(String action) {
        // Stored before the picker starts, because the result comes back to the activity, which
        // reads it later through getSelectedAction.
        selectedAction = action;
        ImageSelector.start(requireActivity(), ActionHandler.mediaTypeOf(action), REQUEST_PICK_MEDIA);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null action is stored as-is and restores as null.
        outState.putString(KEY_SELECTED_ACTION, selectedAction);
    }
}
