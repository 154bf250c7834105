/*
 * Shows an expandable list of practice categories under the category from the intent, with a
 * header holding an advert pager and a question-count choice. Tapping a node with children toggles
 * it and, the first time, asks ExamPracticePresenterImpl for its children; tapping a leaf calls
 * startExam. mLoaded and mLoading, keyed by category id, record fetched and pending nodes, and
 * currentCategrory names the node the next list callback belongs to. In expounding mode (isSl) a
 * leaf opens ExpoundingListActivityV2; otherwise the chosen count is saved, and a practice set is
 * loaded and opened in QuestionActivityV2.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.Category;
import cn.jalnotia.bean.PracticeData;
import cn.jalnotia.common.CustomActionBarActivity;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.exam.adapter.ExamPracticeListAdapter;
import cn.jalnotia.costoon.exam.presenter.impl.ExamPracticePresenterImpl;
import cn.jalnotia.costoon.exam.view.ExamPracticeView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习列表
 */
public class ExamPracticeActivity extends CustomActionBarActivity
        implements ExamPracticeListAdapter.Callback, ExamPracticeView,IAdvertView {

    public static final String CATEGORY = "category";
    public static final String CATEGORY2 = "category2";
    public static final String ISEXPOUNDGING = "isExpounding";
    /**
     * Used both as the SharedPreferences file name and as the key for the last chosen question
     * count.
     */
    private static final String EXAMCOUNT = "examCount";
    private ListView list;
    private View mHeader;
    private RadioGroup mRadioCount;
    /**
     * Per-category flags: mLoaded is set once children have been appended, mLoading while a
     * request for that id is pending; unset ids read as false.
     */
    private SparseBooleanArray mLoaded;
    private SparseBooleanArray mLoading;
    /**
     * Question count, 10 by default, replaced by the stored value in onCreate and by each
     * non-expounding startExam call.
     */
    private int mCount = 10;
    private boolean isSl;
    private String mName = "";
    int type;
    /**
     * Category the pending list request was made for; the list callbacks read it to decide where
     * results go, which is why a second concurrent load would misplace them.
     */
    private int currentCategrory;
    private int currentParentCategrory;
    /** The leaf whose practice is requested; the expand callbacks keep currentCategrory. */
    private int mPracticeCategory;
    private SharedPreferences mSharedPreferences;
    private OnlineLoadingView mLoadingView;
    private ExamPracticeListAdapter mAdapter;
    private int mCategory;
    private ExamPracticePresenterImpl examPracticePresenterImpl;
    private AlertDialog progress;
    private ExAdvertView adsense;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_practice);
        mHeader = getLayoutInflater().inflate(R.layout.exam_practice_header, null);
        mCategory = getIntent().getIntExtra(CATEGORY2, 0);
        isSl = getIntent().getBooleanExtra(ISEXPOUNDGING, false);
        setActionBarBack(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setActionBarTitle(getString(R.string.exam_practice));
        setActionBarHome(false, null);
        currentCategrory = mCategory;
        mSharedPreferences = getSharedPreferences(EXAMCOUNT, Context.MODE_PRIVATE);
        mCount = mSharedPreferences.getInt(EXAMCOUNT, mCount);
        mRadioCount = (RadioGroup) mHeader.findViewById(R.id.radio_count);
        // A stored value other than 10, 15 or 20 leaves no button checked, and startExam then
        // falls back to 10.
        switch (mCount) {
            case 10:
                mRadioCount.check(R.id.radio_practice_10);
                break;
            case 15:
                mRadioCount.check(R.id.radio_practice_15);
                break;
            case 20:
                mRadioCount.check(R.id.radio_practice_20);
                break;
            default:
                break;
        }

        mLoaded = new SparseBooleanArray();
        mLoading = new SparseBooleanArray();
        mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        mLoadingView.setVisibility(View.GONE);
        adsense = (ExAdvertView) mHeader.findViewById(R.id.v2_course_ad);
        list = (ListView) findViewById(R.id.list);
        // The count choice is hidden in expounding mode because that branch of startExam never
        // reads it.
        if (isSl) {
            mRadioCount.setVisibility(View.GONE);
        } else {
            mRadioCount.setVisibility(View.VISIBLE);
        }
        // Added with addHeaderView(View), so the header sits at position 0 and getItemAtPosition
        // returns null for it; the null check below ignores taps on it.
        list.addHeaderView(mHeader);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setSelector(android.R.color.transparent);
        if (mAdapter == null) {
            mAdapter = new ExamPracticeListAdapter(this, this, mCategory, isSl);
        }
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category bean = (Category) list.getItemAtPosition(position);
                if (bean == null) {
                    return;
                }
                // A node counts as a leaf when it reports no children ("0") or sits at level 3 or
                // deeper, so a level-3 node with children still starts an exam.
                if ("0".equals(bean.getIsHaveChilds()) || bean.getLevel() >= 3) {
                    startExam(bean.getParentID(), bean.getCategoryID(), bean.getCategoryName());
                    return;
                }
                int categoryId = bean.getCategoryID();
                // Only one load runs at a time, so an unloaded node is not expanded while another
                // node is loading.
                if (!mLoaded.get(categoryId) && !mLoading.get(categoryId)
                        && mLoading.indexOfValue(true) >= 0) {
                    return;
                }
                // The toggle comes before the request; if the practice load returns an empty list,
                // addPracticeList toggles the node back.
                mAdapter.toggle(categoryId);
                // Example: tapping unloaded node 12 with nothing pending sets currentCategrory to
                // 12 and mLoading[12], then requests its children; a later tap on 12 only toggles
                // it, and tapping node 15 while 12 is pending is rejected by the check above.
                if (!mLoaded.get(categoryId) && !mLoading.get(categoryId)) {
                    currentCategrory = categoryId;
                    mLoading.put(categoryId, true);
                    if (isSl) {
                        examPracticePresenterImpl.loadExpoundingList(categoryId);
                    } else {
                        examPracticePresenterImpl.loadPracticeList(categoryId);
                    }
                }
            }

        });
        // Advert results arrive in getAdsense.
        new AdvertPresenterImpl(this).get(902, MotoonApplication.getCategory(), 0);
        examPracticePresenterImpl = new ExamPracticePresenterImpl(this);
        // The first load targets the root category, so its results are appended under mCategory.
        if (isSl) {
            examPracticePresenterImpl.loadExpoundingList(currentCategrory);
        } else {
            examPracticePresenterImpl.loadPracticeList(currentCategrory);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adsense.removeHandler();
    }

    @Override
    public void getAdsense(List<Adsense> adsenses) {
        // With a single advert the page indicator is hidden.
        if (adsenses.size() == 1) {
            adsense.setIndicatorVisibile(false);
        }
        adsense.setAdapter(new ExAdvertViewPagerAdapter(getSupportFragmentManager(), adsenses, mCategory));
    }

    @Override
    public void onCode(String msg) {

    }

    @Override
    public void startExam(int categoryId2, int categoryId, String name) {
        // Stores the leaf, its parent and its name, which handlePracticeData later puts into the
        // QuestionActivityV2 intent.
        mName = name;
        mPracticeCategory = categoryId;
        currentParentCategrory = categoryId2;
        if (!isSl) {
            // The checked button is read at tap time and saved with apply, so onCreate restores it
            // next time; for example, choosing 15 stores 15 and requests 15 questions.
            int id = ((RadioGroup) mHeader.findViewById(R.id.radio_count)).getCheckedRadioButtonId();
            int count;
            switch (id) {
                case R.id.radio_practice_10:
                    count = 10;
                    break;
                case R.id.radio_practice_15:
                    count = 15;
                    break;
                case R.id.radio_practice_20:
                    count = 20;
                    break;
                default:
                    count = 10;
                    break;
            }
            mCount = count;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(EXAMCOUNT, count);
            editor.apply();
            examPracticePresenterImpl.loadPracticeData(mName, currentParentCategrory, mPracticeCategory, mCount);
        } else {
            // Expounding mode makes no request here; the leaf id and name go straight to the next
            // screen.
            Intent intent = new Intent(this, ExpoundingListActivityV2.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }

    @Override
    public void showPracticeListProgress() {
        // The full loading view appears only while the list is still empty, i.e. for the first
        // load, so later expansions do not cover the list.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            mLoadingView.loading();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addPracticeList(ArrayList<Category> result) {
        // The pending flag is cleared first so that an empty or null response still lets another
        // node load.
        mLoading.put(currentCategrory, false);
        if (result != null) {
            if (result.size() > 0) {
                for (Category category : result) {
                    // Stamping the parent id lets a later tap on this child pass it to startExam
                    // as categoryId2.
                    category.setParentID(currentCategrory);
                }
                mLoadingView.finish();
                mLoaded.put(currentCategrory, true);
                mAdapter.appendChildren(currentCategrory, result);
            } else {
                // An empty result collapses the node the click opened; the error view is used only
                // if the list holds nothing, otherwise a toast says the node cannot expand
                // further.
                mAdapter.toggle(currentCategrory);
                if (mAdapter != null && mAdapter.getCount() == 0) {
                    mLoadingView.error("I00199");
                } else {
                    MessageUtil.showToastTextOnly(this, "对不起，不能再展开了~");
                }
            }
        } else {
            mLoadingView.error("I00199");
        }
    }

    @Override
    public void showPracticeListFailMsg(String msg) {
        mLoading.put(currentCategrory, false);
        mLoadingView.error(msg);
    }

    @Override
    public void showExpoundingListProgress() {
        mLoadingView.loading();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addExpoundingList(ArrayList<Category> result) {
        // Children are appended as received; a null or empty result shows the I00199 error in the
        // loading view.
        mLoading.put(currentCategrory, false);
        if (result != null && result.size() > 0) {
            mLoaded.put(currentCategrory, true);
            mAdapter.appendChildren(currentCategrory, result);
            mLoadingView.finish();
        } else {
            mLoadingView.error("I00199");
        }
    }

    @Override
    public void showExpoundingListFailMsg(String msg) {
        mLoading.put(currentCategrory, false);
        mLoadingView.error(msg);
    }

    @Override
    public void showPracticeDataProgress() {
        // The dialog is kept so both handlePracticeData and showPracticeDataFailMsg can dismiss
        // it.
        progress = AlertDialogUtils.showProgress(this, "正在出题…");
    }


    @Override
    public void handlePracticeData(PracticeData result) {
        if (progress != null) {
            progress.dismiss();
        }
        if (result == null) {
            MessageUtil.showToastWithPicture(this, R.string.message_c00005, R.drawable.img_notice);
        } else {

            // A null key from PracticeHelper shows a toast saying the question bank is still being
            // prepared; otherwise the key, both category ids, the name and the count go to
            // QuestionActivityV2.
            Long key = PracticeHelper.parsePracticeV2(result);
            if (key == null) {
                MessageUtil.showToastWithPicture(this, "该题库正在整理中，敬请期待!", R.drawable.img_notice);
            } else {
                Intent intent = new Intent(this, QuestionActivityV2.class);
                intent.putExtra("CategoryName", mName);
                intent.putExtra("QuestionKey", key);
                intent.putExtra("CategoryID1", currentParentCategrory);
                intent.putExtra("CategoryID2", mPracticeCategory);
                intent.putExtra("Count", mCount);
                startActivity(intent);
            }
        }
    }

    @Override
    public void showPracticeDataFailMsg(String msg) {
        if (progress != null) {
            progress.dismiss();
        }
        MessageUtil.error(this, msg);
    }

}
