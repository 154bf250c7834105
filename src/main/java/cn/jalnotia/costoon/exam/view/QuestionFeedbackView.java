/*
 * Feedback submission view: onSuccess on success, and error codes through the inherited ICodeView.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.common.view.ICodeView;

public interface QuestionFeedbackView extends ICodeView {

    void onSuccess();
}
