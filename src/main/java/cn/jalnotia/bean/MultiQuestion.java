/*
 * Describes a question with up to ten sub-parts as a serializable bean, holding the stem, reading
 * material, source, checking data, timestamps, category and book links. Each sub-part uses two
 * numbered fields: a type string ItemNType and a QuestionInfo TheQuestionInfoN, each with its own
 * accessors. No method loops over these slots or ties a type to its info, so callers must keep the
 * pairs aligned by number themselves. Unused slots are simply null.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class MultiQuestion implements Serializable {

	/**
	 * Fixed stream identifier; MultiQuestionEx declares the same number, but serialized instances
	 * still bind by class name, so the shared value does not make the two interchangeable.
	 */
	private static final long serialVersionUID = 7746152169515916122L;
	/**
	 * ID and Index are primitives and read 0 until set; every other field is an object type and
	 * reads null.
	 */
	private int ID;
	private String Stem;
	private String ReadStuff;
	private String InfoFrom;
	/**
	 * Item1Type to Item10Type are ten independent slots; a question with fewer parts leaves the
	 * higher ones null, and there is no eleventh slot, so more parts would need new fields and
	 * accessors here.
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
	/**
	 * Discrimination and GuessGrade are stored as given, with no range check.
	 */
	private Double Discrimination;
	private Double GuessGrade;
	/**
	 * ShelvesTime and RemoveTime are held as Long values, with no check on their unit or on which
	 * comes first.
	 */
	private Long ShelvesTime;
	private Long RemoveTime;
	private Integer Flag;
	private Category TheCategory;
	/**
	 * TheQuestionInfo1 to TheQuestionInfo10 mirror the ten type slots by number only; setting an
	 * info neither sets nor checks the matching ItemNType.
	 */
	private QuestionInfo TheQuestionInfo1;
	private QuestionInfo TheQuestionInfo2;
	private QuestionInfo TheQuestionInfo3;
	private QuestionInfo TheQuestionInfo4;
	private QuestionInfo TheQuestionInfo5;
	private QuestionInfo TheQuestionInfo6;
	private QuestionInfo TheQuestionInfo7;
	private QuestionInfo TheQuestionInfo8;
	private QuestionInfo TheQuestionInfo9;
	private QuestionInfo TheQuestionInfo10;
	/**
	 * BookID and BookChapater are separate values; nothing here checks that the chapter belongs to
	 * the book.
	 */
	private Integer BookID;	
	/**
	 * Index is held apart from ID; no method reads one to compute the other.
	 */
	private int Index;
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * The getters and setters below each read or write a single field with no side effects, so
	 * setting one field never changes another.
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
	 * Getter for slot 1; choosing a slot by a number known only at run time needs a switch or
	 * similar in the caller, since there is no indexed accessor.
	 */
	public QuestionInfo getTheQuestionInfo1() {
		return TheQuestionInfo1;
	}
	public void setTheQuestionInfo1(QuestionInfo theQuestionInfo1) {
		TheQuestionInfo1 = theQuestionInfo1;
	}
	public QuestionInfo getTheQuestionInfo2() {
		return TheQuestionInfo2;
	}
	public void setTheQuestionInfo2(QuestionInfo theQuestionInfo2) {
		TheQuestionInfo2 = theQuestionInfo2;
	}
	public QuestionInfo getTheQuestionInfo3() {
		return TheQuestionInfo3;
	}
	public void setTheQuestionInfo3(QuestionInfo theQuestionInfo3) {
		TheQuestionInfo3 = theQuestionInfo3;
	}
	public QuestionInfo getTheQuestionInfo4() {
		return TheQuestionInfo4;
	}
	public void setTheQuestionInfo4(QuestionInfo theQuestionInfo4) {
		TheQuestionInfo4 = theQuestionInfo4;
	}
	public QuestionInfo getTheQuestionInfo5() {
		return TheQuestionInfo5;
	}
	public void setTheQuestionInfo5(QuestionInfo theQuestionInfo5) {
		TheQuestionInfo5 = theQuestionInfo5;
	}
	public QuestionInfo getTheQuestionInfo6() {
		return TheQuestionInfo6;
	}
	public void setTheQuestionInfo6(QuestionInfo theQuestionInfo6) {
		TheQuestionInfo6 = theQuestionInfo6;
	}
	public QuestionInfo getTheQuestionInfo7() {
		return TheQuestionInfo7;
	}
	public void setTheQuestionInfo7(QuestionInfo theQuestionInfo7) {
		TheQuestionInfo7 = theQuestionInfo7;
	}
	public QuestionInfo getTheQuestionInfo8() {
		return TheQuestionInfo8;
	}
	public void setTheQuestionInfo8(QuestionInfo theQuestionInfo8) {
		TheQuestionInfo8 = theQuestionInfo8;
	}
	public QuestionInfo getTheQuestionInfo9() {
		return TheQuestionInfo9;
	}
	public void setTheQuestionInfo9(QuestionInfo theQuestionInfo9) {
		TheQuestionInfo9 = theQuestionInfo9;
	}
	public QuestionInfo getTheQuestionInfo10() {
		return TheQuestionInfo10;
	}
	public void setTheQuestionInfo10(QuestionInfo theQuestionInfo10) {
		TheQuestionInfo10 = theQuestionInfo10;
	}
	/**
	 * The Index, TheCategory and BookID accessors come after the ten slots but work like the rest,
	 * storing and returning the value unchanged.
	 */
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
	public void setBookID(Integer bookID) {
		BookID = bookID;
	}	
	
	
}
