/*
 * Dial that reveals a foreground ring image clockwise from 12 o'clock in proportion to progress (0
 * to 1) and prints the percentage in its centre. start clamps a rate and animates progress from 0
 * to it over one second; the animator drives setProgress(float), which redraws. onDraw uses the
 * image rectangles that onSizeChanged centres in the view.
 */
package cn.jalnotia.costoon.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 统计视图，表盘显示准确率
 */
public class ExamCircleProgressView extends View {

	/**
	 * Background and foreground dial images, loaded once in init and painted through bitmap
	 * shaders.
	 */
	private Bitmap bg,fg;
	
	
	private Paint paintBg,paintFg,paintNumber;
	private Paint paintThumb, paintSymbol;
	
	private RectF rectBg,rectFg;
	
	private float centerX,centerY,centerRadius;
	
	private float progress;
	
	private boolean inited;
	
	
	/**
	 * Whole-number format for the percentage; start sets its rounding mode.
	 */
	private DecimalFormat foramt;
	
	private double score = -1;
	
	public ExamCircleProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExamCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExamCircleProgressView(Context context) {
		super(context);
		init();
	}
	
	void init(){
		// All three constructors call init; the flag keeps it to a single run.
		if(!inited){
			inited=true;
			bg=((BitmapDrawable)getResources().getDrawable(R.drawable.exam_report_circle_bg)).getBitmap();
			fg=((BitmapDrawable)getResources().getDrawable(R.drawable.exam_report_circle_fg)).getBitmap();
			paintBg=new Paint();
			paintBg.setAntiAlias(true);
			paintBg.setFilterBitmap(true);
			Shader shader=new  BitmapShader(bg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paintBg.setShader(shader);
			
			paintFg=new Paint();
			paintFg.setAntiAlias(true);
			paintFg.setFilterBitmap(true);
			Shader shader2=new  BitmapShader(fg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paintFg.setShader(shader2);
			
			paintThumb=new Paint();
			paintThumb.setAntiAlias(true);
			paintThumb.setFilterBitmap(true);
			
			paintNumber=new TextPaint();
			paintNumber.setAntiAlias(true);
			// Number and percent sign sizes are converted from sp, so they follow the user's font
			// scale.
			paintNumber.setTextSize(DensityUtil.sp2px(getContext(), 18));
			paintNumber.setColor(getResources().getColor(R.color.color_03a42c));
			
			paintSymbol=new TextPaint();
			paintSymbol.setAntiAlias(true);
			paintSymbol.setTextSize(DensityUtil.sp2px(getContext(), 16));
			paintSymbol.setColor(getResources().getColor(R.color.color_03a42c));
			
			rectBg=new RectF();
			foramt=new DecimalFormat("##0");
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each image rectangle keeps the bitmap's own size and is shifted to the view's centre,
		// e.g. a 200px image in a 300px wide view starts at x = 50.
		rectBg=new RectF(0,0,bg.getWidth(),bg.getHeight());
		rectBg.offset((w-bg.getWidth())/2.0f,(h-bg.getHeight())/2.0f);
		
		rectFg=new RectF(0,0,fg.getWidth(),fg.getHeight());
		rectFg.offset((w-fg.getWidth())/2.0f,(h-fg.getHeight())/2.0f);
		
		this.centerX=w/2.0f;
		this.centerY=h/2.0f;
	}
	
	//根据progress刷ui
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	//根据progress刷ui
	public void setProgress(Float progress) {
		// A null value shows as 0%.
		if(progress==null){
			this.progress = 0.0f;
		}else{
			this.progress = progress;
		}
		invalidate();
	}
	
	public void start(float rate){
		// The rate is clamped to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
		float val=Math.max(0, Math.min(rate, 1));
		// Above 0.99 digits are cut, so 0.996 shows 99 rather than rounding up to 100; otherwise
		// half-even rounding applies, e.g. 42.5 shows 42.
		if(val>0.99f){
			foramt.setRoundingMode(RoundingMode.DOWN);
		}else{
			foramt.setRoundingMode(RoundingMode.HALF_EVEN);
		}
		
		ObjectAnimator focusIn = ObjectAnimator
				.ofFloat(this, "progress", new float[] {0f,val}).setDuration(1000);
		focusIn.start();
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawRect(rectBg, paintBg);
		
		// The wedge starts at -90° (the top) and sweeps 360*progress clockwise, e.g. 0.25 gives a
		// 90° quarter.
		canvas.drawArc(rectFg, -90, 360*progress, true, paintFg);
		
		String percentage=foramt.format(progress*100);
		float widthNumber=paintNumber.measureText(percentage);
		float widthSymbol=paintSymbol.measureText("%");
		// The number and % are centred as one unit: the number starts at (width minus both
		// widths)/2 and the sign right after it, e.g. width 200, number 30, sign 10 puts them at
		// 80 and 110; the baseline sits half of (text size minus descent) below the centre.
		canvas.drawText(percentage, (getWidth()-widthNumber-widthSymbol)/2,(getHeight()+paintNumber.getTextSize()-paintNumber.descent())/2.0f, paintNumber);
		canvas.drawText("%", (getWidth()+widthNumber-widthSymbol)/2,(getHeight()+paintNumber.getTextSize()-paintNumber.descent())/2.0f, paintSymbol);
	}

}
