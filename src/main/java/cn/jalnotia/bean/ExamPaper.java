/*
 * Serializable exam paper that takes its id accessors from Base<Integer> and describes the paper
 * by type, grade, A/B variant, major, source year, timing, points, question and material counts,
 * note and area IDs. Each of the four nested enums pairs a constant with a display title and
 * renders itself via toJson as an id and title pair, where the id is the constant's ordinal.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * Base is typed on Integer, so getId and setId below take and return Integer and override Base's
 * declarations.
 */
public class ExamPaper extends Base<Integer> implements Serializable {

    /**
     * 试卷
     */
    private static final long serialVersionUID = -7332850591584401034L;

    private Integer id;
    /**
     * The field comment's 0 to 3 numbering matches the declaration order of PaperType (Original,
     * Mock, Predict, Single), which is also the ordinal that toJson emits.
     */
    private PaperType type;// 0真题1模拟题2预测题3客观题
    private Level1 level1;
    private Level2 level2;
    /**
     * The 0 and 1 numbering follows MajorType's declaration order, Official then
     * politics_law_leader_Police.
     */
    private MajorType major;// 0公务员 1政法干警招警
    private Long sourceDate;// 年份
    private String displayName;// 显示名称
    /**
     * totalTime, totalPoint, materialNum and questionNum are primitive ints that read 0 when
     * unset; this class sets none of them from the others.
     */
    private int totalTime;// 总时间
    private int totalPoint;// 总分
    private int materialNum;// 资料题个数
    private int questionNum;// 所有题目个数
    private String materialIds;// 资料题ID
    /**
     * noteId and note are stored separately, and setting one does not update the other.
     */
    private Integer noteId;
    private Note note;
    private String areaIds;// 地区
    private String name;
    private Integer slType;
    /**
     * Overrides Base's accessor and returns this class's own id field.
     */
    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public PaperType getType() {
        return type;
    }

    public void setType(PaperType type) {
        this.type = type;
    }

    public Level1 getLevel1() {
        return level1;
    }

    public void setLevel1(Level1 level1) {
        this.level1 = level1;
    }

    public Level2 getLevel2() {
        return level2;
    }

    public void setLevel2(Level2 level2) {
        this.level2 = level2;
    }

    public MajorType getMajor() {
        return major;
    }

    public void setMajor(MajorType major) {
        this.major = major;
    }

    public Long getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(Long sourceDate) {
        this.sourceDate = sourceDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getMaterialNum() {
        return materialNum;
    }

    public void setMaterialNum(int materialNum) {
        this.materialNum = materialNum;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public String getMaterialIds() {
        return materialIds;
    }

    public void setMaterialIds(String materialIds) {
        this.materialIds = materialIds;
    }

    public Integer getNoteId() {
        return noteId;
    }

    public void setNoteId(Integer noteId) {
        this.noteId = noteId;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * 地区
     */
    public String getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(String areaIds) {
        this.areaIds = areaIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSlType() {
        return slType;
    }

    public void setSlType(Integer slType) {
        this.slType = slType;
    }

    /**
     * toJson emits ordinal(), so the id follows declaration order: reordering or inserting
     * constants changes the ids of the constants after that point.
     */
    public enum PaperType {
        Original("真题"), Mock("模拟题"), Predict("预测题"), Single("客观题");

        PaperType(String title) {
            this.title = title;
        }

        private String title;

        public String title() {
            return title;
        }

        /**
         * Builds the text by concatenation with an unquoted id key and a single-quoted title; for
         * Mock it yields {id:1, title:'模拟题'}.
         */
        public String toJson() {
            return "{id:" + ordinal() + ", title:'" + title() + "'}";
        }
    }

    /**
     * Nation, Province and Union have ordinals 0, 1 and 2, so Province.toJson() yields {id:1,
     * title:'省考'}.
     */
    public enum Level1 {
        Nation("国考"), Province("省考"), Union("联考");
        Level1(String title) {
            this.title = title;
        }
        private String title;

        public String title() {
            return title;
        }

        public String toJson() {
            return "{id:" + ordinal() + ", title:'" + title() + "'}";
        }
    }

    /**
     * Official is ordinal 0 and politics_law_leader_Police is ordinal 1, the ids that toJson
     * emits.
     */
    public enum MajorType {
        Official("公务员"), politics_law_leader_Police("政法干警招警");

        MajorType(String title) {
            this.title = title;
        }

        private String title;

        public String title() {
            return title;
        }

        public String toJson() {
            return "{id:" + ordinal() + ", title:'" + title() + "'}";
        }
    }

    /**
     * A/B卷
     */
    public enum Level2 {
        /**
         * A is ordinal 0 and B ordinal 1, so B.toJson() yields {id:1, title:'B卷'}.
         */
        A("A卷"), B("B卷");

        Level2(String title) {
            this.title = title;
        }

        private String title;

        public String title() {
            return title;
        }

        public String toJson() {
            return "{id:" + ordinal() + ", title:'" + title() + "'}";
        }
    }
}
