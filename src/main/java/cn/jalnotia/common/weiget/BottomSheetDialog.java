/*
 * contentView() should be called before show(). It turns the window into a transparent, dimmed,
 * full-width strip at the bottom. Without it, show() runs no slide and dismiss() closes at once.
 * isDismissing is set while the exit slide runs and is reset by show() and dismissImmediately(),
 * so repeated dismiss() calls do not restart the slide.
 */
package cn.jalnotia.common.weiget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A dialog pinned to the bottom of the screen at full width. show() slides the content up,
 * dismiss() slides it down before closing, and dismissImmediately() closes without the slide.
 */
public class BottomSheetDialog extends Dialog {

    private static final int DURATION = 200;

    private View mContentView;
    private boolean isDismissing;

    public BottomSheetDialog(Context context) {
        super(context);
        // Asked for here because a window feature can only be requested before any content view is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public BottomSheetDialog contentView(View view) {
        mContentView = view;
        setContentView(view);
        Window window = getWindow();
        // The transparent background drops the dialog frame so only the content view shows, and
        // the dim flag darkens the screen behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    @Override
    public void show() {
        isDismissing = false;
        super.show();
        if (mContentView != null) {
            // Offsets are fractions of the view's own height, so 1 starts one full height lower,
            // below the screen's bottom edge, and 0 is its resting place.
            mContentView.startAnimation(slide(1f, 0f));
        }
    }

    @Override
    public void dismiss() {
        if (!isShowing() || isDismissing) {
            return;
        }
        if (mContentView == null) {
            dismissImmediately();
            return;
        }
        isDismissing = true;
        Animation out = slide(0f, 1f);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so that the dialog closes on a later message, outside the animation
                // callback.
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissImmediately();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentView.startAnimation(out);
    }

    public void dismissImmediately() {
        isDismissing = false;
        if (mContentView != null) {
            // Stops a running slide and drops the end offset held by fillAfter.
            mContentView.clearAnimation();
        }
        super.dismiss();
    }

    private Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        // Keeps the end offset once the exit slide finishes, so the sheet stays off screen until
        // the window closes rather than jumping back.
        animation.setFillAfter(true);
        return animation;
    }
}
