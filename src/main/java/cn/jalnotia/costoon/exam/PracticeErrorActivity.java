/*
 * Shows a tree of categories for wrong-question practice and starts a practice session when a leaf
 * is tapped. The activity serves as the view of PracticeErrorPresenterImpl: onResume asks it for
 * the children of mCategory2, and tapping an expandable node asks for that node's children, with
 * replies coming back through addListData or showMainFailMsg. mLoaded and mLoading, keyed by
 * category id, record which nodes already have children and which are still waiting, and the id
 * field names the parent the next reply belongs to. A leaf tap goes through startExam, and its
 * reply in getPractice is turned by PracticeHelper into a key for
 * QuestionAnalysisOneByOneActivity.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.Category;
import cn.jalnotia.common.CustomActionBarActivity;
import cn.jalnotia.costoon.exam.adapter.PracticeErrorListAdapter;
import cn.jalnotia.costoon.exam.presenter.impl.PracticeErrorPresenterImpl;
import cn.jalnotia.costoon.exam.view.PracticeView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;

import java.util.ArrayList;

/**
 * 错题再练
 */
public class PracticeErrorActivity extends CustomActionBarActivity
        implements PracticeErrorListAdapter.Callback,View.OnClickListener, PracticeView {

    private ListView list;
    private OnlineLoadingView mLoadingView;
    private PracticeErrorListAdapter mAdapter;
    /**
     * Ids whose children were fetched and added; tapping them again only toggles them, with no new
     * request.
     */
    private SparseBooleanArray mLoaded;
    /**
     * Ids with a request in progress; addListData and showMainFailMsg set them to false rather
     * than removing them.
     */
    private SparseBooleanArray mLoading;
    private int mCategory;
    private int mCategory2;
    /**
     * Parent id for the next list reply; it is set before each getListData call.
     */
    private int id;
    public static final String CATEGORY = "category";
    public static final String CATEGORY2 = "category2";
    private PracticeErrorPresenterImpl practiceErrorPresenterimpl;
    private String name;
    private AlertDialog progress;
    private boolean isRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_practice);
        mCategory = getIntent().getIntExtra(CATEGORY, 0);
        mCategory2 = getIntent().getIntExtra(CATEGORY2, 0);
        setActionBarBack(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setActionBarTitle(getString(R.string.exam_error_list));
        setActionBarHome(false, null);
        mLoaded = new SparseBooleanArray();
        mLoading = new SparseBooleanArray();
        mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        mLoadingView.setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.list);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setSelector(android.R.color.transparent);
        list.setEmptyView(findViewById(R.id.empty));
        list.setLayerType(View.LAYER_TYPE_NONE, null);
        if (mAdapter == null) {
            mAdapter = new PracticeErrorListAdapter(this, this,mCategory2);
        }
        if (list.getAdapter() != mAdapter) {
            list.setAdapter(mAdapter);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category bean = (Category) list.getItemAtPosition(position);
                // A node expands only if isHaveChilds is not "0" and its level is below 3; any
                // node at level 3 or deeper starts an exam instead.
                if (!"0".equals(bean.getIsHaveChilds()) && bean.getLevel() < 3) {
                    int categoryId = bean.getCategoryID();
                    // Replies do not carry their category, so only one node may load at a time;
                    // nodes already loaded still expand and collapse.
                    if (!mLoaded.get(categoryId) && !mLoading.get(categoryId)
                            && mLoading.indexOfValue(true) >= 0) {
                        return;
                    }
                    // The toggle comes before the request, so a loaded node opens or closes at
                    // once, while a new node is toggled before its children arrive.
                    mAdapter.toggle(categoryId);
                    if (mLoaded.get(categoryId) || mLoading.get(categoryId)) {
                        return;
                    }
                    mLoading.put(categoryId, true);
                    // Only one parent is tracked: addListData attaches results to id.
                    PracticeErrorActivity.this.id = categoryId;
                    practiceErrorPresenterimpl.getListData(categoryId);
                } else {
                    startExam(bean.getCategoryID(), bean.getCategoryName());
                }
            }
        });
        practiceErrorPresenterimpl = new PracticeErrorPresenterImpl(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from the root, and isRefresh makes the next addListData clear the
        // adapter and both maps first.
        id = mCategory2;
        isRefresh = true;
        practiceErrorPresenterimpl.getListData(mCategory2);
    }

    @Override
    public void showMainProgress() {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            mLoadingView.loading();
        }
    }

    @Override
    public void addListData(ArrayList<Category> result) {
        // The waiting flag is cleared before a refresh wipes both maps.
        mLoading.put(id, false);
        if (isRefresh) {
            mAdapter.clear();
            mLoaded.clear();
            mLoading.clear();
            isRefresh = false;
        }
        if (result != null) {
            for (Category category : result) {
                // Every returned category is given id as its parent, including the ones dropped
                // below.
                category.setParentID(id);
            }
            ArrayList<Category> filteResult = new ArrayList<Category>();
            for (Category category : result) {
                // Only categories with at least one practice question are kept; for example,
                // counts 0, 3 and 0 leave one row.
                if (category.getPracticeCount() > 0) {
                    filteResult.add(category);
                }
            }
            if (filteResult.size() > 0) {
                mLoaded.put(id, true);
                mAdapter.appendChildren(id, filteResult);
                mLoadingView.finish();
            } else {
                // When nothing is left, the node's earlier toggle is undone. It stays out of
                // mLoaded, so a later tap requests it again.
                mAdapter.toggle(id);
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
    public void showMainFailMsg(String error) {
        // Clears the waiting flag so the node can be tapped again; mLoaded is left unchanged.
        mLoading.put(id, false);
        mLoadingView.error(error);
    }

    @Override
    public void showPracticeProgress() {
        // Dismissed later in getPractice or showPracticeFailMsg.
        progress = AlertDialogUtils.showProgress(this, "正在出题…");
    }

    @Override
    public void getPractice(String result) {
        if (progress != null) {
            progress.dismiss();
        }
        if (result == null) {
            MessageUtil.showToastWithPicture(this, R.string.message_c00005, R.drawable.img_notice);
        } else {
            // A null key from the parser leads to the "still being prepared" toast instead of
            // opening the practice screen.
            Long key = PracticeHelper.parsePracticeV2(result);
            if( key == null){
                MessageUtil.showToastWithPicture(this, "该题库正在整理中，敬请期待!", R.drawable.img_notice);
            }else{
                Intent intent = new Intent(this, QuestionAnalysisOneByOneActivity.class);
                // name is the category name stored by the last startExam call.
                intent.putExtra("CategoryName", name);
                intent.putExtra("QuestionKey", key);
                intent.putExtra("Error", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void showPracticeFailMsg(String error) {
        if (progress != null) {
            progress.dismiss();
        }
        MessageUtil.error(this, error);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void startExam(int categoryId, String name) {
        // Leaves id alone, which addListData uses as the parent for any list result that arrives
        // later.
        this.name = name;
        practiceErrorPresenterimpl.getPracticeData(categoryId);
    }
}
