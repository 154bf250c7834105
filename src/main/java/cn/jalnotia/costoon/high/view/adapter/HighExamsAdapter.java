/*
 * Adapts a list of exams to a layout that places each item at a point. getXY reverses the order
 * through getItemId, while getView takes the number, status and score from the position directly.
 * A click reports the adapter position, not the reversed id.
 */
package cn.jalnotia.costoon.high.view.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.common.weiget.TengFrameLayout;
import cn.jalnotia.costoon.high.entity.HighExam;
import cn.jalnotia.guokao.R;

import java.util.ArrayList;
import java.util.List;

public class HighExamsAdapter extends TengFrameLayout.TengAdapter {

    private Context mContext;

    private List<HighExam> mExams;

    /**
     * Package-private and may be null; clicks are ignored until it is set.
     */
    OnItemClickListener mListener;

    public HighExamsAdapter(Context context, List<HighExam> exams) {
        mContext = context;
        // The references are copied into a private list, so later adds to or removals from the
        // caller's list don't change this adapter.
        mExams = new ArrayList<HighExam>();
        mExams.addAll(exams);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Point getXY(int position) {
        // Uses the reversed index: with five exams, position 0 is placed at exam 4's point, yet
        // getView shows exam 0's status and score there.
        return mExams.get((int) getItemId(position)).getPoint();
    }

    @Override
    public int getCount() {
        return mExams.size();
    }

    @Override
    public HighExam getItem(int position) {
        return mExams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Reverses the order: with 5 exams, position 0 gives 4 and position 4 gives 0.
        return getCount() - position - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Views are filled only when newly inflated; a recycled convertView is returned as it is
        // and still shows the number, status and score of the position it was built for.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.v2_item_high_exams, parent, false);

            TextView v2_item_high_exam_position = ((TextView) view.findViewById(R.id.v2_item_high_exam_position));
            v2_item_high_exam_position.setText(String.valueOf(position+1));
            // Status -1 gets the status1 background; any other value gets status2.
            if(-1 == getItem(position).getStatus()) {
                v2_item_high_exam_position.setBackgroundResource(R.drawable.v2_item_high_exams_status1);
            } else {
                v2_item_high_exam_position.setBackgroundResource(R.drawable.v2_item_high_exams_status2);
            }
            RatingBar v2_item_high_exam_rating = ((RatingBar) view.findViewById(R.id.v2_item_high_exam_rating));
            v2_item_high_exam_rating.setProgress(getItem(position).getScore());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes the position captured when this view was inflated.
                        mListener.onItemClick(position);
                    }
                }
            });
        }
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

}
