/*
 * Shows one essay question, saves the user's typed answer, and manages up to four answer photos
 * for it. The question text is parsed from HTML, and its inline images load in the background into
 * placeholder drawables. Each edit is saved through ExpoundingDBTask, and the trimmed text is
 * saved again on pause and destroy. Photos live as files named "<questionId>_<slot>.jpg" in the
 * expounding directory; every refresh rescans those four names to fill the slot views. When the
 * question has children, a radio group switches mQuestion to a child, and updateData reloads that
 * child's answer and photos.
 */
package cn.jalnotia.costoon.sl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalnotia.bean.Question;
import cn.jalnotia.database.ExpoundingDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DetectHtml;
import cn.jalnotia.utils.DirectoryUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
* 功能详细描述：真题答题页面的fragment
*/
public class ExamAuthenticExpoundingAnswerFragment extends Fragment implements
		OnClickListener {

	private EditText mEdtContents;
	private TextView mTxtExceed, mTxtTitle, mTxtDescription, mTxtContentChild;
	private LinearLayout mLinearExceed, mLinearNotice, mLinearHeader;
	private RadioGroup mRadioGroup;
	private Button mBtnAnswer;
	private RelativeLayout mRelativeImage;
	/**
	 * The question whose answer and photos are currently shown; it is replaced by a child question
	 * when the radio group selection changes.
	 */
	private Question mQuestion;
	/**
	 * The parent question, kept once children are seen; onViewCreated puts it back into mQuestion,
	 * so a recreated view starts again from the parent.
	 */
	private Question mQuestionMain;
	/**
	 * Targets of inline question images, kept so onDestroy can cancel their pending loads.
	 */
	private List<ImageAware> mLoadList;

	/**
	 * Scratch file reference reused by setImage and startPhotoZoom; it always points at a slot
	 * file of the current question.
	 */
	private File tempImageFile;
	public static final String PHOTO = "Photo";
	public static final String SIZE = "Size";
	public static final String RECCENT_PHOTO = "最近照片";
	/**
	 * Request code for the image viewer; it is passed to the activity's startActivityForResult, so
	 * the result goes to the activity rather than this fragment.
	 */
	private static final int REQUEST_PREVIEW = 3;

	// ImageLoader
	private ImageLoader mImageLoader;
	/**
	 * mOptions turns off both caches for local photo files, whose names are reused after deletes
	 * and renames, so a rewritten slot is read from disk again; mOptions2 caches remote question
	 * images in memory and on disk.
	 */
	private DisplayImageOptions mOptions, mOptions2;
	protected ImageLoader imageLoader;
	private ScrollView mScrollView;

	/**
	 * Stores the question in a field, not in arguments; the field must be set before
	 * onViewCreated, which reads mQuestion.
	 */
	public static ExamAuthenticExpoundingAnswerFragment newInstance(
			Question question) {
		ExamAuthenticExpoundingAnswerFragment view = new ExamAuthenticExpoundingAnswerFragment();
		view.mQuestion = question;
		return view;
	}

	/**
	 * Slot views indexed like the file suffix: view k shows "<id>_k.jpg".
	 */
	private ImageView[] mImgPhoto = new ImageView[4];
	/**
	 * One square-sizing listener per slot, kept so updateData can remove the previous one before
	 * adding a new one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener[] mSquareListeners = new ViewTreeObserver.OnGlobalLayoutListener[4];
	private int[] img = new int[] { R.id.imageview1, R.id.imageview2,
			R.id.imageview3, R.id.imageview4 };

	/**
	 * Builds the loader options and the load list before any view exists; the image getter and
	 * photo refreshes depend on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(false)
				.cacheOnDisk(false).build();

		mOptions2 = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		mLoadList = new ArrayList<ImageAware>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_exam_authentic_expounding_answer, container,
				false);
	}

	/**
	 * 功能详细描述：精华答案隐藏题目、阐释区、照片内容
	 * 
	 * @param ishidden
	 */
	public void isHiddenView(boolean ishidden) {

		// Hides or shows the question header and the photo area together.
		if (ishidden) {
			mLinearHeader.setVisibility(View.GONE);
			mRelativeImage.setVisibility(View.GONE);
		} else {
			mLinearHeader.setVisibility(View.VISIBLE);
			mRelativeImage.setVisibility(View.VISIBLE);
		}
		// Scrolls to y=1 after 100 ms, after the visibility change has had a chance to take effect
		// in layout.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 1);
			}
		}, 100);
	}

	/**
	 * 功能详细描述：删除问题对应的阐释图片
	 * 
	 * @param postion
	 */
	public void deleteImage(int postion) {

		// Deletes the slot file, then moves each later file down one index so the files stay
		// numbered from 0 with no gaps. Example: files 0–3, delete 1 → 2 becomes 1, 3 becomes 2,
		// leaving 0, 1, 2.
		File tempDel = new File(
				DirectoryUtil.getExpoundingDir(getActivity()),
				mQuestion.getId() + "_" + postion + ".jpg");
		tempDel.delete();
		for (int i = (postion + 1); i < 4; i++) {
			File temp = new File(DirectoryUtil.getExpoundingDir(getActivity()),
					mQuestion.getId() + "_" + i + ".jpg");
			if (temp.exists()) {
				temp.renameTo(new File(DirectoryUtil
						.getExpoundingDir(getActivity()), mQuestion.getId()
						+ "_" + (i - 1) + ".jpg"));
			}
		}
		// isshow marks the first empty slot; only that one is shown as the add button, and later
		// empty slots stay invisible.
		boolean isshow = true;
		int mPictureSize = 0;
		for (int i = 0; i < 4; i++) {
			final int j = i;
			File tmp = new File(DirectoryUtil.getExpoundingDir(getActivity()),
					mQuestion.getId() + "_" + i + ".jpg");
			if (tmp.exists()) {
				mPictureSize++;
				mImgPhoto[i].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(Uri.fromFile(tmp).toString(),
						mImgPhoto[i], mOptions, new SimpleImageLoadingListener() {
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								mImgPhoto[j].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putInt("postion", j);
										bundle.putString(
												"url",
												Uri.fromFile(new File(
														DirectoryUtil
																.getExpoundingDir(getActivity()),
														mQuestion.getId() + "_"+ j+ ".jpg"))
														.toString());
										Intent intent = new Intent(
												getActivity(),ExpoundingImageViewer.class);
										intent.putExtras(bundle);
										getActivity().startActivityForResult(intent,REQUEST_PREVIEW);

									}
								});
							}
						});

			} else {
				// An empty slot gets this fragment as its listener, so a tap opens the photo
				// dialog through onClick.
				mImgPhoto[i].setVisibility(View.INVISIBLE);
				mImgPhoto[i].setOnClickListener(this);
				mImgPhoto[i].setImageDrawable(null);
				if (isshow) {
					mImgPhoto[i].setVisibility(View.VISIBLE);
					isshow = false;
				}
			}
		}

		// The notice appears only when no slot has a file.
		if (mPictureSize < 1) {
			mLinearNotice.setVisibility(View.VISIBLE);
		} else {
			mLinearNotice.setVisibility(View.GONE);
		}
	}

	/**
	 * 功能详细描述：相机路径
	 * 
	 * @param url
	 */
	public void setCamear(Uri url) {
		// Counts existing files to pick the next slot. This relies on files being numbered from 0
		// without gaps. Example: _0 and _1 exist → size 2, so the camera photo is written to _2.
		int size = 0;
		for (int i = 0; i < 4; i++) {
			File tmp = new File(DirectoryUtil.getExpoundingDir(getActivity()),
					mQuestion.getId() + "_" + i + ".jpg");
			if (tmp.exists()) {
				size++;
			}
		}
		// startPhotoZoom writes the file synchronously before the rescan below, so the new photo
		// is found and displayed by the same loop.
		startPhotoZoom(url, size);
		boolean isshow = true;
		int mPictureSize = 0;
		for (int i = 0; i < 4; i++) {
			final int j = i;
			File tmp = new File(DirectoryUtil.getExpoundingDir(getActivity()),mQuestion.getId() + "_" + i + ".jpg");
			if (tmp.exists()) {
				mPictureSize++;
				mImgPhoto[i].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(Uri.fromFile(tmp).toString(), mImgPhoto[i], mOptions, new SimpleImageLoadingListener() {
					public void onLoadingComplete(String s, View view,Bitmap bitmap) {
						mImgPhoto[j].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putInt("postion", j);
										bundle.putString(
												"url",
												Uri.fromFile(new File(
														DirectoryUtil
																.getExpoundingDir(getActivity()),
														mQuestion.getId()
																+ "_"
																+ j
																+ ".jpg"))
														.toString());
										Intent intent = new Intent(
												getActivity(),ExpoundingImageViewer.class);
										intent.putExtras(bundle);
										getActivity().startActivityForResult(intent,REQUEST_PREVIEW);

									}
								});
					}
				});

			} else {
				mImgPhoto[i].setVisibility(View.INVISIBLE);
				mImgPhoto[i].setOnClickListener(this);
				mImgPhoto[i].setImageDrawable(null);
				if (isshow) {
					mImgPhoto[i].setVisibility(View.VISIBLE);
					isshow = false;
				}
			}
		}
		if (mPictureSize < 1) {
			mLinearNotice.setVisibility(View.VISIBLE);
		} else {
			mLinearNotice.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取问题的答案.
	 */
	public String getAnswer() {
		// Returns the trimmed text in the edit box.
		return (mEdtContents.getText().toString().trim() != null ? mEdtContents
				.getText().toString().trim()
				: (ExpoundingDBTask.getAnswer(mQuestion.getId()) != null ? ExpoundingDBTask
						.getAnswer(mQuestion.getId()) : ""));
	}

	/**
	 * The first loop redisplays the existing photos and counts them as size. The second writes
	 * each chosen photo to slots size … size+n−1 through startPhotoZoom and displays it.
	 */
	public void setImage(ArrayList<PhotoModel> photoList) {
		int size = 0;
		// Hides the notice as soon as any photo is chosen, before the files are written.
		if (photoList.size() > 0) {
			mLinearNotice.setVisibility(View.GONE);
		}
		for (int i = 0; i < 4; i++) {
			mImgPhoto[i].setVisibility(View.INVISIBLE);
			tempImageFile = new File(DirectoryUtil
					.getExpoundingDir(getActivity()), mQuestion.getId() + "_"
					+ i + ".jpg");
			if (tempImageFile.exists()) {
				size++;
				final int j = i;
				mImgPhoto[j].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(Uri.fromFile(tempImageFile)
						.toString(), mImgPhoto[i], mOptions,
						new SimpleImageLoadingListener() {
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								mImgPhoto[j]
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Bundle bundle = new Bundle();
												bundle.putInt("postion", j);
												bundle.putString(
														"url",
														Uri.fromFile(
																new File(
																		DirectoryUtil
																				.getExpoundingDir(getActivity()),
																		mQuestion.getId()
																				+ "_"
																				+ j
																				+ ".jpg"))
																.toString());
												Intent intent = new Intent(
														getActivity(),ExpoundingImageViewer.class);
												intent.putExtras(bundle);
												getActivity()
														.startActivityForResult(
																intent,
																REQUEST_PREVIEW);
											}
										});
							}
						});

			}
		}
		// Example: one existing photo plus two chosen → i runs 1..2, writing _1 from photoList[0]
		// and _2 from photoList[1].
		for (int i = size; i < photoList.size() + size; i++) {
			startPhotoZoom(Uri.fromFile(new File(photoList.get(i - size)
					.getOriginalPath())), i);
			tempImageFile = new File(DirectoryUtil
					.getExpoundingDir(getActivity()), mQuestion.getId() + "_"
					+ i + ".jpg");
			final int j = i;
			mImgPhoto[j].setVisibility(View.VISIBLE);
			mImageLoader.displayImage(Uri.fromFile(tempImageFile).toString(),
					mImgPhoto[i], mOptions, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							mImgPhoto[j]
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("postion", j);
											bundle.putString(
													"url",
													Uri.fromFile(
															new File(
																	DirectoryUtil
																			.getExpoundingDir(getActivity()),
																	mQuestion
																			.getId()
																			+ "_"
																			+ j
																			+ ".jpg"))
															.toString());
											Intent intent = new Intent(
													getActivity(),ExpoundingImageViewer.class);
											intent.putExtras(bundle);
											getActivity()
													.startActivityForResult(
															intent,
															REQUEST_PREVIEW);

										}
									});
						}
					});
			// When the total stays within three, the slot after each new photo is shown as an
			// empty add button. Example: 1+2=3 → at i=1 slot 2 is blanked, at i=2 slot 2 is
			// filled, and slot 3 becomes the add button.
			if (photoList.size() + size <= 3) {
				mImgPhoto[i + 1].setVisibility(View.VISIBLE);
				mImgPhoto[i + 1].setOnClickListener(this);
				mImgPhoto[i + 1].setImageDrawable(null);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTxtTitle = (TextView) view.findViewById(R.id.textview_title);
		mTxtDescription = (TextView) view.findViewById(R.id.textview_description);
		mTxtContentChild = (TextView) view.findViewById(R.id.textview_content_child);
		mBtnAnswer = (Button) view.findViewById(R.id.button_select_tdc);
		mEdtContents = (EditText) view.findViewById(R.id.edittext_contents);
		mTxtExceed = (TextView) view.findViewById(R.id.text_exceed);
		mLinearExceed = (LinearLayout) view.findViewById(R.id.linear_exceed);
		mLinearNotice = (LinearLayout) view.findViewById(R.id.linear_notice);
		mLinearHeader = (LinearLayout) view.findViewById(R.id.linear_header);
		mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
		mRelativeImage = (RelativeLayout) view.findViewById(R.id.relative_image);
		for (int i = 0; i < 4; i++) {
			mImgPhoto[i] = (ImageView) view.findViewById(img[i]);
		}
		mBtnAnswer.setOnClickListener(this);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		// Restores the parent if children were seen in an earlier view, so the radio group is
		// rebuilt from the parent and not from a child.
		if(mQuestionMain!=null){
			mQuestion=mQuestionMain;
		}
		// Spaces and newlines are escaped first, so plain text keeps its layout when parsed as
		// HTML.
		if(mQuestion.getContent()!=null){
			mTxtTitle.setText(fromHtml(simpleEscape(mQuestion.getContent()), mTxtTitle));
		}
		if(mQuestion.getChildren()!=null&&mQuestion.getChildren().size()>0){
			mQuestionMain=mQuestion;
			mRadioGroup.setVisibility(View.VISIBLE);
			mTxtContentChild.setVisibility(View.VISIBLE);
			// Checking a button switches mQuestion to the child at the same index as the button,
			// then reloads that child's answer and photos.
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View v = group.findViewById(checkedId);
				if (v != null) {
					int index = group.indexOfChild(v);
					if (index >= 0) {
						mQuestion=mQuestionMain.getChildren().get(index);
						if(mQuestion.getContent()!=null){
							mTxtContentChild.setText(fromHtml(simpleEscape(mQuestion.getContent()),mTxtContentChild));
						}
						mTxtDescription.setText(mQuestion.getDescription());
						updateData();
					}
				}
			}
		});	
		// setTitles checks the first button, which fires the listener above, so the first child is
		// loaded through updateData without a direct call here.
		setTitles(mQuestionMain.getChildren());
		}else{
			mRadioGroup.setVisibility(View.GONE);
			mTxtContentChild.setVisibility(View.GONE);
			mTxtDescription.setText(mQuestion.getDescription());
			updateData();
		}	
		// The watcher is added last, so the answer set by the first updateData is not written
		// straight back to the database.
		mEdtContents.addTextChangedListener(txtwatcher);
	}
	private void updateData() {
		// Loads the saved answer for the current question; getLength2 gives the length limit that
		// marks the excess.
		String answer = ExpoundingDBTask.getAnswer(mQuestion.getId());
		int size = mQuestion.getLength2();
		// 判断数据库中是否存有答案
		if (answer != null && answer.length() > size) {
			mLinearExceed.setVisibility(View.VISIBLE);
			SpannableStringBuilder s = new SpannableStringBuilder(answer);
			s.setSpan(new ForegroundColorSpan(getActivity().getResources()
					.getColor(R.color.text_light_red)), size, answer.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mEdtContents.setText(s);
			Editable etable = mEdtContents.getText();
			int location = mEdtContents.getSelectionStart();
			Selection.setSelection(etable, location);
			mTxtExceed.setText(String.valueOf(answer.length() - size));
			mEdtContents.invalidate();
		} else {
			mEdtContents.setText(answer);
		}
		boolean isshow = true;
		int mPictureSize = 0;
		for (int i = 0; i < 4; i++) {
			//图片高度设为与宽度一样
			final int j = i;
			// Makes each slot square; one listener per slot stays registered, so it runs on every layout
			// pass, and it asks for a new layout only when the height is not yet the width.
			if (mSquareListeners[i] != null) {
				mImgPhoto[i].getViewTreeObserver().removeGlobalOnLayoutListener(mSquareListeners[i]);
			}
			mSquareListeners[i] = new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams para = mImgPhoto[j].getLayoutParams();
                            if (para.height != mImgPhoto[j].getWidth()) {
                            para.height = mImgPhoto[j].getWidth();
                            mImgPhoto[j].setLayoutParams(para);
                            }
                        }
                    };
			mImgPhoto[i].getViewTreeObserver().addOnGlobalLayoutListener(mSquareListeners[i]);
			// The rest of the loop repeats the same slot refresh used after deletes and camera
			// shots.
			File tmp = new File(DirectoryUtil.getExpoundingDir(getActivity()),
					mQuestion.getId() + "_" + i + ".jpg");
			if (tmp.exists()) {
				mPictureSize++;
				mImgPhoto[i].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(Uri.fromFile(tmp).toString(),
						mImgPhoto[i], mOptions, new SimpleImageLoadingListener() {
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								mImgPhoto[j].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putInt("postion", j);
										bundle.putString(
												"url",
												Uri.fromFile(new File(
														DirectoryUtil
																.getExpoundingDir(getActivity()),
														mQuestion.getId() + "_"
																+ j + ".jpg"))
														.toString());
										Intent intent = new Intent(
												getActivity(),ExpoundingImageViewer.class);
										intent.putExtras(bundle);
										getActivity().startActivityForResult(intent,REQUEST_PREVIEW);
									}
								});
							}
						});

			} else {
				mImgPhoto[i].setVisibility(View.INVISIBLE);
				mImgPhoto[i].setOnClickListener(this);
				mImgPhoto[i].setImageDrawable(null);
				if (isshow) {
					mImgPhoto[i].setVisibility(View.VISIBLE);
					isshow = false;
				}
			}
		}

		if (mPictureSize < 1) {
			mLinearNotice.setVisibility(View.VISIBLE);
		} else {
			mLinearNotice.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds one radio button per child, labelled "(1)", "(2)" and so on. The first uses the
	 * left background, the last the right, and the others the middle one; with a single child only
	 * the left one is used.
	 */
	public void setTitles(List<Question> list) {
		mRadioGroup.removeAllViews();
		// With no children the group is left empty and nothing is checked, so no child is loaded.
		if (list == null || list.isEmpty()) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			RadioButton v = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radiobutton_child_item,mRadioGroup, false);
			if (i == 0) {
				v.setBackgroundResource(R.drawable.expounding_answer_radio_button_left_selector);
			} else if (i == list.size() - 1) {
				v.setBackgroundResource(R.drawable.expounding_answer_radio_button_right_selector);
			} else {
				v.setBackgroundResource(R.drawable.expounding_answer_radio_button_selector);
			}
			v.setText("(" + (i + 1) + ")");
			mRadioGroup.addView(v);
		}
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending inline image loads so their listeners stop acting on this fragment's
		// views.
		for (ImageAware imageAware : mLoadList) {
			mImageLoader.cancelDisplayTask(imageAware);
		}
		// Saves the trimmed text for whatever question is current, so a child's answer is stored
		// under the child's id.
		if (mEdtContents.getText().toString().trim() != null) {
			ExpoundingDBTask.addAnswer(mQuestion.getId(), mEdtContents.getText()
					.toString().trim());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the trimmed text here as well, replacing the untrimmed copy written by the
		// watcher.
		if (mEdtContents.getText().toString().trim() != null) {
			ExpoundingDBTask.addAnswer(mQuestion.getId(), mEdtContents.getText()
					.toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens the reference answer screen with the current question's answer text.
		case R.id.button_select_tdc:// 参考答案
			intent = new Intent(getActivity(),
					ExpoundingReferenceAnswerActivity.class);
			intent.putExtra("answer", mQuestion.getAnswer());
			startActivity(intent);
			break;
		// Only slots still listening to this fragment reach this case: empty slots, or filled ones
		// whose image has not finished loading. The dialog is opened for the current question id.
		case R.id.imageview1:
		case R.id.imageview2:
		case R.id.imageview3:
		case R.id.imageview4:// 照片
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ExpoundingPhotoDialogFragment.newInstance(mQuestion.getId()).show(ft,null);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能详细描述：裁剪照片，缩放低于800*800
	 */
	public void startPhotoZoom(Uri uri, int i) {
		// Writes a scaled JPEG copy of the image at uri to slot i, replacing any file already
		// there. Any exception is printed and swallowed; if the old file was already deleted, the
		// slot is then empty, and later scans see no file.
		try {
			if (uri != null) {
				tempImageFile = new File(DirectoryUtil
						.getExpoundingDir(getActivity()), mQuestion.getId()
						+ "_" + i + ".jpg");
				tempImageFile.delete();
				// Loads synchronously on the calling thread, uncached; if the loader returns null,
				// the image is decoded straight from the content resolver stream.
				Bitmap bitmap = mImageLoader.loadImageSync(uri.toString(), mOptions);
				if(bitmap==null){
					InputStream in=getActivity().getContentResolver().openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in, null, null);
					in.close();
				}
				if (bitmap != null) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					// Scales only when both sides exceed 800, keeping the ratio with integer
					// division. Examples: 1600×1200 → 800×600; 1000×2000 → 400×800; 1200×700 stays
					// as it is.
					if (w > 800 && h > 800) {
						if (w > h) {
							int newWidth = 800;
							int newHeight = 800 * h / w;
							Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
							bitmap.recycle();
							bitmap = scaleBitmap;
						} else {
							int newHeight = 800;
							int newWidth = 800 * w / h;
							Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
							bitmap.recycle();
							bitmap = scaleBitmap;
						}
					}
					FileOutputStream out = new FileOutputStream(tempImageFile);
					// Images with alpha are saved at quality 100 and others at 70; JPEG itself
					// stores no alpha.
					if (bitmap.hasAlpha()) {
						bitmap.compress(CompressFormat.JPEG, 100, out);
					} else {
						bitmap.compress(CompressFormat.JPEG, 70, out);
					}
					bitmap.recycle();
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves every edit and colours the part beyond the length limit red. isChanged stops the
	 * nested call caused by setText from redoing the span work.
	 */
	TextWatcher txtwatcher=new TextWatcher() {
		int length=0;
		int location=0;
		private boolean isChanged = false;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			length = s.length();
			// Cursor position before the edit, used to put the cursor back after the text is
			// replaced with the coloured copy.
			location=mEdtContents.getSelectionStart();
			if(isChanged){
				
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			int size = mQuestion.getLength2();
			// Saves on every change, including the nested call triggered by setText below.
			ExpoundingDBTask.addAnswer(mQuestion.getId(), s.toString());
			if(!isChanged){
				if (s.length() > size) {
					mLinearExceed.setVisibility(View.VISIBLE);
					SpannableStringBuilder builder = new SpannableStringBuilder(s);
					// Old red spans are removed first, so only the current excess range is
					// coloured.
					for (ForegroundColorSpan span : builder.getSpans(0, builder.length(), ForegroundColorSpan.class)) {
						builder.removeSpan(span);
					}
					builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light_red)),size, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isChanged=true;
					mEdtContents.setText(builder);
					Editable etable = mEdtContents.getText();
					Selection.setSelection(etable, location);
					mTxtExceed.setText(String.valueOf(s.length() - size));
					isChanged=false;
					mEdtContents.invalidate();
				} else {
					// Within the limit, the counter is hidden and any red spans are removed from
					// the text in place.
					mLinearExceed.setVisibility(View.INVISIBLE);
					for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
						s.removeSpan(span);
					}
				}
			}	
		}
	};
	/**
	 * Parses only text that DetectHtml reports as HTML, then drops trailing newlines. Example:
	 * "abc\n\n" → "abc"; a string of newlines alone becomes empty.
	 */
	private CharSequence fromHtml(String html, View view) {
		CharSequence csq = html;
		if (DetectHtml.isHtml(html)) {
			csq = Html.fromHtml(html, new QuestionImageGetter(view), null);
		}

		int len = csq.length();
		while (len > 0 && csq.charAt(len - 1) == '\n') {
			len--;
		}
		return csq.subSequence(0, len);
	}

	private String simpleEscape(String content) {
		// A space is replaced only when no '>' comes before the next '<', so spaces inside tags
		// stay as they are: "a b<img src=x>" becomes "a&nbsp;b<img src=x>". Newlines become <br/>,
		// so plain text keeps its layout through Html.fromHtml.
		return content.replaceAll(" (?![^<]*?>)", "&nbsp;").replace("\n", "<br/>");
	}

	/**
	 * Returns an empty URLDrawable placeholder for each img tag straight away; the image loads in
	 * the background into a target of size 0×0 that is recorded for cancelling.
	 */
	private class QuestionImageGetter implements ImageGetter {
		private View container;

		public QuestionImageGetter(View container) {
			this.container = container;
		}

		@Override
		public Drawable getDrawable(String source) {
			ImageAware imageAware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
			mLoadList.add(imageAware);
			URLDrawable d = new URLDrawable();
			mImageLoader.displayImage(source, imageAware, mOptions2,new QuestionImageLoaderListener(d, container));
			return d;
		}
	}

	/**
	 * On success, the loaded bitmap goes into the placeholder and a layout is requested. A layout
	 * listener then sizes the image to the container's content width, capped at the screen
	 * density.
	 */
	private class QuestionImageLoaderListener extends SimpleImageLoadingListener {
		private URLDrawable drawable;
		private View container;

		public QuestionImageLoaderListener(URLDrawable drawable, View container) {
			this.drawable = drawable;
			this.container = container;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			// On failure, only a log line is written; the placeholder keeps its initial bounds and
			// draws nothing.
			Log.i("", "onLoadingFailed");
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			Log.i("", "onLoadingComplete");
			// Skipped once the fragment is detached, so no listener is added to a container that
			// is no longer shown.
			if (!isDetached()) {
				this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Drawable d = drawable.drawable;
								int width = container.getWidth();
								int leftPadding = container instanceof TextView ? ((TextView) container).getCompoundPaddingLeft() : container
										.getPaddingLeft();
								int rightPadding = container instanceof TextView ? ((TextView) container).getCompoundPaddingRight() : container
										.getPaddingRight();
								// Example: density 2, container width 640 with 20 px padding on
								// each side, image 400 wide → min(2, 600/400) = 1.5, giving a 600
								// px wide image.
								float scale = Math.min(getResources().getDisplayMetrics().density, 1.f * (width - leftPadding - rightPadding) / d.getIntrinsicWidth());
								if (scale > 0) {
									// The listener stays registered until the scale is positive,
									// which covers layout passes where the width is not yet known.
									container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

									d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scale),(int) (d.getIntrinsicHeight() * scale));
									drawable.setBounds(0, 0,(int) (d.getIntrinsicWidth() * scale),(int) (d.getIntrinsicHeight() * scale));
									if (container instanceof TextView) {
										((TextView) container).setText(((TextView) container).getText());
									}
								}
							}
						});
				// Set after the listener is added; the requested layout makes the listener run
				// with the bitmap already in place.
				BitmapDrawable result = new BitmapDrawable(getResources(),loadedImage);
				drawable.drawable=result;
				container.requestLayout();
			}
		}
	};
	/**
	 * Draws the wrapped drawable once it is set and nothing before that; its bounds decide the
	 * space the span takes in the text.
	 */
	private class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
