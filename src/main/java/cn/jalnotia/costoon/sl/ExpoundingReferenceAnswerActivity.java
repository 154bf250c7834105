/*
 * Shows a reference answer, taken from the intent extra "answer", under a custom action bar with a
 * back button and a fixed title. Everything happens in onCreate: the content layout is set, the
 * default action-bar title and home icon are hidden, a custom bar layout is inflated, and the
 * answer text is put into its view. This code assumes getSupportActionBar returns a bar for this
 * activity's theme.
 */
package cn.jalnotia.costoon.sl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ExpoundingReferenceAnswerActivity extends BaseActivity {
   
	private TextView mtxtNotice;
    private ImageButton mImgButtonBack;
    private TextView mtxtTitle;   
    private View actionbarLayout;
	private ActionBar.LayoutParams lp;
    private TextView mTxtAnswer;   
    private String mAnswer;
	protected ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expounding_reference_answer);
		Intent intent=this.getIntent();
		// If the extra is missing, this is null and the answer view shows empty text.
		mAnswer=intent.getStringExtra("answer");
		//初始化自定义ActionBar
        ActionBar actionbar = getSupportActionBar();
        // The default title and home icon are turned off so that only the custom view shows in the
        // bar.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_bar_mycostoon, null);
        // MATCH_PARENT in both directions makes the custom layout fill the whole action bar.
        lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(actionbarLayout, lp);
        
        //返回键
        mImgButtonBack = (ImageButton)actionbarLayout.findViewById(R.id.imagebutton_back);    
        mtxtTitle=(TextView)actionbarLayout.findViewById(R.id.textview_center);
        
        mImgButtonBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {                 
                // Closing the activity returns to the screen that launched it.
                finish();
            }        	
        });
        mtxtTitle.setText("参考答案");
        
		mTxtAnswer=(TextView)findViewById(R.id.textview_answer);
		
        mTxtAnswer.setText(mAnswer);
	}

}
