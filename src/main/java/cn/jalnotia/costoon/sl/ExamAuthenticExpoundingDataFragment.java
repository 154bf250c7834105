/*
 * Shows a material's title and its HTML content in a scrolling text view, and lets the user mark
 * character ranges of that text as colored notes. A long press locks scrolling and drags a
 * translucent selection. On release, a selection that covers at least one character becomes a
 * note: it is stored through ExpoundingDBTask, drawn with a background span, and a popup bar is
 * placed above or below it. Tapping an existing note highlights it the same way and opens the bar,
 * and the next touch-down turns it back into a colored underline and hides the bar. All spans live
 * in the single mContentText, and mNoteList pairs each note with the exact span object marking it.
 * onActivityCreated relies on the views and mContentText that onViewCreated builds first.
 */
package cn.jalnotia.costoon.sl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jalnotia.bean.Materia;
import cn.jalnotia.costoon.view.ColorUnderlineSpan;
import cn.jalnotia.costoon.view.LockableScrollView;
import cn.jalnotia.database.ExpoundingDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.ExpoundingMaterialNote;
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

public class ExamAuthenticExpoundingDataFragment extends Fragment {
	
	private static final String TAG = ExamAuthenticExpoundingDataFragment.class.getSimpleName();

	/**
	 * Scroll container, with scrolling switched off while a long-press selection is being dragged.
	 */
	private LockableScrollView mScroll;
	private TextView mTxtTitle,mTxtContent;
	
	private Materia mMateria;
	private String mTitle;
	
	/**
	 * Each entry holds a note and the span currently marking it in mContentText. The span must be
	 * that exact object, because removeSpan only removes the instance it is given.
	 */
	private List<Pair<ExpoundingMaterialNote,Object>> mNoteList;
	/**
	 * The one spannable text that all note and selection spans are set on. After each change it is
	 * set on mTxtContent again so the view redraws.
	 */
	private SpannableStringBuilder mContentText;
	/**
	 * Indexed by note style 0 to 3. Callers clamp the style into this range before indexing.
	 */
	private static final int [] NOTE_COLORS = {0xFFFF292A,0xFFFFCC00,0xFF98F4BF,0xFF10C1FF};
	
	private GestureDetectorCompat mGesture;
	/**
	 * True from onLongPress until the next ACTION_UP or ACTION_CANCEL. While it is set, touches
	 * bypass the gesture detector and drive the selection instead.
	 */
	private boolean mInLongPress;
	
	/**
	 * Temporary selection span shown during a drag. It is removed before each redraw of the
	 * selection.
	 */
	private Object mCurrentSpan;
	/**
	 * Character index where the long press began, or -1 when no selection is active. mEndIndex may
	 * end up below it when dragging backwards.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;
	/**
	 * Index into mNoteList of the note the popup bar acts on, or -1 when the bar is closed.
	 */
	private int mCurrentPairIndex = -1;
	
	private View mNoteOverlay,mArrowUp,mArrowDown,mDelete;
	private View mColor1,mColor2,mColor3,mColor4;
	private View mColorSelect1,mColorSelect2,mColorSelect3,mColorSelect4;
	
