package cn.jalnotia.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import cn.jalnotia.epub.util.ColorUtil;

/**
 * The reader's web view. It tells a listener each time it draws, and can repaint one colour of the
 * page, e.g. the white of a book page to transparent so the reader background shows through.
 */
public class MyWebView extends WebView {

    public interface MyWebViewOnDrawListener {
        void onDraw();
    }

    private MyWebViewOnDrawListener mListener;
    private boolean mReplace;
    private int mOldColor;
    private int mNewColor;
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    private int[] mPixels;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(MyWebViewOnDrawListener listener) {
        mListener = listener;
    }

    /**
     * From the next draw on, pixels of oldColor become newColor. For white, colours close to white
     * (ColorUtil.isSimilarToWhite) count too. The page is drawn in software for this.
     */
    public void replaceColor(int oldColor, int newColor) {
        mOldColor = oldColor;
        mNewColor = newColor;
        mReplace = oldColor != newColor;
        setLayerType(mReplace ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mReplace && width > 0 && height > 0) {
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mBitmap);
                mPixels = new int[width * height];
            }
            mBitmap.eraseColor(Color.TRANSPARENT);
            // The web view draws at its scroll offset, so the bitmap canvas follows it.
            mBitmapCanvas.save();
            mBitmapCanvas.translate(-getScrollX(), -getScrollY());
            super.onDraw(mBitmapCanvas);
            mBitmapCanvas.restore();
            mBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
            boolean white = (mOldColor | 0xff000000) == Color.WHITE;
            for (int i = 0; i < mPixels.length; i++) {
                int pixel = mPixels[i];
                if (white ? ColorUtil.isSimilarToWhite(pixel) && Color.alpha(pixel) != 0 : pixel == mOldColor) {
                    mPixels[i] = mNewColor;
                }
            }
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
            canvas.drawBitmap(mBitmap, getScrollX(), getScrollY(), null);
        } else {
            super.onDraw(canvas);
        }
        if (mListener != null) {
            mListener.onDraw();
        }
    }
}
