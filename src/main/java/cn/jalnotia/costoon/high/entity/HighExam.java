/*
 * Holds one exam entry as decoded from the server: paper identifiers, name, counts, status and
 * score, plus a screen Point for placing it. HighExamsPresenterImpl fills the Point in device
 * pixels and overwrites score with the result of getLevel. After that step, score holds 0 to 3 or
 * -1 rather than the raw mark. The no-argument constructor sets score and Status to -1, which
 * getLevel maps to -1.
 */
package cn.jalnotia.costoon.high.entity;

import android.graphics.Point;

import cn.jalnotia.common.entity.Entity;

public class HighExam extends Entity {
    /**
     * Position in device pixels; null unless it is set through the two-int constructor or
     * setPoint.
     */
    private Point point;
    private int PID;
    private int CategoryId1;
    private String PaperName;
    private int TotalNum;
    private int TotalTime;
    private int PaperID;
    private int Category;
    private int Flag;
    private String DisplayName;
    private int Status;
    private int score;

    /**
     * Gson builds instances through a no-argument constructor when one exists, so fields absent
     * from the response keep these -1 values instead of 0.
     */
    public HighExam() {
        score = -1;
        Status = -1;
    }

    /**
     * Sets every field except point, which stays null.
     */
    public HighExam(int PID, int categoryId1, String paperName, int totalNum, int totalTime, int paperID, int category, int flag, String displayName, int status, int score) {
        this.PID = PID;
        CategoryId1 = categoryId1;
        PaperName = paperName;
        TotalNum = totalNum;
        TotalTime = totalTime;
        PaperID = paperID;
        Category = category;
        Flag = flag;
        DisplayName = displayName;
        Status = status;
        this.score = score;
    }

    /**
     * Sets only point; score and Status stay 0 here, not -1 as in the no-argument constructor.
     */
    public HighExam(int x, int y) {
        point = new Point(x, y);
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getCategoryId1() {
        return CategoryId1;
    }

    public void setCategoryId1(int categoryId1) {
        CategoryId1 = categoryId1;
    }

    public String getPaperName() {
        return PaperName;
    }

    public void setPaperName(String paperName) {
        PaperName = paperName;
    }

    public int getTotalNum() {
        return TotalNum;
    }

    public void setTotalNum(int totalNum) {
        TotalNum = totalNum;
    }

    public int getTotalTime() {
        return TotalTime;
    }

    public void setTotalTime(int totalTime) {
        TotalTime = totalTime;
    }

    public int getPaperID() {
        return PaperID;
    }

    public void setPaperID(int paperID) {
        PaperID = paperID;
    }

    public int getCategory() {
        return Category;
    }

    public void setCategory(int category) {
        Category = category;
    }

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // Leaves out CategoryId1, Flag and DisplayName.
        return "HighExam{" +
                "point=" + point +
                ", PID=" + PID +
                ", PaperName='" + PaperName + '\'' +
                ", TotalNum=" + TotalNum +
                ", Status=" + Status +
                ", score=" + score +
                ", PaperID=" + PaperID +
                ", TotalTime=" + TotalTime +
                ", Category=" + Category +
                '}';
    }
}