	//图片加载
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Every image target created while parsing HTML, kept so onDestroy can cancel the loads still
	 * pending.
	 */
	private List<ImageAware> mLoadList;
	
	
	/**
	 * Puts the material and title into the arguments under the keys "materia" and "title", which
	 * onCreate reads back.
	 */
	public static ExamAuthenticExpoundingDataFragment newInstance(final Materia materia, final String title){
		ExamAuthenticExpoundingDataFragment f = new ExamAuthenticExpoundingDataFragment();
		// Kept as arguments, so a fragment that the system recreates gets them back.
		Bundle args = new Bundle();
		args.putSerializable("materia", materia);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments that newInstance supplies.
		mMateria = (Materia) getArguments().getSerializable("materia");
		mTitle = getArguments().getString("title");
		mNoteList = new ArrayList<Pair<ExpoundingMaterialNote,Object>>();

		//图片加载
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and EXIF orientation is applied when they are
		// decoded.
		mOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		mLoadList = new ArrayList<ImageAware>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//滚动部分长按划词
		mGesture = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener(){
			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
				mScroll.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING|HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
				mScroll.setScrollingEnabled(false);
				mInLongPress = true;
				// Adding the scroll offset turns a screen y into a y in the text layout. For
				// example, a touch at y=100 after scrolling 400 px looks up y=500.
				mStartIndex = getContentTouchIndex(e.getX(), e.getY() + mScroll.getScrollY());
				mEndIndex = getContentTouchIndex(e.getX(), e.getY() + mScroll.getScrollY());
				// Start and end are equal here, so the new selection span is empty until a drag
				// widens it.
				if(mCurrentSpan != null) mContentText.removeSpan(mCurrentSpan);
				mCurrentSpan = new BackgroundColorSpan(0x6633B5E5);
				mContentText.setSpan(mCurrentSpan, mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTxtContent.setText(mContentText);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = getContentTouchIndex(e.getX(), e.getY() + mScroll.getScrollY());
				// Scans from the end, so where notes overlap the most recently added one wins.
				for(int i=mNoteList.size()-1;i >= 0; i--){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(i);
					ExpoundingMaterialNote note = pair.first;
					// Both bounds are inclusive, so a tap on the character at the note's end
					// offset still selects it.
					if(note.getStart() <= index && note.getEnd() >= index){//单击到某一个笔记
						// Swaps the note's underline for a background highlight while the bar is
						// open.
						mContentText.removeSpan(pair.second);
						int style = Math.min(NOTE_COLORS.length - 1, Math.max(0, note.getStyle()));
						BackgroundColorSpan span = new BackgroundColorSpan(NOTE_COLORS[style]);
						mContentText.setSpan(span, note.getStart(), note.getEnd(), 
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Pair is immutable, so a new pair replaces the old one at the same index
						// to keep list order.
						pair = Pair.create(note, (Object)span);
						mNoteList.remove(i);
						mNoteList.add(i, pair);
						mTxtContent.setText(mContentText);
						mCurrentPairIndex = i;
						
						// Top and bottom of the note's lines, made relative to the visible part of
						// the scroll view.
						int top = getContentCursorTop(note.getStart()) - mScroll.getScrollY();
						int bottom = getContentCursorBottom(note.getEnd()) - mScroll.getScrollY();
						// Measures the bar at its parent's exact width with an unbounded height,
						// to learn its natural height before placing it.
						mNoteOverlay.measure(View.MeasureSpec.makeMeasureSpec(((View) mNoteOverlay.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int height = mNoteOverlay.getMeasuredHeight();
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNoteOverlay.getLayoutParams();
						
						// Prefers space above the note. For example, with top 300 and bar height
						// 120 the bar gets topMargin 180 and the down arrow. If it does not fit
						// above, it goes below the note when that fits, and otherwise it is pinned
						// to the top.
						if(top >= height){//显示在笔记上方
							mArrowUp.setVisibility(View.GONE);
							mArrowDown.setVisibility(View.VISIBLE);
							params.topMargin = top - height;
						}else{
							if(mScroll.getHeight() - bottom >= height){//显示在笔记下方
								mArrowUp.setVisibility(View.VISIBLE);
								mArrowDown.setVisibility(View.GONE);
								params.topMargin = bottom;
							}else{//笔记占据超过一屏,不能连带笔记栏完整显示
								mArrowUp.setVisibility(View.GONE);
								mArrowDown.setVisibility(View.VISIBLE);
								params.topMargin = 0;
							}
							
						}
						//设置笔记颜色状态
						switch(note.getStyle()){
						case 0:
							mColor1.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
							mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
							break;
						case 1:
							mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor2.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
							mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
							break;
						case 2:
							mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor3.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
							mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
							break;
						case 3:
							mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor4.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
							break;
						default:
							mColor1.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
							mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
							mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
							break;
						}
						
						mNoteOverlay.setLayoutParams(params);
						mNoteOverlay.setVisibility(View.VISIBLE);
						// Only the first matching note, scanning from the end, is opened.
						break;
					}
				}
				return super.onSingleTapUp(e);
			}

			/**
			 * 处理笔记弹出栏消失时的逻辑
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				// Runs on every touch-down, including the down of a tap on another note, so an
				// open note is always closed before a new one can open.
				if(mCurrentPairIndex >= 0){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(mCurrentPairIndex);
					ExpoundingMaterialNote note = pair.first;
					
					mContentText.removeSpan(pair.second);
					int style = Math.min(NOTE_COLORS.length-1, Math.max(0, note.getStyle()));
					// The closed note goes back to an underline in its style color.
					ColorUnderlineSpan span = new ColorUnderlineSpan(NOTE_COLORS[style]);
					mContentText.setSpan(span, 
							note.getStart(), 
							note.getEnd(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					pair = Pair.create(note, (Object)span);
					mNoteList.remove(mCurrentPairIndex);
					mNoteList.add(mCurrentPairIndex, pair);
					
					// The closed note's new span was added last, so every later note's span is
					// removed and set again. This makes the insertion order in mContentText follow
					// mNoteList order once more.
					for(int i=mCurrentPairIndex + 1;i < mNoteList.size(); i++){
						pair = mNoteList.get(i);
						note = pair.first;
						Object object = pair.second;
						mContentText.removeSpan(object);
						mContentText.setSpan(object, note.getStart(), note.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					mTxtContent.setText(mContentText);
					mCurrentPairIndex = -1;
					mNoteOverlay.setVisibility(View.GONE);
				}
				return super.onDown(e);
			}
			
		});
		// No double-tap callbacks are registered.
		mGesture.setOnDoubleTapListener(null);

		mScroll.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a selection is being dragged, the detector gets no events, so no tap, down
				// or second long press fires until release.
				if(!mInLongPress) mGesture.onTouchEvent(event);
				//长按划词状态下处理拖动事件
				if(mInLongPress){
					// Each move recomputes the end index and redraws the selection from scratch.
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						mEndIndex = getContentTouchIndex(event.getX(), event.getY() + mScroll.getScrollY());
						if(mCurrentSpan != null) mContentText.removeSpan(mCurrentSpan);
						mCurrentSpan = new BackgroundColorSpan(0x6633B5E5);
						
						if(mEndIndex >= mStartIndex){
							mContentText.setSpan(mCurrentSpan, mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							mContentText.setSpan(mCurrentSpan, mEndIndex, mStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						
						mTxtContent.setText(mContentText);
						
					}
				}
				
				//释放长按事件
				if(event.getAction() == MotionEvent.ACTION_CANCEL 
				|| event.getAction() == MotionEvent.ACTION_UP){
					mScroll.setScrollingEnabled(true);
					if(mInLongPress){
						mEndIndex = getContentTouchIndex(event.getX(), event.getY() + mScroll.getScrollY());
						if(mCurrentSpan != null) mContentText.removeSpan(mCurrentSpan);
						//同一个位置则不做笔记
						if(mStartIndex != mEndIndex){
							mCurrentSpan = new BackgroundColorSpan(NOTE_COLORS[0]);
							if(mEndIndex > mStartIndex){
								mContentText.setSpan(mCurrentSpan, mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else{
								mContentText.setSpan(mCurrentSpan, mEndIndex, mStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							mTxtContent.setText(mContentText);
							
							// The note is stored with start and end in order and style 0. It opens
							// right away in its highlighted state, with the bar open and its index
							// current.
							ExpoundingMaterialNote note = new ExpoundingMaterialNote();
							note.setMaterialId(mMateria.getId());
							note.setStart(mStartIndex > mEndIndex ? mEndIndex : mStartIndex);
							note.setEnd(mStartIndex > mEndIndex ? mStartIndex : mEndIndex);
							note.setStyle(0);
							// Stored before it joins mNoteList. A later color change or delete
							// uses note.getId() from this same object.
							ExpoundingDBTask.addNote(note);
							// mCurrentSpan becomes the note's own span here, so clearing the field
							// below does not remove it from the text.
							mNoteList.add(Pair.create(note, mCurrentSpan));
							mCurrentPairIndex = mNoteList.size()-1;
							
							int top = getContentCursorTop(note.getStart()) - mScroll.getScrollY();
							int bottom = getContentCursorBottom(note.getEnd()) - mScroll.getScrollY();
							mNoteOverlay.measure(View.MeasureSpec.makeMeasureSpec(((View) mNoteOverlay.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							int height = mNoteOverlay.getMeasuredHeight();
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNoteOverlay.getLayoutParams();
							
							if(top >= height){//显示在笔记上方
								mArrowUp.setVisibility(View.GONE);
								mArrowDown.setVisibility(View.VISIBLE);
								params.topMargin = top - height;
							}else{
								if(mScroll.getHeight() - bottom >= height){//显示在笔记下方
									mArrowUp.setVisibility(View.VISIBLE);
									mArrowDown.setVisibility(View.GONE);
									params.topMargin = bottom;
								}else{//笔记占据超过一屏,不能连带笔记栏完整显示
									mArrowUp.setVisibility(View.GONE);
									mArrowDown.setVisibility(View.VISIBLE);
									params.topMargin = 0;
								}
								
							}
							//设置笔记颜色状态
							switch(note.getStyle()){
							case 0:
								mColor1.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
								mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
								break;
							case 1:
								mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor2.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
								mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
								break;
							case 2:
								mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor3.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
								mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
								break;
							case 3:
								mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor4.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
								break;
							default:
								mColor1.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
								mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
								mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
								break;
							}
							
							mNoteOverlay.setLayoutParams(params);
							mNoteOverlay.setVisibility(View.VISIBLE);
						}
					}
					// Selection state is reset on every release or cancel, so the next long press
					// starts clean.
					mCurrentSpan = null;
					mInLongPress = false;
					mStartIndex = -1;
					mEndIndex = -1;
				}
				// Returns true only during a selection drag, which keeps the scroll view from also
				// handling those events. The release itself returns false.
				return mInLongPress;
			}
			
		});
		
		//加载笔记
		mNoteList.clear();
		mCurrentPairIndex = -1;
		List<ExpoundingMaterialNote> noteList = ExpoundingDBTask.getNotes(mMateria.getId());
		for(ExpoundingMaterialNote note : noteList){
			int style = Math.min(NOTE_COLORS.length - 1, Math.max(0, note.getStyle()));
			ColorUnderlineSpan span = new ColorUnderlineSpan(NOTE_COLORS[style]);
			// A stored range with end before start is swapped for the span only. The note object
			// keeps its stored values.
			if(note.getEnd() >= note.getStart()){
				mContentText.setSpan(span, note.getStart(), note.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				mContentText.setSpan(span, note.getEnd(), note.getStart(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mNoteList.add(Pair.create(note, (Object)span));
		}
		
		// Shows the text with every loaded note underlined.
		mTxtContent.setText(mContentText);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exam_authentic_expounding_data,
				container, false);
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTxtTitle = (TextView) view.findViewById(R.id.textview_title);
		mTxtContent = (TextView) view.findViewById(R.id.textview_content);
		mScroll = (LockableScrollView) view.findViewById(R.id.scroll);
		
		mTxtTitle.setText(mTitle);
		
		// Parsed once per view. Note offsets are character indices into this parsed, trimmed text.
		mContentText = new SpannableStringBuilder(fromHtml(mMateria.getContent(), mTxtContent));
		mTxtContent.setText(mContentText);

		//笔记栏
		mNoteOverlay = view.findViewById(R.id.note_overlay);
		mArrowUp = view.findViewById(R.id.arrow_up);
		mArrowDown = view.findViewById(R.id.arrow_down);
		mColor1 = view.findViewById(R.id.color_1);
		mColor2 = view.findViewById(R.id.color_2);
		mColor3 = view.findViewById(R.id.color_3);
		mColor4 = view.findViewById(R.id.color_4);
		mColorSelect1 = view.findViewById(R.id.color_select_1);
		mColorSelect2 = view.findViewById(R.id.color_select_2);
		mColorSelect3 = view.findViewById(R.id.color_select_3);
		mColorSelect4 = view.findViewById(R.id.color_select_4);
		mDelete = view.findViewById(R.id.delete);
		// Each of the four swatch listeners marks its own swatch. If a note is open, the listener
		// recolors that note's highlight to the swatch's style and stores the style. The four
		// differ only in the index 0 to 3.
		mColorSelect1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mColor1.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
				mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
				if(mCurrentPairIndex >= 0){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(mCurrentPairIndex);
					ExpoundingMaterialNote note = pair.first;
					// Changes the shared note object, so the style that onDown later reads for the
					// underline color is the new one.
					note.setStyle(0);
					
					mContentText.removeSpan(pair.second);
					BackgroundColorSpan span = new BackgroundColorSpan(NOTE_COLORS[0]);
					mContentText.setSpan(span, 
							note.getStart(), 
							note.getEnd(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					pair = Pair.create(note, (Object)span);
					mNoteList.remove(mCurrentPairIndex);
					mNoteList.add(mCurrentPairIndex, pair);
					
					mTxtContent.setText(mContentText);
					ExpoundingDBTask.updateStyle(note.getId(), 0);
				}
			}
		});
		mColorSelect2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor2.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
				mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
				if(mCurrentPairIndex >= 0){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(mCurrentPairIndex);
					ExpoundingMaterialNote note = pair.first;
					note.setStyle(1);
					
					mContentText.removeSpan(pair.second);
					BackgroundColorSpan span = new BackgroundColorSpan(NOTE_COLORS[1]);
					mContentText.setSpan(span, 
							note.getStart(), 
							note.getEnd(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					pair = Pair.create(note, (Object)span);
					mNoteList.remove(mCurrentPairIndex);
					mNoteList.add(mCurrentPairIndex, pair);
					
					mTxtContent.setText(mContentText);
					ExpoundingDBTask.updateStyle(note.getId(), 1);
				}
			}
		});
		mColorSelect3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor3.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
				mColor4.setBackgroundResource(R.drawable.expounding_note_color_bg);
				if(mCurrentPairIndex >= 0){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(mCurrentPairIndex);
					ExpoundingMaterialNote note = pair.first;
					note.setStyle(2);
					
					mContentText.removeSpan(pair.second);
					BackgroundColorSpan span = new BackgroundColorSpan(NOTE_COLORS[2]);
					mContentText.setSpan(span, 
							note.getStart(), 
							note.getEnd(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					pair = Pair.create(note, (Object)span);
					mNoteList.remove(mCurrentPairIndex);
					mNoteList.add(mCurrentPairIndex, pair);
					
					mTxtContent.setText(mContentText);
					ExpoundingDBTask.updateStyle(note.getId(), 2);
				}
			}
		});
		mColorSelect4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mColor1.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor2.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor3.setBackgroundResource(R.drawable.expounding_note_color_bg);
				mColor4.setBackgroundResource(R.drawable.expounding_note_color_selected_bg);
				if(mCurrentPairIndex >= 0){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(mCurrentPairIndex);
					ExpoundingMaterialNote note = pair.first;
					note.setStyle(3);
					
					mContentText.removeSpan(pair.second);
					BackgroundColorSpan span = new BackgroundColorSpan(NOTE_COLORS[3]);
					mContentText.setSpan(span, 
							note.getStart(), 
							note.getEnd(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					pair = Pair.create(note, (Object)span);
					mNoteList.remove(mCurrentPairIndex);
					mNoteList.add(mCurrentPairIndex, pair);
					
					mTxtContent.setText(mContentText);
					ExpoundingDBTask.updateStyle(note.getId(), 3);
				}
			}
		});
		// Removes the open note's span, list entry and database row, and closes the bar. Later
		// list entries shift down one index, which does no harm because the current index is
		// reset.
		mDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCurrentPairIndex >= 0){
					Pair<ExpoundingMaterialNote, Object> pair = mNoteList.get(mCurrentPairIndex);
					ExpoundingMaterialNote note = pair.first;
					mContentText.removeSpan(pair.second);
					mNoteList.remove(mCurrentPairIndex);
					mTxtContent.setText(mContentText);
					mCurrentPairIndex = -1;
					mNoteOverlay.setVisibility(View.GONE);
					ExpoundingDBTask.deleteNote(note.getId());
				}
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the display task of each image target, so no completion runs after the fragment
		// is gone.
		for(ImageAware target : mLoadList){
			mImageLoader.cancelDisplayTask(target);
		}
	}
	
	/**
	 * 根据坐标获得触摸位置下的字符
	 */
	private int getContentTouchIndex(float x, float y){
		// Needs a laid-out text view, because the layout exists only after the first layout pass.
		Layout layout = mTxtContent.getLayout();
		//计算文本位置
		final int count = layout.getLineCount();
		
		//计算长按阅读的文本区域内的任一点属于哪一行
		//寻找某一行底端超过手指位置的第一行
		int line;
		// Finds the first line whose bottom reaches y. If y lies below the last line, the loop
		// ends with line equal to count.
		for(line=0;line<count;line++){
			int bottom = layout.getLineBottom(line);
			if(y <= bottom){
				break;
			}
		}
		//协调到某一具体行
		if(line < 0 || line >= count) line = count-1;
		
		//计算在某一行上的位置,横向碰撞检测
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);
		
		int index;
		// Finds the first character whose left edge lies right of x and then steps back one. For
		// example, with edges at 0, 10 and 20 for indices 5, 6 and 7, x=15 stops at 7 and returns
		// 6. An x past the line's last edge stops at the line end and returns end-1.
		for(index=start;index<end;index++){
			float cursor = layout.getPrimaryHorizontal(index);
			if(x < cursor){
				break;
			}
		}
		
		// Clamped to the range 0 to the text length, so the result can always be used as a span
		// bound.
		return Math.min(mTxtContent.length(), Math.max(0, index-1));
	}
	
	/**
	 * 获得某一单词上顶位置
	 */
	private int getContentCursorTop(int charIndex){
		// Top of the line that holds the character, in layout coordinates without scroll.
		Layout layout = mTxtContent.getLayout();
		int line = layout.getLineForOffset(charIndex);
		return layout.getLineTop(line);
	}
	
	/**
	 * 获得某一单词底端位置
	 */
	private int getContentCursorBottom(int charIndex){
		// Bottom of the line that holds the character, in layout coordinates without scroll.
		Layout layout = mTxtContent.getLayout();
		int line = layout.getLineForOffset(charIndex);
		return layout.getLineBottom(line);
	}
	
	//HTML相关代码
	private CharSequence fromHtml(final String html, View container) {
		
		CharSequence content;
		if (DetectHtml.isHtml(html)) {
			// Spaces outside tags become &nbsp; so that runs of spaces survive Html.fromHtml,
			// which collapses whitespace. Raw newlines become <br/> for the same reason.
			String htmlMod = html.replaceAll(" (?![^<]*?>)", "&nbsp;");
			htmlMod = htmlMod.replace("\n", "<br/>");
			
			content = Html.fromHtml(htmlMod, new QuestionImageGetter(container),
					null);
		} else {
			content = html;
		}
		int end = content.length();
		while (end > 0 && content.charAt(end - 1) == '\n') {
			end--;
		} 
		content = content.subSequence(0, end);
		return content;
		
	}
	
	/**
	 * Returns an empty placeholder drawable at once and fills it when the image loader delivers
	 * the bitmap.
	 */
	private class QuestionImageGetter implements Html.ImageGetter {
		
		private View container;
		
		public QuestionImageGetter(View container) {
			this.container = container;
		}
		
		@Override
		public Drawable getDrawable(String source) {
			// The target is bound to no view, so the bitmap reaches this code only through the
			// listener.
			NonViewAware target = new NonViewAware(new ImageSize(0, 0),
					ViewScaleType.CROP);
			// Recorded so onDestroy can cancel it.
			mLoadList.add(target);
			URLDrawable urlDrawable = new URLDrawable();
			mImageLoader.displayImage(source, target, mOptions,
					new QuestionImageLoaderListener(urlDrawable, container));

			return urlDrawable;
		}
		
	}
	
	/**
	 * Puts a loaded bitmap into its placeholder and sizes it to fit the container's text width.
	 */
	private class QuestionImageLoaderListener extends SimpleImageLoadingListener {
		
		private URLDrawable drawable;
		private View container;
		
		public QuestionImageLoaderListener(URLDrawable drawable, View container) {
			this.drawable = drawable;
			this.container = container;
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Log.i("", "onLoadingFailed");
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Log.i("", "onLoadingComplete");
			// A bitmap that arrives after the fragment is detached is dropped.
			if (isDetached()) {
				return;
			} else {
				// Sizing waits for a layout pass, because only then is the container's width
				// known.
				container.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							
							@Override
							public void onGlobalLayout() {
								Drawable d = drawable.drawable;
								
								int width = container.getWidth();
								int paddingLeft = container instanceof TextView ? ((TextView) container)
										.getCompoundPaddingLeft() : container
										.getPaddingLeft();
								int paddingRight = container instanceof TextView ? ((TextView) container)
										.getCompoundPaddingRight() : container
										.getPaddingRight();
								// Uses the screen density as the scale, capped so the image fits
								// the content width. For example, with density 2, width 720,
								// paddings of 20 each and an image 400 wide, the scale is min(2,
								// 680/400) = 1.7, so the image is 680 px wide.
								float scale = getResources().getDisplayMetrics().density;
								scale = Math
										.min(scale, 1f
												* (width - paddingLeft - paddingRight)
												/ d.getIntrinsicWidth());
								
								// The scale is not positive when the content width is not yet
								// positive. The listener then stays registered and tries again on
								// the next layout.
								if (scale > 0) {
									container.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									d.setBounds(
											0,
											0,
											(int) (d.getIntrinsicWidth() * scale),
											(int) (d.getIntrinsicHeight() * scale));
									// The placeholder's bounds set the size of the image span in
									// the text, so they must match the real drawable's bounds.
									drawable.setBounds(
											0,
											0,
											(int) (d.getIntrinsicWidth() * scale),
											(int) (d.getIntrinsicHeight() * scale));
									// Setting the same text again makes the TextView measure the
									// image span again with its new size.
									if (container instanceof TextView) {
										((TextView) container)
												.setText(((TextView) container)
														.getText());
									}
								}
								
							}
						});
				// Assigned before requestLayout, so the listener sees the bitmap when the layout
				// runs.
				drawable.drawable = new BitmapDrawable(getResources(),
						loadedImage);
				container.requestLayout();
			}
		}
		
	}
	
	/**
	 * Draws nothing until the loaded bitmap is assigned. After that it draws that bitmap within
	 * the bounds the listener sets.
	 */
	private class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;
		
		@Override
		public void draw(Canvas canvas) {
			if (drawable != null)
				drawable.draw(canvas);
		}
	}
}
