/*
 * Two lists, one per part of the paper, exposed by getters without setters; a list the data lacks
 * stays null, so readers check before iterating.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 真题解读详情: the materials and questions of one paper (api20/sl/getAuthenticDetail).
 */
public class ExpoundingData implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Materia> materiaList;
	private ArrayList<Question> questionList;

	public ArrayList<Materia> getMateriaList() {
		return materiaList;
	}

	public ArrayList<Question> getQuestionList() {
		return questionList;
	}
}
