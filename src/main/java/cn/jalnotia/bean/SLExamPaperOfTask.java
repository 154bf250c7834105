package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * The study-plan task a 申论 paper was opened from. The expounding pages only hand it on from the
 * material page to the answer page (extra "CurrentPlan"); none of its contents is read there.
 */
public class SLExamPaperOfTask implements Serializable {

	private static final long serialVersionUID = 1L;
}
