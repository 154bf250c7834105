/*
 * Declares paged book lookups, keyed either by point id or by subject id.
 */
package cn.jalnotia.costoon.mydatabase.presenter;

public interface BookDatabasePresenter {

	void getBooksPageByPointId(int pointId,int bookType,int pageSize,int pageNo);

	void getBooksPageBySubjectId(int subjectId,int bookType,int pageSize,int pageNo);
}
