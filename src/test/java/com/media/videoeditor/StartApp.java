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
 * a PNG of it under target/screens. The steps of -Dsteps (comma separated) are done in order:
 * "back" presses Back, "slide 0.75" drags the shown slider to three quarters of its track, "wait" or "wait 20" lets background work run for 10 (20) seconds, "crash" delivers an error to the crash screen the way the crash library
 * does, and any other step taps the view (or link) that shows that text or has it as its content description ("+#2" taps the second view that shows "+").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Deque<Activity> stack = new ArrayDeque<>();
    /** For an activity started for a result: its caller and the intent that started it. */
    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the app's temporary files go to its cache folder.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        String media = System.getProperty("media.folder", "");
        if (!media.isEmpty()) {
            // The folder is the device's shared storage: the app's saved files go there too.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(media).toPath());
        }
        host.media.FolderMediaStore.installFromProperty();
        host.media.HostMedia.install(app);
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup().get());
        settle("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n>>> " + step);
            if (step.toLowerCase().startsWith("wait")) {
                String seconds = step.substring(4).trim();
                waitFor(seconds.isEmpty() ? 10 : Integer.parseInt(seconds));
            } else if (step.toLowerCase().startsWith("slide ")) {
                if (!slide(Float.parseFloat(step.substring(6).trim()))) {
                    System.out.println("(no slider shows)");
                }
            } else if (step.equalsIgnoreCase("back")) {
                top().onBackPressed();
            } else if (step.equalsIgnoreCase("crash")) {
                crash();
            } else {
                final String text = step;
                final boolean[] tapped = new boolean[1];
                Integer exit = NoExit.run(() -> tapped[0] = tap(text));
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
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private Activity top() {
        return stack.peek();
    }

    private void crash() {
        Intent intent = new Intent(top(), CrashReportActivity.class);
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE",
                android.util.Log.getStackTraceString(new IllegalStateException("Crash asked by the start command")));
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        top().startActivity(intent);
    }

    /** Runs what is pending, follows started activities, drops finished ones, then shows the top. */
    private void settle(String label) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = activityClass(next);
                if (cls == null) {
                    System.out.println("-> intent for another app: " + next + " " + next.getExtras());
                } else {
                    System.out.println("-> starts " + cls.getSimpleName());
                    Activity caller = top();
                    org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                            caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                    Activity started = Robolectric.buildActivity(cls, next).setup().get();
                    if (forResult != null && forResult.intent.filterEquals(next)) {
                        requests.put(started, new Object[]{caller, forResult.intent});
                    }
                    stack.push(started);
                }
                continue;
            }
            boolean delivered = false;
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
            if (!delivered) {
                break;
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
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void show(String label) throws Exception {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getName() + "  title: " + activity.getTitle());
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                System.out.println("  -- dialog --");
            }
            printTexts(roots.get(i));
        }
        View decor = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View dialog : roots.subList(1, roots.size())) {
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File png = new File(screens, String.format("%02d-%s-%s.png", shot++, activity.getClass().getSimpleName(),
                label.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
    }

    private void printTexts(View view) throws Exception {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("  [page " + url + "]");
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
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View bar = findSlider(roots.get(i));
            if (bar != null) {
                float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
                float y = bar.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                        android.view.MotionEvent.ACTION_UP}) {
                    android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
                    bar.dispatchTouchEvent(event);
                    event.recycle();
                }
                return true;
            }
        }
        return false;
    }

    private View findSlider(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.AbsSeekBar || view instanceof com.google.android.material.slider.Slider) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findSlider(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the top-most shown view whose text is the step, or a link with that text. */
    private boolean tap(String text) {
        List<View> roots = roots();
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(text);
        if (nth.matches()) {
            // "+#1": the first of the views that show "+", in screen order
            List<View> found = new ArrayList<>();
            collect(roots.get(roots.size() - 1), nth.group(1), found);
            int index = Integer.parseInt(nth.group(2)) - 1;
            if (index < 0 || index >= found.size()) {
                return false;
            }
            View target = found.get(index);
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return true;
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (tapIn(roots.get(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void collect(View view, String text, List<View> found) {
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
                    if (linked.replaceAll("[《》]", "").trim().equalsIgnoreCase(text)) {
                        span.onClick(view);
                        return true;
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (tapIn(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
