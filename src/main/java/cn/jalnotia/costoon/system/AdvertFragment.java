/*
 * Shows one advertisement banner from a list and, when tapped, routes by the advert's type code.
 * Books, videos and links start activities directly. Practice sets, mock exams and real-exam
 * drills go through the presenter. As the AdvertView, the fragment receives the presenter's
 * callbacks. showProgress opens a progress dialog, and each load method first dismisses it, then
 * shows a toast or starts the matching question screen. newInstance passes state only through
 * fields. onViewCreated sets both the click listener and the presenter, so taps reach the
 * presenter only after it exists.
 */
package cn.jalnotia.costoon.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.ExpoundingData;
import cn.jalnotia.bean.PracticeData;
import cn.jalnotia.common.WebViewActivity;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.exam.QuestionActivityV2;
import cn.jalnotia.costoon.exam.QuestionExamineActivityV2;
import cn.jalnotia.costoon.sl.ExamAuthenticExpoundingDataActivity;
import cn.jalnotia.costoon.system.presenter.AdvertPresenter;
import cn.jalnotia.costoon.system.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.system.view.AdvertView;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.CustomAlertDialog;
import cn.jalnotia.utils.ExamPaperHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AdvertFragment extends Fragment implements AdvertView {
	private static final String TAG = "AdvertFragment";
	/**
	 * Shared list of adverts. mPosition picks one by taking it modulo the list size.
	 */
	private List<Adsense> mAdsenselist;
	private int mPosition;
	private int mCategoryId;
	private ImageView mImgAdvert;
	protected ImageLoader imageLoader;
	/**
	 * Its memory of displayed URIs is static, so it is shared by every instance of this fragment.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	private AdvertPresenter mPresenter;
	/**
	 * Opened by showProgress. Each presenter callback dismisses it before handling its result.
	 */
	private AlertDialog progress;

	public AdvertFragment() {
		// Required empty public constructor
	}

	@Override
	public void showProgress() {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs.
		if (progress == null || !progress.isShowing()) {
			progress = AlertDialogUtils
					.showProgress(getActivity(), "正在出题…");
		}
	}

	@Override
	public void loadExamExpounding(final ExpoundingData result,
			final String examPaperName, final int time, final int paperId) {
		// The dismiss runs first on every path, including the null-result and bad-data branches.
		if (progress != null) {
			progress.dismiss();
		}
		if (result == null) {
			MessageUtil.showToastWithPicture(getActivity(),
					R.string.message_c00005, R.drawable.img_notice);
		} else {
			// Both the material list and the question list must be non-empty before the drill can
			// start.
			if (result.getMateriaList() == null
					|| result.getQuestionList() == null
					|| result.getMateriaList().size() < 1
					|| result.getQuestionList().size() < 1) {
				// 数据异常
				MessageUtil.showToastWithPicture(getActivity(), "数据不正确",
						R.drawable.img_notice);
			} else {
				// The cancel button starts an untimed attempt and the OK button a timed one. Both
				// open the same screen with type 2, and the timed path adds limit=true and the
				// time in minutes.
				CustomAlertDialog dialog = new CustomAlertDialog(getActivity()) {

					@Override
					public void buttonCancel() {
						Intent intent = new Intent(getActivity(),
								ExamAuthenticExpoundingDataActivity.class);
						intent.putExtra("name", examPaperName);
						intent.putExtra("question", result.getQuestionList());
						intent.putExtra("materia", result.getMateriaList());
						intent.putExtra("type", 2);
						intent.putExtra("examPaperId", paperId);
						startActivity(intent);
						cancel();
					}

					@Override
					public void buttonOK() {
						Intent intent = new Intent(getActivity(),
								ExamAuthenticExpoundingDataActivity.class);
						intent.putExtra("name", examPaperName);
						intent.putExtra("question", result.getQuestionList());
						intent.putExtra("materia", result.getMateriaList());
						intent.putExtra("type", 2);
						intent.putExtra("limit", true);
						intent.putExtra("time", time);
						intent.putExtra("examPaperId", paperId);
						startActivity(intent);
						cancel();
					}

					@Override
					public void onCancel() {
						cancel();
					}
				};
				dialog.show();
				// The limit is spliced into the prompt. For example, time 120 reads "本套试卷限时120分钟".
				dialog.setMessage("作答正式开始，\n您是否要按考试规定时限作答?\n本套试卷限时"
						+ time + "分钟");
				dialog.setButtonCancel("不限时作答");
				dialog.setButtonOK("限时作答");
				dialog.setGravityLeft(true);
			}
		}
	}

	@Override
	public void loadExamine(String result, String papername, int paperid,
			int time) {
		if (progress != null) {
			progress.dismiss();
		}
		if (result == null) {
			MessageUtil.showToastWithPicture(getActivity(),
					R.string.message_c00005, R.drawable.img_notice);
		} else {
			// A null key means the result produced no usable questions, which leads to the "being
			// prepared" toast.
			Long key = ExamineHelper.parseExamineAuthenticV2(result);
			if (key == null) {
				// 该题库正在整理中，敬请期待!
				MessageUtil.showToastWithPicture(getActivity(),
						"该题库正在整理中，敬请期待!", R.drawable.img_notice);
			} else {
				Intent intent = new Intent(getActivity(),
						QuestionExamineActivityV2.class);
				// The paper is built from the callback arguments. Type 3 with Smart=false marks
				// this launch for the exam screen.
				ExamSpecial exam1 = new ExamSpecial();
				exam1.setPaperName(papername);
				exam1.setPaperID(paperid);
				exam1.setTotalTime(time);
				intent.putExtra("Paper", exam1);
				intent.putExtra("QuestionKey", key);
				intent.putExtra("Smart", false);
				intent.putExtra("Type", 3);
				startActivity(intent);
				// Runs after startActivity returns. The launch is queued on the main thread, so
				// the raw result is stored under the paper id before the new screen is created.
				ExamPaperHelper.put(paperid, result);
			}
		}
	}

	@Override
	public void loadPractice(PracticeData result, String name,
			int categoryId1, int categoryId, int count) {
		if (progress != null) {
			progress.dismiss();
		}
		if (result == null) {
			MessageUtil.showToastWithPicture(getActivity(),
					R.string.message_c00005, R.drawable.img_notice);
		} else {
			// Same pattern as loadExamine: a null key means there are no questions to practise.
			Long key = PracticeHelper.parsePracticeV2(result);
			if (key == null) {
				// 该题库正在整理中，敬请期待!
				MessageUtil.showToastWithPicture(getActivity(),
						"该题库正在整理中，敬请期待!", R.drawable.img_notice);
			} else {
				Intent intent = new Intent(getActivity(),
						QuestionActivityV2.class);
				intent.putExtra("CategoryName", name);
				intent.putExtra("QuestionKey", key);
				intent.putExtra("CategoryID1", categoryId1);
				intent.putExtra("CategoryID2", categoryId);
				intent.putExtra("Count", count);
				startActivity(intent);
			}
		}
	}

	@Override
	public void loadFailMsg(String error) {
		if (progress != null) {
			progress.dismiss();
		}
		// Dismisses progress first, then reports the presenter's error text.
		MessageUtil.error(getActivity(), error);
	}

	/**
	 * State goes only into fields and not into arguments. After the framework recreates the
	 * fragment, the list is null, and the banner keeps the layout's default image with no click
	 * handler.
	 */
	public static AdvertFragment newInstance(int position,
			List<Adsense> result, int categoryId) {
		AdvertFragment fragment = new AdvertFragment();
		fragment.mPosition = position;
		fragment.mAdsenselist = result;
		fragment.mCategoryId = categoryId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_advert, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// The default background covers loading, an empty URL and a failed load. Images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.default_advert_background)
				.showImageForEmptyUri(R.drawable.default_advert_background)
				.showImageOnFail(R.drawable.default_advert_background)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mImgAdvert = (ImageView) view.findViewById(R.id.imageview_advert);
		// A null or empty list leaves the layout's default image and attaches no click listener.
		if (mAdsenselist != null && mAdsenselist.size() != 0) {
			// Wraps positions past the end. For example, position 7 with 3 adverts selects index
			// 1.
			int pos = mPosition % mAdsenselist.size();
			// An advert that is null or has no image URL gets neither an image nor a click
			// listener.
			if (mAdsenselist.get(pos) != null
					&& mAdsenselist.get(pos).getImgUrl() != null) {
				imageLoader.displayImage(mAdsenselist.get(pos).getImgUrl(),
						mImgAdvert, options, animateFirstListener);
				mImgAdvert.setOnClickListener(AdvertListener);
			}
		}
		// Created here because AdvertJumpTo relies on mPresenter for types 11, 12 and 24.
		mPresenter = new AdvertPresenterImpl(this);
	}

	/**
	 * Recomputes the same wrapped index as onViewCreated, so the tap goes to the advert on
	 * display.
	 */
	private View.OnClickListener AdvertListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAdsenselist != null && mAdsenselist.size() != 0) {
				int pos = mPosition % mAdsenselist.size();
				// The switch in AdvertJumpTo unboxes the type, so a null type would throw. It is
				// filtered out here.
				if (mAdsenselist.get(pos).getType() != null) {
					AdvertJumpTo(mAdsenselist.get(pos));
				}
			}
		}
	};

	/**
	 * Codes 0, 1, 9, 11, 12, 21, 22 and 24 are handled. Any other code does nothing. Each case
	 * also requires its own id, description or URL to be non-null before acting.
	 */
	private void AdvertJumpTo(Adsense advert) {
		switch (advert.getType()) {
		case 0: // 图书
			if (advert.getObjId() != null) {
				Intent intent = new Intent(getActivity(),
						BookDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("BookID", advert.getObjId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case 1:
			if (advert.getObjId() != null) {
				Intent intent = new Intent(getActivity(),
						VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("MultiVideoID", advert.getObjId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case 9:// 普通链接
			if (advert.getTargetUrl() != null) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("WebView", advert.getTargetUrl());
				startActivity(intent);
			}
			break;
		case 11:// 普通练习
			if (advert.getObjId() != null && advert.getAdsDesc() != null) {
				// The object id is passed twice, with 10 as the final argument. loadPractice later
				// receives them as the category ids and the count.
				mPresenter.practice(advert.getAdsDesc(), advert.getObjId(),
						advert.getObjId(), 10);
			}
			break;
		case 12:// 模拟试卷
			if (advert.getObjId() != null && advert.getAdsDesc() != null) {
				mPresenter.examine(advert.getTotalTime(), advert.getObjId(),
						advert.getAdsDesc());
			}
			break;
		case 21:// 外部打开链接
			if (advert.getTargetUrl() != null) {
				// Uses ACTION_VIEW with no explicit target, so the system picks an app to open the
				// URL.
				Uri uri = Uri.parse(advert.getTargetUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		case 22: // 需要身份验证的跳转
			if (advert.getTargetUrl() != null) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("WebView", advert.getTargetUrl());
				// Same in-app web view as code 9, plus the identity flag.
				intent.putExtra("identity", true);
				startActivity(intent);
			}
			break;
		case 24:// 真题演练
			if (advert.getObjId() != null && advert.getAdsDesc() != null) {
				mPresenter.examExpounding(advert.getAdsDesc(),
						advert.getTotalTime(), advert.getObjId());
			}
			break;
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all instances for the life of the process, so each URI fades in only on its
		 * first display.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms. The URI is then recorded so later displays of it
					// appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

}
