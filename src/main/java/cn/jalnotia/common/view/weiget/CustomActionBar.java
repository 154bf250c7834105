/*
 * A themed bar view with three slots, left, title and right, each owning a text Button and an
 * ImageButton. Construction inflates the layout, looks up the six widgets and hides everything but
 * the title text. The public setters fan out to three helpers, setText, setIcon and
 * setTextWithIcon, which hide the slot's other widget, apply visibility, content and click
 * listener, and enable the shown widget only when a listener is given. The single-argument text
 * setters are the exception: they change text alone.
 */
package cn.jalnotia.common.view.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;

public class CustomActionBar extends LinearLayout {

    /**
     * Icon widget per slot; setIcon shows it, while setText and setTextWithIcon hide it.
     */
    private ImageButton v2_actionbar_entry_left_icon;
    private ImageButton v2_actionbar_entry_title_icon;
    private ImageButton v2_actionbar_entry_right_icon;

    /**
     * Text widget per slot; setText and setTextWithIcon show it, while setIcon hides it.
     */
    private Button v2_actionbar_entry_left_text;
    private Button v2_actionbar_entry_title_text;
    private Button v2_actionbar_entry_right_text;

    public CustomActionBar(Context context) {
        super(context);
        initialize();
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // Inflated without attaching so the six widgets can be looked up before addView adds the
        // layout as this bar's child.
        View actionbarLayout = LayoutInflater.from(getContext()).inflate(R.layout.v2_actionbar_entry, this, false);
        v2_actionbar_entry_left_text = (Button) actionbarLayout.findViewById(R.id.v2_actionbar_entry_left_text);
        v2_actionbar_entry_title_text = (Button) actionbarLayout.findViewById(R.id.v2_actionbar_entry_title_text);
        v2_actionbar_entry_right_text = (Button) actionbarLayout.findViewById(R.id.v2_actionbar_entry_right_text);
        v2_actionbar_entry_left_icon = (ImageButton) actionbarLayout.findViewById(R.id.v2_actionbar_entry_left_icon);
        v2_actionbar_entry_title_icon = (ImageButton) actionbarLayout.findViewById(R.id.v2_actionbar_entry_title_icon);
        v2_actionbar_entry_right_icon = (ImageButton) actionbarLayout.findViewById(R.id.v2_actionbar_entry_right_icon);
        addView(actionbarLayout);
        // setup dereferences all six fields, so it must run after the lookups above.
        setup();
    }

    private void setup() {
        // Every widget starts non-clickable; setting a non-null listener in a helper makes a
        // widget clickable again.
        v2_actionbar_entry_left_text.setClickable(false);
        v2_actionbar_entry_title_text.setClickable(false);
        v2_actionbar_entry_right_text.setClickable(false);
        v2_actionbar_entry_left_icon.setClickable(false);
        v2_actionbar_entry_title_icon.setClickable(false);
        v2_actionbar_entry_right_icon.setClickable(false);
        // Only the title text starts visible; left and right slots stay hidden until a
        // helper-based setter shows them.
        v2_actionbar_entry_left_text.setVisibility(View.INVISIBLE);
        v2_actionbar_entry_right_text.setVisibility(View.INVISIBLE);
        v2_actionbar_entry_left_icon.setVisibility(View.INVISIBLE);
        v2_actionbar_entry_title_icon.setVisibility(View.INVISIBLE);
        v2_actionbar_entry_right_icon.setVisibility(View.INVISIBLE);
        v2_actionbar_entry_title_text.setVisibility(View.VISIBLE);
        // The background comes from the theme colour resource.
        setBackgroundColor(getResources().getColor(R.color.theme));
    }

    /**
     * 设置ActionBar中间文本框中的文本.
     */
    public void setActionBarTitle(String text) {
        // Changes only the text; visibility, listener and enabled state stay as they were.
        v2_actionbar_entry_title_text.setText(text);
    }

    /**
     * 设置ActionBar中间文本框中的文本和点击事件.
     */
    public void setActionBarTitle(String text, View.OnClickListener listener) {
        // Goes through setText with visibility true, which also hides the title icon and enables
        // the button only for a non-null listener.
        setActionBarTitle(true, text, listener);
    }

    /**
     * 设置ActionBar左边文本框中的文本.
     */
    public void setActionBarLeft(String text) {
        // Text only, so after setup the left button stays invisible until a setter with a listener
        // or visibility flag runs.
        v2_actionbar_entry_left_text.setText(text);
    }

    /**
     * 设置ActionBar左边文本框中的文本和点击事件.
     */
    public void setActionBarLeft(String text, View.OnClickListener listener) {
        setActionBarLeft(true, text, listener);
    }

    /**
     * 设置ActionBar右边文本框中的文本.
     */
    public void setActionBarRight(String text) {
        // Text only, like the left variant, so visibility and listener are unchanged.
        v2_actionbar_entry_right_text.setText(text);
    }

    /**
     * 设置按钮风格
     */
    public void setActionBarRightBackground(int resId) {
        // The cast requires the right text button's parent to be a RelativeLayout; any other
        // parent type throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v2_actionbar_entry_right_text.getLayoutParams();
        // Sizes are given in dp and converted to pixels: 60 by 28 with a 10 dp right margin and no
        // padding, so the background resource fills the button.
        lp.width = DensityUtil.dip2px(getContext(), 60);
        lp.height = DensityUtil.dip2px(getContext(), 28);
        lp.setMargins(0, 0, DensityUtil.dip2px(getContext(), 10), 0);
        v2_actionbar_entry_right_text.setPadding(0, 0, 0, 0);
        v2_actionbar_entry_right_text.setBackgroundResource(resId);
    }

