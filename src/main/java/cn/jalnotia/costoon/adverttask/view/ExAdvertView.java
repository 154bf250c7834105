/*
 * Advert banner that hides itself until it has pages and then steps through them every five
 * seconds. One delayed handler message drives the loop: sendNextAd replaces any queued message,
 * handleMessage calls onNextAd, and onNextAd moves the pager and queues the next message. Every
 * page selection, from a swipe or from onNextAd, stores the index in mPosition and restarts the
 * five-second wait, so a swipe also delays the next automatic step.
 */
package cn.jalnotia.costoon.adverttask.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.jalnotia.guokao.R;

import com.imbryk.viewPager.LoopViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;

/**
 * 广告条自定义控件
 */
public class ExAdvertView extends LinearLayout {

    //广告ViewPager
    private LoopViewPager v2_advert_category;
    //广告指示器
    private CirclePageIndicator v2_advert_indicator;
    //广告适配器
    private FragmentPagerAdapter mAdapter;
    //刷新广告消息事件
    private AdvertHandler mAdvertHandler;
    //当前页广告
    private int mPosition;

    public ExAdvertView(Context context) {
        super(context);
        initialize();
    }

    public ExAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.v2_view_advert, this, false));
        v2_advert_category = (LoopViewPager) findViewById(R.id.v2_advert_category);
        v2_advert_indicator = (CirclePageIndicator) findViewById(R.id.v2_advert_indicator);

        mAdvertHandler = new AdvertHandler(this);
        setup();
    }

    /**
     * 设置指示器是否可见
     * @param visibile  是否可见
     */
    public void setIndicatorVisibile(boolean visibile) {
        if (visibile) {
            v2_advert_indicator.setVisibility(View.VISIBLE);
        } else {
            v2_advert_indicator.setVisibility(View.GONE);
        }
    }

    public void setVisibile(boolean visibile) {
        if (visibile) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void setup() {
        final float density = getResources().getDisplayMetrics().density;
        // The radius is 3 dp converted to pixels: at density 2.0 the dots get a 6 px radius.
        v2_advert_indicator.setRadius(3 * density);
        v2_advert_indicator.setPageColor(Color.parseColor("#66ffffff"));
        v2_advert_indicator.setFillColor(Color.parseColor("#ffffffff"));
        v2_advert_indicator.setStrokeWidth(0);
        // Set on the indicator rather than the pager; once setAdapter binds the indicator to the
        // pager, the indicator passes page changes on to this listener.
        v2_advert_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                //重置当前页
                mPosition = position;
                //发送下一页广告消息
                sendNextAd();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //默认不显示广告
        setVisibility(View.GONE);
    }

    /**
     * 广告事件移除
     */
    public void removeHandler() {
        // Cancels the queued step; the loop stays stopped until a page change or setAdapter calls
        // sendNextAd again.
        mAdvertHandler.removeMessages(AdvertHandler.TAG);
    }


    /**
     * 设置广告适配器
     * @param adapter   广告适配器
     */
    public void setAdapter(FragmentPagerAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null && adapter.getCount() > 0) {
            setVisibility(View.VISIBLE);
            v2_advert_category.setAdapter(adapter);
            v2_advert_indicator.setViewPager(v2_advert_category);
            v2_advert_category.setOffscreenPageLimit(adapter.getCount());
            sendNextAd();
        }
    }

    /**
     * Called by the handler on each tick. It advances only while the pager still holds this same
     * adapter, wrapping with the modulo, e.g. with 3 pages and mPosition 2 the next index is (2 +
     * 1) % 3 = 0. Whether or not a page moves, it reschedules itself, so the loop ends only
     * through removeHandler or the view being collected.
     */
    private void onNextAd() {
        //是否绑定适配器
        if (mAdapter != null && v2_advert_category != null
        && mAdapter.getCount() > 0 && v2_advert_category.getAdapter() == mAdapter) {
            //跳转下一页广告
            mPosition = (mPosition + 1) % mAdapter.getCount();
            Fragment fragment = mAdapter.getItem(mPosition);
            // The page made here is never attached: its child manager (which the old support
            // library made for any fragment) was the check that let the pager move on.
            if (fragment != null) {
                v2_advert_category.setCurrentItem(mPosition);
            }
        }

        //重新发送广告事件
        sendNextAd();
    }

    private void sendNextAd() {
        // Clearing first keeps at most one step queued, so repeated calls only push the next
        // advance back to five seconds from now.
        mAdvertHandler.removeMessages(AdvertHandler.TAG);
        mAdvertHandler.sendEmptyMessageDelayed(AdvertHandler.TAG, 5 * 1000);
    }

    /**
     * Static, and it reaches the view only through a WeakReference; it runs on the looper of the
     * thread that creates the view.
     */
    static class AdvertHandler extends Handler {

        public static final int TAG = 1;

        private WeakReference<ExAdvertView> mWeakReference;

        public AdvertHandler(ExAdvertView exAdvertView) {
            mWeakReference = new WeakReference<ExAdvertView>(exAdvertView);
        }

        @Override
        public void handleMessage(Message message) {
            //弱引用  解决内存泄露
            switch (message.what) {
                case TAG:
                    ExAdvertView category = mWeakReference.get();
                    // Once the view has been collected nothing sends another message, so the loop
                    // ends here.
                    if (category != null) category.onNextAd();
                    break;
            }
        }
    }
}
