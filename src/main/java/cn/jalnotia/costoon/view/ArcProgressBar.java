/*
 * Draws a ring-shaped progress gauge: a 300-degree track open at the bottom, with a buffer arc and
 * a progress arc over it, either as strokes or, in FILL style, as a wedge closed to the centre.
 * Colors, arc width, max and style come from XML attributes read once in the constructor. Progress
 * and buffer values arrive through synchronized setters that clamp them to max and call
 * postInvalidate, so they can be called off the UI thread. onDraw maps each value onto the 300
 * degrees in proportion to max.
 */
package cn.jalnotia.costoon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.jalnotia.guokao.R;

public class ArcProgressBar extends View
{
	/**
	 * Draws the arcColor track and the progress arc.
	 */
	private Paint paint = new Paint();
	/**
	 * Draws the fixed grey track and the buffer arc; only the track step sets its color, so the
	 * buffer arc is grey too.
	 */
	private Paint paint1 = new Paint();
	// 圆环的颜色
	private int arcColor;
	// 圆环进度的颜色
	private int arcProgressColor;
	// 中间进度百分比的字符串的颜色
	private int textColor;
	// 中间进度百分比的字符串的字体
	private float textSize;
	// 圆环的宽度
	private float arcWidth;
	// 最大进度
	private int max;
	// 当前进度
	private int progress;
	/**
	 * Buffered amount in the same units as progress, clamped to 0..max by setProgress(int, int)
	 * and drawn beneath the progress arc.
	 */
	private int bufferpercentage;
	// 是否显示中间的进度
	private boolean textIsDisplayable;
	// 进度的风格，实心或者空心
	private int style;

	/**
	 * Values of style: STROKE draws open arcs, FILL draws a filled wedge from the centre.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;
	
	public ArcProgressBar(Context context)
	{
		this(context, null);
	}

	public ArcProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ArcProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ArcProgressBar);
		// Attributes are read by their position in the ArcProgressBar styleable, so reordering
		// that declaration changes which value lands in which field; the second argument is the
		// default used when the attribute is absent.
		arcColor = mTypedArray.getColor(0, 0xFFFF0000);
		arcProgressColor = mTypedArray.getColor(1, 0xFF00FF00);
		textColor = mTypedArray.getColor(4, 0xFF00FF00);
		textSize = mTypedArray.getDimension(5, 15);
		arcWidth = mTypedArray.getDimension(2, 5);
		max = mTypedArray.getInteger(6, 100);
		textIsDisplayable = mTypedArray.getBoolean(7, true);
		style = mTypedArray.getInt(8, 0);
		// Returns the TypedArray to the system pool; it must not be read after this.
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int centre = getWidth() / 2; // 获取圆心的x坐标
		int i = (int) (centre - arcWidth/2);
		paint1.setColor(0xFFD5D3D3);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(arcWidth); /*线的宽度*/
        paint1.setAntiAlias(true); /* 消除锯齿 */
        paint1.setStrokeCap(Paint.Cap.ROUND);
        RectF rectF1 = new RectF(arcWidth, arcWidth, getWidth()-arcWidth, getHeight()-arcWidth); /*用于定义的圆弧的形状和大小的界限*/
        // Angles run clockwise from 3 o'clock: starting at 60° and sweeping -300° ends at 120°,
        // leaving a 60° gap centred on the bottom.
        canvas.drawArc(rectF1, 60, -300, false, paint1);

        
		paint.setColor(arcColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcWidth); /*线的宽度*/
        paint.setAntiAlias(true); /* 消除锯齿 */
        paint.setStrokeCap(Paint.Cap.ROUND);
        RectF rectF = new RectF(arcWidth, arcWidth, getWidth()-arcWidth, getHeight()-arcWidth); /*用于定义的圆弧的形状和大小的界限*/
        // The same track is drawn again in arcColor over the grey one.
        canvas.drawArc(rectF, 60, -300, false, paint);
        
		// 画进度
		paint.setStrokeWidth(arcWidth);
		paint.setColor(arcProgressColor);
		// Avoids dividing by zero below; with max 0 only the track shows.
		if (max == 0)
		{
			return;
		}
		switch (style)
		{
		case STROKE:
		{
			paint1.setStyle(Paint.Style.STROKE);
            // Buffer and progress both start at 120°, the track's left end, and sweep clockwise in
            // integer math, e.g. 50 of max 100 gives 50*300/100 = 150°, ending at 270° (the top).
            // The buffer is drawn first so progress covers it.
            canvas.drawArc(rectF, 120, bufferpercentage*300/max, false, paint1); /*根据缓冲进度画圆弧 */
            
			paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(rectF, 120, progress*300/max, false, paint); /*根据进度画圆弧 */
			break;
		}
		case FILL:
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A zero sweep is skipped; with useCenter true the arc is closed to the centre as a
			// wedge.
			if (progress != 0) 
			{
				canvas.drawArc(rectF, 120, progress*300/max, true, paint); /*根据进度画圆弧 */
			}
			break;
		}
		}

	}

	public synchronized int getMax()
	{
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max)
	{
		// Zero is accepted, after which onDraw draws only the track; the stored progress is not
		// re-clamped and no redraw is posted here.
		if (max < 0)
		{
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress()
	{
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress)
	{
		if (progress < 0)
		{
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are cut to max, e.g. 150 with max 100 stores 100.
		if (progress > max)
		{
			progress = max;
		}
		if (progress <= max)
		{
			this.progress = progress;
			postInvalidate();
		}

	}
	/**
	 * Sets both values with a single redraw; each is checked and clamped on its own.
	 */
	public synchronized void setProgress(int progress, int bufferpercentage)
	{
		if (progress < 0)
		{
			throw new IllegalArgumentException("progress not less than 0");
		}
		
		if (bufferpercentage < 0)
		{
			throw new IllegalArgumentException("progress not less than 0");
		}
		
		if (progress > max)
		{
			progress = max;
		}
		if (bufferpercentage > max)
		{
			bufferpercentage = max;
		}
		if (progress <= max && bufferpercentage <= max) 
		{
			this.progress = progress;
			this.bufferpercentage = bufferpercentage;
			postInvalidate();
		}
	}

	public int getCricleColor()
	{
		return arcColor;
	}

	/**
	 * Color and size setters only store the value; it shows at the next onDraw.
	 */
	public void setCricleColor(int cricleColor)
	{
		this.arcColor = cricleColor;
	}

	public int getCricleProgressColor()
	{
		return arcProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor)
	{
		this.arcProgressColor = cricleProgressColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

	public float getRoundWidth()
	{
		return arcWidth;
	}

	public void setRoundWidth(float roundWidth)
	{
		this.arcWidth = roundWidth;
	}
}
