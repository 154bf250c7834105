package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * 申论材料. The id keys the highlight notes kept for the material.
 */
public class Materia implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String content;// 材料内容(HTML)

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
