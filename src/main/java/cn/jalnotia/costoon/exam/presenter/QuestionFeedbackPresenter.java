/*
 * Declares commit for question feedback, with cancel operations inherited from Cancel.
 */
package cn.jalnotia.costoon.exam.presenter;

import cn.jalnotia.common.presenter.Cancel;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.QuestionFeedbackPresenter
 */
public interface QuestionFeedbackPresenter extends Cancel {
	void commit(int quesId, String packetId, String content);
}
