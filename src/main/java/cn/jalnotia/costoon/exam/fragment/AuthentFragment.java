package cn.jalnotia.costoon.exam.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pages of the exam paper screen. onCreateView inflates the page, then binds its views
 * and then starts loading its data.
 */
public abstract class AuthentFragment extends Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater(inflater, container);
		initView(view);
		initData();
		return view;
	}

	public abstract View inflater(LayoutInflater inflater, ViewGroup container);

	public abstract void initView(View view);

	public abstract void initData();
}
