/*
 * Immutable question record that Android can pass between components as a Parcelable.
 * writeToParcel writes every field in one fixed order, and CREATOR reads them back in that same
 * order before calling the full 24-argument constructor, so a round trip keeps all values. The
 * three shorter constructors serve callers that lack some data: they set the tag category id, both
 * category names and shelvestime to 0 or empty strings, and two of them also zero UsedTime, one of
 * those also emptying myAnswer. getRecommendTimeFormat is the only getter that derives a value
 * rather than returning a field.
 */
package cn.jalnotia.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalnotia.utils.SimpleDateUtils;

/**
 * 题目信息类
 * 
 * 
 */
public class QuestionInfoBean implements Parcelable {

	private final int qid;
	private final int type;
	private final String knowledgePoint;
	private final int importance;
	private final int recommendTime;
	private final String content;
	/**
	 * Answer options occupy six fixed slots; each holds whatever the caller passed, and nothing
	 * here checks them against answer.
	 */
	private final String option1;

	private final String option2;

	private final String option3;

	private final String option4;

	private final String option5;

	private final String option6;

	private final String answer;

	private final String source;

	private final String analysis;

	private final String analysisVideo;

	private final int multiId;

	private final int categoryId20;

	private final String myAnswer;

	/**
	 * Set from the full and 20-argument constructors and from the parcel; the other two
	 * constructors set it to 0.
	 */
	private final int UsedTime;

	private final int categoryId;

	private final String categoryname;
	private final String categoryname20;

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is ignored. Adding or reordering a field means changing this method,
	 * createFromParcel and the full constructor together, or every value after the change is read
	 * into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// 注意，此处的写值顺序应该与下面CREATOR中的读值顺序一致

