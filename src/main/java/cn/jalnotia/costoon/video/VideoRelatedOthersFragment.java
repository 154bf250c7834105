/*
 * Shows the related videos of one MultiVideo in a list and opens the video details screen when a
 * row or its play control is tapped. onViewCreated binds the ListView to a
 * VideoRelatedOthersAdapter and creates the presenter, so freshData must come after it because
 * mPresenter is null until then. freshData asks the presenter once for the list for the
 * MultiVideo's ID. The presenter answers through showVideoListProgress, loadVideoLists or
 * loadVideoListsFailMsg, and each of these drives the OnlineLoadingView.
 */
package cn.jalnotia.costoon.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.video.adapter.VideoRelatedOthersAdapter;
import cn.jalnotia.costoon.video.presenter.VideoRelatedPresenter;
import cn.jalnotia.costoon.video.presenter.impl.VideoRelatedPresenterImpl;
import cn.jalnotia.costoon.video.view.VideoRelatedView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;

public class VideoRelatedOthersFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		VideoRelatedOthersAdapter.VideoPlayListener, VideoRelatedView {

	private static final String CATEGORY = "category";
	private OnlineLoadingView online_loading_ctrl;
	private ListView stickyList;
	private VideoRelatedOthersAdapter mAdapter;
	private MultiVideo mMultiVideo;
	private Context context;
	/**
	 * Set to false by the first freshData call that has a MultiVideo, so later calls do not start
	 * a second request.
	 */
	private boolean mFirst = true;
	private VideoRelatedPresenter mPresenter;

	/**
	 * Stores the argument in an instance field, not in fragment arguments, so each instance reads
	 * the MultiVideo passed to its own newInstance call.
	 */
	public static VideoRelatedOthersFragment newInstance(MultiVideo multi) {
		VideoRelatedOthersFragment fragment = new VideoRelatedOthersFragment();
		fragment.mMultiVideo = multi;
		return fragment;
	}

	public VideoRelatedOthersFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_ralated_others_new,
				container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();

		online_loading_ctrl = (OnlineLoadingView) view
				.findViewById(R.id.online_loading_ctrl);

		stickyList = (ListView) view.findViewById(R.id.list);
		stickyList.setOnItemClickListener(this);
		stickyList.setSelector(android.R.color.transparent);

		// The adapter outlives the view, so rows already loaded come back when the view is created
		// again.
		if (mAdapter == null) {
			mAdapter = new VideoRelatedOthersAdapter(context, this);
		}
		stickyList.setAdapter(mAdapter);

		mPresenter = new VideoRelatedPresenterImpl(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row object comes from the adapter; a null item opens nothing.
		MultiVideo bean = (MultiVideo) parent.getItemAtPosition(position);
		if (bean != null) {
			Intent intent = new Intent(getActivity(),
					VideoDetailsActivity.class);
			Bundle bundle = new Bundle();
			// Only the ID goes to the details screen; with no PlayVideo flag it does not start
			// playback.
			bundle.putInt("MultiVideoID", bean.getID());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void freshData() {
		// If no MultiVideo is set, nothing loads and mFirst stays true, so a later call can still
		// load.
		if (mFirst && mMultiVideo != null) {
			mFirst = false;
			mPresenter.getVideoLists(mMultiVideo.getMultiVideoId());
		}
	}
	
	@Override
	public void showVideoListProgress() {
		online_loading_ctrl.loading();
	}
	
	@Override
	public void loadVideoLists(MultiVideoPageBean result) {
		// Null, missing or empty records all show the notice message in place of the list.
		if (result != null && result.getRecords() != null
				&& result.getRecords().size() > 0) {
			mAdapter.updateList(result.getRecords());
			online_loading_ctrl.finish();
		} else {
			online_loading_ctrl.setData(R.string.message_c00005,
					R.drawable.img_notice, false);
		}
	}
	
	@Override
	public void loadVideoListsFailMsg(String msg) {
		online_loading_ctrl.error(msg);
	}

	@Override
	public void onVideoPlayClick(MultiVideo video) {
		Intent intent = new Intent(getActivity(),
				VideoDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("MultiVideoID", video.getID());
		// PlayVideo set to true is the only difference from a row click, which sends just the ID.
		bundle.putBoolean("PlayVideo", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
