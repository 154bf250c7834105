/*
 * Hosts a tabbed ViewPager of exam papers for the category given in the launching intent. Unless
 * the intent asks to skip the list, initTab asks ExamAuthentPresenterImpl for tab data, and the
 * presenter answers through showProgress, handleTabs or showLoadFailMsg. Both onCreate and the
 * loading view's reload button go through initTab, so a retry repeats the same request, and the
 * presenter must exist before the first initTab call.
 */
package cn.jalnotia.costoon.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.common.weiget.ExPagerSlidingTabStrip;
import cn.jalnotia.costoon.exam.adapter.ExamAuthentPagerAdapter;
import cn.jalnotia.costoon.exam.entity.ExamAuthentTab;
import cn.jalnotia.costoon.exam.fragment.AuthentAllFragment;
import cn.jalnotia.costoon.exam.fragment.AuthentFragment;
import cn.jalnotia.costoon.exam.fragment.AuthentRecommendFragment;
import cn.jalnotia.costoon.exam.presenter.impl.ExamAuthentPresenterImpl;
import cn.jalnotia.costoon.exam.view.ExamAuthentView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.NetUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ExamAuthentServantActivity extends CustomActionBarActivityV2
		implements AuthentRecommendFragment.OnFirstCompleteListener,ExamAuthentView {
	public static final String LISTSKIP = "isListSkip";
	public static final String TYPE = "type";
	public static final String CATEGORY = "category";
	public static final String CATEGORY2 = "category2";
	public static final String EXPOUNDTYPE = "mType";
	public static final String TITLE = "title";
	public static final String ISEXPOUNDGING = "isExpounding";
	/**
	 * Fixed values passed to AuthentRecommendFragment.newInstance together with the second-level
	 * category.
	 */
	private final int mType=3;
	private final int mExpoundType=2;
	private int mCategory,mCategory2;
	private OnlineLoadingView mLoadingView;
	private ExPagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	/**
	 * When true, no tab request is made and the pager shows only the recommended page.
	 */
	private boolean isListSkip;
	private String mTitle;
	private boolean isExpounding;
	private ExamAuthentPresenterImpl examAuthentPresenterImpl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_authent);

		mCategory = getIntent().getIntExtra(CATEGORY, 0);
		mCategory2 = getIntent().getIntExtra(CATEGORY2, 0);
		isListSkip = getIntent().getBooleanExtra(LISTSKIP, false);
		mTitle = getIntent().getStringExtra(TITLE);
		mCategory2=getIntent().getIntExtra(CATEGORY2, 0);
		isExpounding = getIntent().getBooleanExtra(ISEXPOUNDGING, false);
		mPager = (ViewPager) findViewById(R.id.pager_authent);
		mTabs = (ExPagerSlidingTabStrip) findViewById(R.id.tabs);
		mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
		mLoadingView.setReloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTab();
			}
		});
		setActionBarBack(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing or blank title, for example "  ", falls back to the exam_authent string
		// resource.
		if (mTitle == null || TextUtils.isEmpty(mTitle.trim())) {
			setActionBarTitle(getString(R.string.exam_authent));
		} else {
			setActionBarTitle(mTitle);
		}
		examAuthentPresenterImpl = new ExamAuthentPresenterImpl(this);
		initTab();
	}

	/**
	 * 初始化tab标签
	 * */
	public void initTab() {
		// The skip path builds the pager without data, so only the recommended fragment appears
		// and the tab strip is hidden.
		if (!isListSkip) {
			examAuthentPresenterImpl.loadExamAuthentTabs(mCategory2,isExpounding);
		} else {
			mLoadingView.hideAllView();
			setPager(null);
		}
	}

	/**
	 * 设置Pager
	 * */
	@SuppressWarnings("unchecked")
	private void setPager(ArrayList<ExamAuthentTab> result) {
		// The capacity is only an initial size hint; the recommended fragment is always added
		// first, so even a null result yields one page.
		ArrayList<AuthentFragment> fragments = new ArrayList<AuthentFragment>(
				result == null ? 1 : result.size());
		AuthentRecommendFragment mFragment = AuthentRecommendFragment
				.newInstance(mCategory2, mType, mExpoundType,isExpounding);
		fragments.add(mFragment);
		// Only a result of exactly two tabs adds the second page and shows the strip: size 2 gives
		// two fragments, while null or any other size, such as 1 or 3, gives one fragment and a
		// hidden strip.
		if (result != null && result.size() == 2) {
			AuthentAllFragment mFlg = AuthentAllFragment
					.newInstance(isExpounding);
			fragments.add(mFlg);
			mTabs.setVisibility(View.VISIBLE);
		} else {
			mTabs.setVisibility(View.GONE);
		}
		ExamAuthentPagerAdapter mAdapter = new ExamAuthentPagerAdapter(
				getSupportFragmentManager(), fragments, result);
		mPager.setAdapter(mAdapter);
		mTabs.setIsBlock(true);
		mTabs.setViewPager(mPager);
	}

	@Override
	public void requestComplete() {
		mLoadingView.hideAllView();
	}

	@SuppressLint("NewApi")
	@Override
	public void showProgress() {
		mLoadingView.setData("正在努力加载…", R.drawable.loading_run_anim, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleTabs(ArrayList<ExamAuthentTab> result) {
		setPager(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showLoadFailMsg(String msg) {
		// A null message picks its text by connectivity: message_e00016 when NetUtil reports no
		// network, message_c00005 otherwise. A non-null message shows no error and builds the
		// one-page pager, as the skip path does.
		if (msg == null) {
			if (!NetUtil.isNetworkConnected(ExamAuthentServantActivity.this)) {
				mLoadingView.setData(R.string.message_e00016,
						R.drawable.img_notice, true);
			} else {
				mLoadingView.setData(R.string.message_c00005,
						R.drawable.img_notice, true);
			}
		} else {
			setPager(null);
		}
	}

}
