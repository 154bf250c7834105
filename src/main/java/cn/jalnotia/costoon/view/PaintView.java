/*
 * Keeps every stroke in an off-screen ARGB bitmap, and onDraw only copies that bitmap to the
 * screen. The bitmap is created in onSizeChanged and carried into a new one on each resize.
 * Touches draw onto the bitmap's canvas with one shared paint whose settings setMode swaps, so a
 * mode change affects only strokes drawn afterwards. Until the view has a non-zero size there is
 * no canvas, and touches are refused.
 */
package cn.jalnotia.costoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draft pad of the question screens: the finger draws strokes on a transparent bitmap. Mode 0
 * draws, mode 1 erases what lies under the finger; clear wipes the whole draft.
 */
public class PaintView extends View {

	public static final int MODE_DRAW = 0;
	public static final int MODE_ERASE = 1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private int mMode = MODE_DRAW;
	private float mX;
	private float mY;

	public PaintView(Context context) {
		super(context);
		init();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		setMode(MODE_DRAW);
	}

	/**
	 * Converts dp to pixels for this screen's density; for example, 2 dp at density 3 gives 6 px.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Any value other than MODE_ERASE selects drawing.
	 */
	public void setMode(int mode) {
		mMode = mode;
		if (mode == MODE_ERASE) {
			// Clearing pixels of the draft bitmap makes them transparent again.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(dp(20));
		} else {
			// Removing the transfer mode is required after erasing, or the pen would keep clearing
			// pixels instead of painting blue.
			mPaint.setXfermode(null);
			mPaint.setColor(0xFF3F51B5);
			mPaint.setStrokeWidth(dp(2));
		}
	}

	public void clear() {
		if (mBitmap != null) {
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A resized pad keeps what was drawn so far.
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			// The old bitmap is recycled only after its pixels have been copied into the new one.
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		mCanvas = canvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a canvas, because no size has been set yet, the down is declined and the rest of
		// the gesture does not arrive.
		if (mCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX = x;
			mY = y;
			// A tap leaves a dot (or erases one).
			mCanvas.drawPoint(x, y, mPaint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Each event joins the last point to the new one with a straight segment, and round
			// caps and joins hide the seams between segments.
			mCanvas.drawLine(mX, mY, x, y, mPaint);
			mX = x;
			mY = y;
			break;
		default:
			// Other actions, such as cancel, are consumed without drawing or redrawing.
			return true;
		}
		invalidate();
		return true;
	}
}
