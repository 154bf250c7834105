/*
 * Shows a three-button dialog, inflated from a layout, for picking a photo: take one with the
 * camera, choose an existing image, or cancel. The host activity must implement both listener
 * interfaces, because onAttach casts the activity to each one and keeps the references.
 * newInstance hands over the question id, and onCreate reads it back from the arguments bundle.
 * Each action button calls back into the host first and then dismisses the dialog.
 */
package cn.jalnotia.costoon.sl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.jalnotia.guokao.R;

public class ExpoundingPhotoDialogFragment extends DialogFragment {
	/**
	 * Set in onAttach; holds the same activity object as mOnImagePhotoListener.
	 */
	private OnCamearPhotoListener mOnCamearPhotoListener;
	private OnImagePhotoListener mOnImagePhotoListener;
	/**
	 * Passed back to the host when the user chooses an existing image; stays 0 if no arguments
	 * were supplied.
	 */
	private int mQuestionId;

	public interface OnCamearPhotoListener {
		/**
		 * 调用相机
		 */
		void onPhotoCamearSelected();
	}

	public interface OnImagePhotoListener {
		/**
		 * 选取图片
		 */
		void onPhotoImageSelected(int questionId);
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment, so all state
	 * must come from the arguments bundle.
	 */
	public ExpoundingPhotoDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The default is the current field value. A fragment built by newInstance keeps its
			// id, and a recreated one gets the bundle value in place of 0.
			mQuestionId = getArguments().getInt("questionId", mQuestionId);
		}
	}

	public static ExpoundingPhotoDialogFragment newInstance(int questionId) {
		ExpoundingPhotoDialogFragment fragment = new ExpoundingPhotoDialogFragment();
		// The field is set directly and also saved in the arguments, so the id survives
		// recreation. For example, newInstance(42) followed by recreation still yields 42.
		fragment.mQuestionId = questionId;
		Bundle args = new Bundle();
		args.putInt("questionId", questionId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts run at attach time, so a host that lacks either interface fails here rather
		// than on the first button click.
		try {
			mOnCamearPhotoListener = (OnCamearPhotoListener) activity;
			mOnImagePhotoListener = (OnImagePhotoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_dialog_head, null);
		// No builder buttons are added, so the three layout buttons are the dialog's only actions.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setView(v);
		Button takephote = (Button) v.findViewById(R.id.button_takephoto);
		Button choose = (Button) v.findViewById(R.id.button_choose);
		Button cancel = (Button) v.findViewById(R.id.button_cancel);

		takephote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the host acts while the fragment is still
				// attached.
				mOnCamearPhotoListener.onPhotoCamearSelected();
				dismiss();
			}
		});
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnImagePhotoListener.onPhotoImageSelected(mQuestionId);
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dlg;
	}
}
