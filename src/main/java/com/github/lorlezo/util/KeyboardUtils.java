package com.github.lorlezo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 描述：键盘隐藏/显示相关接口
 */
public final class KeyboardUtils {

    /**
     * Throws because this class is meant to hold only static helpers.
     */
    public KeyboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static final int NO_KEY_CODE = -8;


    /**
     * Hide keyboard.
     *
     * @param activity The activity.
     */
    public static void hideKeyboard(@Nullable final Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // With nothing focused there is no window token to hide from, so a zero-size EditText
        // tagged keyboardTagView is added to the decor view and focused.
        View view = window.getCurrentFocus();
        if (view == null) {
            View decorView = window.getDecorView();
            // Reuses the placeholder from an earlier call, so repeated hides add only one.
            view = decorView.findViewWithTag("keyboardTagView");
            if (view == null) {
                view = new EditText(window.getContext());
                view.setTag("keyboardTagView");
                ((ViewGroup) decorView).addView(view, 0, 0);
            }
            view.requestFocus();
        }
        hideKeyboardFromView(activity, view);
    }

    /**
     * Hide keyboard.
     *
     * @param context The context.
     * @param view    The view.
     */
    public static void hideKeyboardFromView(final Context context, final View view) {
        // A null context or view makes this a silent no-op.
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Force show soft input.
     *
     * @param context The context.
     */
    public static void forceShowKeyboard(@NonNull final Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;//noinspection deprecation
        // This toggles, so if the keyboard is already showing it may hide it instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Show the soft input.
     *
     * @param context The context.
     * @param view    The view.
     */
    public static void showKeyboard(@NonNull final Context context, @NonNull final View view) {
        showKeyboardWithFlags(context, view, 0);
    }

    /**
     * Show the soft input.
     *
     * @param context The context.
     * @param view    The view.
     * @param flags   显示的标志：0或SHOW_IMPLICIT
     */
    public static void showKeyboardWithFlags(@NonNull final Context context,
                                             @NonNull final View view,
                                             int flags) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // Forcing focusability lets views that are not normally focusable take the focus that
        // showSoftInput needs.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        imm.showSoftInput(view, flags, new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // The keyboard stayed or became hidden, so toggle it once more
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                        || resultCode == InputMethodManager.RESULT_HIDDEN) {
                    KeyboardUtils.toggleKeyboard(context);
                }
            }
        });
        //noinspection deprecation
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Toggle the soft input.
     *
     * @param context The context.
     */
    public static void toggleKeyboard(@NonNull final Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // With both flags at 0 this is a plain toggle, so a hidden keyboard becomes shown; the
        // result receiver above relies on that.
        imm.toggleSoftInput(0, 0);
    }
}
