package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * The note attached to an exam paper (ExamPaper.note); the paper keeps its id apart in noteId.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;
}
