/*
 * Builds its layout in code, finds the open book through ContainerHolder, and decodes the image
 * bytes into a full-screen ImageView. Once the ImageView has a real size, it is scaled and moved
 * to cover the "rect" area exactly. It is then animated back to its natural full-screen place over
 * 300 ms, which gives a zoom out of the page. Leaving uses no window animation, so the reader
 * underneath reappears at once.
 */
package cn.jalnotia.epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jalnotia.common.BaseActivity;

import org.readium.sdk.android.Container;

/**
 * Shows one image of the book full screen on the reader's background. Extras: "container_id" (the
 * open book), "url" (the image path relative to the package base path), "rect" (where the image
 * sits on screen in the reader; the image grows from there) and "bg" (background resource, 0 for
 * none). A tap closes it.
 */
public class EpubImageViewer extends BaseActivity {

    private ImageView mImage;
    private Rect mRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        FrameLayout layout = new FrameLayout(this);
        int bg = getIntent().getIntExtra("bg", 0);
        if (bg != 0) {
            layout.setBackgroundResource(bg);
        }
        mImage = new ImageView(this);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // An id that was never stored gives null here, and then no image is shown.
        Container container = ContainerHolder.getInstance().get(getIntent().getLongExtra("container_id", 0));
        String url = getIntent().getStringExtra("url");
        if (container != null && url != null) {
            byte[] data = container.getDefaultPackage().getContent(url);
            if (data != null) {
                // Bytes that do not decode as an image give a null bitmap, which leaves the view
                // empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mImage.setImageBitmap(bitmap);
            }
        }
        mRect = getIntent().getParcelableExtra("rect");

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener stays until both sizes are non-zero, because toRect divides by
                // them. It is removed on first use, so the zoom runs only once.
                if (mImage.getWidth() > 0 && mImage.getHeight() > 0) {
                    mImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    toRect();
                    mImage.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                }
            }
        });
    }

    /**
     * Places the view over the image's place in the reader.
     */
    private void toRect() {
        // Without a usable rect, the view stays at scale 1 in place, and the following animation
        // changes nothing.
        if (mRect == null || mRect.isEmpty()) {
            return;
        }
        int[] location = new int[2];
        mImage.getLocationOnScreen(location);
        // A top-left pivot makes scale and translation map the view's corner onto the rect's
        // corner. Example: a 1080x1920 view at (0,0) with a 540x300 rect at (100,400) gets scale
        // 0.5 by 0.15625 and translation (100, 400).
        mImage.setPivotX(0f);
        mImage.setPivotY(0f);
        mImage.setScaleX((float) mRect.width() / mImage.getWidth());
        mImage.setScaleY((float) mRect.height() / mImage.getHeight());
        mImage.setTranslationX(mRect.left - location[0]);
        mImage.setTranslationY(mRect.top - location[1]);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
