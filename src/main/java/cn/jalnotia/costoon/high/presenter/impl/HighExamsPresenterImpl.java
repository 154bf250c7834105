/*
 * Fetches a course's exam list with a POST request, places each exam on a fixed set of ten layout
 * points and converts its score to a level before handing the list to the view. get builds an
 * asynchronous Request whose onPostExecute does the placement and the notification. When there are
 * ten or more exams, the layout repeats downwards in blocks of 1920 units. An empty or missing
 * result becomes the code I00199, and request errors are passed on unchanged.
 */
package cn.jalnotia.costoon.high.presenter.impl;

import android.graphics.Point;

import cn.jalnotia.common.J;
import cn.jalnotia.costoon.high.entity.HighExam;
import cn.jalnotia.costoon.high.presenter.IHighExamsPresenter;
import cn.jalnotia.costoon.high.view.IHighExamsView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighExamsPresenterImpl extends IHighExamsPresenter {
    public static final String CATEGORY_ID = "categoryId";
    public static final String TYPE = "type";

    public HighExamsPresenterImpl(IHighExamsView view) {
        super(view);
    }

    /**
     * Ten layout coordinates; exam i uses index i modulo ten.
     */
    private Point[] points = new Point[]{
            new Point(223, 216), new Point(528, 384), new Point(854, 403),
            new Point(91, 726), new Point(310, 848), new Point(575, 1018),
            new Point(812, 1259), new Point(124, 1462), new Point(375, 1556),
            new Point(734, 1632)
    };

    /**
     * Read once when the presenter is created, then applied to every point.
     */
    float density = J.mMetrics.density;

    @Override
    public void get(int courseId) {
        Request<List<HighExam>> request = new Request<List<HighExam>>(new TypeToken<List<HighExam>>() {
        }.getType()) {
            @Override
            protected void onPostExecute(List<HighExam> result) {
                List<HighExam> exams = new ArrayList<>();
                if (result != null && result.size() != 0) {
                    for (int i = 0; i < result.size(); i++) {
                        HighExam exam = result.get(i);
                        // p is 0 for fewer than ten exams, and s counts the full blocks of ten
                        // before exam i. Example with 23 exams and i = 12: p = 2, s = 1, index 2
                        // gives (854, 403), and y becomes 403 + 1920 = 2323.
                        int p = result.size() / points.length;
                        int s = i / points.length;
                        Point point;
                        // Fewer exams than layout points: use the first points, copied (the
                        // adapter reverses the order, so level 1 is the lowest, as for ten or
                        // more); otherwise repeat the layout every 1920 px
                        if (p < 1) {
                            point = new Point(points[i].x, points[i].y);
                        } else {
                            point = new Point(points[i % points.length].x, points[i % points.length].y);
                            point.y = point.y + s * 1920;
                        }
                        // Layout points are given at 3x scale
                        point.x = (int) ((point.x / 3) * density);
                        // The division by 3 truncates before scaling, so at density 3 a y of 2323
                        // becomes 774 * 3 = 2322.
                        point.y = (int) ((point.y / 3) * density);
                        exam.setPoint(point);
                        int level = getLevel(exam.getScore());
                        // score is overwritten with its level, so the view receives levels, not
                        // marks.
                        exam.setScore(level);
                        exams.add(exam);
                    }
                }

                if (getView() != null) {
                    if (exams.size() > 0) {
                        getView().setHighExamsChanged(exams);
                    } else {
                        getView().onCode("I00199");
                    }
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().onCode(error);
                }
            }
        };


        Map<String, Object> map = new HashMap<>();
        map.put(CATEGORY_ID, courseId);
        map.put(TYPE, 1);
        request.setRequest(Request.Method.POST, UrlHelper.getApiUrl("api20/examSpecial/getHotExamInfoByCategoryId"), map);
        request.execute();
    }

    /**
     * 0 to 25 gives 0, 26 to 59 gives 1, 60 to 90 gives 2 and 91 to 100 gives 3; negatives, values
     * above 100 and the default -1 give -1.
     */
    public static int getLevel(int score) {
        int level;
        if (score >= 0 && score <= 25) {
            level = 0;
        } else if (25 < score && score <= 59) {
            level = 1;
        } else if (60 <= score && score <= 90) {
            level = 2;
        } else if (91 <= score && score <= 100) {
            level = 3;
        } else {
            level = -1;
        }
        return level;
    }
}
