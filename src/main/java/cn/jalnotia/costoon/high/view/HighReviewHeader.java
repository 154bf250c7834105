/*
 * Inflates into itself a header that shows a review's rating, percent, question count and time
 * used, and keeps its views for the two setters.
 */
package cn.jalnotia.costoon.high.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.costoon.high.presenter.impl.HighExamsPresenterImpl;
import cn.jalnotia.guokao.R;

public class HighReviewHeader extends FrameLayout {

    private RatingBar v2_item_high_exam_rating;
    private TextView v2_item_high_exam_percent;
    private TextView v2_item_high_exam_scale;
    private TextView v2_item_high_exam_time_used;
    private TextView v2_item_high_exam_time_default;

    public HighReviewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.header_high_review, this, true);

        v2_item_high_exam_rating = (RatingBar) findViewById(R.id.v2_item_high_exam_rating);
        v2_item_high_exam_percent = (TextView) findViewById(R.id.v2_item_high_exam_percent);
        v2_item_high_exam_scale = (TextView) findViewById(R.id.v2_item_high_exam_scale);
        v2_item_high_exam_time_used = (TextView) findViewById(R.id.v2_item_high_exam_time_used);
        v2_item_high_exam_time_default = (TextView) findViewById(R.id.v2_item_high_exam_time_default);
    }

    /**
     * level is a percentage: 80 shows "80%" and sets the rating bar to
     * HighExamsPresenterImpl.getLevel(80); the scale text reads count/all, with the same unit
     * string after each number.
     */
    public void setScore(int level, int count, int all) {
        v2_item_high_exam_rating.setProgress(HighExamsPresenterImpl.getLevel(level));
        v2_item_high_exam_percent.setText(level + "%");
        v2_item_high_exam_scale.setText(count + getResources().getString(R.string.v2_string_dao1) + "/" + all + getResources().getString(R.string.v2_string_dao1));
    }

    public void setUseTime(long useTime, int defaultTime) {
        // rounds the used time up to whole seconds
        int minute = (int) (((999+useTime)/ 1000)/60);
        // Example: 61001 ms becomes 62 s, so minute 1 and second 2; 60000 ms gives 1 minute 0
        // seconds, and 400 ms gives 0 minutes 1 second.
        int second = (int) (((999+useTime)/ 1000)%60);

        // The text is cleared first because the lines after it append, so without this a second
        // call would add to the old text; the minute part is left out when it is zero, but the
        // seconds part always shows.
        v2_item_high_exam_time_used.setText("");
        if(minute > 0) {
            v2_item_high_exam_time_used.append(String.valueOf(minute));
            v2_item_high_exam_time_used.append(getResources().getString(R.string.v2_string_minute));
        }
        v2_item_high_exam_time_used.append(second + getResources().getString(R.string.v2_string_second));

        // defaultTime is shown as minutes exactly as given, with no conversion.
        v2_item_high_exam_time_default.setText(defaultTime + getResources().getString(R.string.v2_string_minute));
    }
}
