/*
 * Shows one question stem in a TextView, as HTML with inline remote images when DetectHtml reports
 * markup, otherwise as plain text. The factory methods put the question, font choice and text size
 * in the arguments; onCreate reads them and sets up the image loader, and onViewCreated sets the
 * text, size and typeface. Each inline image gets an empty URLDrawable placeholder from
 * QuestionImageGetter; when its bitmap arrives, the listener fills the placeholder and, on a later
 * layout pass, scales it to the text width and re-sets the text so the span is measured again.
 * Every load target is kept in mLoadList so onDestroy can cancel pending loads.
 */
package cn.jalnotia.costoon.exam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.DetectHtml;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class QuestionStemFragment extends Fragment {

	private static final String QUESTION = "question";
	private static final String TEXTFONT = "font";
	private static final String TEXTSIZE = "size";
	private static final String FONTPATH = "readium-shared-js/fonts/";

	private static final Typeface DEFAULT = Typeface.defaultFromStyle(Typeface.NORMAL);
	/**
	 * Created once when the class is loaded, from the application's assets, so MotoonApplication
	 * must already have an instance before this class is first used.
	 */
	private static final Typeface ANDROID = Typeface
			.createFromAsset(MotoonApplication.getInstance().getAssets(), FONTPATH+"DroidSansFallback.ttf");

	private QuestionStemBean mQuestion;

	private TextView mTxtStem;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private List<ImageAware> mLoadList;

	/**
	 * Defaults used when the arguments bundle has no font or size entries.
	 */
	private int font = 1;
	private float size = 16;

	public static QuestionStemFragment newInstance(QuestionStemBean question) {
		QuestionStemFragment fragment = new QuestionStemFragment();
		Bundle args = new Bundle();
		args.putParcelable(QUESTION, question);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The font value picks the typeface in onViewCreated: 1 is the default typeface, 2 is the
	 * bundled fallback font, and any other value falls back to the default.
	 */
	public static QuestionStemFragment newInstance(QuestionStemBean question,
			int font, float size) {
		QuestionStemFragment fragment = new QuestionStemFragment();
		Bundle args = new Bundle();
		args.putParcelable(QUESTION, question);
		args.putInt(TEXTFONT, font);
		args.putFloat(TEXTSIZE, size);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionStemFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mQuestion = getArguments().getParcelable(QUESTION);
			// Missing keys keep the field defaults, so the one-argument newInstance yields font 1
			// at 16sp.
			font = getArguments().getInt(TEXTFONT, font);
			size = getArguments().getFloat(TEXTSIZE, size);
		}
		mImageLoader = ImageLoader.getInstance();
		// Memory and disk caching let a stem shown again get its images without another download,
		// and considerExifParams lets the loader apply the image's EXIF orientation.
		mOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_question_stem, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTxtStem = (TextView) view.findViewById(R.id.stem);
		// The list must exist before fromHtml runs, because the image getter adds a load target to
		// it for each image while the HTML is parsed.
		mLoadList = new ArrayList<ImageAware>();

		// mQuestion is read only from the arguments, so the fragment must be built through
		// newInstance.
		String stem_txt = mQuestion.getStem();
		Log.i("", "stem=" + stem_txt);
		if (!TextUtils.isEmpty(stem_txt)) {
			// For a null or empty stem, the TextView keeps whatever text the layout gave it.
			mTxtStem.setText(fromHtml(stem_txt, mTxtStem));
		}

		// The size is in scaled pixels, so it also follows the user's font scale setting.
		mTxtStem.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		if (font == 1) {
			mTxtStem.setTypeface(DEFAULT);
		} else if (font == 2) {
			mTxtStem.setTypeface(ANDROID);
		} else {
			mTxtStem.setTypeface(DEFAULT);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling each target keeps pending loads from delivering bitmaps to placeholders of a
		// view that is gone.
		if (mLoadList != null && mLoadList.size() > 0) {
			for (ImageAware aware : mLoadList) {
				mImageLoader.cancelDisplayTask(aware);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Plain text is returned unchanged except for trailing newlines; for example "abc\n\n" has
	 * length 5, the loop stops at 3, and "abc" is returned, which also trims the paragraph breaks
	 * Html.fromHtml appends.
	 */
	private CharSequence fromHtml(String source, View view) {
		CharSequence text = source;
		if (DetectHtml.isHtml(source)) {
			text = Html.fromHtml(source,
					new QuestionImageGetter(view), null);
		}
		// Remove trailing new lines
		int last = text.length();
		while (last > 0 && text.charAt(last - 1) == '\n')
			last--;
		return text.subSequence(0, last);
	}

	/**
	 * Placeholder handed to Html.fromHtml before any bitmap exists; its bounds start empty and it
	 * draws nothing, so the image takes no space until the listener sets both the inner drawable
	 * and the bounds.
	 */
	private class URLDrawable extends BitmapDrawable {
		// the loaded drawable, set once the image has been loaded
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// draw the loaded drawable, if any
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	private class QuestionImageGetter implements Html.ImageGetter {

		private View container;

		public QuestionImageGetter(View view) {
			this.container = view;
		}

		@Override
		public Drawable getDrawable(String source) {
			// A NonViewAware gives each image its own load target not tied to any view, which is
			// the handle later passed to cancelDisplayTask.
			NonViewAware aware = new NonViewAware(new ImageSize(0, 0),
					ViewScaleType.CROP);
			mLoadList.add(aware);
			URLDrawable d = new URLDrawable();
			// load the actual image
			mImageLoader.displayImage(source, aware, mOptions,
					new QuestionImageLoaderListener(d, container));

			// return the placeholder that gets the loaded image later
			return d;
		}

	}

	private class QuestionImageLoaderListener extends SimpleImageLoadingListener {

		private URLDrawable drawable;
		private View container;

		public QuestionImageLoaderListener(URLDrawable drawable,
				View view) {
			this.drawable = drawable;
			this.container = view;
		}

		/**
		 * On failure the placeholder stays empty with zero bounds, so the missing image takes no
		 * room in the text.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Log.i("", "onLoadingComplete");
			// When the fragment has been detached, the bitmap is dropped and nothing is scheduled
			// on the view.
			if (!isDetached()) {
				// Scaling waits for a global layout because the container's width is only known
				// after layout; the listener stays registered until it computes a positive scale.
				container
						.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										final Drawable drawable = QuestionImageLoaderListener.this.drawable.drawable;

										final int widthOfBox = container.getWidth();
										final int leftOfContainer;
										if (container instanceof TextView) {
											leftOfContainer = ((TextView) container)
													.getCompoundPaddingLeft();
										} else {
											leftOfContainer = container
													.getPaddingLeft();
										}
										final int rightOfContainer;
										if (container instanceof TextView) {
											rightOfContainer = ((TextView) container)
													.getCompoundPaddingRight();
										} else {
											rightOfContainer = container
													.getPaddingRight();
										}

										final float density = getResources()
												.getDisplayMetrics().density;
										// Example: width 720 with paddings 20 and 20 leaves 680;
										// an image 340 wide gives 2.0, and with density 2 the
										// minimum keeps 2.0, while an image 1000 wide gives 0.68,
										// so images shrink to fit but grow by at most the density.
										float instanceScale = ((float) (widthOfBox
												- leftOfContainer - rightOfContainer))
												/ ((float) drawable
														.getIntrinsicWidth());
										instanceScale = Math.min(density,
												instanceScale);

										// Before layout the width is 0, which gives a scale of 0,
										// so the listener is kept for the next pass.
										if (instanceScale > 0) {

											container
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);

											// scale the imageWidth and
											// imageHeight by the same scale
											drawable.setBounds(
													0,
													0,
													(int) (drawable
															.getIntrinsicWidth() * instanceScale),
													(int) (drawable
															.getIntrinsicHeight() * instanceScale));
											// The placeholder's bounds set the room the image span
											// takes in the text, while the inner drawable's bounds
											// set where the bitmap is drawn inside it.
											QuestionImageLoaderListener.this.drawable
													.setBounds(
															0,
															0,
															(int) (drawable
																	.getIntrinsicWidth() * instanceScale),
															(int) (drawable
																	.getIntrinsicHeight() * instanceScale));
											// Setting the same text again makes the TextView
											// measure its image spans anew, since their size was
											// taken when the text was first laid out.
											if (container instanceof TextView) {
												((TextView) container)
														.setText(((TextView) container)
																.getText());
											}
										}
									}
								});
				// Assigning the bitmap before requestLayout ensures the inner drawable is there
				// when the global layout listener runs.
				BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(),
						loadedImage);
				drawable.drawable = bmpDrawable;
				container.requestLayout();
			}
		}
	}
}
