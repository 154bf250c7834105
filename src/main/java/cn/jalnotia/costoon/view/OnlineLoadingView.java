/*
 * Overlay that shows a status panel over its parent (message text, a drawable that may animate, a
 * reload button) and hides itself when the work is done. Callers use loading, nothing, error and
 * tip, which pick a string and a drawable resource and pass them to one of the setData overloads.
 * Those overloads show the panel through showView and replace the shared drawable field. finish
 * and hideAllView stop any running frame animation and hide the whole view. Child views are found
 * only after the online_loading_view layout is inflated into this frame, so every display method
 * depends on initViews having run first.
 */
package cn.jalnotia.costoon.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.NetUtil;

public class OnlineLoadingView extends FrameLayout {

	/**
	 * Current status drawable, shared by all setData overloads, their posted start runnables,
	 * hideAllView and error; when it holds an AnimationDrawable, that is the animation stop() acts
	 * on.
	 */
	private Drawable drawable;
	private View mView;
	private TextView mTextView;
	private ImageView mImageView;
	private Button mReloadBtn;
	private View mBackgroundView;
	private View evaLayout;
	private TextView txtToEvaluation;
	private View mLoadActionBar;
	private ImageButton mLoadBack;

	/**
	 * The only id for which showView makes the inner content visible; -1 is the value that hides
	 * the whole overlay.
	 */
	public static final int VIEW_ID_LOADING = 1;

