/*
 * Centered dialog with two buttons whose labels depend on an exam record's status. The buttons
 * exist only after onCreate, so setStatus, getBtn1 and getBtn2 need the dialog to have been shown
 * first. Clicks go to the registered BtnOnclickListener with the clicked button's id; with no
 * listener, a click just dismisses the dialog.
 */
package cn.jalnotia.costoon.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import cn.jalnotia.guokao.R;

public class MockRecordDialog extends Dialog implements View.OnClickListener {

    public void setmListener(BtnOnclickListener mListener) {
        this.mListener = mListener;
    }

    public interface BtnOnclickListener {
        void btnClick(int btnId);
    }

    private Button btn1;
    private Button btn2;

    private BtnOnclickListener mListener;

    public MockRecordDialog(Context context) {
        super(context);
        init(context);
    }

    public MockRecordDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected MockRecordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Called from every constructor, before onCreate, so only window settings belong here.
     */
    private void init(Context context) {
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mock_record);
        btn1 = (Button) findViewById(R.id.btn_1);
        btn2 = (Button) findViewById(R.id.btn_2);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With a listener set, the dialog is not dismissed; the listener gets R.id.btn_1 or
        // R.id.btn_2 and decides what happens.
        switch (v.getId()) {
            case R.id.btn_1:
                if (mListener == null) {
                    MockRecordDialog.this.dismiss();
                } else {
                    mListener.btnClick(R.id.btn_1);
                }
                break;
            case R.id.btn_2:
                if (mListener == null) {
                    MockRecordDialog.this.dismiss();
                } else {
                    mListener.btnClick(R.id.btn_2);
                }
                break;
        }
    }
    /**
     * Status 0 labels the buttons continue and restart, and status 1 labels them wrong-answer
     * review and exam again. Any other value leaves the labels as they are, and null throws
     * NullPointerException when the switch unboxes it.
     */
    public void setStatus(Integer status) {
        switch (status) {
            case 0:
                btn1.setText(R.string.v2_string_exams_continue);
                btn2.setText(R.string.v2_string_exams_restart);
                break;
            case 1:
                btn1.setText(R.string.v2_string_wrong_review);
                btn2.setText(R.string.v2_string_exams_again);
                break;
        }
    }

    public Button getBtn1() {
        return btn1;
    }

    public Button getBtn2() {
        return btn2;
    }
}
