/*
 * Hosts the main screen: a sliding left menu that holds SystemSettingsFragment, and a content
 * container filled with either EntryFragment or EntryListFragment for the chosen subject. reFresh
 * and reFreshFirst switch the subject, set the title and store the subject id, which the search
 * bar passes to the search screen. Pressing back asks for confirmation before the whole
 * application exits.
 */
package cn.jalnotia.costoon.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.common.J;
import cn.jalnotia.costoon.search.SearchAllActivity;
import cn.jalnotia.costoon.system.SystemSettingsFragment;
import cn.jalnotia.costoon.system.bean.Subject;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class EntryActivity extends SlidingFragmentActivity {

    private final static String TAG = "EntryActivity";

    public static final String CATEGORY = "category";

    private SystemSettingsFragment mFragment;
    private ImageView mImgSlidingMenu;
    private TextView mTextCenter;
    private LinearLayout searchBar;
    /**
     * Id of the subject shown; it stays 0 until reFresh or reFreshFirst sets it, so a search made
     * before then sends 0.
     */
    private int mCategoryId;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest intent rather
        // than the one that started the activity.
        this.setIntent(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_v2);
        Typeface.defaultFromStyle(Typeface.NORMAL);
        this.getWindowManager().getDefaultDisplay().getMetrics(J.mMetrics);
        getSupportActionBar().hide();
        mImgSlidingMenu = (ImageView) findViewById(R.id.img_slidingmenu);
        mTextCenter = (TextView) findViewById(R.id.text_center);
        mImgSlidingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().showMenu();
            }
        });
        // The menu side uses left_menu_frame, whose id_left_menu_frame container gets the settings
        // fragment for the application's category.
        setBehindContentView(R.layout.left_menu_frame);
        new SystemSettingsFragment();
        mFragment = SystemSettingsFragment.newInstance(MotoonApplication.getCategory());
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame,mFragment).commit();
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // Full-screen touch mode lets a swipe anywhere on the content open the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntryActivity.this, SearchAllActivity.class);
                // Sent under the key CategoryId; the value is read from the field at click time,
                // not at creation.
                intent.putExtra("CategoryId", mCategoryId);
                startActivity(intent);
                overridePendingTransition(0,0);//去除转场动画
            }
        });
    }

    /**
     * True for null, empty or whitespace-only strings: " " gives true, " a " gives false.
     */
    public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0 || s.trim().length() == 0)
            return true;
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_message);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.dialog_buttonOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK exits the application through MotoonApplication and then finishes this
                // activity; Cancel only closes the dialog.
                MotoonApplication.getInstance().exit();
                finish();
            }
        });
        builder.setNegativeButton(R.string.dialog_buttonCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The theme helper is given the dialog that show() returns, so it works on the dialog
        // already on screen.
        AlertDialogUtils.updateDialogTheme(builder.show());
    }

    /**
     * Closes the menu first and swaps the content only once closing has finished, while the title
     * changes at once. Display mode 0 shows EntryFragment and 1 shows EntryListFragment; any other
     * value keeps the current content, but the id and title still change.
     */
    public void reFresh(final Subject bean) {
        getSlidingMenu().showContent();
        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // The id changes only after the menu closes, so a search made in between still
                // sends the previous subject.
                mCategoryId = bean.getSubjectId();
                    if(bean.isDisplayMode()==0){
                        FragmentTransaction transaction=EntryActivity.this.getSupportFragmentManager().beginTransaction();
                        new EntryFragment();
                        transaction.replace(R.id.container,EntryFragment.newInstance(bean.getSubjectId())).commit();
                    }else if(bean.isDisplayMode()==1){
                        FragmentTransaction transaction=EntryActivity.this.getSupportFragmentManager().beginTransaction();
                        new EntryListFragment();
                        transaction.replace(R.id.container,EntryListFragment.newInstance(bean.getSubjectId())).commit();
                    }
                // The listener removes itself so that a later close of the menu doesn't repeat
                // this swap.
                getSlidingMenu().setOnClosedListener(null);
            }
        });
        mTextCenter.setText(bean.getSubjectName());
    }

    /**
     * Makes the same switch without waiting for the menu to close, and sets the id before anything
     * else.
     */
    public void reFreshFirst(final Subject bean) {
        mCategoryId = bean.getSubjectId();
        getSlidingMenu().showContent();
        if(bean.isDisplayMode()==0){
            FragmentTransaction transaction=EntryActivity.this.getSupportFragmentManager().beginTransaction();
            new EntryFragment();
            transaction.replace(R.id.container,EntryFragment.newInstance(bean.getSubjectId())).commit();
        }else if(bean.isDisplayMode()==1){
            FragmentTransaction transaction=EntryActivity.this.getSupportFragmentManager().beginTransaction();
            new EntryListFragment();
            transaction.replace(R.id.container,EntryListFragment.newInstance(bean.getSubjectId())).commit();
        }
        mTextCenter.setText(bean.getSubjectName());
    }
}
