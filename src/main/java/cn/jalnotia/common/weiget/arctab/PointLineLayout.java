/*
 * Drives a row of three point views in which one point is highlighted: larger (MAX_SCALE) and
 * fully opaque, while the others are dimmed to MAX_ALPHA. A caller feeds drag positions to move(),
 * which shifts scale and alpha from the current point to its neighbour in the drag direction. It
 * then calls up() to finish the switch with animations and advance index, or cancel() to animate
 * back; toLeft() and toRight() step without a drag. The shared drag state (moveStart, moveDire,
 * moveDist) links these calls. onMeasure sums the children along the orientation, adds padding and
 * room for the enlarged first point, then swaps or projects the size for the rotation.
 */
package cn.jalnotia.common.weiget.arctab;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

/**
 * 点和线的弧形布局
 */
public class PointLineLayout extends LinearLayout {

	/**
	 * Order matters: index 0 of the TypedArray is read as orientation and index 1 as rotation.
	 */
	private static final int[] ATTRS = { android.R.attr.orientation,
			android.R.attr.rotation };

	/**
	 * Degrees from the rotation attribute; stays 0 when built with the one-argument constructor.
	 */
	private float rotation;
	/**
	 * In onMeasure, 0 sums child widths and 1 sums child heights; any other value sums neither.
	 */
	private float orientation;
	private static final float MAX_DIST = 800f;
	private static final float MAX_ALPHA = 0.5f;
	private static final float MAX_SCALE = 1.8f;
	private static final  int DURATION = 400;
	
	/**
	 * True when the drag moved toward larger coordinates, which makes getNextIndex step forward
	 * instead of back.
	 */
	private boolean moveDire;
	/**
	 * Absolute drag distance since moveStart; fillAnimate compares it with maxDist.
	 */
	private float moveDist;

	/**
	 * Changeable limits used by move and the animations; initialize and onMeasure read the
	 * constants instead.
	 */
	private float maxDist = MAX_DIST;
	private float maxAlpha = MAX_ALPHA;
	private float maxScale = MAX_SCALE;

	/**
	 * -1 marks "no drag in progress"; up and cancel reset it so the next move records a fresh
	 * start.
	 */
	private float moveStart = -1;
	/**
	 * Recomputed on every measure pass before the rotation is applied.
	 */
	private float realWidth = 0;
	private float realHeight = 0;

	// 视图
	private View[] points;
	private TextView point1;
	private TextView point2;
	private TextView point3;

	/**
	 * Position in points of the highlighted point.
	 */
	private int index;

	public PointLineLayout(Context context) {
		super(context);
		initialize();
	}

