/*
 * Pairs a string flag with a single QuestionInfo and a MultiQuestion, both held as serializable
 * mutable state. The setters do not check the flag against the objects, so either, both or neither
 * object may be set.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class TitleInfo implements Serializable{
    
    /**
     * Its own value, distinct from the other beans here.
     */
    private static final long serialVersionUID = 7754152169515916122L;

	private String flag;
	private QuestionInfo sinfo ;
	private MultiQuestion minfo ;
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public QuestionInfo getSinfo() {
		return sinfo;
	}
	public void setSinfo(QuestionInfo sinfo) {
		this.sinfo = sinfo;
	}
	public MultiQuestion getMinfo() {
		return minfo;
	}
	public void setMinfo(MultiQuestion minfo) {
		this.minfo = minfo;
	}
	
}
