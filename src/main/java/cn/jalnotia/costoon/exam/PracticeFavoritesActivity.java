/*
 * Shows the favorites category tree as an expandable list, loading each node's children through a
 * presenter and requesting a practice session when a leaf is chosen. onResume reloads the root
 * category (mCategory2) with isRefresh set, so the next addListData reply clears the adapter and
 * both load maps before appending. Expanding a node marks it in mLoading, stores its ID in id and
 * asks the presenter. The reply comes back through addListData or showMainFailMsg, which read id
 * to learn which node it belongs to. startExam stores the chosen name and requests practice data,
 * and getPractice turns the reply into a question key for the question screen.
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
import cn.jalnotia.costoon.exam.presenter.PracticePresenter;
import cn.jalnotia.costoon.exam.presenter.impl.PracticeFavoritePresenterImpl;
import cn.jalnotia.costoon.exam.view.PracticeView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;

import java.util.ArrayList;

/**
 * 收藏夹
 */

public class PracticeFavoritesActivity extends CustomActionBarActivity implements PracticeErrorListAdapter.Callback, View.OnClickListener, PracticeView {
    /**
     * Intent extra keys; CATEGORY2 is the root category loaded on every resume and handed to the
     * adapter.
     */
    public static final String CATEGORY = "category";
    public static final String CATEGORY2 = "category2";

    private ListView list;
    private PracticeErrorListAdapter mAdapter;
    /**
     * Category whose list request is in flight; addListData and showMainFailMsg use it to decide
     * which node the reply belongs to, so it must be set before each list request.
     */
    private int id;
    private int mCategory;
    private int mCategory2;
    /**
     * Set by onResume so that only the first reply after it replaces the whole list.
     */
    private boolean isRefresh;
    private SparseBooleanArray mLoaded; // For saving loaded categories status.
    private SparseBooleanArray mLoading; // For saving loading categories status.

    private OnlineLoadingView mLoadingView;

    private PracticePresenter mPresenter;
    private AlertDialog progress;
    private String name;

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
        setActionBarTitle(getString(R.string.exam_favorites_list));
        setActionBarHome(false,null);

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
            // The adapter is built with the root category ID so it can place first-level rows
            // under it.
            mAdapter = new PracticeErrorListAdapter(this, this, mCategory2);
        }
        if (list.getAdapter() != mAdapter) {
            list.setAdapter(mAdapter);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category bean = (Category) list.getItemAtPosition(position);

                // A row counts as a leaf when its children flag is "0" or its level is 3 or
                // deeper. For example, a level-3 row whose flag is "1" still starts practice
                // instead of expanding.
                if ("0".equals(bean.getIsHaveChilds()) || bean.getLevel() >= 3) {
                    startExam(bean.getCategoryID(), bean.getCategoryName());
                }
                else {
                    int categoryId = bean.getCategoryID();

                    // Replies do not carry their category, so only one row may load at a time;
                    // rows already loaded still expand and collapse.
                    if (!mLoaded.get(categoryId) && !mLoading.get(categoryId)
                            && mLoading.indexOfValue(true) >= 0) {
                        return;
                    }

                    // Toggled before loading so the row shows as expanded at once; if the reply
                    // holds no usable children, addListData toggles it back.
                    mAdapter.toggle(categoryId);

                    boolean loaded = mLoaded.get(categoryId);
                    boolean loading = mLoading.get(categoryId);
                    if (!loaded && !loading) {
                        mLoading.put(categoryId, true);

                        PracticeFavoritesActivity.this.id = categoryId;
                        // mPresenter is assigned only at the end of onCreate, but this listener
                        // runs only on a tap, which comes later.
                        mPresenter.getListData(categoryId);
                    }
                }
            }
        });
        mPresenter = new PracticeFavoritePresenterImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRefresh = true;
        // The root reply is attributed through id just like a child reply, so id must point at the
        // root before the request.
        id = mCategory2;
        mPresenter.getListData(mCategory2);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showMainProgress() {
        // The full-screen loading view is shown only while the list is empty, so expanding a node
        // in a filled list does not cover it.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            mLoadingView.loading();
        }
    }

    @Override
    public void addListData(ArrayList<Category> result) {
        mLoading.put(id, false);

        if (isRefresh) {
            mAdapter.clear();

            // After a refresh, earlier expansions are forgotten, and tapping such a row loads it
            // again.
            mLoaded.clear();
            mLoading.clear();

            isRefresh = false;
        }

        if (result != null) {
            for (Category category : result) {
                // The reply does not name its category, so each child is stamped with the
                // requesting node's ID taken from id.
                category.setParentID(id);
            }

            ArrayList<Category> filteResult = new ArrayList<>();
            for (Category category : result) {
                // Only categories with questions are kept. For example, a reply with practice
                // counts 0, 5 and 2 appends two rows.
                if (category.getPracticeCount() > 0L) {
                    filteResult.add(category);
                }
            }
            if (filteResult.size() > 0) {
                mLoaded.put(id, true);

                mAdapter.appendChildren(id, filteResult);
                mLoadingView.finish();
            } else {
                // This reverses the toggle made when the row was tapped, so a row with nothing to
                // show does not stay open. If the list is still empty, the error view is shown
                // instead of the toast.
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
        // Clearing the loading flag without setting mLoaded lets a failed row be tapped and
        // requested again.
        mLoading.put(id, false);

        mLoadingView.error(error);
    }

    @Override
    public void showPracticeProgress() {
        // The dialog is kept in a field so that both the success and the failure reply can dismiss
        // it.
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
            // A null key means the reply held no usable practice, which is reported as a bank
            // still being prepared.
            Long key = PracticeHelper.parsePracticeV2(result);
            if (key == null) {
                MessageUtil.showToastWithPicture(this, "该题库正在整理中，敬请期待!", R.drawable.img_notice);
            } else {
                Intent intent = new Intent(this, QuestionAnalysisOneByOneActivity.class);
                intent.putExtra("CategoryName", name);
                intent.putExtra("QuestionKey", key);
                intent.putExtra("Favorite", true);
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
    public void startExam(int categoryId, String name) {
        // The name is stored before the request because getPractice reads it when the reply
        // arrives.
        this.name = name;
        mPresenter.getPracticeData(categoryId);
    }
}