    /**
     * 设置ActionBar右边文本框中的文本和点击事件.
     */
    public void setActionBarRight(String text, View.OnClickListener listener) {
        setActionBarRight(true, text, listener);
    }

    /**
     * 设置ActionBar中间文本框中的图标.
     */
    public void setActionBarTitle(int iconId) {
        // Icon setters always pass visibility true; with a null listener the icon is shown but
        // disabled.
        setActionBarTitle(true, iconId, null);
    }

    /**
     * 设置ActionBar中间文本框中的图标和点击事件.
     */
    public void setActionBarTitle(int iconId, View.OnClickListener listener) {
        setActionBarTitle(true, iconId, listener);
    }

    /**
     * 设置ActionBar左边文本框中的图标.
     */
    public void setActionBarLeft(int iconId) {
        setActionBarLeft(true, iconId, null);
    }

    /**
     * 设置ActionBar左边文本框中的图标和点击事件.
     */
    public void setActionBarLeft(int iconId, View.OnClickListener listener) {
        setActionBarLeft(true, iconId, listener);
    }

    /**
     * 设置ActionBar右边文本框中的图标.
     */
    public void setActionBarRight(int iconId) {
        setActionBarRight(true, iconId, null);
    }

    /**
     * 设置ActionBar右边文本框中的图标和点击事件.
     */
    public void setActionBarRight(int iconId, View.OnClickListener listener) {
        setActionBarRight(true, iconId, listener);
    }

    /**
     * Only the right slot has a variant that shows text and icon together.
     */
    public void setActionBarRight(String text, int iconId, View.OnClickListener listener) {
        setActionBarRight(true, text, iconId, listener);
    }

    /**
     * 设置ActionBar中间文本框中的文本和可见性.
     */
    public void setActionBarTitle(boolean isVisibility, String text, View.OnClickListener listener) {
        // Each visibility-flag setter passes its own slot's icon and button pair, so one helper
        // serves all three slots.
        setText(v2_actionbar_entry_title_icon, v2_actionbar_entry_title_text, isVisibility, text, listener);
    }

    /**
     * 设置ActionBar中间文本框中的图标和可见性.
     */
    public void setActionBarTitle(boolean isVisibility, int iconId, View.OnClickListener listener) {
        setIcon(v2_actionbar_entry_title_icon, v2_actionbar_entry_title_text, isVisibility, iconId, listener);
    }

    /**
     * 设置ActionBar左边文本框中的文本和可见性.
     */
    public void setActionBarLeft(boolean isVisibility, String text, View.OnClickListener listener) {
        setText(v2_actionbar_entry_left_icon, v2_actionbar_entry_left_text, isVisibility, text, listener);
    }

    /**
     * 设置ActionBar左边文本框中的图标和可见性.
     */
    public void setActionBarLeft(boolean isVisibility, int iconId, View.OnClickListener listener) {
        setIcon(v2_actionbar_entry_left_icon, v2_actionbar_entry_left_text, isVisibility, iconId, listener);
    }

    /**
     * 设置ActionBar右边文本框中的文本和可见性.
     */
    public void setActionBarRight(boolean isVisibility, String text, View.OnClickListener listener) {
        setText(v2_actionbar_entry_right_icon, v2_actionbar_entry_right_text, isVisibility, text, listener);
    }

    /**
     * 设置ActionBar右边文本框中的文本和图标和可见性.
     */
    public void setActionBarRight(boolean isVisibility, String text, int iconId, View.OnClickListener listener) {
        setTextWithIcon(v2_actionbar_entry_right_icon, v2_actionbar_entry_right_text, isVisibility, text, iconId, listener);
    }

    /**
     * 设置ActionBar右边文本框中的图标和可见性.
     */
    public void setActionBarRight(boolean isVisibility, int iconId, View.OnClickListener listener) {
        setIcon(v2_actionbar_entry_right_icon, v2_actionbar_entry_right_text, isVisibility, iconId, listener);
    }

    /**
     * setText
     */
    public void setText(ImageButton icon, Button btn, boolean isVisibility, String text, View.OnClickListener listener) {
        // Example: setText(icon, btn, true, "Save", null) hides the icon, shows the button with
        // text Save, disables it and clears its listener.
        icon.setVisibility(View.INVISIBLE);
        btn.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        btn.setText(text);
        btn.setEnabled(listener != null);
        btn.setOnClickListener(listener);
    }

    /**
     * setIcon
     */
    public void setIcon(ImageButton icon, Button btn, boolean isVisibility, int iconId, View.OnClickListener listener) {
        // Mirror of setText: the button is hidden and the icon takes its resource, visibility and
        // listener.
        btn.setVisibility(View.INVISIBLE);
        icon.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        icon.setImageResource(iconId);
        // A null listener leaves the icon visible but disabled.
        icon.setEnabled(listener != null);
        icon.setOnClickListener(listener);
    }

    /**
     * setTextWithIcon
     */
    public void setTextWithIcon(ImageButton icon, Button btn, boolean isVisibility, String text, int iconId, View.OnClickListener listener) {
        // The separate ImageButton stays hidden; the icon is drawn inside the button instead.
        icon.setVisibility(View.INVISIBLE);
        btn.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        btn.setText(text);
        // An unknown resource id makes getDrawable throw Resources.NotFoundException before any
        // listener is set.
        Drawable drawable = getResources().getDrawable(iconId);
        // The drawable goes at the button's left edge at its intrinsic size; the other three sides
        // get none.
        btn.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        // As in the other helpers, the button is enabled only when a listener is given.
        btn.setEnabled(listener != null);
        btn.setOnClickListener(listener);
    }

}
