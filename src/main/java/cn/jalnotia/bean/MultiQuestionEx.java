/*
 * Holds the same question data as MultiQuestion, but keeps the sub-part QuestionInfo objects in
 * one List instead of ten numbered fields, while the ten ItemNType strings stay as separate
 * fields. The list's length is not bounded and not tied to how many type slots are filled. A
 * caller pairing types with infos must therefore match list positions to type numbers itself, for
 * example list element 0 with Item1Type.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.List;

public class MultiQuestionEx implements Serializable {

	/**
	 * Same number as MultiQuestion's identifier; serialized instances still bind by class name, so
	 * the two classes do not read each other's streams.
	 */
	private static final long serialVersionUID = 7746152169515916122L;
	/**
	 * ID and Index are primitives and read 0 until set; the other fields, including the list, read
	 * null.
	 */
	private int ID;
	private String Stem;
	private String ReadStuff;
	private String InfoFrom;
	/**
	 * There are still only ten fixed type slots, so if the list holds more than ten infos, the
	 * extra infos have no type field to match.
	 */
	private String Item1Type;
	private String Item2Type;
	private String Item3Type;
	private String Item4Type;
	private String Item5Type;
	private String Item6Type;
	private String Item7Type;
	private String Item8Type;
	private String Item9Type;
	private String Item10Type;
	private String Source;
	private String SourceYear;
	private Integer SourceArea;
	private String CheckPoint;
	private String Point;
	private Integer BookChapater;
	private Integer DifficDegree;
	private Integer Checker;
	private Double Discrimination;
	private Double GuessGrade;
	private Long ShelvesTime;
	private Long RemoveTime;
	private Integer Flag;
	private Category TheCategory;
	private Integer BookID;	
	private int Index;
	/**
	 * Keeps the list reference itself; it stays null until setTheQuestionInfos is called, since no
	 * empty list is created here.
	 */
	private List<QuestionInfo>TheQuestionInfos;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * Like the other plain accessors, each of these reads or writes one field with no checks or
	 * side effects.
	 */
	public String getStem() {
		return Stem;
	}
	public void setStem(String stem) {
		Stem = stem;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getReadStuff() {
		return ReadStuff;
	}
	public void setReadStuff(String readStuff) {
		ReadStuff = readStuff;
	}

	public String getInfoFrom() {
		return InfoFrom;
	}
	public void setInfoFrom(String infoFrom) {
		InfoFrom = infoFrom;
	}
	public String getItem1Type() {
		return Item1Type;
	}
	public void setItem1Type(String item1Type) {
		Item1Type = item1Type;
	}
	public String getItem2Type() {
		return Item2Type;
	}
	public void setItem2Type(String item2Type) {
		Item2Type = item2Type;
	}
	public String getItem3Type() {
		return Item3Type;
	}
	public void setItem3Type(String item3Type) {
		Item3Type = item3Type;
	}
	public String getItem4Type() {
		return Item4Type;
	}
	public void setItem4Type(String item4Type) {
		Item4Type = item4Type;
	}
	public String getItem5Type() {
		return Item5Type;
	}
	public void setItem5Type(String item5Type) {
		Item5Type = item5Type;
	}
	public String getItem6Type() {
		return Item6Type;
	}
	public void setItem6Type(String item6Type) {
		Item6Type = item6Type;
	}
	public String getItem7Type() {
		return Item7Type;
	}
	public void setItem7Type(String item7Type) {
		Item7Type = item7Type;
	}
	public String getItem8Type() {
		return Item8Type;
	}
	public void setItem8Type(String item8Type) {
		Item8Type = item8Type;
	}
	public String getItem9Type() {
		return Item9Type;
	}
	public void setItem9Type(String item9Type) {
		Item9Type = item9Type;
	}
	public String getItem10Type() {
		return Item10Type;
	}
	public void setItem10Type(String item10Type) {
		Item10Type = item10Type;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getSourceYear() {
		return SourceYear;
	}
	public void setSourceYear(String sourceYear) {
		SourceYear = sourceYear;
	}
	public Integer getSourceArea() {
		return SourceArea;
	}
	public void setSourceArea(Integer sourceArea) {
		SourceArea = sourceArea;
	}
	public String getCheckPoint() {
		return CheckPoint;
	}
	public void setCheckPoint(String checkPoint) {
		CheckPoint = checkPoint;
	}
	public String getPoint() {
		return Point;
	}
	public void setPoint(String point) {
		Point = point;
	}
	public Integer getBookChapater() {
		return BookChapater;
	}
	public void setBookChapater(Integer bookChapater) {
		BookChapater = bookChapater;
	}
	public Integer getDifficDegree() {
		return DifficDegree;
	}
	public void setDifficDegree(Integer difficDegree) {
		DifficDegree = difficDegree;
	}
	public Integer getChecker() {
		return Checker;
	}
	public void setChecker(Integer checker) {
		Checker = checker;
	}
	public Double getDiscrimination() {
		return Discrimination;
	}
	public void setDiscrimination(Double discrimination) {
		Discrimination = discrimination;
	}
	public Double getGuessGrade() {
		return GuessGrade;
	}
	public void setGuessGrade(Double guessGrade) {
		GuessGrade = guessGrade;
	}
	public Long getShelvesTime() {
		return ShelvesTime;
	}
	public void setShelvesTime(Long shelvesTime) {
		ShelvesTime = shelvesTime;
	}
	public Long getRemoveTime() {
		return RemoveTime;
	}
	public void setRemoveTime(Long removeTime) {
		RemoveTime = removeTime;
	}
	public Integer getFlag() {
		return Flag;
	}
	public void setFlag(Integer flag) {
		Flag = flag;
	}

	/**
	 * Returns the stored list, not a copy, so callers that add or remove elements change this
	 * object's content.
	 */
	public List<QuestionInfo> getTheQuestionInfos() {
		return TheQuestionInfos;
	}
	/**
	 * Stores the caller's list as it is; later changes the caller makes to it show through
	 * getTheQuestionInfos, and null is accepted.
	 */
	public void setTheQuestionInfos(List<QuestionInfo> theQuestionInfos) {
		TheQuestionInfos = theQuestionInfos;
	}
	public int getIndex() {
		return Index;
	}
	public void setIndex(int index) {
		Index = index;
	}
	public Category getTheCategory() {
		return TheCategory;
	}
	public void setTheCategory(Category theCategory) {
		TheCategory = theCategory;
	}
	public Integer getBookID() {
		return BookID;
	}
	/**
	 * BookID is nullable; unlike Index, it has no default value of 0.
	 */
	public void setBookID(Integer bookID) {
		BookID = bookID;
	}
		
	
}
