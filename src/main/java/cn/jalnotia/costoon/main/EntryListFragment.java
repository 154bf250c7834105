/*
 * Shows one category's resource modules in a list, with an advert pager as the list header.
 * onViewCreated first fills the adapter from JSON cached in shared preferences under "entrylist"
 * plus the category. It then asks one presenter for adverts and another for fresh entries. The
 * fresh result replaces the list in getEntryList and is written back to the cache, so the cached
 * copy shows until the network answers. Row taps open book or video details. "More" taps arrive
 * from the adapter in onMoreClick and open a list screen chosen by the module's resource type.
 */
package cn.jalnotia.costoon.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.book.BookTagsListActivity;
import cn.jalnotia.costoon.main.adapter.EntryListAdapter;
import cn.jalnotia.costoon.main.adapter.EntryListAdapter.MoreListener;
import cn.jalnotia.costoon.main.entry.Module;
import cn.jalnotia.costoon.main.entry.ModuleResources;
import cn.jalnotia.costoon.main.entry.Resource;
import cn.jalnotia.costoon.main.presenter.impl.EntryListPresenterImpl;
import cn.jalnotia.costoon.main.view.EntryListView;
import cn.jalnotia.costoon.mydatabase.BookDatabaseListActivity;
import cn.jalnotia.costoon.mydatabase.MulitVideoDatabaseListActivity;
import cn.jalnotia.costoon.video.MulitVideoTagsListActivity;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.MessageUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class EntryListFragment extends Fragment implements OnItemClickListener, MoreListener, IAdvertView, EntryListView {

	private ListView mListEntry;

	private EntryListAdapter mAdapter;

	private static final String CATEGORY = "category";
	
	private OnlineLoadingView mLoadingView;

	private int mCategory;

	private static final String SETTING_PREF = "settingpref";

	private String localJson;

	private ExAdvertView adsense;

	public EntryListFragment() {

	}

	/**
	 * Keeps the category in the arguments bundle, so it is still there when the system recreates
	 * the fragment; onCreate reads it back.
	 */
	public static EntryListFragment newInstance(int category) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORY, category);

		EntryListFragment contentFragment = new EntryListFragment();
		contentFragment.setArguments(bundle);

		return contentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments mCategory stays 0, so the cache key becomes "entrylist0" and
			// category 0 is requested.
			mCategory = getArguments().getInt(CATEGORY);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_entry_list, container, false);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mLoadingView = (OnlineLoadingView) view.findViewById(R.id.online_loading_ctrl);
		// Stays in the loading state until cached or fresh data calls hideAllView, or an empty
		// result switches it to error.
		mLoadingView.loading();
		
		mListEntry = (ListView) view.findViewById(R.id.list_entry);
		mListEntry.setOnItemClickListener(this);

		adsense = new ExAdvertView(getActivity());
		adsense.setVisibile(true);
		// AbsListView.LayoutParams is needed because the header is a child of the ListView; 112 dp
		// is converted to pixels for the current screen density.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						getActivity(), 112f));
		adsense.setLayoutParams(params);

		// The header is added before setAdapter, since older platform versions reject headers
		// added afterwards. It takes list position 0.
		mListEntry.addHeaderView(adsense);

		mAdapter = new EntryListAdapter(getActivity(), this);

		mListEntry.setAdapter(mAdapter);

		SharedPreferences settings = getActivity().getSharedPreferences(SETTING_PREF, 0);// 获取sharedpreference对象
		// Each category has its own cache entry; category 3, for example, reads "entrylist3". The
		// empty default means nothing is cached.
		localJson = settings.getString("entrylist" + mCategory, "");

		// Shows the cached list at once, so old content is visible while the fresh request is
		// running.
		if (localJson.length() > 0) {
			Gson gson = new Gson();
			List<ModuleResources> data = gson.fromJson(localJson, new TypeToken<List<ModuleResources>>() {
			}.getType());
			if (data != null && data.size() > 0) {
				mLoadingView.hideAllView();
				mAdapter.updateForm(data);
			}
		}

		// The adverts come back through getAdsense.
		new AdvertPresenterImpl(this).get(901, MotoonApplication.getCategory(), 0);

		// The answer comes back through getEntryList on success or through showLoadFailMsg on
		// failure.
		new EntryListPresenterImpl(this).getEntryList(mCategory);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Acts on the header built in onViewCreated, and is called again in onDestroy.
		adsense.removeHandler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		adsense.removeHandler();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the header row, and the ListView returns null for that header; the
		// null check below covers taps on the advert area.
		Resource itemObject = (Resource) parent.getItemAtPosition(position);
		if (itemObject != null) {
			// A book id wins: an item with both ids positive opens book details. An item with
			// neither id opens nothing.
			if (itemObject.getBookId() > 0) {
				Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("BookID", itemObject.getBookId());
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (itemObject.getMultiVideoId() > 0) {
				Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("MultiVideoID", itemObject.getMultiVideoId());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

	}

	@Override
	public void onMoreClick(Module model) {
		Intent intent = new Intent();

		if (model != null) {
			// Types 10 to 13 open the book list and 14 the book tag list. Types 15 to 17 open the
			// video list and 18 the video tag list. "type" is 1 with a subject id and 0 with a
			// knowledge id. Cases 13 and 17 pass a program id and no "type".
			switch (model.getResourceType()) {
			case 10:
				intent.setClass(getActivity(), BookDatabaseListActivity.class);
				intent.putExtra("category", model.getSubjectId());
				intent.putExtra("type", 1);
				// Types 10 and 11 both key on the subject id; only bookType separates them, 0
				// versus 1.
				intent.putExtra("bookType", 0);
				break;
			case 11:
				intent.setClass(getActivity(), BookDatabaseListActivity.class);
				intent.putExtra("category", model.getSubjectId());
				intent.putExtra("type", 1);
				intent.putExtra("bookType", 1);
				break;
			case 12:
				intent.setClass(getActivity(), BookDatabaseListActivity.class);
				intent.putExtra("category", model.getKnowledgeId());
				intent.putExtra("type", 0);
				intent.putExtra("bookType", 0);
				break;
			case 13:
				intent.setClass(getActivity(), BookDatabaseListActivity.class);
				intent.putExtra("category", model.getProgramId());
				intent.putExtra("bookType", 0);
				break;
			case 14:
				intent.setClass(getActivity(), BookTagsListActivity.class);
				intent.putExtra("Tag", model.getTag());
				break;
			case 15:
				intent.setClass(getActivity(), MulitVideoDatabaseListActivity.class);
				intent.putExtra("category", model.getSubjectId());
				intent.putExtra("type", 1);
				break;
			case 16:
				intent.setClass(getActivity(), MulitVideoDatabaseListActivity.class);
				intent.putExtra("category", model.getKnowledgeId());
				intent.putExtra("type", 0);
				break;
			case 17:
				intent.setClass(getActivity(), MulitVideoDatabaseListActivity.class);
				intent.putExtra("category", model.getProgramId());
				break;
			case 18:
				intent.setClass(getActivity(), MulitVideoTagsListActivity.class);
				intent.putExtra("Tag", model.getTag());
				break;
			// An unknown type has no target class, so nothing is opened.
			default:
				return;
			}

			// Each screen opened here also receives the module name under a key taken from a
			// string resource. A null model opens nothing.
			intent.putExtra(getActivity().getString(R.string.key_course_name), model.getModuleName());
			getActivity().startActivity(intent);
		}

	}

	@Override
	public void onCode(String code) {

	}

	@Override
	public void showProgress() {

	}

	@Override
	public void getAdsense(List<Adsense> list) {
		// A single advert hides the page indicator. Any other count, including zero, keeps it and
		// goes straight to the pager adapter.
		if (list.size() == 1) {
			adsense.setIndicatorVisibile(false);
		}
		// Uses the child fragment manager because the pager is hosted inside this fragment.
		adsense.setAdapter(new ExAdvertViewPagerAdapter(super.getChildFragmentManager(), list, mCategory));
	}

	@Override
	public void getEntryList(List<ModuleResources> result) {
		Gson gson = new Gson();

		// Only a non-empty result replaces the list and the cache, and apply writes the cache in
		// the background. A null or empty result leaves the cache as it was and shows the error
		// state.
		if (result != null && result.size() > 0) {
			mLoadingView.hideAllView();
			mAdapter.updateForm(result);

			SharedPreferences settings = getActivity().getSharedPreferences(SETTING_PREF, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("entrylist" + mCategory, gson.toJson(result));
			editor.apply();
		} else {
			mLoadingView.error("I00199");
		}

	}

	@Override
	public void showLoadFailMsg(String error) {
		// On failure the loading view is hidden and a message is shown. A cached list already in
		// the adapter stays on screen.
		mLoadingView.hideAllView();

		MessageUtil.error(getActivity(), error);
	}

}
