/*
 * Supplies one QuestionFragment per question to a ViewPager and caches the height each page
 * reports, so the host can size the pager. getItem builds each fragment with the font settings and
 * registers this adapter as its stem callback. Fragments report their height through stemCallback,
 * which stores it by position; destroyItem drops it again. When getQuestionHeight finds no cached
 * height, it marks that position as awaited. The next report for that position is then passed on
 * to the GetPagerHeightCallBack.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import cn.jalnotia.costoon.exam.QuestionFragment;
import cn.jalnotia.costoon.exam.entity.HeightEntity;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.HashMap;
import java.util.List;

public class QuestionPagerAdapter extends FragmentPagerAdapter implements QuestionFragment.PagerStemCallback{
	private List<QuestionInfoBean> mList;
	int mFont = 1;	//默认设置小号字体
	float mSize = 16f;	//默认16号字体大小
	SparseArrayCompat<String> mAnswer;
	
	/**
	 * Keyed by page position; a missing entry means the page has not reported yet or has been
	 * destroyed.
	 */
	private HashMap<Integer, HeightEntity> questionPagerHeight = new HashMap<Integer, HeightEntity>();
	private int mCurrentPosition;		//等待高度回调的页数
	private boolean isCallBack;			//是否回调
	private GetPagerHeightCallBack mCallback;
	
	public QuestionPagerAdapter(FragmentManager fm,List<QuestionInfoBean> list){
		super(fm);
		mList=list;
	}
	
	/**
	 * 重载带存储答案的构造器
	 */
	public QuestionPagerAdapter(FragmentManager fm,List<QuestionInfoBean> list, SparseArrayCompat<String> answer, int font, float size){
		super(fm);
		mList=list;
		mAnswer = answer;
		mFont = font;
		mSize = size;
	}

	@Override
	public Fragment getItem(int position) {
		QuestionFragment qf;
		// A null or empty answer array selects the overload without an answer. Otherwise
		// mAnswer.get(position) is passed, which is null for a page with no stored answer.
		if(mAnswer==null || mAnswer.size()==0)	//无答案参数调用
			qf =  QuestionFragment.newInstance(mList.get(position),mFont,mSize);
		else	//有答案参数调用，传入该页已存储的答案
			qf = QuestionFragment.newInstance(mList.get(position),mAnswer.get(position),mFont,mSize);
		qf.setPosition(position);
		qf.setPagerStemCallback(this);
		return qf;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		questionPagerHeight.remove(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 当子页面执行完毕后，会回调此方法，记录新的Viewpager的高度
	 */
	@Override
	public void stemCallback(int position,int height) {
		HeightEntity mEntity = new HeightEntity(position,height);
		questionPagerHeight.put(position, mEntity);
		// Only the position last requested through getQuestionHeight is forwarded. isCallBack is
		// never cleared in this class, so every later report for that position is forwarded too.
		if(position == mCurrentPosition && isCallBack){
			if(mCallback != null)
				mCallback.getHeightCallback(position, height);
		}
	}
	
	public HeightEntity getQuestionHeight(int position){
		HeightEntity mEntity = questionPagerHeight.get(position);
		// Records the request so that stemCallback can deliver the height once the page reports
		// it; the caller gets null here.
		if(mEntity == null){	//页面不存在，在回调中设置位置和是否回调
			mCurrentPosition = position;
			isCallBack = true;
		}
		return mEntity;
	}

	/**
	 * 更新Viewpager高度
	 */
	public void updateQuestionHeight(int position,int height){
		// Only pages that already have an entry are updated and flagged as changed; heights for
		// unknown positions are ignored.
		if(questionPagerHeight.get(position)!=null){
			HeightEntity mEntity = questionPagerHeight.get(position);
			mEntity.setChanged(true);
			mEntity.setHeight(height);
		}
	}

	public interface GetPagerHeightCallBack{
		public void getHeightCallback(int position, int height);
	}
	public void setGetHeightCallback(GetPagerHeightCallBack mCallback){
		this.mCallback = mCallback;
	}
}
