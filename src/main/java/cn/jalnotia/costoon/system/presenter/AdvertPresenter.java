/*
 * Declares the advert screen's three requests: a paper's explanation, starting an exam, and
 * fetching practice questions.
 */
package cn.jalnotia.costoon.system.presenter;

public interface AdvertPresenter {
    public void examExpounding(String examPaperName ,int time, int paperId );

    public void examine(int time,int paperid , String papername );

    public void practice(final String name,final int categoryId1,  final int categoryId, final int count);
}
