/*
 * Bundles a list of Materia items with one Question into a single serializable value; both start
 * out null.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpoundingPracticeData implements Serializable {
	private static final long serialVersionUID = -7332850591584401034L;
	
	private ArrayList<Materia> materiaList;
	private Question question;
	
	public ArrayList<Materia> getMateriaList() {
		return materiaList;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getMateriaList.
	 */
	public void setMateriaList(ArrayList<Materia> data) {
		this.materiaList = data;
	}
	public Question getQuestion() {
		return question;
	}
	public void setQuestion(Question question) {
		this.question = question;
	}
	
}
