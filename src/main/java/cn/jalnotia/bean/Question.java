package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 申论题目. A question with children is answered child by child; each child is a Question too.
 * Field names are the JSON keys the server sends.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String content;// 题干(HTML)
	private String description;// 作答要求
	private int length2;// 字数上限
	private String answer;// 参考答案
	private ExamPaper paper;// 所属试卷
	private int slType;// 类别
	private List<Question> children;// 子题

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The most characters an answer may have; the answer page shows the part beyond it in red.
	 */
	public int getLength2() {
		return length2;
	}

	public String getAnswer() {
		return answer;
	}

	public ExamPaper getPaper() {
		return paper;
	}

	public int getSlType() {
		return slType;
	}

	/**
	 * Null or empty for a question without sub-questions.
	 */
	public List<Question> getChildren() {
		return children;
	}
}
