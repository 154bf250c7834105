/*
 * Shows the reading materials of an exam question set, one radio-button tab per material in a
 * horizontal scroller. Checking a tab scrolls the strip to it and replaces the container fragment
 * with that material's fragment. The action bar's right label opens
 * ExamAuthenticExpoundingAnswerActivity, passing on the question list and paper details this
 * activity received. The activity registers with CacheUtils under "data" while it exists.
 */
package cn.jalnotia.costoon.sl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalnotia.bean.Materia;
import cn.jalnotia.bean.Question;
import cn.jalnotia.bean.SLExamPaperOfTask;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.view.HorizontalScrollViewEx;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.CacheUtils;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.IntToCNUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 真题精讲材料页
 */
public class ExamAuthenticExpoundingDataActivity extends BaseActivity {
    // Android:layout="@layout/action_bar_expounding"
    private View actionbarLayout;
    private ActionBar.LayoutParams lp;
    private ImageButton mImgButtonBack;
    private TextView mtxtTitle;
    private TextView mtxtRight;
    /**
     * Materials in tab order; a radio button's index in the group selects the entry here.
     */
    private ArrayList<Materia> mMateriaList;
    private String mCenterTitle;
    private SLExamPaperOfTask mCurrentPlan;
    private boolean isShareToBar;
    private int examPaperId;
    private int mType;
    /**
     * Read from the same TYPE extra as mType. The value 1 skips building mId, and mType picks the
     * bar title and is forwarded to the answer screen.
     */
    private int type;
    protected ImageLoader imageLoader;
    private AlertDialog progress;
    private HorizontalScrollViewEx tabs;
    private RadioGroup radioGroup;
    private LinearLayout mLinearTabs;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> mTitle = new ArrayList<String>();
    private ExamAuthenticExpoundingDataFragment mExamAuthenticExpoundingDataFragment;
    private String mMateriaTitles;
    private ArrayList<Question> mQuestionList; // 当点击跳转到答题时用到
    private boolean isLimit;
    private int mTime;
    /**
     * Flattened answerable question ids, built the same way as in the answer screen.
     */
    ArrayList<Integer> mId = new ArrayList<Integer>();
    public static final String ORDEREXCUTE = "orderexcute";
    public static final String LIMIT_MODE = "limit";
    public static final String QUESTION = "question";
    public static final String MATERIA = "materia";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    public static final String CURRENTPLAN = "CurrentPlan";
    public static final String EXAMPAPERID = "examPaperId";
    public static final String TYPE = "type";
    public static final String TIME = "time";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_authentic_expounding_data);
        // Registered under "data" and removed in onDestroy.
        CacheUtils.setExpoundingActivity("data", this);
        mMateriaList = (ArrayList<Materia>) getIntent()
                .getSerializableExtra(MATERIA);
        mQuestionList = (ArrayList<Question>) getIntent().getSerializableExtra(
                QUESTION);
        mMateriaTitles = getIntent().getStringExtra(NAME);
        mCurrentPlan = (SLExamPaperOfTask) getIntent().getSerializableExtra(
                CURRENTPLAN);
        type = getIntent().getIntExtra(TYPE, 0);
        mType = getIntent().getIntExtra(TYPE, 0);
        mCenterTitle = getIntent().getStringExtra(TITLE);
        examPaperId = getIntent().getIntExtra(EXAMPAPERID, 0);
        mTime = getIntent().getIntExtra(TIME, 0);
        isLimit = getIntent().getBooleanExtra(LIMIT_MODE, false);
        // The bar's title comes from the extras read above.
        showActionBar();
        mLinearTabs = (LinearLayout) findViewById(R.id.linear_tabs);
        tabs = (HorizontalScrollViewEx) findViewById(R.id.tabs);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // The listener must be set before setTitles, because checking the first button is what
        // loads the first material.
        radioGroup.setOnCheckedChangeListener(mCheckedListener);
        // When type is not 1 the question list extra must be present, or this loop throws.
        if (type != 1) {
            for (int i = 0; i < mQuestionList.size(); i++) {
                if (mQuestionList.get(i).getChildren() == null
                        || mQuestionList.get(i).getChildren().size() <= 0) {
                    mId.add(mQuestionList.get(i).getId());

                } else {
                    for (int j = 0; j < mQuestionList.get(i).getChildren()
                            .size(); j++) {
                        mId.add(((Question) mQuestionList.get(i).getChildren().get(j))
                                .getId());
                    }
                }

            }
        }
        // One label per material, 1-based, made from a fixed prefix plus IntToCNUtil.intToZH(i).
        for (int i = 1; i <= mMateriaList.size(); i++) {
            mTitle.add("材料" + IntToCNUtil.intToZH(i));
        }

        setTitles(mTitle);
        // With one material the tab row is hidden, but its fragment has already been loaded by
        // setTitles.
        if (mMateriaList.size() == 1) {
            mLinearTabs.setVisibility(View.GONE);
        }

    }

    private RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View v = group.findViewById(checkedId);
            if (null != v) {
                // setTitles adds one button per material in order, so the child index equals the
                // material index.
                int index = group.indexOfChild(v);
                if (index >= 0) {
                    // The scroll target is the sum of the widths and horizontal margins of the
                    // buttons before the checked one. Example: buttons 360 px wide with margins 0
                    // and 10 give index 2 → 2 × 370 = 740.
                    int toX = 0;
                    for (int i = 0; i < index; i++) {
                        View view = group.getChildAt(i);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                                .getLayoutParams();
                        toX += params.leftMargin + params.rightMargin
                                + view.getWidth();
                    }
                    tabs.smoothScrollTo(toX, 0);
                    // A new fragment is made on each selection, and replace drops the previous
                    // one.
                    mExamAuthenticExpoundingDataFragment = ExamAuthenticExpoundingDataFragment
                            .newInstance(mMateriaList.get(index),
                                    mMateriaTitles);
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction
                            .replace(R.id.container,
                                    mExamAuthenticExpoundingDataFragment);
                    transaction.commit();

                }
            }

        }
    };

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
                finish();
            }
        });
        mtxtRight = (TextView) actionbarLayout
                .findViewById(R.id.textview_right);
        mtxtRight.setText("我要答题");
        mtxtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        ExamAuthenticExpoundingDataActivity.this,
                        ExamAuthenticExpoundingAnswerActivity.class);
                intent.putExtra(ExamAuthenticExpoundingAnswerActivity.NAME,
                        mMateriaTitles);
                intent.putExtra(ExamAuthenticExpoundingAnswerActivity.QUESTION,
                        mQuestionList);
                intent.putExtra(
                        ExamAuthenticExpoundingAnswerActivity.EXAMPAPERID,
                        examPaperId);
                intent.putExtra(ExamAuthenticExpoundingAnswerActivity.TYPE,
                        mType);
                // FROMPLAN is always sent as true, whatever this screen received.
                intent.putExtra(ExamAuthenticExpoundingAnswerActivity.FROMPLAN,
                        true);
                intent.putExtra(ExamAuthenticExpoundingAnswerActivity.CURRENTPLAN, mCurrentPlan);
                startActivity(intent);
            }
        });
        // Type 2 shows the name extra as the bar title; any other type shows the title extra.
        if (mType == 2) {
            mtxtTitle.setText(mMateriaTitles);
        } else {
            mtxtTitle.setText(mCenterTitle);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheUtils.removeExpoundingActivity("data");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the group first, so a repeat call replaces the tabs. A null or empty list leaves the
     * group empty without touching the scroller's visibility. The last button gets no right margin
     * and its own background. Checking the first button fires mCheckedListener, which loads the
     * first material.
     */
    public void setTitles(List<String> list) {
        radioGroup.removeAllViews();
        if (null != list && !list.isEmpty()) {
            for (String str : list) {
                RadioButton v = (RadioButton) LayoutInflater.from(this)
                        .inflate(R.layout.watch_more_horizon_scroll_item,
                                radioGroup, false);


                v.setText(str);
                v.setWidth(DensityUtil.dip2px(this, 120.0F));
                v.setGravity(Gravity.CENTER);
                radioGroup.addView(v);
            }

            View v = radioGroup.getChildAt(radioGroup.getChildCount() - 1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.rightMargin = 0;
            v.setBackgroundResource(R.drawable.watch_more_scroll_last_background);
            v.setLayoutParams(params);

            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            tabs.setVisibility(View.VISIBLE);

        }
    }

}
