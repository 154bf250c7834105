/*
 * Places adapter-supplied views at absolute positions over a tiled background image. Each item
 * view is added with its top and left margins set to the point the adapter's getXY returns for it.
 * The stored background resource is stacked as full-width strips from the top down to 300 px below
 * item 0's y. setAdapter and the adapter's change notices both lead to onAddViewInTeng, which
 * clears all children, adds the tiles and then the items, so items draw above the tiles.
 */
package cn.jalnotia.common.weiget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class TengFrameLayout extends FrameLayout {

    /**
     * Holds only the adapter's item views, not the background tiles, so hideAllItem and
     * showAllItem leave the background visible.
     */
    private List<View> mItemViews;
    /**
     * Resource id captured by setBackgroundResource. It is read only when the children are
     * rebuilt, and 0 means no tiling.
     */
    private int backgroundRes;

    private TengAdapter mAdapter;
    private AdapterDataSetObserver mObserver;

    public TengFrameLayout(Context context) {
        super(context);
        initialize();
    }

    public TengFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        mItemViews = new ArrayList<>(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void onAddViewInTeng() {
        if (mAdapter != null) {
            // removeAllViews drops the background tiles as well as the items, so both are rebuilt
            // from scratch on every change.
            if (getChildCount() > 0) {
                removeAllViews();
                mItemViews.clear();
            }
            // Tiles go in before the items because FrameLayout draws children in the order they
            // were added.
            jointBackground();
            addItem();
        }
    }


    private void addItem() {
        if (mAdapter != null) {
            for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                // A new view is requested each time with no recycled view passed in, since every
                // previous child was removed.
                View view = mAdapter.getView(i, null, this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                Point p = mAdapter.getXY(i);
                params.topMargin = p.y;
                params.leftMargin = p.x;
                mItemViews.add(view);
                addView(view, params);
            }
        }
    }

    private void jointBackground() {
        if (mAdapter != null) {
            // Reads item 0, so nothing is tiled when the adapter has no items. Example: y =
            // 1000 gives bottom = 1300.
            if (mAdapter.getCount() <= 0) {
                return;
            }
            // The tiled area covers item 0's y plus 300 px, whatever the positions of the other
            // items.
            int bottom = mAdapter.getXY(0).y + 300;
            if (backgroundRes > 0) {
                if (bottom > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // This bounds-only decode fills outWidth and outHeight at full size without
                    // allocating pixels. Those full sizes set the tile height and the number of
                    // tiles.
                    BitmapFactory.decodeResource(getResources(), backgroundRes, options);
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    options.inJustDecodeBounds = false;
                    // 降低采样率
                    options.inSampleSize = 2;
                    // Decoded at half size along each axis. Each tile is still laid out
                    // imageHeight px tall, so the background drawable stretches the smaller bitmap
                    // to fit.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), backgroundRes, options);

                    int top = 0;
                    // Example: imageHeight 500 and bottom 1300 give 2 full tiles at tops 0 and
                    // 500. The remaining 300 px are filled below.
                    int topCount = bottom / imageHeight;
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    for (int i = 0; i < topCount; i++) {
                        ImageView iv = new ImageView(getContext());
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setBackground(bitmapDrawable);
                        } else {
                            iv.setBackgroundDrawable(bitmapDrawable);
                        }
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT, imageHeight);
                        params.topMargin = top;
                        params.leftMargin = 0;
                        addView(iv, params);
                        top += imageHeight;
                    }

                    int residue = bottom % imageHeight;
                    // The crop is taken from the half-size bitmap, so it is halved. With a 300 px
                    // residue, the top 150 rows of the sampled bitmap are stretched into a 300 px
                    // strip at top 1000.
                    int sourceHeight = residue / 2;
                    int sourceWidth = imageWidth / 2;

                    // Falls back to the full bitmap size when the halved crop is 0 or larger than
                    // the decoded bitmap, keeping createBitmap within bounds.
                    if (sourceHeight <= 0 || sourceHeight > bitmap.getHeight()) {
                        sourceHeight = bitmap.getHeight();
                    }
                    if (sourceWidth <= 0 || sourceWidth > bitmap.getWidth()) {
                        sourceWidth = bitmap.getWidth();
                    }
                    // Adds the partial strip only when bottom is not a whole number of tiles.
                    if (residue > 0) {
                        int widthScreen = getMeasuredWidth();
                        float scale1 = widthScreen / (float) imageWidth;
                        Matrix matrix1 = new Matrix();
                        matrix1.postScale(scale1, 1.0f);
                        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
                                sourceWidth, sourceHeight);

                        ImageView iv = new ImageView(getContext());
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT, residue);
                        params.topMargin = top;
                        params.leftMargin = 0;
                        addView(iv, params);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setBackground(new BitmapDrawable(getResources(), b));
                        } else {
                            iv.setBackgroundDrawable(new BitmapDrawable(getResources(), b));
                        }
                    }
                }
            }
        }
    }


    public void hideAllItem() {
        for (View v : mItemViews) {
            v.setVisibility(INVISIBLE);
        }
    }

    public void showAllItem() {
        for (View v : mItemViews) {
            v.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        backgroundRes = resid;
    }

    public abstract static class TengAdapter extends BaseAdapter {

        public abstract Point getXY(int position);

    }

    /**
     * The old adapter's observer is removed first, so a replaced adapter can no longer trigger a
     * rebuild.
     */
    public void setAdapter(TengAdapter adapter) {
        // unregister old observer
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        // set new adapter
        this.mAdapter = adapter;
        // add new obs
        if (mAdapter != null) {
            mObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mObserver);
        }
        // An adapter with items rebuilds at once. A null or empty adapter only clears the children
        // if item views were present.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            onAddViewInTeng();
        } else if (!mItemViews.isEmpty()) {
            removeAllViews();
            mItemViews.clear();
        }
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            onAddViewInTeng();
        }

        @Override
        public void onInvalidated() {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregister data change observer
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mObserver = null;
        }
    }

}
