package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the expounding question list (api20/sl/getPracticeListV1).
 */
public class QuestionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Question> questionList;

	public List<Question> getQuestionList() {
		return questionList;
	}
}
