/*
 * Drives the app as a scripted user inside the Robolectric host and records each screen. start()
 * hands each step to a helper that finds a shown view through roots() with find() or tap(), then
 * always calls settle(). settle() advances the main looper, builds every activity the app started,
 * pops finished ones, hands their results back to their callers, and finally calls show() to print
 * the texts and write a PNG. The stack field is the only record of which screen is on top, so
 * every helper acts on stack.peek(). The toasts and shot fields carry state from one picture to
 * the next.
 */
package com.media.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.media.videoeditor.ui.activity.CrashReportActivity;
import com.media.videoeditor.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Scanner;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/**
 * The start command: the Robolectric host runs the app from its launcher, SplashActivity, and acts
 * as the user. It follows every activity the app starts, prints the texts each screen shows and saves
 * a PNG of it under target/screens, with the toast that the step made. The steps of -Dsteps (comma separated) are done in order:
 * "back" presses Back, "slide 0.75" drags the shown slider to three quarters of its track, "slide 0.2-0.7" drags the two thumbs
 * of the shown range bar to 20 % and 70 % of its track, "type TEXT" puts TEXT into the shown text field ("type" alone empties it),
 * "wait" or "wait 20" lets background work run for 10 (20) seconds, "crash" delivers an error to the crash screen the way the crash library
 * does, "@star_5" taps the shown view whose resource id is star_5, and any other step taps the view (or link) that shows that text or
 * has it as its content description ("+#2" taps the second view that shows "+").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Screens in the order they were started, newest on top; settle() pushes and pops it, so it
     * becomes empty only after every screen has finished.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    /** For an activity started for a result: its caller and the intent that started it. */
    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();
    /**
     * Relative to the working directory of the test run; start() creates it.
     */
    private final File screens = new File("target/screens");
    /**
     * Numbers the pictures in order, so their file names sort in the order of the run; %02d pads
     * it to two digits.
     */
    private int shot;
    /** How many toasts were shown before the step; a step's toast is one shown after that. */
    private int toasts;

    @Test
    public void start() throws Exception {
        // Clears the process-wide handler for uncaught exceptions, so an exception thrown on
        // another thread is not passed to a handler installed before this point.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // mkdirs does nothing when the folder already exists, so pictures from earlier runs stay
        // and same-named ones are overwritten.
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the app's temporary files go to its cache folder.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // The app's permission checks report these as granted from the first screen on.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // An empty or missing media.folder leaves Robolectric's default external storage in place.
        String media = System.getProperty("media.folder", "");
        if (!media.isEmpty()) {
            // The folder is the device's shared storage: the app's saved files go there too.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(media).toPath());
        }
        host.media.FolderMediaStore.installFromProperty();
        host.media.HostMedia.install(app);
        // setup() takes the launcher through create, start and resume and makes it visible before
        // the first settle.
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup().get());
        settle("start");
        // Steps are split on commas only, so a step's text cannot contain a comma; an unset
        // property gives one empty step, which is skipped.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n>>> " + step);
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            // This form is tested before the single slide, because "slide 0.2-0.7" also starts
            // with "slide " and Float.parseFloat would throw on "0.2-0.7". The match runs on lower
            // case, so "Slide" works too.
            java.util.regex.Matcher range = java.util.regex.Pattern.compile("slide ([0-9.]+)-([0-9.]+)").matcher(step.toLowerCase());
            if (range.matches()) {
                if (!slideRange(Float.parseFloat(range.group(1)), Float.parseFloat(range.group(2)))) {
                    System.out.println("(no range bar shows)");
                }
            } else if (step.toLowerCase().startsWith("type") && (step.length() == 4 || step.charAt(4) == ' ')) {
                if (!type(step.substring(4).trim())) {
                    System.out.println("(no text field shows)");
                }
            } else if (step.startsWith("@")) {
                String id = step.substring(1);
                View view = find(v -> id.equals(idName(v)));
                if (view == null) {
                    System.out.println("(no view with id " + step + " shows)");
                } else {
                    view.performClick();
                }
            } else if (step.toLowerCase().startsWith("wait")) {
                String seconds = step.substring(4).trim();
                waitFor(seconds.isEmpty() ? 10 : Integer.parseInt(seconds));
            } else if (step.toLowerCase().startsWith("slide ")) {
                if (!slide(Float.parseFloat(step.substring(6).trim()))) {
                    System.out.println("(no slider shows)");
                }
            } else if (step.equalsIgnoreCase("back")) {
                // Back goes to the top screen only; if that screen finishes, the next settle pops
                // it and returns any result.
                top().onBackPressed();
            } else if (step.equalsIgnoreCase("crash")) {
                crash();
            } else {
                // A tap can lead the app to call System.exit, so it runs inside NoExit; the array
                // carries tap()'s answer out of the lambda.
                final String text = step;
                final boolean[] tapped = new boolean[1];
                Integer exit = NoExit.run(() -> tapped[0] = tap(text));
                // After an exit the run stops: one settle shows whatever the exit path started,
                // and the remaining steps are skipped.
                if (exit != null) {
                    System.out.println("== the app ended its process (exit " + exit + "); the system starts what it asked for");
                    settle(step);
                    return;
                }
                if (!tapped[0]) {
                    System.out.println("(nothing shows \"" + step + "\")");
                }
            }
            settle(step);
        }
    }

    /** Lets the app's background work (an ffmpeg run, a load) go on for the given seconds. */
    private void waitFor(int seconds) throws InterruptedException {
        // The limit is wall-clock time. Each round advances the main looper's clock by 100 ms and
        // sleeps 100 ms, so background threads get real time while the main thread's posted work
        // keeps up. A 10-second wait therefore runs at most about 100 rounds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Null when the stack is empty; the helpers that call this assume a screen is shown.
     */
    private Activity top() {
        return stack.peek();
    }

    private void crash() {
        // The intent uses the crash library's extra keys and its current config; the next settle
        // picks up the start and pushes CrashReportActivity.
        Intent intent = new Intent(top(), CrashReportActivity.class);
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE",
                android.util.Log.getStackTraceString(new IllegalStateException("Crash asked by the start command")));
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        top().startActivity(intent);
    }

    /**
     * Runs what is pending, follows started activities, drops finished ones, then shows the top once
     * it has settled: a second of the app's time runs (posted and delayed work), with a frame drawn
     * every 50 ms, as a device draws, so that page and tab changes end where they go.
     */
    private void settle(String label) throws Exception {
        // Twenty rounds of 50 ms give the one second of app time. Each round handles at most one
        // started activity or one batch of finished ones, so each start in a chain uses up a
        // round.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (!stack.isEmpty()) {
                for (View root : roots()) {
                    // Each root is drawn into a throwaway bitmap as a frame would be; Math.max(1,
                    // ...) keeps createBitmap from rejecting the zero size of a window not yet
                    // laid out.
                    root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
                }
            }
            // Read through the application's shadow, which in Robolectric reports starts made from
            // any screen's context.
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = activityClass(next);
                // An intent with no component, or one naming a class not on the class path, is
                // only printed; nothing is pushed for it.
                if (cls == null) {
                    System.out.println("-> intent for another app: " + next + " " + next.getExtras());
                } else {
                    System.out.println("-> starts " + cls.getSimpleName());
                    Activity caller = top();
                    // A start made for a result is also queued as a request on the caller; taking
                    // it here lets the finished screen's result be returned later.
                    org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                            caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                    Activity started = Robolectric.buildActivity(cls, next).setup().get();
                    // filterEquals compares action, data, type, component and categories but not
                    // extras, so only a request that matches this start is paired with it.
                    if (forResult != null && forResult.intent.filterEquals(next)) {
                        requests.put(started, new Object[]{caller, forResult.intent});
                    }
                    stack.push(started);
                }
                // The finish check waits for the next round, after the looper has run once more.
                continue;
            }
            boolean delivered = false;
            // Pops every finished screen from the top down. A result goes back only when the
            // screen's caller is the one now on top, so the result of a screen whose caller also
            // finished is dropped.
            while (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
                Activity done = stack.pop();
                System.out.println("<- " + done.getClass().getSimpleName() + " finished");
                Object[] request = requests.remove(done);
                if (request != null && request[0] == top()) {
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    delivered = true;
                }
            }
            // After a result the count restarts (i becomes 1 after the increment), so the caller
            // gets about another second to react.
            if (delivered) {
                i = 0;
            }
        }
        if (stack.isEmpty()) {
            System.out.println("== the app has no screen left");
            return;
        }
        show(label);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        // No component means an implicit intent, which a screen of another app would answer.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The top screen's window comes first, then each showing dialog that belongs to it, in the
     * order Robolectric lists shown dialogs; find(), tap() and show() treat later entries as
     * nearer the front.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs of screens lower in the stack are left out, since they are not part of the
            // screen being shown.
            if (dialog.isShowing() && activityOf(dialog) == top()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The screen a dialog shows over: its owner, else the activity its context wraps. */
    private static Activity activityOf(Dialog dialog) {
        if (dialog.getOwnerActivity() != null) {
            return dialog.getOwnerActivity();
        }
        android.content.Context context = dialog.getContext();
        // A dialog's context may be a wrapper such as ContextThemeWrapper, so base contexts are
        // unwrapped until an Activity appears; a chain that ends elsewhere gives null, and that
        // dialog joins no screen.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void show(String label) throws Exception {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getName() + "  title: " + activity.getTitle());
        List<View> roots = roots();
        // Index 0 is the screen itself; every further root is a dialog, hence the separator.
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                System.out.println("  -- dialog --");
            }
            printTexts(roots.get(i));
        }
        View decor = roots.get(0);
        // The picture has the window's size; with the configured w360dp-h640dp-xhdpi, a decor view
        // that fills the screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View dialog : roots.subList(1, roots.size())) {
            // Each dialog darkens everything below it with black at alpha 120 of 255 and is then
            // drawn centred. For example, a 600-pixel-wide dialog on a 720-pixel picture is
            // shifted (720 − 600) / 2 = 60 pixels right.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        // Only a toast shown since the step began is reported; toasts is then raised to the
        // current count, so that toast is reported once.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            System.out.println("  [toast] " + toast);
            if (toast != null) {
                drawToast(canvas, toast);
            }
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        }
        // The fourth picture, taken after the step "+#2" on SplashActivity, is
        // 03-SplashActivity-_2.png, because each run of characters other than letters and digits
        // becomes one underscore.
        File png = new File(screens, String.format("%02d-%s-%s.png", shot++, activity.getClass().getSimpleName(),
                label.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
    }

    /** Draws a toast as the system shows it: its text on a dark rounded box near the bottom. */
    private static void drawToast(Canvas canvas, String text) {
        // density is 2 at xhdpi, so the 14 dp text is 28 px.
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        android.text.TextPaint paint = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * dp);
        paint.setColor(Color.WHITE);
        // The text area is as wide as the text but at most the canvas less 32 dp a side. On a
        // 720-pixel canvas that is 720 − 128 = 592 px, and longer text wraps, centred, inside it.
        int width = (int) Math.min(Math.ceil(paint.measureText(text)), canvas.getWidth() - 64 * dp);
        android.text.StaticLayout layout = android.text.StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(android.text.Layout.Alignment.ALIGN_CENTER).build();
        float left = (canvas.getWidth() - width) / 2f;
        // The text's top sits 96 dp plus its own height above the bottom edge; the rounded box
        // adds 16 dp at the sides and 10 dp above and below.
        float top = canvas.getHeight() - 96 * dp - layout.getHeight();
        android.graphics.Paint box = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        box.setColor(Color.argb(230, 50, 50, 50));
        canvas.drawRoundRect(left - 16 * dp, top - 10 * dp, left + width + 16 * dp, top + layout.getHeight() + 10 * dp, 20 * dp, 20 * dp, box);
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Walks the tree depth first in child order and prints each visible text on its own line; a
     * hidden or wholly clipped view is skipped together with all its children.
     */
    private void printTexts(View view) throws Exception {
        // Robolectric lays a WebView out at no size; on a device it fills its place, so a shown one counts.
        if (!view.isShown() || !(view instanceof WebView || view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("  [page " + url + "]");
            // Only pages from the app's assets can be read back; other URLs are shown by address
            // alone.
            String asset = "file:///android_asset/";
            if (url != null && url.startsWith(asset)) {
                try (InputStream in = view.getContext().getAssets().open(url.substring(asset.length()));
                     Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    System.out.println("  " + scanner.next().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Drags the first shown slider or seek bar to the given fraction (0 to 1) of its track. */
    private boolean slide(float fraction) {
        // Searched top-most window first and in tree order, so a dialog's slider wins over one
        // behind it.
        View bar = find(v -> v instanceof android.widget.AbsSeekBar || v instanceof com.google.android.material.slider.Slider);
        if (bar == null) {
            return false;
        }
        // The touch point is the fraction of the track inside the padding. On a 600-pixel bar with
        // 32 px padding on each side, 0.75 gives 32 + 0.75 × 536 = 434. The fraction is not
        // clamped, so a value outside 0 to 1 touches past the track's ends.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // The three events share one point and one time, so the bar sees a press and a release at
        // the target rather than a drag.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        return true;
    }

    /** The first shown view that the test accepts, in the top-most window that has one. */
    private View find(java.util.function.Predicate<View> test) {
        List<View> roots = roots();
        // Searched from the last root back, so a dialog shown over the screen is searched before
        // the screen.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        // A hidden view hides its whole subtree, so its children are never tested; otherwise the
        // view is tested before its children, in child order.
        if (!view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resource id name of a view ("star_5"), or null. */
    private static String idName(View view) {
        try {
            // getResourceEntryName throws for an id that does not come from the resources, such as
            // one set in code, so such views count as having no name.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** Puts the text into the focused text field, else the first shown one, as typing does. */
    private boolean type(String text) {
        View focused = top().getCurrentFocus();
        android.widget.EditText field = focused instanceof android.widget.EditText && focused.isShown()
                ? (android.widget.EditText) focused : (android.widget.EditText) find(v -> v instanceof android.widget.EditText);
        if (field == null) {
            return false;
        }
        // Focus is taken first, as a tap into the field would take it; setText then fires the
        // field's text watchers, and the cursor goes after the new text, where typing leaves it.
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.length());
        return true;
    }

    /**
     * A range bar's track inset (where its track starts, in pixels, and as much before its end) and its
     * two thumbs as fractions of the track; null for any other view.
     */
    private static float[] rangeOf(View bar) {
        try {
            // This bar keeps its thumbs as values between min and max, read from private fields by
            // reflection and turned into fractions. For example, min 0, max 100, left 25 and right
            // 80 give 0.25 and 0.8.
            if (bar instanceof com.jaygoo.widget.RangeSeekBar) {
                float min = field(bar, "min");
                float max = field(bar, "max");
                return new float[]{field(bar, "thumbRadius"), (field(bar, "left") - min) / (max - min), (field(bar, "right") - min) / (max - min)};
            }
            // Both timeline bars already report their progress as fractions; their handle width is
            // the inset.
            if (bar instanceof com.media.videoeditor.features.trim.VideoRangeSeekBar) {
                com.media.videoeditor.features.trim.VideoRangeSeekBar range = (com.media.videoeditor.features.trim.VideoRangeSeekBar) bar;
                return new float[]{field(bar, "handleWidth"), range.getLeftProgress(), range.getRightProgress()};
            }
            if (bar instanceof com.github.melvono.media.ui.widget.VideoTimelineView) {
                com.github.melvono.media.ui.widget.VideoTimelineView range = (com.github.melvono.media.ui.widget.VideoTimelineView) bar;
                return new float[]{field(bar, "handleWidth"), range.getLeftProgress(), range.getRightProgress()};
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static float field(View view, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the view's own class, not its superclasses, and getFloat
        // also widens an int or long field to float.
        java.lang.reflect.Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(view);
    }

    /** Drags the two thumbs of the shown range bar, each from where it is, to the given fractions of its track. */
    private boolean slideRange(float from, float to) {
        View bar = find(v -> rangeOf(v) != null);
        if (bar == null) {
            return false;
        }
        float[] range = rangeOf(bar);
        float inset = range[0];
        // track is the width less one inset at each end. A 700-pixel bar with a 20-pixel inset has
        // a 660-pixel track, so 0.2 maps to 20 + 0.2 × 660 = 152.
        float track = bar.getWidth() - 2 * inset;
        // The right thumb goes first when the left one is to pass where it stands.
        boolean rightFirst = from > range[2];
        // For example, with the right thumb at 0.5, "slide 0.6-0.9" drags the right thumb to 0.9
        // first and then the left thumb to 0.6.
        for (int thumb : rightFirst ? new int[]{2, 1} : new int[]{1, 2}) {
            // Each drag begins where that thumb is now, read fresh from the bar, so the press
            // lands on the thumb.
            float x = inset + rangeOf(bar)[thumb] * track;
            float target = inset + (thumb == 1 ? from : to) * track;
            float y = bar.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            // Down on the thumb, a move halfway, a move to the target and up there, all stamped
            // with one time.
            float[][] moves = {{android.view.MotionEvent.ACTION_DOWN, x}, {android.view.MotionEvent.ACTION_MOVE, (x + target) / 2},
                    {android.view.MotionEvent.ACTION_MOVE, target}, {android.view.MotionEvent.ACTION_UP, target}};
            for (float[] move : moves) {
                android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, (int) move[0], move[1], y, 0);
                bar.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        return true;
    }

    /** Taps the top-most shown view whose text is the step, or a link with that text. */
    private boolean tap(String text) {
        List<View> roots = roots();
        // The greedy (.+) takes everything up to the last "#", so "+#2" splits into "+" and 2; a
        // text that itself ends in "#" and digits is read this way too.
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(text);
        if (nth.matches()) {
            // "+#1": the first of the views that show "+", in screen order
            List<View> found = new ArrayList<>();
            // Only the top-most window is searched here, in tree order, and the number counts from
            // 1; 0 or a number past the matches gives false.
            collect(roots.get(roots.size() - 1), nth.group(1), found);
            int index = Integer.parseInt(nth.group(2)) - 1;
            if (index < 0 || index >= found.size()) {
                return false;
            }
            View target = found.get(index);
            // The click goes to the nearest clickable ancestor, or to the window's root view when
            // no ancestor is clickable.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return true;
        }
        // Without a number, windows are tried from the top-most down, and the first match in
        // tapIn's order is tapped.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (tapIn(roots.get(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void collect(View view, String text, List<View> found) {
        // Matching ignores case and surrounding spaces; a hidden or fully clipped view is skipped
        // with its subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    private boolean tapIn(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return false;
        }
        // A matching content description is checked before the text and clicks the view itself,
        // with no climb to a clickable parent.
        CharSequence description = view.getContentDescription();
        if (description != null && description.toString().trim().equalsIgnoreCase(text)) {
            view.performClick();
            return true;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.toString().trim().equalsIgnoreCase(text)) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return true;
            }
            if (shown instanceof Spanned) {
                Spanned spanned = (Spanned) shown;
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    String linked = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
                    // Link text is compared with the 《 and 》 brackets removed, so a link shown as
                    // 《Privacy》 matches the step "Privacy"; the span's own onClick runs, as a
                    // touch on the link would.
                    if (linked.replaceAll("[《》]", "").trim().equalsIgnoreCase(text)) {
                        span.onClick(view);
                        return true;
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last first, the ones drawn on top. Of two views with the same
            // text the later one is tapped, unlike the "#n" form and find(), which count in tree
            // order.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (tapIn(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
