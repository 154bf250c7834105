/*
 * Groups app-wide constants in nested static classes: broadcast action strings, server result
 * codes, exam status and type values, question type values with a check for choice types, a block
 * of literal integers, and an integer form of true and false. None of these classes holds state;
 * callers compare their own values against these constants.
 */
package cn.jalnotia.common;

public class _C {
    /**
     * Intent action strings; a sender and its receivers must use exactly the same string for the
     * broadcast to match.
     */
    public final static class ACTION{

        /**
         * 广播，更新用户数据
         */
        public static final String USER_DATA_CHANGED_ACTION = "cn.motoon.v2.reader.study.user.changed";
        /**
         * 计划学习  完成一组试题后广播
         */
        public static final String PLAN_STEP_FINISH_ACTION = "cn.motoon.v2.reader.study.PlanStepActivity.FINISH";

        /**
         * 高考 选择阅读等级后广播
         */
        public static final String HIGH_EXAMS_LEVEL_ACTION = "cn.motoon.v2.reader.high.HighExamsMainActivity.LEVEL";
    }
    /**
     * Result codes are compared as strings, and only some have a meaning noted beside them.
     */
    public static final class CODE {

        /**
         * EXCEPTION
         */
        public static final String E10000 = "E10000";
        // 参数错误
        public static final String E00049 = "E00049";
        // 服务异常，请稍后重新试试
        public static final String E00048 = "E00048";
        public static final String E00124 = "E00124";
        //操作成功
        public static final String C00099 = "C00099";
        public static final String I00199 = "I00199";
    }

    /**
     * Values rise as the exam moves on: -1 before it starts, 0 once started and 1 when finished.
     */
    public static final class EXAM_STATUS{
        /**
         * 未开始
         */
        public final static int UNSTART = -1;
        /**
         * 开始
         */
        public final static int STARTED = 0;
        /**
         * finished
         */
        public final static int FINISH = 1;
    }

    public static final class EXAM_TYPE{
        /**
         * 模拟考试
         * 无解析
         */
        public final static int EXAM_TYPE_MOCK = 3;
    }

    public final static class QUESTION_TYPE{
        /**
         * 单选
         */
        public static final int QUESTION_TYPE_SINGLE = 0;
        /**
         * 多选
         */
        public static final int QUESTION_TYPE_MULTI = 1;
        /**
         * 判断
         */
        public static final int QUESTION_TYPE_JUDGE = 2;

        /**
         * 不定项
         */
        public static final int QUESTION_TYPE_INDEFINITE = 3;

        /**
         * True only for 0 through 3: 3 (indefinite) gives true and 4 gives false. Every question
         * type defined in this class therefore counts as a choice type.
         */
        public static boolean isChoiceType(int type){
            return type == QUESTION_TYPE_SINGLE ||
                    QUESTION_TYPE_MULTI == type ||
                    QUESTION_TYPE_JUDGE == type ||
                    QUESTION_TYPE_INDEFINITE == type;

        }
    }

    /**
     * Plain integer literals rather than references to generated constants, so they change only
     * when edited here.
     */
    public final static class RES{
        public static final int EXAM_BG_0 = 2131427468;
        public static final int EXAM_BG_1 = 2130837726;
        public static final int EXAM_BG_2 = 2130837723;
        public static final int EXAM_BG_3 = 2130837721;
    }

    /**
     * Integer encoding of true and false as 1 and 0, for values stored or sent as ints.
     */
    public final static class BOO{
        public final static int TRUE = 1;
        public final static int FALSE = 0;
    }
}