	public OnlineLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		crateView(context);
	}

	public OnlineLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		crateView(context);
	}

	/**
	 * A view built in code never gets onFinishInflate for itself, so the child lookups are done
	 * here, right after inflating.
	 */
	public OnlineLoadingView(Context context) {
		super(context);
		crateView(context);
		initViews();
	}

	/**
	 * Inflates the status layout with this frame as parent, so its children become children of
	 * this view and findViewById can reach them; with a null context nothing is inflated and the
	 * fields stay null.
	 */
	private void crateView(Context context) {
		if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.online_loading_view, this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			// When inflated from XML the fields are filled here and not in the layout editor; until
			// then they are null and every setData overload returns without doing anything.
			initViews();
		}
	}

	private void initViews() {
		mBackgroundView = findViewById(R.id.online_loading_base_layout);
		mView = findViewById(R.id.view);
		mImageView = (ImageView) findViewById(R.id.image_view);
		mTextView = (TextView) findViewById(R.id.text_view);
		mReloadBtn = (Button) findViewById(R.id.reloading_button);
		evaLayout=findViewById(R.id.evaluation);
		txtToEvaluation=(TextView) findViewById(R.id.txt_to_evaluation);
		mLoadActionBar = findViewById(R.id.loading_action_bar);
		mLoadBack=(ImageButton) findViewById(R.id.loading_back);
	}
	// The reload button is always hidden here, whatever isShowReloadBtn says
	public void setData(String message,int resourceId,boolean isShowReloadBtn){
		
		if (mImageView == null || mTextView == null || mReloadBtn == null) {
			return;
		}
		showView(VIEW_ID_LOADING);
		if(TextUtils.isEmpty(message)){
			mTextView.setText("");
		}else{
			mTextView.setText(message);
		} 
		if(drawable != null){
			drawable = null;
		}
		// mutate gives this view its own drawable state, so starting or stopping the frame
		// animation does not touch other users of the same resource; getDrawable throws if
		// resourceId names no drawable.
		drawable = getResources().getDrawable(resourceId).mutate();
		mImageView.setImageDrawable(drawable);
		if(drawable != null && drawable instanceof AnimationDrawable){
			// Starting is deferred to the image view's message queue, so it runs after the
			// drawable is set. The field is read again when the runnable runs, so a hideAllView or
			// error that cleared it in between keeps the animation from starting.
			mImageView.post(new Runnable() {
				@Override
				public void run() {
					if (drawable != null && drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).start();
					}
				}
			});
		}
		if(false){
			mReloadBtn.setVisibility(View.VISIBLE);
		}else{
			mReloadBtn.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Acts only for page 1; any other page leaves the view exactly as it was, e.g. a call with
	 * page 2 returns without showing anything.
	 */
	public void setData(String message,int resourceId,boolean isShowReloadBtn,int page){
		
		if (mImageView == null || mTextView == null || mReloadBtn == null) {
			return;
		}else if(page == 1){
			showView(VIEW_ID_LOADING);
		
			if(TextUtils.isEmpty(message)){
				mTextView.setText("");
			}else{
				mTextView.setText(message);
			} 
			if(drawable != null){
				drawable = null;
			}
			drawable = getResources().getDrawable(resourceId).mutate();
			mImageView.setImageDrawable(drawable);
			if(drawable != null && drawable instanceof AnimationDrawable){
				mImageView.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null && drawable instanceof AnimationDrawable) {
							((AnimationDrawable) drawable).start();
						}
					}
				});
			}
			if(false){
				mReloadBtn.setVisibility(View.VISIBLE);
			}else{
				mReloadBtn.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Takes the message as a string resource id and, unlike the String overload with a page,
	 * ignores page entirely; getString throws if the id names no string.
	 */
	public void setData(int message,int resourceId,boolean isShowReloadBtn,int page){
		if (mImageView == null || mTextView == null || mReloadBtn == null) {
			return;
		}else{
			showView(VIEW_ID_LOADING);
			mTextView.setText(getResources().getString(message)); 
			if(drawable != null){
				drawable = null;
			}
			drawable = getResources().getDrawable(resourceId).mutate();
			mImageView.setImageDrawable(drawable);
			if(drawable != null && drawable instanceof AnimationDrawable){
				mImageView.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null && drawable instanceof AnimationDrawable) {
							((AnimationDrawable) drawable).start();
						}
					}
				});
			}
			if(false){
				mReloadBtn.setVisibility(View.VISIBLE);
			}else{
				mReloadBtn.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Same steps as the String three-argument overload but with the message as a string resource
	 * id; the reload button also ends up GONE here.
	 */
	public void setData(int message,int resourceId,boolean isShowReloadBtn){
		if (mImageView == null || mTextView == null || mReloadBtn == null) {
			return;
		}
		showView(VIEW_ID_LOADING);
		mTextView.setText(getResources().getString(message)); 
		if(drawable != null){
			drawable = null;
		}
		drawable = getResources().getDrawable(resourceId).mutate();
		mImageView.setImageDrawable(drawable);
		if(drawable != null && drawable instanceof AnimationDrawable){
			mImageView.post(new Runnable() {
				@Override
				public void run() {
					if (drawable != null && drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).start();
					}
				}
			});
		}
		if(false){
			mReloadBtn.setVisibility(View.VISIBLE);
		}else{
			mReloadBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * A null listener is ignored rather than clearing an earlier one, and nothing is set before
	 * the child views are found.
	 */
	public void setReloadOnClickListener(View.OnClickListener cl){
		if (mReloadBtn != null && cl != null) {
			mReloadBtn.setOnClickListener(cl);
		}
	}
	
	/**
	 * Any id other than -1 makes the overlay visible, and the inner view is shown only for
	 * VIEW_ID_LOADING: showView(2) shows the frame with mView GONE, while showView(-1) hides the
	 * frame itself.
	 */
	private void showView(int viewId){
		if (mView != null) {
			mView.setVisibility((viewId == VIEW_ID_LOADING) ? VISIBLE: GONE);
		}
		setVisibility((viewId != -1) ? VISIBLE: GONE);
	}
	public void hideAllView() {
		// Only an animated drawable is stopped and cleared, so a start runnable still pending from
		// setData finds null and does nothing.
		if (drawable != null && drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
			drawable = null;
		}
		showView(-1);
	}

	public void setBackgroundNull(){
		// Resource id 0 removes the background of the base layout; the child views must already be
		// found, or mBackgroundView is null here.
		mBackgroundView.setBackgroundResource(0);
	}
	
	public void loading() {
		// loading_run_anim is started by the runnable that setData posts, provided it inflates to
		// an AnimationDrawable.
		setData(R.string.message_c00004, R.drawable.loading_run_anim, false);
	}
	
	public void nothing(String message) {
		setData(message, R.drawable.img_notice, false);
	}
	
	public void error(String code) {
		// A null code is read as a failed request, and its message depends on whether the network
		// is connected. Codes are compared ignoring case, and any code not listed gets the
		// invalid-data message.
		if (code == null) {
			if (!NetUtil.isNetworkConnected(getContext())) {
				setData(R.string.message_e00016, R.drawable.img_notice, true);
			}else{
				setData(R.string.message_c00005, R.drawable.img_notice, true);
			}
		} else if("I00199".equalsIgnoreCase(code)) {//查询无数据
			setData(R.string.message_not_found, R.drawable.img_notice, false);
		}else if ("E00048".equalsIgnoreCase(code)) {
			setData(R.string.message_E00048, R.drawable.img_notice, true);
		}else if ("E00049".equalsIgnoreCase(code)) {
			setData(R.string.message_E00049, R.drawable.img_notice, false);
		} else {
			setData(R.string.message_invalid_data, R.drawable.img_notice, true);
		}
		
		// Runs after setData has posted its start runnable, so clearing the field here makes that
		// runnable find null, and an animated error drawable stays still.
		if(drawable != null && drawable instanceof AnimationDrawable){
			((AnimationDrawable) drawable).stop();
			drawable = null;
		}
	}
	public void nothing() {
		setData(R.string.message_not_found, R.drawable.img_notice, true);
		// setData leaves the button GONE; INVISIBLE keeps it hidden but reserves its space in the
		// layout. mReloadBtn must already be found at this point.
		mReloadBtn.setVisibility(View.INVISIBLE);
	}
	
	public void tip(String code) {
		error(code);
		// Gives the same status as error(code), but with the reload button made INVISIBLE instead
		// of GONE.
		mReloadBtn.setVisibility(View.INVISIBLE);
	}
	
	public void finish() {
		hideAllView();
	}
	
}