		parcel.writeInt(qid); // 试题ID
		parcel.writeInt(type); // 试题类型
		parcel.writeString(knowledgePoint); // 知识点
		parcel.writeInt(importance);// 重要性
		parcel.writeInt(recommendTime);// 推荐时长
		parcel.writeString(content); // 内容
		parcel.writeString(option1);// 选项1
		parcel.writeString(option2);// 选项2
		parcel.writeString(option3); // 选项3
		parcel.writeString(option4); // 选项4
		parcel.writeString(option5); // 选项5
		parcel.writeString(option6); // 选项6
		parcel.writeString(answer); // 答案
		parcel.writeString(source); // 来源
		parcel.writeString(analysis); // 解析
		parcel.writeString(analysisVideo); // 解析视频
		// myAnswer is written before multiId, the reverse of the constructor's parameter order;
		// createFromParcel copies this order and then swaps the two when calling the constructor.
		parcel.writeString(myAnswer);// 用户填涂的答案
		parcel.writeInt(multiId);// 小题ID
		parcel.writeInt(UsedTime);// 针对智能练习，某题所用时间
		parcel.writeInt(categoryId20);// 根据20分类好知识点id
		parcel.writeInt(categoryId);// 根据TAGS分类好categoryId
		parcel.writeString(categoryname);// 根据TAGS分类categoryId对应categoryname
		parcel.writeString(categoryname20);
		// shelvestime is the only long and is written last; it must be read with readLong at the
		// same position.
		parcel.writeLong(shelvestime);
	}

	public long getShelvestime() {
		return shelvestime;
	}

	/**
	 * Declared after writeToParcel but, like every final field, assigned in each constructor.
	 */
	private final long shelvestime;

	// 实例化静态内部对象CREATOR实现接口Parcelable.Creator
	public static final Creator<QuestionInfoBean> CREATOR = new Creator<QuestionInfoBean>() {

		@Override
		public QuestionInfoBean[] newArray(int size) {
			// Lets Parcelable arrays be rebuilt; the slots start null.
			return new QuestionInfoBean[size];
		}

		// 将Parcel对象反序列化为QuestionInfoBean
		@Override
		public QuestionInfoBean createFromParcel(Parcel in) {
			// Reads follow the write order exactly, matching int with readInt and String with
			// readString; Parcel values carry no names, so position alone decides which field gets
			// which value.
			int qid = in.readInt(); // 试题ID
			int type = in.readInt(); // 试题类型
			String knowledgePoint = in.readString(); // 知识点
			int importance = in.readInt();// 重要性
			int recommendTime = in.readInt();// 推荐时长
			String content = in.readString(); // 内容
			String option1 = in.readString();// 选项1
			String option2 = in.readString();// 选项2
			String option3 = in.readString(); // 选项3
			String option4 = in.readString(); // 选项4
			String option5 = in.readString(); // 选项5
			String option6 = in.readString(); // 选项6
			String answer = in.readString(); // 答案
			String source = in.readString(); // 来源
			String analysis = in.readString(); // 解析
			String analysisVideo = in.readString(); // 解析视频
			String myAnswer = in.readString();// 用户填涂的答案
			int multiId = in.readInt();// 小题ID
			int UsedTime = in.readInt();// 针对智能练习，某题所用时间
			int categoryId20 = in.readInt();// 根据20分类好知识点id
			int categoryId = in.readInt();// 根据TAGS分类好categoryId
			String categoryname = in.readString();// 根据TAGS分类categoryId对应categoryname
			String categoryname20 = in.readString();
			long shelvestime = in.readLong();
			// Uses the full constructor so the category fields and shelvestime survive the round
			// trip instead of being reset to defaults.
			return new QuestionInfoBean(qid, type, knowledgePoint, importance,
					recommendTime, content, option1, option2, option3, option4,
					option5, option6, answer, source, analysis, analysisVideo,
					multiId, myAnswer, UsedTime, categoryId20, categoryId,
					categoryname,categoryname20,shelvestime);
		}
	};

	/**
	 * categoryId20 is filled by every constructor, while categoryId and both names only come from
	 * input in the full constructor, which createFromParcel also uses.
	 */
	public int getCategoryId20() {
		return categoryId20;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getCategoryname20() {
		return categoryname20;
	}

	// 构造函数
	public QuestionInfoBean(int qid, int type, String knowledgePoint,
			int importance, int recommendTime, String content, String option1,
			String option2, String option3, String option4, String option5,
			String option6, String answer, String source, String analysis,
			String analysisVideo, int multiId, String myAnswer,
			int UsedTime,int categoryId20, int categoryId,
			String categoryname, String categoryname20, long shelvestime) {
		// Takes every field from its arguments; it is the only constructor that keeps categoryId,
		// categoryname, categoryname20 and shelvestime from input.
		this.qid = qid;
		this.type = type;
		this.knowledgePoint = knowledgePoint;
		this.importance = importance;
		this.recommendTime = recommendTime;
		this.content = content;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.option6 = option6;
		this.answer = answer;
		this.source = source;
		this.analysis = analysis;

		this.analysisVideo = analysisVideo;
		this.multiId = multiId;
		this.myAnswer = myAnswer;
		this.categoryId20 = categoryId20;
		this.UsedTime = UsedTime;
		this.categoryId = categoryId;
		this.categoryname = categoryname;
		this.categoryname20 = categoryname20;
		this.shelvestime = shelvestime;
	}

	// 构造函数
	public QuestionInfoBean(int qid, int type, String knowledgePoint,
			int importance, int recommendTime, String content, String option1,
			String option2, String option3, String option4, String option5,
			String option6, String answer, String source, String analysis,
			String analysisVideo, int multiId, String myAnswer, int UsedTime,
			int categoryId20) {
		// Same parameters as the full constructor minus its last four values.
		this.qid = qid;
		this.type = type;
		this.knowledgePoint = knowledgePoint;
		this.importance = importance;
		this.recommendTime = recommendTime;
		this.content = content;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.option6 = option6;
		this.answer = answer;
		this.source = source;
		this.analysis = analysis;

		this.analysisVideo = analysisVideo;
		this.multiId = multiId;
		this.myAnswer = myAnswer;
		this.categoryId20 = categoryId20;
		this.UsedTime = UsedTime;
		// Final fields must all be assigned, so the four missing values get explicit defaults: 0
		// for the numbers and empty strings, not null, for the names.
		this.categoryId = 0;
		this.categoryname = "";
		this.categoryname20 = "";
		this.shelvestime = 0;
	}

	// 构造函数
	public QuestionInfoBean(int qid, int type, String knowledgePoint,
			int importance, int recommendTime, String content, String option1,
			String option2, String option3, String option4, String option5,
			String option6, String answer, String source, String analysis,
			String analysisVideo, int multiId, int categoryId20) {

		// Takes neither myAnswer nor UsedTime, setting them to an empty string and 0 along with
		// the usual category and shelvestime defaults.
		this.qid = qid;
		this.type = type;
		this.knowledgePoint = knowledgePoint;
		this.importance = importance;
		this.recommendTime = recommendTime;
		this.content = content;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.option6 = option6;
		this.answer = answer;
		this.source = source;
		this.analysis = analysis;

		this.analysisVideo = analysisVideo;
		this.multiId = multiId;
		this.categoryId20 = categoryId20;
		this.myAnswer = "";
		this.UsedTime = 0;
		this.categoryId = 0;
		this.categoryname = "";
		this.categoryname20 = "";
		this.shelvestime = 0;
	}

	// 构造函数
	public QuestionInfoBean(int qid, int type, String knowledgePoint,
			int importance, int recommendTime, String content, String option1,
			String option2, String option3, String option4, String option5,
			String option6, String answer, String source, String analysis,
			String analysisVideo, int multiId, String myAnswer, int categoryId20) {
		// Keeps myAnswer but, unlike the 20-argument form, sets UsedTime to 0; categoryId20
		// follows myAnswer directly in this signature.
		this.qid = qid;
		this.type = type;
		this.knowledgePoint = knowledgePoint;
		this.importance = importance;
		this.recommendTime = recommendTime;
		this.content = content;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.option6 = option6;
		this.answer = answer;
		this.source = source;
		this.analysis = analysis;

		this.analysisVideo = analysisVideo;
		this.multiId = multiId;
		this.myAnswer = myAnswer;
		this.categoryId20 = categoryId20;
		this.UsedTime = 0;
		this.categoryId = 0;
		this.categoryname = "";
		this.categoryname20 = "";
		this.shelvestime = 0;
	}

	public int getUsedTime() {
		return UsedTime;
	}

	public int getQid() {
		return qid;
	}

	public int getType() {
		return type;
	}

	public String getKnowledgePoint() {
		return knowledgePoint;
	}

	public int getImportance() {
		return importance;
	}

	public int getRecommendTime() {
		return recommendTime;
	}

	/**
	 * Computes a formatted string on each call by passing the raw recommendTime to
	 * SimpleDateUtils.getTimeFormatHMS; getRecommendTime still returns the unformatted int.
	 */
	public String getRecommendTimeFormat() {
		return SimpleDateUtils.getTimeFormatHMS(recommendTime);
	}

	public String getContent() {
		return content;
	}

	public String getOption1() {
		return option1;
	}

	public String getOption2() {
		return option2;
	}

	public String getOption3() {
		return option3;
	}

	public String getOption4() {
		return option4;
	}

	public String getOption5() {
		return option5;
	}

	public String getOption6() {
		return option6;
	}

	public String getAnswer() {
		return answer;
	}

	public String getSource() {
		return source;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getAnalysisVideo() {
		return analysisVideo;
	}

	public int getMultiId() {
		return multiId;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

}
