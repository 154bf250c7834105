/*
 * Serves one QuestionAnalysisOneByOneFragment per question to a ViewPager and caches the stem
 * height each page reports, so the host can size the pager. Fragments report their heights through
 * stemCallback; the heights are stored by page position and dropped in destroyItem. The host calls
 * getQuestionHeight first. On a miss, that position is recorded as pending, and the next
 * stemCallback for it is forwarded to the GetPagerHeightCallBack set by setGetHeightCallback.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.jalnotia.costoon.exam.QuestionAnalysisOneByOneFragment;
import cn.jalnotia.costoon.exam.entity.HeightEntity;
import cn.jalnotia.support.bean.AnswerOneByOneBean;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.HashMap;
import java.util.List;

public class QuestionAnalysisOneByOnePagerAdapter extends FragmentPagerAdapter
        implements QuestionAnalysisOneByOneFragment.PagerStemCallback {
    private List<QuestionInfoBean> mList;
    List<AnswerOneByOneBean> mAnswer;

    /**
     * Defaults to true, and is passed only to pages that have no answer entry.
     */
    private boolean mIsShowAnalysis = true;

    //专门标记正在浏览的当页题目
    private int mCurrentPosition;
    //判断是否是当前计算的题目 ,如果是展开计算，否则不做任何操作
    private boolean isCallBack;

    /**
     * Maps a page position to its last reported stem height; only pages that have reported and not
     * yet been destroyed have entries.
     */
    private HashMap<Integer, HeightEntity> questionPagerHeight = new HashMap<Integer, HeightEntity>();

    public QuestionAnalysisOneByOnePagerAdapter(FragmentManager fm, List<QuestionInfoBean> list, List<AnswerOneByOneBean> answer) {
        super(fm);
        mList = list;
        mAnswer = answer;
    }

    public QuestionAnalysisOneByOnePagerAdapter(FragmentManager fm, List<QuestionInfoBean> list, List<AnswerOneByOneBean> answer, boolean isShowAnalysis) {
        super(fm);
        mList = list;
        mAnswer = answer;
        mIsShowAnalysis = isShowAnalysis;
    }

    @Override
    public Fragment getItem(int position) {
        AnswerOneByOneBean naswerSheetBean = null;
        // The answer list may be null or shorter than the question list; such pages get the
        // show-analysis flag instead of an answer.
        if (null != mAnswer && position < mAnswer.size()) {
            naswerSheetBean = mAnswer.get(position);
        }
        Fragment fragment;
        QuestionInfoBean questionInfoBean = mList.get(position);
        if (null == naswerSheetBean) {
            fragment = QuestionAnalysisOneByOneFragment.newInstance(questionInfoBean, mIsShowAnalysis);
        } else {
            fragment = QuestionAnalysisOneByOneFragment.newInstance(questionInfoBean, naswerSheetBean.getAnswer(), naswerSheetBean.isAnswered());
        }
        ((QuestionAnalysisOneByOneFragment) fragment).setPosition(position);
        ((QuestionAnalysisOneByOneFragment) fragment).setPagerStemCallback(this);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the height makes the next getQuestionHeight for this position miss and wait for
        // the recreated fragment's report.
        questionPagerHeight.remove(position);
    }

    @Override
    public void stemCallback(int position, int height) {
        HeightEntity heightEntity = new HeightEntity(position, height);
        questionPagerHeight.put(position, heightEntity);
        // Forwarded only for the position recorded by the last getQuestionHeight miss. isCallBack
        // is not cleared here, so later reports for that position are forwarded too.
        if (position == mCurrentPosition && isCallBack && mCallback != null) {
            mCallback.getHeightCallback(position, height);
        }
    }

    public HeightEntity getQuestionHeight(int position){
        HeightEntity height = questionPagerHeight.get(position);
        //如果为空，记录当前位置，等待高度回调
        if (height==null){
            mCurrentPosition = position;
            isCallBack = true;
        }
        return height;
    }

    public void updateQuestionHeight(int position , int height){
        // Positions that have not reported are ignored; an existing entry is edited in place and
        // flagged as changed.
        if(questionPagerHeight.get(position)!=null) {
            HeightEntity heightEntity = questionPagerHeight.get(position);
            heightEntity.setChanged(true);
            heightEntity.setHeight(height);
        }
    }

    public void setGetHeightCallback(GetPagerHeightCallBack callback){
        mCallback = callback;
    }

    private GetPagerHeightCallBack mCallback;
    /**
     * Update height for pager transition
     */
    public interface GetPagerHeightCallBack{
        void getHeightCallback(int position , int height);
    }
}
