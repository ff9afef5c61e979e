/*
 * Shows a five-star rating prompt and routes the user by score: four or five stars open the app
 * store and record that the app was rated, while lower scores open an email draft to support.
 * onCreate sizes the window and wires the stars and a not-now button to onClick. onClick records
 * the tapped star and redraws the row. On the first star tap only, it also posts a 300 ms delayed
 * action that reads the rating at that moment and then dismisses. show() copies the logo and
 * message set beforehand into their views.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.videoeditor.R;

import util.AppFeedback;
import app.common.RateManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RateAppDialog extends Dialog implements View.OnClickListener {
    /**
     * messageText and logoDrawable are applied only inside show(), so they must be set before
     * showing. A null or empty message is shown as an empty string.
     */
    public CharSequence messageText;
    public Drawable logoDrawable;
    /**
     * The stars array is filled in onCreate in star order; index i is drawn filled when i <
     * rating.
     */
    public final ImageView[] stars = new ImageView[5];
    public int rating;
    /**
     * actionPosted is set by the first star tap and never reset, so one instance posts at most one
     * follow-up action.
     */
    public boolean actionPosted;
    public ImageView logoView;
    public ViewGroup ratingBar;
    public TextView messageView;

    public RateAppDialog(@NonNull Context context) {
        super(context);
    }

    public RateAppDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public RateAppDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Runs before setContentView in onCreate. Clearing the decor padding and using MATCH_PARENT
     * width lets the content span the full window width, with the dialog centred.
     */
    public final void configureWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View root = window.getDecorView();
        root.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setLogoDrawable(Drawable logoDrawable) {
        this.logoDrawable = logoDrawable;
    }

    public void setMessageText(CharSequence messageText) {
        this.messageText = messageText;
    }

    /**
     * With rating 3, indices 0 to 2 get the filled star and indices 3 and 4 get the outline; with
     * rating 0 all five are outlines.
     */
    public final void updateStars() {
        for (int i = 0; i < stars.length; i++) {
            if (i < rating) {
                stars[i].setImageResource(R.drawable.ic_star_yellow_fill);
            } else {
                stars[i].setImageResource(R.drawable.ic_star_yellow);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final Context context = getContext();
        // Not now closes the dialog and skips all rating logic.
        if (id == R.id.not_now) {
            dismiss();
            return;
        }
        // A click id that matches none of the stars leaves the rating unchanged.
        if (id == R.id.star_1) {
            rating = 1;
        } else if (id == R.id.star_2) {
            rating = 2;
        } else if (id == R.id.star_3) {
            rating = 3;
        } else if (id == R.id.star_4) {
            rating = 4;
        } else if (id == R.id.star_5) {
            rating = 5;
        }
        updateStars();
        // Only the first tap posts the action; a later tap within the delay changes the rating
        // it reads.
        if (actionPosted) {
            return;
        }
        actionPosted = true;
        // The 300 ms delay lets the filled stars be drawn before the app store or mail app opens.
        logoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The threshold is 4: a tap on star 4 or 5 goes to the store, while stars 1 to 3
                // go to the email branch.
                if (rating >= 4) {
                    AppFeedback.openAppStore(context);
                    // Only the store branch marks the app as rated; the email branch records
                    // nothing.
                    RateManager.markRated(context);
                } else {
                    String email = getContext().getString(R.string.support_email);
                    String subject = context.getString(R.string.cl_send_email);
                    String body = "Hi:\n";
                    AppFeedback.sendEmail(context, email, subject, body);
                }
                RateAppDialog.this.dismiss();
            }
        }, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.cm_dialog_rate);
        Context context = getContext();
        // rating is reset so every star starts as an outline when the layout is built.
        rating = 0;
        Button notNowButton = findViewById(R.id.not_now);
        logoView = findViewById(R.id.logo);
        messageView = findViewById(com.androidx.R.id.message);
        ImageView star1 = findViewById(R.id.star_1);
        ImageView star2 = findViewById(R.id.star_2);
        ImageView star3 = findViewById(R.id.star_3);
        ImageView star4 = findViewById(R.id.star_4);
        ImageView star5 = findViewById(R.id.star_5);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        stars[0] = star1;
        stars[1] = star2;
        stars[2] = star3;
        stars[3] = star4;
        stars[4] = star5;
        ratingBar = findViewById(R.id.scaleRatingBar);
        // The shake animation on the star row starts as soon as the views are in place.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rate_star_shake);
        ratingBar.startAnimation(anim);

        AnimationSet scaleSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setRepeatCount(3);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(200);
        notNowButton.setOnClickListener(this);
        // Unlike the privacy dialogs, this one can be closed by back press or an outside tap.
        setCancelable(true);
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on the first show, so logoView and messageView exist only
        // after this call. The null checks skip any view the layout did not provide.
        super.show();
        if (logoView != null) {
            logoView.setImageDrawable(logoDrawable);
        }
        if (messageView != null) {
            if (TextUtils.isEmpty(messageText)) {
                messageText = "";
            }
            messageView.setText(messageText);
        }
    }
}
