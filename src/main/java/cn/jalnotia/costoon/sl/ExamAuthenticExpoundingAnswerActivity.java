/*
 * Shows the answer pages for a set of questions, one swipeable page per question with numbered
 * tabs, built from the Question list passed in the launch intent. The activity registers itself
 * with CacheUtils under "answer" in onCreate and removes that entry in onDestroy. Photos for an
 * answer come from the dialog fragment's camera and gallery callbacks. Their results return
 * through onActivityResult and go to the fragment of the current page, mPosition. A rise or fall
 * in the root layout's height is read as the keyboard closing or opening, which shows or hides the
 * bottom bar. A touch outside the focused EditText closes the keyboard.
 */
package cn.jalnotia.costoon.sl;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.Question;
import cn.jalnotia.bean.SLExamPaperOfTask;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.common.FragmentViewPagerAdapter;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.CacheUtils;
import cn.jalnotia.utils.DirectoryUtil;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 真题精讲作答页
 */
public class ExamAuthenticExpoundingAnswerActivity extends BaseActivity implements
        View.OnClickListener, ExpoundingPhotoDialogFragment.OnCamearPhotoListener,
        ExpoundingPhotoDialogFragment.OnImagePhotoListener {
    // Android:layout="@layout/action_bar_expounding"
    private View actionbarLayout;
    private ActionBar.LayoutParams lp;
    private ImageButton mImgButtonBack;
    private TextView mtxtTitle;
    private TextView mtxtRight;
    private String mTitle;
    private TextView mTxtTitle;
    private TextView nTxtContent;
    private RelativeLayout mRelativeRoot, mRelativeBottom;
    private LinearLayout mLineNext;
    private SLExamPaperOfTask mCurrentPlan;
    private boolean fromPlan;
    private Button mBtnBar, mBtnNext;
    private boolean isShareToBar;
    private int examPaperId;
    private int mType;
    protected ImageLoader imageLoader;
    FragmentViewPagerAdapter adapter;
    PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    /**
     * One fragment per question, in the same order as mQuestionList, so mPosition indexes both
     * lists.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Last measured height of the root layout; 0 means no layout pass has been seen yet.
     */
    private int height = 0;
    /**
     * Set by onPhotoCamearSelected and read when the camera result arrives.
     */
    private File tempCameraFile;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 2;
    private static final int REQUEST_PREVIEW = 3;
    private static final int COMMIT_REQUEST_CODE = 4;
    private static final String EXPOUNDING = "Expounding";
    public static final String PHOTO = "Photo";
    private static final String SETTING_PREF = "settingpref";
    private AlertDialog progress;
    private ArrayList<Question> mQuestionList;
    /**
     * Ids of answerable questions: a question with no children adds its own id, and a question
     * with children adds only its children's ids.
     */
    ArrayList<Integer> mId = new ArrayList<Integer>();
    private int mQuestionID;
    public static final String QUESTION = "question";
    public static final String NAME = "name";
    private String[] title;
    public static final String SIZE = "Size";
    private static final String MODE = "Mode";
    private static final int MODE_MULTI = 2;
    /**
     * Remaining photo slots, out of 4. A photo from the camera or gallery takes a slot and a
     * deletion in preview frees one. For example, 4 minus 3 gallery photos leaves 1, and a
     * deletion makes it 2.
     */
    private int mPhotoSize = 4;
    /**
     * Index of the selected page, changed only in onPageSelected.
     */
    private int mPosition = 0;
    public static final String RECCENT_PHOTO = "最近照片";
    public static final String CURRENTPLAN = "CurrentPlan";
    public static final String EXAMPAPERID = "examPaperId";
    public static final String FROMPLAN = "FromPlan";
    public static final String TYPE = "type";

    public static final String TIME = "time";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_authentic_expounding_answer);
        // Registered under "answer" and removed in onDestroy.
        CacheUtils.setExpoundingActivity("answer", this);

        mCurrentPlan = (SLExamPaperOfTask) getIntent().getSerializableExtra(
                CURRENTPLAN);
        fromPlan = getIntent().getBooleanExtra(FROMPLAN, false);
        examPaperId = getIntent().getIntExtra(EXAMPAPERID, 0);
        mType = getIntent().getIntExtra(TYPE, 0);
        mQuestionList = (ArrayList<Question>) getIntent()
                .getSerializableExtra(QUESTION);
        // The question list extra must be present and non-empty, or this line throws.
        mQuestionID = mQuestionList.get(0).getId();
        mTitle = getIntent().getStringExtra(NAME);
        // Tab labels are 1-based numbers, so three questions give "1", "2" and "3".
        title = new String[mQuestionList.size()];
        for (int i = 0; i < mQuestionList.size(); i++) {
            title[i] = String.valueOf(i + 1);
        }
        // Example: question 5 with no children and question 6 with children 7 and 8 give mId = [5,
        // 7, 8].
        for (int i = 0; i < mQuestionList.size(); i++) {
            if (mQuestionList.get(i).getChildren() == null
                    || mQuestionList.get(i).getChildren().size() <= 0) {
                mId.add(mQuestionList.get(i).getId());

            } else {
                for (int j = 0; j < mQuestionList.get(i).getChildren().size(); j++) {
                    mId.add(((Question) mQuestionList.get(i).getChildren().get(j)).getId());
                }
            }

        }

        showActionBar();
        mBtnNext = (Button) findViewById(R.id.button_next);
        mBtnNext.setOnClickListener(this);
        mLineNext = (LinearLayout) findViewById(R.id.linearlayout_next);
        mRelativeBottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        mRelativeRoot = (RelativeLayout) findViewById(R.id.relative_root);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        for (int i = 0; i < mQuestionList.size(); i++) {
            fragments.add(ExamAuthenticExpoundingAnswerFragment
                    .newInstance(mQuestionList.get(i)));
        }

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                viewPager, fragments, title);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every question's fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(mQuestionList.size());
        tabs.setTextBackground(R.drawable.circle_text_background);
        tabs.setTextColorResource(R.color.color_5c5e5e);
        tabs.setBackgroundResource(R.color.text_white);
        tabs.setSelectedTextColorResource(R.color.theme);
        tabs.setIndicatorColor(getResources().getColor(R.color.theme));
        tabs.setFlag(1);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                // The next row shows on every page except the last. With 3 questions, position 2
                // hides it and positions 0 and 1 show it.
                mPosition = position;
                mQuestionID = mQuestionList.get(mPosition).getId();
                if (mQuestionList.size() == 1) {
                    mLineNext.setVisibility(View.GONE);
                } else {
                    if (position == mQuestionList.size() - 1) {
                        mLineNext.setVisibility(View.GONE);
                    } else {
                        mLineNext.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mRelativeRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The first callback only stores a baseline. A smaller height later means
                        // the keyboard opened, so the bottom bar is hidden and the current
                        // fragment is told. A larger height means it closed, and both are
                        // reversed. Storing each new height makes a repeat layout at the same
                        // height do nothing. Example: 1800, then 1100 hides the bar, then 1800
                        // shows it again.
                        int heightDiff = mRelativeRoot.getHeight();
                        if (height == 0) {
                            height = heightDiff;
                        } else {
                            // 说明键盘是弹出状态
                            if (heightDiff < height) {
                                height = heightDiff;
                                mRelativeBottom.setVisibility(View.GONE);
                                ((ExamAuthenticExpoundingAnswerFragment) fragments
                                        .get(mPosition)).isHiddenView(true);
                            } else if (heightDiff > height) {
                                height = heightDiff;
                                mRelativeBottom.setVisibility(View.VISIBLE);
                                ((ExamAuthenticExpoundingAnswerFragment) fragments
                                        .get(mPosition)).isHiddenView(false);
                            }
                        }
                    }
                });

        // With a single question there is nothing to switch to, so the tabs and the next row stay
        // hidden.
        if (mQuestionList.size() == 1) {
            tabs.setVisibility(View.GONE);
            mLineNext.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mTitle, so it must run after the NAME extra is read.
     */
    private void showActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.action_bar_expounding, null);
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(actionbarLayout, lp);

        mImgButtonBack = (ImageButton) actionbarLayout
                .findViewById(R.id.imagebutton_back);
        mtxtTitle = (TextView) actionbarLayout
                .findViewById(R.id.textview_center);

        mImgButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mtxtRight = (TextView) actionbarLayout
                .findViewById(R.id.textview_right);
        mtxtRight.setText("查看材料");
        mtxtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The right-hand label just finishes this screen, which brings back the screen
                // that launched it.
                finish();
            }
        });
        mtxtTitle.setText(mTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // Moving the pager fires onPageSelected, which updates mPosition and the next row.
                if (mPosition < mQuestionList.size()) {
                    viewPager.setCurrentItem(mPosition + 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // 摄像头拍照
                if (resultCode != RESULT_CANCELED) {
                    // A slot is used only if the capture file exists on disk, but the fragment
                    // gets the file's Uri whenever tempCameraFile is set.
                    if (tempCameraFile != null && tempCameraFile.exists()) {
                        mPhotoSize--;
                    }
                    if (tempCameraFile != null) {
                        ((ExamAuthenticExpoundingAnswerFragment) fragments
                                .get(mPosition)).setCamear(Uri
                                .fromFile(tempCameraFile));
                    }
                }
                break;
            case IMAGE_REQUEST_CODE:
                // 相册选择
                if (resultCode != RESULT_CANCELED) {
                    // The picker returns its choices in the "photos" extra. An empty list changes
                    // neither the slot count nor the fragment.
                    @SuppressWarnings("unchecked")
                    ArrayList<PhotoModel> photoList = (ArrayList<PhotoModel>) data
                            .getSerializableExtra("photos");
                    if (photoList.size() > 0) {
                        mPhotoSize = mPhotoSize - photoList.size();
                        ((ExamAuthenticExpoundingAnswerFragment) fragments
                                .get(mPosition)).setImage(photoList);
                    }
                }
                break;
            case REQUEST_PREVIEW:
                // 删除图片
                if (resultCode != RESULT_CANCELED) {
                    mPhotoSize++;
                    // Index of the image to delete, read from the "postion" extra and defaulting
                    // to 0.
                    int postion = data.getIntExtra("postion", 0);
                    ((ExamAuthenticExpoundingAnswerFragment) fragments
                            .get(mPosition)).deleteImage(postion);
                }
                break;
        }
        // After the local handling, the result still goes to the superclass, which can dispatch it
        // to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotoCamearSelected() {
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named after the user id in the temp directory, so each capture writes to the
        // same path.
        tempCameraFile = new File(DirectoryUtil.getTmpDir(this),
                String.valueOf(MotoonApplication.getInstance().getUserID()));
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempCameraFile));
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    /**
     * Counts which of questionId_0.jpg to questionId_3.jpg exist in the expounding directory and
     * returns the free slots. Example: if _0 and _2 exist, the result is 4 − 2 = 2.
     */
    private int initPhotoSize(int questionId) {
        int count = 0;
        for (int i = 0; i < 4; i++) {
            File temp = new File(DirectoryUtil.getExpoundingDir(this),
                    questionId + "_" + i + ".jpg");
            if (temp.exists()) {
                count++;
            }
        }
        return 4 - count;
    }

    @Override
    public void onPhotoImageSelected(int questionId) {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra(MODE, MODE_MULTI);
        // The picker's limit comes from the files on disk for this question, not from mPhotoSize.
        intent.putExtra(SIZE, initPhotoSize(questionId));
        intent.putExtra(EXPOUNDING, true);
        intent.putExtra(PHOTO, RECCENT_PHOTO);
        try {
            startActivityForResult(intent, IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.crop__pick_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 点击其他区域隐藏键盘,碰到输入框不隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked, and the event is always passed on, so the touch still
        // reaches the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * A null or non-EditText focus returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A view with no window token is skipped, since there is no window to hide the keyboard
        // from.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheUtils.removeExpoundingActivity("answer");
    }
}
