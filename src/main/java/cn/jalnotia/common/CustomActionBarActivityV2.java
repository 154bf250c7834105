/*
 * Activity base that fills the support action bar with a CustomActionBar view and passes title,
 * left-item and right-item settings on to it through protected setters. onCreate runs
 * setupActionBarMain after super.onCreate. That method builds the view, gives its left item the
 * back drawable wired to onBackPressed, and installs it as the custom view. The setters therefore
 * work only after that point. The class also sets and clears the window's full-screen flag, shows
 * or hides the action bar, and starts other activities by class.
 */
package cn.jalnotia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;

import cn.jalnotia.common.view.weiget.CustomActionBar;
import cn.jalnotia.guokao.R;

public class CustomActionBarActivityV2 extends BaseActivity {

    /**
     * Created in setupActionBarMain and null before it runs; every setter below reads it without a
     * null check.
     */
    CustomActionBar mCustomActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarMain();
    }
    public void setupActionBarMain() {

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // Built in code with this activity as its context rather than inflated from a layout, and
        // stretched to the full bar by the MATCH_PARENT parameters.
        mCustomActionBar = new CustomActionBar(this);

        mCustomActionBar.setActionBarLeft(R.drawable.actionbar_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionbar.setCustomView(mCustomActionBar, lp);
    }

    protected void setActionBarTitle(String title) {
        mCustomActionBar.setActionBarTitle(title);
    }

    protected void setActionBarTitle(boolean isVisibility, String title) {
        mCustomActionBar.setActionBarTitle(isVisibility, title, null);
    }

    protected void setActionBarHelper(String s) {
        mCustomActionBar.setActionBarRight(s);
    }

    protected void setActionBarHelperBackground(int backgroundRes) {
        mCustomActionBar.setActionBarRightBackground(backgroundRes);
    }

    protected void setActionBarHelper(String s, View.OnClickListener listener) {
        mCustomActionBar.setActionBarRight(s, listener);
    }

    protected void setActionBarHelper(String s, int drawableId, View.OnClickListener listener) {
        mCustomActionBar.setActionBarRight(s, drawableId, listener);
    }

    protected void setActionBarHelper(int drawableId, View.OnClickListener listener) {
        mCustomActionBar.setActionBarRight(drawableId, listener);
    }

    protected void setActionBarHelper(boolean isVisibility, String s, View.OnClickListener listener) {
        mCustomActionBar.setActionBarRight(isVisibility, s, listener);
    }

    /**
     * Always uses the actionbar_back drawable; the overload below passes a text label instead of a
     * drawable.
     */
    protected void setActionBarBack(boolean isVisibility, View.OnClickListener listener) {
        mCustomActionBar.setActionBarLeft(isVisibility, R.drawable.actionbar_back, listener);
    }

    protected void setActionBarBack(boolean isVisibility, String text, View.OnClickListener listener) {
        mCustomActionBar.setActionBarLeft(isVisibility, text, listener);
    }

    /**
     * ORs FLAG_FULLSCREEN into the window's current flags and reapplies them, so other flags stay
     * set; setNofullScreen clears only that bit. For example, flags 0x480 become 0x080, since
     * FLAG_FULLSCREEN is 0x400.
     */
    protected void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    protected void setNofullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    protected void setActionBarVisibility(boolean isVisibility) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isVisibility) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    protected void skipTo(Class<? extends Activity> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * Finishes after starting the target, so back from the new screen skips this one.
     */
    protected void skipToAndFinish(Class<? extends Activity> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }
}
