/*
 * Flattens a map of question groups into one run of question pages, one QuestionFragment per
 * question, with the groups laid end to end in the map's iteration order. Each page gets its
 * question, the earlier answer found by question id in the practice history, and the font and text
 * size. Each fragment's reported stem height is cached by page position, and destroyItem drops
 * that entry. getQuestionHeight returns a cached height or records the position as pending, and
 * stemCallback forwards a height for the pending position to the callback set by
 * setGetHeightCallback.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.jalnotia.costoon.exam.QuestionFragment;
import cn.jalnotia.costoon.exam.entity.HeightEntity;
import cn.jalnotia.support.bean.PracticeHistoryBean;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionExamPagerAdapter extends FragmentPagerAdapter implements QuestionFragment.PagerStemCallback{

    private List<String> mKeyList;
    private List<List<QuestionInfoBean>> mInfoList;
    private List<PracticeHistoryBean> mHistoryList;

    //专门标记正在浏览的当页题目
    private int mCurrentPosition;
    //判断是否是当前计算的题目 ,如果是展开计算，否则不做任何操作
    private boolean isCallBack;

    /**
     * Defaults used by the shorter constructor; both values are passed unchanged to every
     * fragment.
     */
    int mFont = 1;
    float mSize = 16.0F;

    private HashMap<Integer, HeightEntity> questionPagerHeight = new HashMap<Integer, HeightEntity>();

    /**
     * The map must be non-null here because it is iterated without a check; history may be null.
     */
    public QuestionExamPagerAdapter(FragmentManager fm, Map<String, List<QuestionInfoBean>> map, List<PracticeHistoryBean> history) {
        super(fm);
        mKeyList = new ArrayList<String>();
        mInfoList = new ArrayList<List<QuestionInfoBean>>();
        for (Map.Entry<String, List<QuestionInfoBean>> entry : map.entrySet()) {
            mKeyList.add(entry.getKey());
            mInfoList.add(entry.getValue());
        }
        mHistoryList = history;
    }

    public QuestionExamPagerAdapter(FragmentManager fm, Map<String, List<QuestionInfoBean>> map, List<PracticeHistoryBean> history, int font, float size) {
        super(fm);
        mKeyList = new ArrayList<String>();
        mInfoList = new ArrayList<List<QuestionInfoBean>>();
        for (Map.Entry<String, List<QuestionInfoBean>> entry : map.entrySet()) {
            mKeyList.add(entry.getKey());
            mInfoList.add(entry.getValue());
        }
        mHistoryList = history;
        mFont = font;
        mSize = size;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        int count = 0;
        int infoSize = mInfoList.size();
        for (int i = 0; i < infoSize; i++) {
            List<QuestionInfoBean> infoList = mInfoList.get(i);
            int subLen = infoList.size();
            // With groups of 2 and 4 questions, position 3 skips the first group (count becomes 2)
            // and takes index 1 of the second; a position past the total returns null.
            if (position >= count + subLen) {
                count += subLen;
                continue;
            }
            QuestionInfoBean item = infoList.get(position - count);
            int qid = item.getQid();
            // The answer is matched by question id rather than position, so the order of the
            // history list does not matter.
            String answer = getAnswer(qid);
            fragment = QuestionFragment.newInstance(item, answer, mFont, mSize);
            ((QuestionFragment)fragment).setPosition(position);
            ((QuestionFragment)fragment).setPagerStemCallback(this);
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<QuestionInfoBean> infoList : mInfoList) {
            count += infoList.size();
        }
        return count;
    }

    private String getAnswer(int qid) {
        if (null != mHistoryList) {
            // Linear scan in which the first entry with a matching qid wins; a null history or no
            // match gives null.
            for (PracticeHistoryBean item : mHistoryList) {
                if (qid == item.getQid()) {
                    return item.getAnswer();
                }
            }
        }
        return null;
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
        questionPagerHeight.put(position,heightEntity);
        // Forwarded only for the position recorded by the last getQuestionHeight miss. The flag
        // stays set, so later reports for that position are forwarded too.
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
