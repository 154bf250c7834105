/*
 * Shows the entry sections of one category, with an advert banner above them. When its view is
 * created it first draws the sections last cached in shared preferences, then asks presenters for
 * adverts and for a fresh list. getEntryList replaces the drawn views and saves the new list as
 * the cache, and showLoadFailMsg handles a failure. The cache key is "entry" followed by the
 * category, for example entry3 for category 3, in the private "settingpref" file.
 */
package cn.jalnotia.costoon.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.main.entry.Section;
import cn.jalnotia.costoon.main.presenter.impl.EntryPresenterImpl;
import cn.jalnotia.costoon.main.view.EntryView;
import cn.jalnotia.costoon.view.EntryItemView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.MessageUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class EntryFragment extends Fragment implements IAdvertView, EntryView {

    private LinearLayout mLinearEntry;
    private ExAdvertView adsense;
    /**
     * Null until sections have been drawn from the cache or from the server; showLoadFailMsg uses
     * this to tell whether anything is on screen.
     */
    private EntryItemView[] itemViews;
    private int mCategory;

    private OnlineLoadingView mLoadingView;
    private static final String SETTING_PREF="settingpref";
    /**
     * Must match the key that newInstance writes, because onCreate reads the category with it.
     */
    private static final String CATEGORY="category";
    private String localJson;

    public static EntryFragment newInstance(int category) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        EntryFragment contentFragment = new EntryFragment();
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the category stays 0, so the cache key becomes entry0.
            mCategory = getArguments().getInt(CATEGORY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = ((OnlineLoadingView) view.findViewById(R.id.online_loading_ctrl));
        // The loading state stays until sections are drawn; with no usable cache it lasts until
        // the presenter answers.
        mLoadingView.loading();
        mLinearEntry = (LinearLayout) view.findViewById(R.id.linear_entry);
        adsense = (ExAdvertView) view.findViewById(R.id.v2_course_ad);
        adsense.setVisibile(true);
        // show the cached entry list until the fresh one arrives
        SharedPreferences settings=getActivity().getSharedPreferences(SETTING_PREF,Activity.MODE_PRIVATE);
        localJson=settings.getString("entry"+mCategory,"");
        // An empty cache string skips parsing, and a cache that parses to null or to an empty list
        // leaves the loading view showing.
        if (localJson.length()>0){
            Gson gson=new Gson();
            List<Section> sections=gson.fromJson(localJson, new TypeToken<List<Section>>() {
            }.getType());
            if(sections!=null&&sections.size()>0){
                mLinearEntry.removeAllViews();
                mLoadingView.hideAllView();
                itemViews = new EntryItemView[sections.size()];
                for (int i = 0; i < sections.size(); i++) {
                    itemViews[i] = new EntryItemView(getActivity());
                    itemViews[i].setData(sections.get(i));
                    mLinearEntry.addView(itemViews[i]);
                }
            }
        }
        // The advert request uses the application's category, while the entry list uses this
        // fragment's own category.
        new AdvertPresenterImpl(this).get(901, MotoonApplication.getCategory(),0);
        new EntryPresenterImpl(this).getEntryList(mCategory);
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
    public void onDestroy() {
        super.onDestroy();
        adsense.removeHandler();
    }

    @Override
    public void getAdsense(List<Adsense> list) {
        // With a single advert the page indicator is hidden; an empty list still gets an adapter.
        if (list.size()==1) adsense.setIndicatorVisibile(false);
        adsense.setAdapter(new ExAdvertViewPagerAdapter(super.getChildFragmentManager(), list, mCategory));
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void getEntryList(List<Section> sections) {
        // Old views are removed first, even when the new list turns out to be empty.
        mLinearEntry.removeAllViews();
        Gson gson=new Gson();
        if (sections != null && sections.size() > 0) {
            mLoadingView.hideAllView();
            itemViews = new EntryItemView[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                itemViews[i] = new EntryItemView(getActivity());
                itemViews[i].setData(sections.get(i));
                mLinearEntry.addView(itemViews[i]);
            }
            SharedPreferences settings=getActivity().getSharedPreferences(SETTING_PREF,Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor=settings.edit();
            // Only a non-empty list is saved, so an empty or null answer keeps the previous cache.
            editor.putString("entry"+mCategory,gson.toJson(sections));
            editor.apply();
        } else {
            // A null or empty result shows the loading view's error state with a fixed code.
            mLoadingView.error("I00199");
        }
    }

    @Override
    public void showLoadFailMsg(String errorMsg) {
        // A network failure (no message) keeps any cached views on screen; a refused request
        // removes them. Either way the message is shown.
        if (itemViews == null || errorMsg != null) mLinearEntry.removeAllViews();
        mLoadingView.hideAllView();
        MessageUtil.error(getActivity(), errorMsg);
    }

    @Override
    public void onCode(String code) {
    }
}