	public PointLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				ATTRS);
		// Indices follow the ATTRS order, so 1 is rotation and 0 is orientation.
		rotation = typedArray.getFloat(1, 0);
		orientation = typedArray.getFloat(0, 0);
		typedArray.recycle();

		initialize();
	}

	private void initialize() {
		System.out.println("PointLineLayout: initialize");

		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_point_line, this, true);

		// Fixed order of the three points; getNextIndex wraps over this array.
		points = new View[3];
		point1 = (TextView) findViewById(R.id.point_1);
		point2 = (TextView) findViewById(R.id.point_2);
		point3 = (TextView) findViewById(R.id.point_3);

		points[0] = point1;
		points[1] = point2;
		points[2] = point3;

		index = 0;

		// The starting point is enlarged but left opaque; the rest keep scale 1 and are dimmed.
		for (int i = 0; i < points.length; i++) {
			if (i == index) {
				points[index].setScaleX(MAX_SCALE);
				points[index].setScaleY(MAX_SCALE);
			} else {
				points[i].setAlpha(MAX_ALPHA);
			}
		}

	}

	public float getMaxDist() {
		return maxDist;
	}

	public void setMaxDist(float maxDist) {
		this.maxDist = maxDist;
	}

	public float getMaxAlpha() {
		return maxAlpha;
	}

	public void setMaxAlpha(float maxAlpha) {
		this.maxAlpha = maxAlpha;
	}

	public float getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * The cast assumes children carry margin-aware LinearLayout params.
	 */
	private int getRealWidth(View view) {
		int width = 0;
		width += view.getMeasuredWidth();
		// 1.1 margin
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		width += (lp.leftMargin + lp.rightMargin);
		return width;
	}

	private int getRealHeight(View view) {
		int height = 0;
		height += view.getMeasuredHeight();
		// 1.1 margin
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		height += (lp.topMargin + lp.bottomMargin);
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 测量子视图
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// 当前视图
		if (0 < getChildCount()) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			System.out.println("PointLineLayout: Measure: " + width + ", "
					+ height);

			// Reset because onMeasure can run several times.
			realWidth = 0;
			realHeight = 0;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (0 == orientation) {
					realWidth += getRealWidth(view);
				} else if (1 == orientation) {
					realHeight += getRealHeight(view);
				}
			}
			// 1. paddings
			realWidth += getPaddingLeft();
			realWidth += getPaddingRight();
			realHeight += getPaddingTop();
			realHeight += getPaddingBottom();
			// 1.1 current
			View firstView = getChildAt(0);
			// Leaves room for the enlarged first child: along the orientation it adds (MAX_SCALE -
			// 1) times its size, across it takes MAX_SCALE times. E.g. three 40x40 children,
			// orientation 0, no padding or margins: width 120 + 32 = 152, height 72.
			realWidth += firstView.getMeasuredWidth()
					* (MAX_SCALE - (0 == orientation ? 1 : 0));
			realHeight += firstView.getMeasuredHeight()
					* (MAX_SCALE - (1 == orientation ? 1 : 0));
			System.out.println("PointLineLayout: Real: " + realWidth + ", "
					+ realHeight);

			// 3. rotation
			double newWidth = 0;
			double newHeight = 0;
			// Right angles swap or keep the sides without trigonometry; other angles project both
			// sides, e.g. 152x72 at 45 degrees gives about 158.4 each way, ceiled to 159.
			if (0 == rotation || 180 == rotation) {
				newWidth = realWidth;
				newHeight = realHeight;
			} else if (90 == rotation || 270 == rotation) {
				newWidth = realHeight;
				newHeight = realWidth;
			} else {
				double angel = rotation * Math.PI / 180;
				newWidth += realWidth * Math.cos(angel);
				newWidth += realHeight * Math.sin(angel);
				newHeight += realWidth * Math.sin(angel);
				newHeight += realHeight * Math.cos(angel);
			}
			System.out.println("PointLineLayout: Rotation: " + rotation + ", "
					+ newWidth + ", " + newHeight);

			// xx. set measure
			int w = MeasureSpec.makeMeasureSpec((int) Math.ceil(newWidth),
					widthMode);
			int h = MeasureSpec.makeMeasureSpec((int) Math.ceil(newHeight),
					heightMode);
			setMeasuredDimension(w, h);

			System.out.println("PointLineLayout: Set: " + getMeasuredWidth()
					+ ", " + getMeasuredHeight());
		}

	}

	/**
	 * Scale is the drag distance over maxDist, capped at maxScale - 1 (0.8 by default). With the
	 * defaults, a 400 px drag gives 0.5: the current point shrinks to 1.3 at alpha 0.5, and the
	 * next grows to 1.5 at alpha 1.0.
	 */
	public void move(float px) {
		// The first move of a drag only records the start, so its distance is 0.
		if (-1 == moveStart)
			moveStart = px;

		// Direction is judged against the start, so dragging back past it switches which neighbour
		// grows.
		moveDire = px > moveStart ? true : false;

		moveDist = Math.abs(px - moveStart);

		float scale = moveDist / maxDist;
		if (maxScale - 1 < scale)
			scale = maxScale - 1;

		float scaleX;
		float scaleY;
		float alpha = 0;

		scaleX = maxScale - scale;
		scaleY = maxScale - scale;
		points[index].setScaleX(scaleX);
		points[index].setScaleY(scaleY);
		// The current point fades from 1 toward maxAlpha as the drag grows.
		alpha = 1 - scale;
		if (alpha < maxAlpha)
			alpha = maxAlpha;
		points[index].setAlpha(alpha);

		int nextIndex = getNextIndex();
		scaleX = 1 + scale;
		scaleY = 1 + scale;
		points[nextIndex].setScaleX(scaleX);
		points[nextIndex].setScaleY(scaleY);
		// The neighbour brightens from maxAlpha by the same amount, clamped to [maxAlpha, 1].
		alpha = maxAlpha + scale;
		if (1 < alpha)
			alpha = 1;
		if (alpha < maxAlpha)
			alpha = maxAlpha;
		points[nextIndex].setAlpha(alpha);

	}

	public void up() {
		// Must run before index changes, since fillAnimate and getNextIndex both work from the old
		// index and moveDire.
		fillAnimate();
		moveStart = -1;
		index = getNextIndex();
	}

	public void cancel() {
		cancelAnimate();
		moveStart = -1;
	}

	public void toLeft() {
		// moveDist 0 is below maxDist, so fillAnimate always animates the step.
		moveDire = false;
		moveDist = 0;
		up();
	}

	public void toRight() {
		moveDire = true;
		moveDist = 0;
		up();
	}

	/**
	 * Wraps around: index 2 moving right gives 0, index 0 moving left gives 2.
	 */
	private int getNextIndex() {
		int nextIndex = index;
		if (moveDire) {
			nextIndex++;
			if (points.length <= nextIndex)
				nextIndex = 0;
		} else {
			nextIndex--;
			if (nextIndex < 0)
				nextIndex = points.length - 1;
		}
		return nextIndex;
	}

	/**
	 * Restores the current point to full size and opacity and returns the neighbour of the last
	 * drag direction to scale 1 and maxAlpha.
	 */
	private void cancelAnimate() {
		ObjectAnimator.ofFloat(points[index], "scaleX", maxScale)
				.setDuration(DURATION).start();
		ObjectAnimator.ofFloat(points[index], "scaleY", maxScale)
				.setDuration(DURATION).start();
		ObjectAnimator.ofFloat(points[index], "alpha", 1).setDuration(DURATION)
				.start();
		
		int nextIndex = getNextIndex();
		ObjectAnimator.ofFloat(points[nextIndex], "scaleX", 1).setDuration(DURATION)
				.start();
		ObjectAnimator.ofFloat(points[nextIndex], "scaleY", 1).setDuration(DURATION)
				.start();
		ObjectAnimator.ofFloat(points[nextIndex], "alpha", maxAlpha).setDuration(DURATION)
				.start();
	}

	private void fillAnimate() {
		// A drag of maxDist (800 px by default) or more skips the animation. With the defaults,
		// between 640 and 800 px the scale is already capped, but the animation still runs.
		if (maxDist <= moveDist) {
			// 完成，无需动画
			return;
		}

		// 未完成，补全动画
		ObjectAnimator.ofFloat(points[index], "scaleX", 1).setDuration(DURATION)
				.start();
		ObjectAnimator.ofFloat(points[index], "scaleY", 1).setDuration(DURATION)
				.start();
		ObjectAnimator.ofFloat(points[index], "alpha", maxAlpha).setDuration(DURATION)
				.start();
		
		int nextIndex = getNextIndex();
		ObjectAnimator.ofFloat(points[nextIndex], "scaleX", maxScale).setDuration(DURATION)
				.start();
		ObjectAnimator.ofFloat(points[nextIndex], "scaleY", maxScale).setDuration(DURATION)
				.start();
		ObjectAnimator.ofFloat(points[nextIndex], "alpha", 1).setDuration(DURATION)
				.start();
	}
}
