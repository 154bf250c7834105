/*
 * Receives the advert presenter's callbacks: a progress signal, one load method per request
 * carrying the parsed or raw result with the caller's arguments, and a shared failure message.
 */
package cn.jalnotia.costoon.system.view;

import cn.jalnotia.bean.ExpoundingData;
import cn.jalnotia.bean.PracticeData;

public interface AdvertView {
    void showProgress();

    void loadExamExpounding(ExpoundingData result, String examPaperName, int time, int paperId);

    void loadFailMsg(String error);

    void loadExamine(String result,String papername ,int paperid ,int time );

    void loadPractice(PracticeData result, String name, int categoryId1,
                      int categoryId, int count);

}
