/*
 * Shows a centered dialog with a title, three level images and two buttons that report the result
 * of an exam step. The views are looked up in onCreate, so setTitle and setStatus work only after
 * the dialog has been created, for example by show(). setStatus sets the level images from the
 * score and picks one of two button modes, while button two always fires the again listener. Every
 * dismiss, whether from a button or from elsewhere, first calls the cancel listener when one is
 * set.
 */
package cn.jalnotia.costoon.high.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

public class ExamsStatusDialog extends Dialog {

    private ImageView v2_dialog_exams_status_level1;
    private ImageView v2_dialog_exams_status_level2;
    private ImageView v2_dialog_exams_status_level3;
    private TextView v2_dialog_exams_status_title;
    private Button v2_dialog_exams_status_1;
    private Button v2_dialog_exams_status_2;
    /**
     * All listeners are optional; a button whose listener is null does nothing and leaves the
     * dialog open.
     */
    private OnAgainListener mOnAgainListener;
    private OnContinueListener mOnContinueListener;
    private OnReviewListener mOnReviewListener;
    private OnCancelListener mOnCancelListener;

    public ExamsStatusDialog(Context context) {
        super(context, R.style.translucent_dialog);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exams_status);

        v2_dialog_exams_status_title = (TextView) findViewById(R.id.v2_dialog_exams_status_title);
        v2_dialog_exams_status_level1 = (ImageView) findViewById(R.id.v2_dialog_exams_status_level1);
        v2_dialog_exams_status_level2 = (ImageView) findViewById(R.id.v2_dialog_exams_status_level2);
        v2_dialog_exams_status_level3 = (ImageView) findViewById(R.id.v2_dialog_exams_status_level3);
        v2_dialog_exams_status_1 = (Button) findViewById(R.id.v2_dialog_exams_status_1);
        v2_dialog_exams_status_2 = (Button) findViewById(R.id.v2_dialog_exams_status_2);

        // setup wires button two once here; button one gets its handler later, from setStatus.
        setup();
    }

    private void setup() {
        v2_dialog_exams_status_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAgainListener != null) {
                    mOnAgainListener.onAgain();
                    // Reached only after the listener has run, and the overridden dismiss then
                    // also runs the cancel listener.
                    dismiss();
                }
            }
        });

        v2_dialog_exams_status_level1.setRotationX(10.6f);
        v2_dialog_exams_status_level1.setRotationY(10.6f);
    }

    /**
     * Writes into the layout's own title view, not the window title; the view is null until
     * onCreate has run.
     */
    public void setTitle(String title) {
        v2_dialog_exams_status_title.setText(title);
    }

    /**
     * The level images fill up to the score: with score 2 the first two get the
     * v2_high_exams_status_level2 drawable and the third gets level1; a score of 0 or less leaves
     * all three at level1.
     */
    public void setStatus(int status, int score) {
        v2_dialog_exams_status_level1.setBackgroundResource(1 <= score ? R.drawable.v2_high_exams_status_level2 : R.drawable.v2_high_exams_status_level1);
        v2_dialog_exams_status_level2.setBackgroundResource(2 <= score ? R.drawable.v2_high_exams_status_level2 : R.drawable.v2_high_exams_status_level1);
        v2_dialog_exams_status_level3.setBackgroundResource(3 <= score ? R.drawable.v2_high_exams_status_level2 : R.drawable.v2_high_exams_status_level1);
        // Status 1 selects review mode; any other value selects continue mode.
        switch (status) {
            case 1: {
                onReview();
                break;
            }
            default: {
                onContinue();
                break;
            }
        }
    }

    /**
     * In continue mode button two reads restart but still fires the again listener set in setup;
     * each call replaces button one's earlier handler.
     */
    private void onContinue() {
        v2_dialog_exams_status_1.setText(R.string.v2_string_exams_continue);
        v2_dialog_exams_status_2.setText(R.string.v2_string_exams_restart);
        v2_dialog_exams_status_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContinueListener != null) {
                    mOnContinueListener.onContinue();
                    dismiss();
                }
            }
        });
    }

    /**
     * In review mode button one fires the review listener and button two reads again; this also
     * replaces button one's earlier handler.
     */
    private void onReview() {
        v2_dialog_exams_status_1.setText(R.string.v2_string_wrong_review);
        v2_dialog_exams_status_2.setText(R.string.v2_string_exams_again);
        v2_dialog_exams_status_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReviewListener != null) {
                    mOnReviewListener.onReview();
                    dismiss();
                }
            }
        });
    }

    public interface OnAgainListener {
        void onAgain();
    }

    public interface OnContinueListener {
        void onContinue();
    }

    public interface OnReviewListener {
        void onReview();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public void setOnAgainListener(OnAgainListener onAgainListener) {
        mOnAgainListener = onAgainListener;
    }

    public void setOnContinueListener(OnContinueListener onContinueListener) {
        mOnContinueListener = onContinueListener;
    }

    public void setOnReviewListener(OnReviewListener onReviewListener) {
        mOnReviewListener = onReviewListener;
    }

    /**
     * Takes this class's own OnCancelListener, so it sits beside Dialog's setOnCancelListener as
     * an overload, and the listener is called from dismiss below.
     */
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public void dismiss() {
        // Runs before the window is removed, on every dismiss, including those after an again,
        // continue or review click.
        if(mOnCancelListener != null) {
            mOnCancelListener.onCancel();
        }
        super.dismiss();
    }
}
