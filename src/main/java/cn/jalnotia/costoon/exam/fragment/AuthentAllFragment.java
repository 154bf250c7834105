/*
 * Shows a pull-to-refresh list of certification categories and opens ExamAuthentServantActivity
 * for a tapped row. newInstance puts isExpounding into the arguments, and onCreate reads it back.
 * initView wires the views and creates the presenter, so initData needs initView to have run
 * first. initData asks AuthentAllPresenterImpl to load, and the presenter answers through
 * showProgress, handleAuthentAllList or showLoadFailMsg. mIsRefreshing separates a pull refresh
 * from a first load or reload, which decides whether the full loading view appears.
 */
package cn.jalnotia.costoon.exam.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.costoon.exam.ExamAuthentServantActivity;
import cn.jalnotia.costoon.exam.adapter.AuthentAllListAdapter;
import cn.jalnotia.costoon.exam.entity.ExamAuthentList;
import cn.jalnotia.costoon.exam.presenter.impl.AuthentAllPresenterImpl;
import cn.jalnotia.costoon.exam.view.AuthentAllView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;

import java.util.List;

public class AuthentAllFragment extends AuthentFragment implements AdapterView.OnItemClickListener,AuthentAllView
{

	private ListView mList;
	private OnlineLoadingView mLoadingView;
	private PullDownListView mRefreshLayout;
	private boolean mIsRefreshing;
	private boolean mIsLoadingMore;
	private AuthentAllListAdapter mAdapter;
	private AuthentAllPresenterImpl authentAllPresenterImpl;
	private boolean isFirstLoad = true;
	private AlertDialog progress;
	private ExamSpecial currentExamS;
	private boolean isExpounding;

	public static AuthentAllFragment newInstance(boolean isExpounding)
	{
		AuthentAllFragment instance = new AuthentAllFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isExpounding", isExpounding);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Relies on the arguments bundle set by newInstance; if the key is absent it defaults to
		// false.
		this.isExpounding = getArguments().getBoolean("isExpounding",false);
	}
	@Override
	public View inflater(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.fragment_exam_authent, container, false);
	}

	@Override
	public void initView(View view)
	{
		mRefreshLayout = (PullDownListView) view.findViewById(R.id.refresh_layout);
		// Load-more is switched off, which is why onLoadMore below has no body.
		mRefreshLayout.setMore(false);
		mRefreshLayout.setHasMore(false);
		mRefreshLayout.setAutoLoadMore(false);
		mRefreshLayout.setRefreshListioner(mOnRefreshListener);
		mList = (ListView) view.findViewById(R.id.list);
		mList.setOnItemClickListener(this);
		mList.setSelector(android.R.color.transparent);
		mAdapter = new AuthentAllListAdapter(mContext);
		mList.setAdapter(mAdapter);

		mLoadingView = (OnlineLoadingView) view.findViewById(R.id.online_loading_ctrl);
		// The reload button on the error or empty view runs the same load as the initial one.
		mLoadingView.setReloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});

		authentAllPresenterImpl = new AuthentAllPresenterImpl(this);
	}

	@Override
	public void initData()
	{
		authentAllPresenterImpl.loadAuthentAllList(isExpounding);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(mContext,ExamAuthentServantActivity.class);
		// Each row is cast to ExamAuthentList, and its category ID and title are passed to the
		// next screen together with this fragment's isExpounding.
		intent.putExtra("category2", ((ExamAuthentList)parent.getAdapter().getItem(position)).getCategoryId());
		intent.putExtra("isListSkip", true);
		intent.putExtra("title", ((ExamAuthentList)parent.getAdapter().getItem(position)).getTitle());
		intent.putExtra("isExpounding",isExpounding);
		startActivity(intent);
	}
	PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner()
	{

		@Override
		public void onRefresh()
		{
			// Any load-more in progress is ended first, so the list's footer and header indicators
			// are not both left running.
			if(mIsLoadingMore)
			{
				mRefreshLayout.onLoadMoreComplete();
				mIsLoadingMore = false;
			}
			mIsRefreshing = true;
			initData();

		}

		@Override
		public void onLoadMore()
		{
		}
	};
	@Override
	public void showProgress() {
		// On the first load, pull-to-refresh is disabled until a result or an error arrives, so
		// the user cannot pull during the initial load.
		if(isFirstLoad)
		{
			isFirstLoad = false;
			mRefreshLayout.setEnabled(false);
		}

		// During a pull refresh the list header already shows progress, so the full-screen loading
		// view is used only for first loads and reloads.
		if(!mIsRefreshing)
			mLoadingView.setData("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u2026", R.drawable.loading_run_anim, false);
	}

	@Override
	public void handleAuthentAllList(List<ExamAuthentList> result) {
		// Re-enables pulling, which showProgress disabled on the first load.
		mRefreshLayout.setEnabled(true);
		mRefreshLayout.sethasBottomBar(false);//隐藏底部横幅
		if(mIsRefreshing)
		{
			mIsRefreshing = false;
			mRefreshLayout.onRefreshComplete();
		}
		// A non-empty result replaces every row. A null or empty result shows the not-found notice
		// and leaves the adapter's rows as they were.
		if(result!=null && result.size()>0)
		{
			mAdapter.clear();
			mAdapter.addList(result);
			mLoadingView.hideAllView();
		}
		else
		{	
			mLoadingView.setData(R.string.message_not_found, R.drawable.img_notice, false);
		}
	}

	@Override
	public void showLoadFailMsg(String error) {
		// Failures also re-enable pulling and stop the refresh header before showing the error
		// view, so the user can retry either by pulling or through the reload button.
		mRefreshLayout.setEnabled(true);
		if(mIsRefreshing)
		{
			mIsRefreshing = false;
			mRefreshLayout.onRefreshComplete();
		}
		mLoadingView.error(error);
	}
	
}
