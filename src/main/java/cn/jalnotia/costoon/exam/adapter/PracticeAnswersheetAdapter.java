/*
 * Draws an answer sheet as a list of rows, each holding five numbered question cells, from a
 * question list and an answer list that share the same index. getCount rounds the number of
 * questions up to whole rows. getView finds each row's first question index and, for each of its
 * five cells, either hides it past the end or shows its 1-based number, wires a click that reports
 * the 0-based index, and chooses a background from the answer state. Without result mode an
 * answered cell just looks checked; with it the answer is compared against the right one, unless
 * the question type counts as text. Rows are recycled through a holder kept in the view tag.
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

import java.util.Arrays;
import java.util.List;

public class PracticeAnswersheetAdapter extends BaseAdapter {

	private final Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The only source of the cell count, and a null list means zero questions and zero rows.
	 */
	private List<QuestionInfoBean> mInfoList;
	/**
	 * Read at the same index as the question list; it may be shorter, and entries past its end are
	 * treated as unanswered.
	 */
	private List<AnswerSheetBean> mAnswerList;
	private AnswersheetListener mListener;
	/**
	 * When false, answered cells only look checked and no right answer is consulted.
	 */
	private boolean mShowResult;
	/**
	 * Only changes how a correct answer is drawn, using the disable background instead of the
	 * correct one; wrong answers look the same in both modes.
	 */
	private boolean mErrorOnly;

	public PracticeAnswersheetAdapter(Context context,
			List<QuestionInfoBean> infos,
			List<AnswerSheetBean> answerSheetBeans, boolean showResult,
			AnswersheetListener listener) {
		// Delegates to the full constructor with error-only mode turned off.
		this(context, infos, answerSheetBeans, showResult, false, listener);
	}

	public PracticeAnswersheetAdapter(Context context,
			List<QuestionInfoBean> infos,
			List<AnswerSheetBean> answerSheetBeans, boolean showResult,
			boolean errorOnlyMode, AnswersheetListener listener) {
		this.mContext = context;
		// The inflater is fetched once here and reused for every new row in getView.
		this.mInflater = LayoutInflater.from(context);
		this.mInfoList = infos;
		this.mAnswerList = answerSheetBeans;
		this.mShowResult = showResult;
		this.mErrorOnly = errorOnlyMode;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		final int itemCount = getItemCount();
		// Ceiling division into rows of five: 12 questions give (12+4)/5 = 3 rows, with only two
		// cells visible in the last row; 0 questions give 0 rows.
		return ((itemCount + 4) / 5);
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself rather than any model object, since a row stands for
		// five questions.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated and its five cells are looked up once, then cached in the tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.practice_answersheet_item,
					parent, false);
			holder.item1 = (TextView) convertView.findViewById(R.id.item1);
			holder.item2 = (TextView) convertView.findViewById(R.id.item2);
			holder.item3 = (TextView) convertView.findViewById(R.id.item3);
			holder.item4 = (TextView) convertView.findViewById(R.id.item4);
			holder.item5 = (TextView) convertView.findViewById(R.id.item5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int itemCount = getItemCount();
		// First question index of this row: row 2 covers indexes 10 to 14 and shows the labels 11
		// to 15.
		final int indexBase = position * 5;

		//item1
		if (indexBase >= itemCount) {
			// Past the last question the cell turns INVISIBLE, not GONE, so the row keeps its
			// five-slot layout; clearing the listener stops a recycled cell from still reporting
			// an old index.
			holder.item1.setVisibility(View.INVISIBLE);
			holder.item1.setOnClickListener(null);
		} else {
			holder.item1.setVisibility(View.VISIBLE);
			// Copied to a final local so the anonymous listener captures this cell's index rather
			// than a later value.
			final int index = indexBase;
			holder.item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// A null listener is allowed and simply makes taps do nothing.
						mListener.onAnswerClicked(index);
					}
				}
			});
			// Labels are 1-based while the index sent on click stays 0-based.
			holder.item1.setText(String.valueOf(indexBase + 1));
			
			// An answer counts only when a bean exists and its text is non-empty; otherwise the
			// cell falls to the unanswered background.
			AnswerSheetBean mAnswerSu = getAnswersheetByIndex(indexBase);
			if (mAnswerSu != null && !TextUtils.isEmpty(mAnswerSu.getAnswer())) {
				if (mShowResult) {
					// Never null here, because indexBase is below the size of the question list.
					QuestionInfoBean info = getQuestionByIndex(indexBase);
					if (isText(info.getType())) {
						// Text-type questions get their own background whether or not the answer
						// matches, so no comparison is made for them.
						holder.item1.setBackgroundResource(R.drawable.question_option_text);
						holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
					} else {
						// Missing values become empty strings so the array comparison below works
						// on two non-null values.
						String rightAnswer = info != null ? info.getAnswer() : null;
						String answer = mAnswerSu != null ? mAnswerSu.getAnswer() : null;
						if (rightAnswer == null) {
							rightAnswer = "";
						}
						if (answer == null) {
							answer = "";
						}
						// Only the right answer is trimmed; the given answer is compared character
						// by character as stored, so right "AB " matches "AB", but "BA" or "ab"
						// does not.
						final char[] rightAnswerArray = rightAnswer.trim().toCharArray();
						final char[] answerArray = answer.toCharArray();
						if (Arrays.equals(rightAnswerArray, answerArray)) {
							if (mErrorOnly) {
								// In error-only mode a correct answer is drawn with the disable
								// background in place of the correct one.
								holder.item1.setBackgroundResource(R.drawable.question_option_disable);// 错误解析
							} else {
								holder.item1.setBackgroundResource(R.drawable.question_option_correct);// 正确
							}
							holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
						} else {
							// Any difference in length or in any character counts as wrong.
							holder.item1.setBackgroundResource(R.drawable.question_option_wrong);// 错误
							holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
						}
					}
				} else {
					// 非错题模式下，已做的题
					holder.item1.setBackgroundResource(R.drawable.question_option_checked);
					holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
				}
			} else {
				// 未做的题
				holder.item1.setBackgroundResource(R.drawable.question_option_normal_empty);
				holder.item1.setTextColor(mContext.getResources().getColor(R.color.text_white));
			}
		}

		//item2
		if (indexBase + 1 >= itemCount) {
			// Same logic as the first cell, shifted by one index; the second cell is hidden once
			// indexBase + 1 reaches the count.
			holder.item2.setVisibility(View.INVISIBLE);
			holder.item2.setOnClickListener(null);
		} else {
			holder.item2.setVisibility(View.VISIBLE);
			final int index = indexBase + 1;
			holder.item2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onAnswerClicked(index);
					}
				}
			});
			holder.item2.setText(String.valueOf(indexBase + 2));
			
			AnswerSheetBean mAnswerSu = getAnswersheetByIndex(indexBase + 1);
			if (mAnswerSu != null && !TextUtils.isEmpty(mAnswerSu.getAnswer())) {
				if (mShowResult) {
					// Non-null for the same reason as in the first cell, which lets the code below
					// read the answer directly without a guard.
					QuestionInfoBean info = getQuestionByIndex(indexBase + 1);
					if (isText(info.getType())) {
						holder.item2.setBackgroundResource(R.drawable.question_option_text);
						holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
					} else {
						String rightAnswer = info.getAnswer();
						String answer = mAnswerSu.getAnswer();
						if (rightAnswer == null) {
							rightAnswer = "";
						}
						if (answer == null) {
							answer = "";
						}
						final char[] rightAnswerArray = rightAnswer.trim().toCharArray();
						final char[] answerArray = answer.toCharArray();
						// Same comparison as the first cell: the trimmed right answer against the
						// untrimmed given answer.
						if (Arrays.equals(rightAnswerArray, answerArray)) {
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
					// 非错题模式下，已做的题
					holder.item2.setBackgroundResource(R.drawable.question_option_checked);
					holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
				}
			} else {
				// 未做的题
				holder.item2.setBackgroundResource(R.drawable.question_option_normal_empty);
				holder.item2.setTextColor(mContext.getResources().getColor(R.color.text_white));
			}
		}

		//item3
		if (indexBase + 2 >= itemCount) {
			// The third cell repeats the pattern at offset 2 and is hidden once indexBase + 2
			// reaches the count.
			holder.item3.setVisibility(View.INVISIBLE);
			holder.item3.setOnClickListener(null);
		} else {
			holder.item3.setVisibility(View.VISIBLE);
			final int index = indexBase + 2;
			holder.item3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onAnswerClicked(index);
					}
				}
			});
			holder.item3.setText(String.valueOf(indexBase + 3));
			
			AnswerSheetBean mAnswerSu = getAnswersheetByIndex(indexBase + 2);
			if (mAnswerSu != null && !TextUtils.isEmpty(mAnswerSu.getAnswer())) {
				if (mShowResult) {
					QuestionInfoBean info = getQuestionByIndex(indexBase + 2);
					if (isText(info.getType())) {
						holder.item3.setBackgroundResource(R.drawable.question_option_text);
						holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
					} else {
						String rightAnswer = info.getAnswer();
						String answer = mAnswerSu.getAnswer();
						if (rightAnswer == null) {
							rightAnswer = "";
						}
						if (answer == null) {
							answer = "";
						}

						final char[] rightAnswerArray = rightAnswer.trim().toCharArray();
						final char[] answerArray = answer.toCharArray();
						// Equal arrays mean a correct answer; error-only mode then picks the
						// disable background.
						if (Arrays.equals(rightAnswerArray, answerArray)) {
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
					// 非错题模式下，已做的题
					holder.item3.setBackgroundResource(R.drawable.question_option_checked);
					holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
				}
			} else {
				// 未做的题
				holder.item3.setBackgroundResource(R.drawable.question_option_normal_empty);
				holder.item3.setTextColor(mContext.getResources().getColor(R.color.text_white));
			}
		}

		//item4
		if (indexBase + 3 >= itemCount) {
			// The fourth cell uses offset 3, so a last row of 12 questions (indexBase 10) hides
			// this cell and the fifth.
			holder.item4.setVisibility(View.INVISIBLE);
			holder.item4.setOnClickListener(null);
		} else {
			holder.item4.setVisibility(View.VISIBLE);
			final int index = indexBase + 3;
			holder.item4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onAnswerClicked(index);
					}
				}
			});
			holder.item4.setText(String.valueOf(indexBase + 4));
			
			AnswerSheetBean mAnswerSu = getAnswersheetByIndex(indexBase + 3);
			if (mAnswerSu != null && !TextUtils.isEmpty(mAnswerSu.getAnswer())) {
				if (mShowResult) {
					QuestionInfoBean info = getQuestionByIndex(indexBase + 3);
					if (isText(info.getType())) {
						holder.item4.setBackgroundResource(R.drawable.question_option_text);
						holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
					} else {
						String rightAnswer = info.getAnswer();
						String answer = mAnswerSu.getAnswer();
						if (rightAnswer == null) {
							rightAnswer = "";
						}
						if (answer == null) {
							answer = "";
						}
						final char[] rightAnswerArray = rightAnswer.trim().toCharArray();
						final char[] answerArray = answer.toCharArray();
						// Unequal arrays fall to the wrong background.
						if (Arrays.equals(rightAnswerArray, answerArray)) {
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
					// 非错题模式下，已做的题
					holder.item4.setBackgroundResource(R.drawable.question_option_checked);
					holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
				}
			} else {
				// 未做的题
				holder.item4.setBackgroundResource(R.drawable.question_option_normal_empty);
				holder.item4.setTextColor(mContext.getResources().getColor(R.color.text_white));
			}
		}

		//item5
		if (indexBase + 4 >= itemCount) {
			// The fifth cell uses offset 4, so it is visible only when the row is full.
			holder.item5.setVisibility(View.INVISIBLE);
			holder.item5.setOnClickListener(null);
		} else {
			holder.item5.setVisibility(View.VISIBLE);
			final int index = indexBase + 4;
			holder.item5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onAnswerClicked(index);
					}
				}
			});
			holder.item5.setText(String.valueOf(indexBase + 5));
			
			AnswerSheetBean mAnswerSu = getAnswersheetByIndex(indexBase + 4);
			if (mAnswerSu != null && !TextUtils.isEmpty(mAnswerSu.getAnswer())) {
				if (mShowResult) {
					QuestionInfoBean info = getQuestionByIndex(indexBase + 4);
					if (isText(info.getType())) {
						holder.item5.setBackgroundResource(R.drawable.question_option_text);
						holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
					} else {
						String rightAnswer = info.getAnswer();
						String answer = mAnswerSu.getAnswer();
						if (rightAnswer == null) {
							rightAnswer = "";
						}
						if (answer == null) {
							answer = "";
						}
						final char[] rightAnswerArray = rightAnswer.trim().toCharArray();
						final char[] answerArray = answer.toCharArray();
						// Same correctness check as the other four cells.
						if (Arrays.equals(rightAnswerArray, answerArray)) {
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
					// 非错题模式下，已做的题
					holder.item5.setBackgroundResource(R.drawable.question_option_checked);
					holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
				}
			} else {
				// 未做的题
				holder.item5.setBackgroundResource(R.drawable.question_option_normal_empty);
				holder.item5.setTextColor(mContext.getResources().getColor(R.color.text_white));
			}
		}

		// The same view is returned whether it was inflated or recycled, now updated for this row.
		return convertView;
	}

	private int getItemCount() {
		// The count of questions alone decides how many cells exist; the answer list never adds
		// cells.
		return mInfoList != null ? mInfoList.size() : 0;
	}

	private AnswerSheetBean getAnswersheetByIndex(int index) {
		// Bounds-checked, so an index past the end of the answer list returns null and that
		// question reads as unanswered.
		if (mAnswerList != null && index >= 0 && index < mAnswerList.size()) {
			return mAnswerList.get(index);
		}
		return null;
	}

	private QuestionInfoBean getQuestionByIndex(int index) {
		// Returns null outside the list, but getView only asks for indexes already checked against
		// the count.
		if (mInfoList != null && index >= 0 && index < mInfoList.size()) {
			return mInfoList.get(index);
		}
		return null;
	}

	/**
	 * Caches the five cells of one row so they are looked up once per inflated view.
	 */
	class ViewHolder {
		TextView item1;
		TextView item2;
		TextView item3;
		TextView item4;
		TextView item5;
	}

	/**
	 * 类型不在 0~3 之间的题目按文字题处理
	 */
	boolean isText(int type) {
		// Type 4 or -1 is text, while 0 through 3 are not.
		if (type < 0 || type > 3) {
			return true;
		}
		return false;
	}

	/**
	 * Receives the 0-based index into the question list, one less than the number shown on the
	 * cell.
	 */
	public interface AnswersheetListener {
		void onAnswerClicked(int index);
	}
}
