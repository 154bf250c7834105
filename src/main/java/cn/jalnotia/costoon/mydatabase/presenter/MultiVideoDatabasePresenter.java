/*
 * Declares paged multi-video lookups, keyed either by point id or by subject id.
 */
package cn.jalnotia.costoon.mydatabase.presenter;

public interface MultiVideoDatabasePresenter {

	void getMultiVideosPageByPointId(int pointId,int pageSize,int pageNo);

	void getMultiVideosPageBySubjectId(int subjectId,int pageSize,int pageNo);
}
