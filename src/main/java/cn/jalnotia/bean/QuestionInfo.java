/*
 * Serializable bean for one exam question. It holds the stem, up to six option texts, the answer
 * string, analysis, metadata about source, difficulty and review, category names, links to a book
 * and chapter, and per-user fields such as the chosen answer and time spent. It has no logic
 * beyond getters and setters, so nothing checks that myAnswer or Answer refers to options that are
 * set.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class QuestionInfo implements Serializable{
	/**
	 * Fixed stream version. Java serialization refuses to read a stream whose stored value
	 * differs.
	 */
	private static final long serialVersionUID = 7746152169505916122L;
	/**
	 * Primitive int, so an unset question id reads 0.
	 */
	private int QID;//QuestionID
	private Integer Type;//题目类型：1单选2多选3判断
	private Integer Attribute;//1为2级难度
	private Integer CategoryId;//该知识点所属的一级科目
	private Integer Point;//解题要点数，1难2易
	private Integer Importance;//重要程度：1-5
	private Integer RecommendTime;//推荐次数：1-5
	private String Content;//题干
	/**
	 * Six fixed option fields instead of a list. Getters for options that were never set return
	 * null.
	 */
	private String Option1;//A
	private String Option2;//B
	private String Option3;//C
	private String Option4;//D
	private String Option5;//E
	private String Option6;//F
	private String Answer;//正确答案,如：A,D
	private String Source;//来源
	private String Analysis;//题目解析
	/**
	 * ShelvesTime and RemoveTime are boxed Longs that stay null until set. Nothing here checks
	 * that removal comes after shelving.
	 */
	private Long ShelvesTime;//上架时间
	private Long RemoveTime;//下架时间
	private Integer Flag;//删除标志
	
	/**
	 * myAnswer holds the user's choice next to the stored Answer. Comparing the two is left to
	 * callers, which must use the same letter format for both.
	 */
	private String myAnswer;//我的答案
	private String SourceYear;//试题信息，年份
	private Integer SourceArea;//省份
	private String CheckPoint;//考察点
	private Integer DifficDegree;//难度系数
	private Integer Checker;//审核人
	/**
	 * Discrimination and GuessGrade are boxed Doubles, so they stay null until set rather than
	 * reading 0.0.
	 */
	private Double Discrimination;//区分度
	private Double GuessGrade;//猜测度
	private String AnalysisVideo;//解析视讯
	
	private String categoryName;
	private String categoryName20;
	/**
	 * Primitive int, unlike the boxed CategoryId, so it reads 0 when never set.
	 */
	private int categoryId20;
	
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryName20() {
		return categoryName20;
	}
	public void setCategoryName20(String categoryName20) {
		this.categoryName20 = categoryName20;
	}
	public int getCategoryId20() {
		return categoryId20;
	}
	public void setCategoryId20(int categoryId20) {
		this.categoryId20 = categoryId20;
	}

	private Integer MultiID;//试题组ID（为0-不存在从属关系，>0-从属）
	/**
	 * Serializing this object also writes TheBookInfo, TheBookChapter and TheCategory. Each must
	 * be serializable whenever non-null, or writing fails with NotSerializableException.
	 */
	private BookInfo TheBookInfo;//所属的教材（多种形式没有指定时为null）
	private BookChapter TheBookChapter;//所属的章节（多种形式没有指定时为null）
	
	/**
	 * Primitive int with default 0, so a question that was never given a position reads as the
	 * first entry of the list.
	 */
	private int Index;//记录当前点击查看的题目在试题列表中的Index，方便到下一页时做随机UI定位
	private Category TheCategory;

	/**
	 * Accessed through getUserTime and setUserTime, not getUsedTime. Property-based tools
	 * therefore see the name userTime, while field-based tools see UsedTime.
	 */
	private int UsedTime;//题目耗时
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getMyAnswer() {
		return myAnswer;
	}
	
	/**
	 * Returns the UsedTime field, which is primitive and so reads 0 when no time was recorded.
	 */
	public int getUserTime() {
		return UsedTime;
	}
	public void setUserTime(int usedTime) {
		UsedTime = usedTime;
	}
	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}
	public int getQID() {
		return QID;
	}
	public void setQID(int qID) {
		QID = qID;
	}
	public Integer getType() {
		return Type;
	}
	public void setType(Integer type) {
		Type = type;
	}
	public Integer getAttribute() {
		return Attribute;
	}
	public void setAttribute(Integer attribute) {
		Attribute = attribute;
	}
	public Integer getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(Integer categoryId) {
		CategoryId = categoryId;
	}
	public Integer getPoint() {
		return Point;
	}
	public void setPoint(Integer point) {
		Point = point;
	}
	public Integer getImportance() {
		return Importance;
	}
	public void setImportance(Integer importance) {
		Importance = importance;
	}
	public Integer getRecommendTime() {
		return RecommendTime;
	}
	public void setRecommendTime(Integer recommendTime) {
		RecommendTime = recommendTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getOption1() {
		return Option1;
	}
	public void setOption1(String option1) {
		Option1 = option1;
	}
	public String getOption2() {
		return Option2;
	}
	public void setOption2(String option2) {
		Option2 = option2;
	}
	public String getOption3() {
		return Option3;
	}
	public void setOption3(String option3) {
		Option3 = option3;
	}
	public String getOption4() {
		return Option4;
	}
	public void setOption4(String option4) {
		Option4 = option4;
	}
	public String getOption5() {
		return Option5;
	}
	public void setOption5(String option5) {
		Option5 = option5;
	}
	public String getOption6() {
		return Option6;
	}
	public void setOption6(String option6) {
		Option6 = option6;
	}
	public String getAnswer() {
		return Answer;
	}
	public void setAnswer(String answer) {
		Answer = answer;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getAnalysis() {
		return Analysis;
	}
	public void setAnalysis(String analysis) {
		Analysis = analysis;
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
	public Integer getMultiID() {
		return MultiID;
	}
	public void setMultiID(Integer multiID) {
		MultiID = multiID;
	}
	public BookInfo getTheBookInfo() {
		return TheBookInfo;
	}
	public void setTheBookInfo(BookInfo theBookInfo) {
		TheBookInfo = theBookInfo;
	}
	public BookChapter getTheBookChapter() {
		return TheBookChapter;
	}
	public void setTheBookChapter(BookChapter theBookChapter) {
		TheBookChapter = theBookChapter;
	}
	public int getIndex() {
		return Index;
	}
	public void setIndex(int index) {
		Index = index;
	}
	/**
	 * TheCategory is independent of CategoryId, categoryName and categoryId20, so setting one does
	 * not change the others.
	 */
	public Category getTheCategory() {
		return TheCategory;
	}
	public void setTheCategory(Category theCategory) {
		TheCategory = theCategory;
	}
	public String getAnalysisVideo() {
		return AnalysisVideo;
	}
	public void setAnalysisVideo(String analysisVideo) {
		AnalysisVideo = analysisVideo;
	}
}
