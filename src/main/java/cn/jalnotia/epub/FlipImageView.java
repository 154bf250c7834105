/*
 * A page-turn animation for an ImageView. turn() starts an ObjectAnimator that moves a fold line
 * across the view through setTurnProgress. Each frame then redraws draw() as one side of the
 * image, a shadow, a gradient back of the page, and a second shadow. While a turn runs,
 * mIsTurning, mDirection and mLastPoint carry the state between the animator and draw(). An
 * optional TurnListener hears when each turn starts and when it stops.
 */
package cn.jalnotia.epub;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlipImageView extends ImageView {
    /**
     * Gets the direction of the turn: onTurnStart is called from turn(), and onTurnStop when that
     * turn's animation ends or is cancelled.
     */
    public interface TurnListener {
        void onTurnStart(FlipImageView view, Direction direction);
        void onTurnStop(FlipImageView view, Direction direction);
    }

    public enum Direction {
        LEFT, RIGHT
    }

    /**
     * Length of one turn animation in milliseconds.
     */
    private static final long TURN_ANIMATION_DURATION = 600L;
    private Paint mPaint;
    private TurnListener mListener;
    
    private Rect mBottomViewRect;
    private Rect mTopViewRect;
    
    /**
     * Current fold position; only x is changed during a turn. turn() creates it before the
     * animator first calls setTurnProgress.
     */
    private Point mLastPoint;
    /**
     * Blocks new turns while set, and together with a non-null mDirection switches draw() to the
     * folding path.
     */
    private boolean mIsTurning;
    private Direction mDirection;

    /**
     * Four gradient colours for the back of the page, matched to the stops 0.35, 0.73, 0.9 and 1
     * in draw(); setBackgroundAtDay chooses which set is used.
     */
    private static final int[] COLOR_DAY = new int[]{0xffeeeeee, 0xffdddddd, 0xffeeeeee, 0xffd6d6d6};
    private static final int[] COLOR_NIGHT = new int[]{0xff555555, 0xff666666, 0xff555555, 0xff6e6e6e};
    private int[] color = COLOR_DAY;
    
    public FlipImageView(Context context) {
        super(context);
        init();
    }
    
    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        // Makes sure draw() is called for this view, which the turn effect is painted from.
        setWillNotDraw(false);
        mPaint = new Paint();
        mBottomViewRect = new Rect();
        mTopViewRect = new Rect();
    }
    
    public void turn(Direction dir) {
        // A call made while a turn is already running is ignored, so only one animator drives the
        // fold at a time.
        if (!mIsTurning) {
            mDirection = dir;
            mIsTurning = true;
            
            if (mListener != null) {
                mListener.onTurnStart(this, mDirection);
            }

            final int startX, endX;
            
            // Example with width 1000: RIGHT moves x from -500 to 1000, LEFT from 1000 to -500. At
            // x = -500 the back of the page spans -500..0, so none of it is on screen.
            if (dir == Direction.RIGHT) {
                startX = -(getMeasuredWidth() / 2);
                endX = getMeasuredWidth();
            } else {
                startX = getMeasuredWidth();
                endX = -(getMeasuredWidth() / 2);
            }
            
            mLastPoint = new Point(startX, 0);
            
            // The animator resolves "turnProgress" to setTurnProgress(int) and calls it on each
            // frame with the interpolated x.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(this, "turnProgress", startX, endX)
                    .setDuration(TURN_ANIMATION_DURATION);
            progressAnimator.start();
            progressAnimator.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both end and cancel clear the turn state, so draw() goes back to plain
                    // drawing and turn() accepts a new call.
                    if (mListener != null) {
                        mListener.onTurnStop(FlipImageView.this, mDirection);
                    }
                    mIsTurning = false;
                    mDirection = null;
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (mListener != null) {
                        mListener.onTurnStop(FlipImageView.this, mDirection);
                    }
                    mIsTurning = false;
                    mDirection = null;
                }
            });
        }
    }
    /**
     * Moves the fold and redraws. It relies on mLastPoint being set, which only turn() does.
     */
    public void setTurnProgress(int turnProgress) {
        mLastPoint.x = turnProgress;
        invalidate();
    }
    
    /**
     * Does not invalidate; the new colours show on the next draw during a turn.
     */
    public void setBackgroundAtDay(boolean isday){
    	if(isday){
    		color = COLOR_DAY;
    	}else{
    		color = COLOR_NIGHT;
    	}
    }
    
	@Override
    public void draw(Canvas canvas) {
        if (mLastPoint != null && mIsTurning && mDirection != null) {
            final int height = getMeasuredHeight();
            final int width = getMeasuredWidth();
            // The back of the page is half the space right of the fold, capped at half the width.
            // With width 1000 and x = 400: min(500, 300) = 300, so the back spans 400..700, the
            // shadow is max(5, 15) = 15 wide (385..400), and the back shadow spans 700..850.
            final int backOfPageWidth = Math.min((int)(0.5 * width), (width - mLastPoint.x) / 2);
            final int shadowW = Math.max(5, backOfPageWidth / 20);
            Rect backOfPageRect = new Rect(mLastPoint.x, 0, mLastPoint.x + backOfPageWidth, height);
            Rect shadowRect = new Rect(mLastPoint.x - shadowW, 0, mLastPoint.x, height);
            Rect backShadowRect = new Rect(backOfPageRect.right, 0, backOfPageRect.right + backOfPageWidth / 2, height);
            
            // The top part lies left of the fold, and the bottom part lies right of the back of
            // the page.
            mTopViewRect.set(0, 0, mLastPoint.x, getMeasuredHeight());
            mBottomViewRect.set(backOfPageRect.right, 0, width, height);
            
            // A LEFT turn draws only the image left of the fold, and a RIGHT turn draws only the
            // image right of the back of the page; the other side is not painted here.
            if (mDirection == Direction.LEFT) {
                //draw Top
                canvas.save();
                canvas.clipRect(mTopViewRect);
                super.draw(canvas);
                canvas.restore();
            }
            
            //draw shadow
            canvas.save();
            canvas.clipRect(shadowRect);
            
            mPaint.setShader(new LinearGradient(shadowRect.left, shadowRect.top, shadowRect.right, shadowRect.top, 0x00000000, 0x44000000, Shader.TileMode.REPEAT));
            canvas.drawPaint(mPaint);
            
            canvas.restore();
            mPaint.setShader(null);
            
            //draw back of page
            canvas.save();
            canvas.clipRect(backOfPageRect);
            mPaint.setShadowLayer(0, 0, 0, 0);
            mPaint.setShader(new LinearGradient(backOfPageRect.left, backOfPageRect.top, backOfPageRect.right, backOfPageRect.top, color, new float[]{0.35f, 0.73f, 0.9f, 1f}, Shader.TileMode.REPEAT));
            canvas.drawPaint(mPaint);
            
            canvas.restore();
            
            if (mDirection == Direction.RIGHT) {
                //draw bottom
                canvas.save();
                canvas.clipRect(mBottomViewRect);
                super.draw(canvas);
                canvas.restore();
            }
            
            //draw shadow
            if (backShadowRect.left > 0) {
                canvas.save();
                canvas.clipRect(backShadowRect);
                
                // The back shadow is drawn only when it starts right of the view's left edge, so
                // it is skipped early in a RIGHT turn while the back is still off screen.
                mPaint.setShader(new LinearGradient(backShadowRect.left, backShadowRect.top, backShadowRect.right, backShadowRect.top, 0x44000000, 0x00000000, Shader.TileMode.REPEAT));
                canvas.drawPaint(mPaint);
                
                canvas.restore();
            }
        } else {
            // With no turn running, the view draws as a plain ImageView.
            super.draw(canvas);
        }
    }
    
    public boolean isTurning() {
        return mIsTurning;
    }
    
    public void setTurnListener(TurnListener l) {
        mListener = l;
    }
    
    public TurnListener getTurnListener() {
        return mListener;
    }
}
