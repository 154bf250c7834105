/*
 * Lays out an exam answer sheet as a list in which each row holds up to five numbered question
 * cells, grouped into titled sections. The constructor passes the section map to buildIndex. It
 * flattens all questions into one list and records, for each section, its first row, its first
 * question index and its question count; getCount reports the resulting row total. getView scans
 * those tables to find a row's section and shows the title only on that section's first row. For
 * each of the five cells it derives a global question index, numbers it from 1, colours it by the
 * answer at that same index in the answer list, and reports taps through AnswersheetListener.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rows have no backing objects. getItem and getItemId return the row position, and all row content
 * is derived from the section tables built once in the constructor.
 */
public class ExamAnswersheetAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    /**
     * Receives the zero-based, flattened question index of a tapped cell. It may be null, in which
     * case taps do nothing.
     */
    private AnswersheetListener mListener;
    private final Context mContext;
    /**
     * Read by the same flattened index as mInfoList, so its order must match the sections' order.
     * A missing or out-of-range entry makes the cell look unanswered.
     */
    private List<AnswerSheetBean> mAnswerList;
    /**
     * All sections' questions, concatenated in the map's iteration order. It is filled only by
     * buildIndex.
     */
    private List<QuestionInfoBean> mInfoList;
    /**
     * 是否显示查看答案
     */
    private boolean mShowResult;
    /**
     * 是否只显示错题
     */
    private boolean mErrorOnly;
    private int mExamType;
    private boolean isHigh;
    /**
     * For each section, the flattened index of its first question. Entry i of this array,
     * mFastListSize, mFastRowForward and mTitles all describe the same section.
     */
    private int[] mFastListForward;
    /**
     * For each section, its number of questions, used to hide cells that fall past the section's
     * end.
     */
    private int[] mFastListSize;
    /**
     * Section titles, taken from the map keys.
     */
    private String[] mTitles;

    /**
     * Total row count. Each section contributes (size + 4) / 5 rows, which is size / 5 rounded up.
     */
    private int mRowCount;
    /**
     * For each section, the first row it occupies. The values never decrease, which is what lets
     * getView stop scanning at the first entry greater than the position.
     */
    private int[] mFastRowForward;

    /**
     * Passes errorOnly as false, so correct answers get the correct colour rather than the
     * disabled one.
     */
    public ExamAnswersheetAdapter(Context context, Map<String, List<QuestionInfoBean>> infos, List<AnswerSheetBean> answers, boolean result, AnswersheetListener listener) {
        this(context, infos, answers, result, false, listener);
    }

    /**
     * result turns on right/wrong colouring for answered cells, and errorOnly then greys out
     * correct answers instead of marking them correct. The map is indexed only here, so later
     * changes to the map do not change the row count, titles or numbering.
     */
    public ExamAnswersheetAdapter(Context context, Map<String, List<QuestionInfoBean>> infos, List<AnswerSheetBean> answers, boolean result, boolean errorOnly, AnswersheetListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAnswerList = answers;
        mShowResult = result;
        mErrorOnly = errorOnly;
        mListener = listener;
        // With a null map buildIndex returns at once, mRowCount stays 0, and the list shows no
        // rows.
        buildIndex(infos);
    }

    @Override
    public int getCount() {
        return mRowCount;
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, since no per-row object exists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every branch below sets visibility, listener, background and text
        // colour afresh. A branch that skipped one of these would show the previous row's state.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.answersheet_exam_item, parent, false);
            holder.header = convertView.findViewById(R.id.header);
            holder.body = convertView.findViewById(R.id.body);
            holder.title = (TextView) convertView.findViewById(R.id.text1);
            holder.item1 = (TextView) convertView.findViewById(R.id.item1);
            holder.item2 = (TextView) convertView.findViewById(R.id.item2);
            holder.item3 = (TextView) convertView.findViewById(R.id.item3);
            holder.item4 = (TextView) convertView.findViewById(R.id.item4);
            holder.item5 = (TextView) convertView.findViewById(R.id.item5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // find the section this row belongs to
        int pointer = mFastRowForward.length;
        int rowForward = 0;
        int listForward = 0;
        int listSize = 0;
        String text = null;
        // Walks the sections in order and keeps the last one whose first row is at or before the
        // position. Example with sections of 7 and 3 questions: mFastRowForward is {0, 2}. For
        // position 1, i=0 matches and i=1 breaks, so rowForward is 0, listForward is 0 and
        // listSize is 7. For position 2, both match, so rowForward is 2, listForward is 7 and
        // listSize is 3.
        for (int i = 0 ;i < pointer; i++) {
            if(position < mFastRowForward[i]) {
                break;
            }
            // The title is set only when the row is the section's first row. If an empty section
            // shares its first row with the next section, the later title overwrites the earlier
            // one, so the empty section's header never appears.
            if(position == mFastRowForward[i]) {
                text = mTitles[i];
            }
            rowForward = mFastRowForward[i];
            listForward = mFastListForward[i];
            listSize = mFastListSize[i];
        }

        // The first row of the whole list gets the top card image, and every other row gets the
        // plain header image.
        if(!isHigh) {
            if (position == 0) {
                holder.title.setBackgroundResource(R.drawable.img_card_header);
            } else {
                holder.title.setBackgroundResource(R.drawable.img_card_header_other);
            }
        }

        // The last row gets the card body image that closes the card, and other rows get a white
        // background, so all rows read as one card.
        if(!isHigh) {
            if (position == (mRowCount - 1)) {
                holder.body.setBackgroundResource(R.drawable.img_card_body);
            } else {
                holder.body.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }

        // Only a section's first row shows the header. Other rows hide it completely with GONE, so
        // no empty space is left for it.
        if(text == null) {
            holder.header.setVisibility(View.GONE);
        }else {
            if(mExamType != 7) {
                holder.header.setVisibility(View.VISIBLE);
                if(!isHigh) {
                    holder.title.setText(text);
                }else {
                    holder.title.setText("答题情况:");
                }
            }else {
                holder.header.setVisibility(View.GONE);
            }
        }

        // five answer cells per row
        int relOffPos = (position - rowForward) * 5;

        // relOffPos is this row's offset into its section, five cells per row. For position 1 in
        // the 7-question example, relOffPos is (1 - 0) * 5 = 5. Cell 1 is index 5 (shown as "6"),
        // cell 2 is index 6 ("7"), and cells 3 to 5 are hidden because 7, 8 and 9 are at or past
        // listSize. INVISIBLE keeps their space, so columns stay aligned.
        if (relOffPos >= listSize) {
            holder.item1.setVisibility(View.INVISIBLE);
            holder.item1.setOnClickListener(null);
        } else {
            // Converts the section-relative offset to the flattened index used by both lists and
            // passed to the listener.
            final int index = listForward + relOffPos;
            holder.item1.setVisibility(View.VISIBLE);
            holder.item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked when the tap happens, not when the row is bound, so
                    // a null listener just ignores taps.
                    if (mListener != null) {
                        mListener.onAnswerClicked(index);
                    }
                }
            });
            // Question numbers shown to the user start at 1 and run across sections without
            // restarting.
            holder.item1.setText(String.valueOf(index + 1));

            AnswerSheetBean answer = getAnswersheetByIndex(index);
            // An answer counts as given only when its text is non-empty. A null bean, a null text
            // or an empty string all fall through to the unanswered style.
            if (answer != null && !TextUtils.isEmpty(answer.getAnswer())) {
                // In review mode answered cells are coloured right or wrong. Otherwise they are
                // only marked as answered.
                if (mShowResult) {
                    QuestionInfoBean info = getQuestionByIndex(index);
                    // Question types outside 0 to 3 are not graded. They get the neutral text
                    // style whatever was answered.
                    if(isText(info.getType())) {
                        holder.item1.setBackgroundResource(R.drawable.question_option_text);
                        holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    }else {
                        String realAnswer = info == null ? null : info.getAnswer();
                        String myAnswer = answer == null ? null : answer.getAnswer();
                        realAnswer = realAnswer == null ? "" : realAnswer;
                        myAnswer = myAnswer == null ? "" : myAnswer;
                        // Only the key's answer is trimmed. The comparison is exact and
                        // order-sensitive: key " AB" matches "AB", but key "AB" does not match
                        // "BA" or "ab".
                        char[] right = realAnswer.trim().toCharArray();
                        char[] wrong = myAnswer.toCharArray();
                        if (Arrays.equals(right, wrong)) {
                            // In error-only mode a correct answer is shown as disabled, so only
                            // wrong answers stand out.
                            if (mErrorOnly) {
                                holder.item1.setBackgroundResource(R.drawable.question_option_disable);
                            } else {
                                holder.item1.setBackgroundResource(R.drawable.question_option_correct);
                            }
                            holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        } else {
                            holder.item1.setBackgroundResource(R.drawable.question_option_wrong);
                            holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        }
                    }
                } else {
                    // Answered but not reviewed: every answered cell looks the same, whatever its
                    // correctness.
                    holder.item1.setBackgroundResource(R.drawable.question_option_checked);
                    holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
                }
            } else {
                // Unanswered cells use the empty style in both modes, so a skipped question is
                // never shown as wrong.
                holder.item1.setBackgroundResource(R.drawable.question_option_normal_empty);
                holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
            }
        }

        // Cells 2 to 5 repeat cell 1's logic at offsets 1 to 4. Any change to the styling rules
        // must be made in all five blocks.
        if ((relOffPos+1) >= listSize) {
            holder.item2.setVisibility(View.INVISIBLE);
            holder.item2.setOnClickListener(null);
        } else {
            final int index = listForward + (relOffPos+1);
            holder.item2.setVisibility(View.VISIBLE);
            holder.item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAnswerClicked(index);
                    }
                }
            });
            holder.item2.setText(String.valueOf(index + 1));
            AnswerSheetBean answer = getAnswersheetByIndex(index);
            if (answer != null && !TextUtils.isEmpty(answer.getAnswer())) {
                if (mShowResult) {

                    QuestionInfoBean info = getQuestionByIndex(index);
                    if(isText(info.getType())) {
                        holder.item2.setBackgroundResource(R.drawable.question_option_text);
                        holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    }else {

                        String realAnswer = info.getAnswer();
                        String myAnswer = answer.getAnswer();
                        realAnswer = realAnswer == null ? "" : realAnswer;
                        myAnswer = myAnswer == null ? "" : myAnswer;
                        char[] right = realAnswer.trim().toCharArray();
                        char[] wrong = myAnswer.toCharArray();
                        if (Arrays.equals(right, wrong)) {
                            if (mErrorOnly) {
                                holder.item2.setBackgroundResource(R.drawable.question_option_disable);
                            } else {
                                holder.item2.setBackgroundResource(R.drawable.question_option_correct);
                            }
                            holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        } else {
                            holder.item2.setBackgroundResource(R.drawable.question_option_wrong);
                            holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        }
                    }
                } else {
                    holder.item2.setBackgroundResource(R.drawable.question_option_checked);
                    holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                }
            } else {
                holder.item2.setBackgroundResource(R.drawable.question_option_normal_empty);
                holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
            }
        }

        // Third cell, at offset 2. In the example's position 2, this is index 9, shown as "10",
        // the last question of the 3-question section.
        if ((relOffPos+2) >= listSize) {
            holder.item3.setVisibility(View.INVISIBLE);
            holder.item3.setOnClickListener(null);
        } else {
            final int index = listForward + (relOffPos+2);
            holder.item3.setVisibility(View.VISIBLE);
            holder.item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAnswerClicked(index);
                    }
                }
            });
            holder.item3.setText(String.valueOf(index + 1));
            AnswerSheetBean answer = getAnswersheetByIndex(index);
            if (answer != null && !TextUtils.isEmpty(answer.getAnswer())) {
                if (mShowResult) {

                    QuestionInfoBean info = getQuestionByIndex(index);
                    if(isText(info.getType())) {
                        holder.item3.setBackgroundResource(R.drawable.question_option_text);
                        holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    }else {

                        String realAnswer = info.getAnswer();
                        String myAnswer = answer.getAnswer();
                        realAnswer = realAnswer == null ? "" : realAnswer;
                        myAnswer = myAnswer == null ? "" : myAnswer;
                        char[] right = realAnswer.trim().toCharArray();
                        char[] wrong = myAnswer.toCharArray();
                        if (Arrays.equals(right, wrong)) {
                            if (mErrorOnly) {
                                holder.item3.setBackgroundResource(R.drawable.question_option_disable);
                            } else {
                                holder.item3.setBackgroundResource(R.drawable.question_option_correct);
                            }
                            holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        } else {
                            holder.item3.setBackgroundResource(R.drawable.question_option_wrong);
                            holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        }
                    }
                } else {
                    holder.item3.setBackgroundResource(R.drawable.question_option_checked);
                    holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
                }
            } else {
                holder.item3.setBackgroundResource(R.drawable.question_option_normal_empty);
                holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
            }
        }

        // Fourth cell, at offset 3. It is hidden in a section's final row whenever that row holds
        // three or fewer questions.
        if ((relOffPos+3) >= listSize) {
            holder.item4.setVisibility(View.INVISIBLE);
            holder.item4.setOnClickListener(null);
        } else {
            final int index = listForward + (relOffPos+3);
            holder.item4.setVisibility(View.VISIBLE);
            holder.item4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAnswerClicked(index);
                    }
                }
            });
            holder.item4.setText(String.valueOf(index + 1));
            AnswerSheetBean answer = getAnswersheetByIndex(index);
            if (answer != null && !TextUtils.isEmpty(answer.getAnswer())) {
                if (mShowResult) {

                    QuestionInfoBean info = getQuestionByIndex(index);
                    if(isText(info.getType())) {
                        holder.item4.setBackgroundResource(R.drawable.question_option_text);
                        holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    }else {

                        String realAnswer = info.getAnswer();
                        String myAnswer = answer.getAnswer();
                        realAnswer = realAnswer == null ? "" : realAnswer;
                        myAnswer = myAnswer == null ? "" : myAnswer;
                        char[] right = realAnswer.trim().toCharArray();
                        char[] wrong = myAnswer.toCharArray();
                        if (Arrays.equals(right, wrong)) {
                            if (mErrorOnly) {
                                holder.item4.setBackgroundResource(R.drawable.question_option_disable);
                            } else {
                                holder.item4.setBackgroundResource(R.drawable.question_option_correct);
                            }
                            holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        } else {
                            holder.item4.setBackgroundResource(R.drawable.question_option_wrong);
                            holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        }
                    }
                } else {
                    holder.item4.setBackgroundResource(R.drawable.question_option_checked);
                    holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
                }
            } else {
                holder.item4.setBackgroundResource(R.drawable.question_option_normal_empty);
                holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
            }
        }

        // Fifth cell, at offset 4. It is visible only when the row is completely filled.
        if ((relOffPos+4) >= listSize) {
            holder.item5.setVisibility(View.INVISIBLE);
            holder.item5.setOnClickListener(null);
        } else {
            final int index = listForward + (relOffPos+4);
            holder.item5.setVisibility(View.VISIBLE);
            holder.item5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAnswerClicked(index);
                    }
                }
            });
            holder.item5.setText(String.valueOf(index + 1));
            AnswerSheetBean answer = getAnswersheetByIndex(index);
            if (answer != null && !TextUtils.isEmpty(answer.getAnswer())) {
                if (mShowResult) {

                    QuestionInfoBean info = getQuestionByIndex(index);
                    if(isText(info.getType())) {
                        holder.item5.setBackgroundResource(R.drawable.question_option_text);
                        holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    }else {

                        String realAnswer = info.getAnswer();
                        String myAnswer = answer.getAnswer();
                        realAnswer = realAnswer == null ? "" : realAnswer;
                        myAnswer = myAnswer == null ? "" : myAnswer;
                        char[] right = realAnswer.trim().toCharArray();
                        char[] wrong = myAnswer.toCharArray();
                        if (Arrays.equals(right, wrong)) {
                            if (mErrorOnly) {
                                holder.item5.setBackgroundResource(R.drawable.question_option_disable);
                            } else {
                                holder.item5.setBackgroundResource(R.drawable.question_option_correct);
                            }
                            holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        } else {
                            holder.item5.setBackgroundResource(R.drawable.question_option_wrong);
                            holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        }
                    }
                } else {
                    holder.item5.setBackgroundResource(R.drawable.question_option_checked);
                    holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
                }
            } else {
                holder.item5.setBackgroundResource(R.drawable.question_option_normal_empty);
                holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
            }
        }
        return convertView;
    }

    private int getItemCount() {
        return mInfoList != null ? mInfoList.size() : 0;
    }

    /**
     * Bounds-checked lookup. Any index outside the answer list yields null, which the caller draws
     * as unanswered.
     */
    private AnswerSheetBean getAnswersheetByIndex(int i) {
        return (mAnswerList != null && i >= 0 && i < mAnswerList.size()) ? mAnswerList.get(i) : null;
    }

    /**
     * Bounds-checked lookup into the flattened question list, using the same index as the answer
     * list.
     */
    private QuestionInfoBean getQuestionByIndex(int i) {
        return (mInfoList != null && i >= 0 && i < mInfoList.size()) ? mInfoList.get(i) : null;
    }

    /**
     * Builds all the lookup tables in one pass over the map. The order of sections, and therefore
     * the question numbering, follows the map's entry iteration order.
     */
    void buildIndex(Map<String, List<QuestionInfoBean>> infos) {
        if (infos == null) {
            return;
        }
        // All four arrays are sized to the number of sections. Each entry is written once, in the
        // loop below, at the same index.
        int size = infos.size();
        mRowCount = 0;
        mFastRowForward = new int[size];
        mFastListForward = new int[size];
        mFastListSize = new int[size];
        mTitles = new String[size];
        mInfoList = new ArrayList<>();
        int index = 0;
        int listforward = 0;
        String title;
        List<QuestionInfoBean> list;
        int rowSize = 0;
        // Example with sizes 7 then 3. Section 0 gets row 0, list start 0 and 2 rows. Section 1
        // gets row 2 and list start 7. The loop ends with mRowCount 3 and 10 questions in
        // mInfoList.
        for (Map.Entry<String, List<QuestionInfoBean>> entry : infos.entrySet()) {
            title = entry.getKey();
            list = entry.getValue();
            rowSize = list.size();
            mTitles[index] = title;
            // Records the running row total before adding this section's rows, so the value is the
            // section's first row.
            mFastRowForward[index] = mRowCount;
            mFastListForward[index] = listforward;
            mFastListSize[index] = rowSize;
            listforward += rowSize;
            // Rounds up so a partial last row still gets a row. Sizes 5, 6 and 0 give 1, 2 and 0
            // rows.
            mRowCount += (rowSize + 4) / 5;

            // Appends this section's questions right after the previous ones, which keeps
            // listforward equal to each section's first index in this list.
            mInfoList.addAll(list);
            index++;
        }
    }

    /**
     * Returns true for any type below 0 or above 3. For example, 4 and -1 return true, while 0 and
     * 3 return false.
     */
    boolean isText(int tpye) {
        return tpye < 0 || tpye > 3;
    }

    /**
     * Caches one row's views so recycled rows skip findViewById. Five cells sit in each row.
     */
    class ViewHolder {
        TextView title;

        View header;
        View body;

        TextView item1;
        TextView item2;
        TextView item3;

        TextView item4;
        TextView item5;
    }

    /**
     * Callback for cell taps. The index is the flattened, zero-based question index, one less than
     * the number shown in the cell.
     */
    public interface AnswersheetListener {
        void onAnswerClicked(int questionIndex);
    }
}
