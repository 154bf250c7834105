/*
 * Holds the relative paths of the app's backend endpoints, grouped by feature: exam practice and
 * papers, favourites, feedback, error questions, notes, the book store, multi-part video courses,
 * books and guest login. Most paths start with an "api20" or "api30" segment. The paths are not
 * used directly. A caller passes one to getApiUrl, which joins it to a base URL. That base URL is
 * read once, when the class loads, so changing the system property afterwards has no effect.
 */
package cn.jalnotia.utils;

/**
 * Desc:    接口辅助类
 */
public class UrlHelper {
    /**
     * As a compile-time constant, any branch guarded by this flag is fixed when the code is
     * compiled. Changing it means rebuilding, not editing settings at run time.
     */
    public static final boolean DEBUG = false; //DEBUG 开关，发布版本一定要关闭

    /**
     * Each path here is relative and has no leading slash, so it only forms a valid address once
     * it has gone through getApiUrl.
     */
    public static final String API_GET_EXAMPRACTICE = "api20/examSpecial/getPractice"; //专项练习
    public static final String API_GETRANDOMEXAMPAPER_V2 = "api20/examSpecial/getRandomExamPaper"; //随机考卷
    public static final String API_STARTEXAM_V2 = "api20/examSpecial/startExam"; //开始考试
    public static final String API_SUBMITEXAMPAPER_V2 = "api20/examSpecial/submitExamPaper"; //提交考卷
    public static final String API_GET_ADS = "api20/mySet/getAds"; //获取广告
    public static final String API_GET_START_PAGE = "api20/mySet/getStartPage"; //获取开机启动页图片
    public static final String API_SUBMIT_PRACTICE_V2 = "api20/questionInfo/submitPractice"; //提交答案
    public static final String API_ADD_COLLECTION = "api20/bookMark/addCollection"; //添加收藏
    public static final String API_CANCEL_COLLECTION = "api20/bookMark/cancelCollection"; //取消收藏
    public static final String API_GET_ISCOLLECTED = "api20/bookMark/getIsCollected"; //是否收藏
    public static final String SUBMIT_FEED_BACK = "api20/feedBack/submitFeedBack"; //反馈
    public static final String API_GET_COSTOON_DOWNLOAD = "api20/costoon/download"; //下载
    public static final String API_GET_ERRORQUESTIONS = "api20/errorQuestions/getErrorQuestions"; //获取错题
    public static final String API_DELETE_PRACTICE_ERROR = "api20/errorQuestions/deleteError"; //删除错题
    public static final String GET_EXAM_PAPER = "api20/practice_new/getExamPaper"; // get考试卷子

    /************* 笔记开始********************/
    public static final String API_GET_NEW_NOTE = "api20/notes/newNotes"; // 新建笔记
    public static final String API_GET_DELETE_NOTE = "api20/notes/deleteNotes"; // 删除笔记
    public static final String API_GET_UPDATE_NOTE = "api20/notes/updateNotes"; // 修改笔记
    /************* 笔记结束********************/
    /************* 书城开始********************/
    public static final String API_CHECK_BOOK_EXIST = "api20/bookShelf/checkBookExist"; // 检测书在不在
    public static final String API_GET_BOOK_CHAPTER = "api20/bookInfo/getBookChapter"; //获取书籍章节
    public static final String API_CREATE_READ_HISTORY = "api20/bookInfo/createReadHistory"; //创建阅读历史
    public static final String API_GET_INDEX4EXAMINE = "api20/category/getIndex4Examine"; //考试首页
    public static final String API_GET_INDEX4SLEXAMINE = "api20/category/getIndex4SLExamine"; //考试首页接口升级
    public static final String GET_SLEXAMINFO_BYCATEGORYID = "api20/examPaper/getSLExamInfoByCategoryId"; //考试列表接口升级
    public static final String GET_HOT_EXAM_INFO_BY_CATEGORY_ID = "api20/examSpecial/getHotExamInfoByCategoryId"; //考试列表接口升级
    /**
     * Unlike the other paths, this one puts its version at the end of the path and not only in the
     * prefix.
     */
    public static final String API_GET_AUTHENT_TAB = "api20/examConf/startExamTab/v2"; //v2 真题模拟试题
    public static final String API_GET_AUTHENT_LIST = "api20/examSpecial/getHotExamListByType"; //v2 真题模拟试题列表
    public static final String API_SL_GET_AUTHENTIC_DETAIL = "api20/sl/getAuthenticDetail"; //真题模拟详情
    public static final String API_SL_GET_PRACTICE_DETAIL = "api20/sl/getPracticeDetail"; //练习详情
    public static final String API_GET_QUESTIONLISTBYCATEGORYID = "api20/questionInfo/getQuestionListByCategoryId"; //考试页面版本列表
    public static final String API_GET_QUESTIONS_FOR_MEDIA = "api20/practice_new/getQeustionsForMedia"; //根据video或者sound id获取考试卷子
    public static final String API_GET_INDEX4COLLECTION= "api20/bookMark/getIndex4Collection"; //收藏列表
    public static final String API_SL_GET_PRACTICE_LISTV1 = "api20/sl/getPracticeListV1"; //历史考试列表
    /**
     * The paths from here on use the "api30" prefix, often with a service name segment such as
     * "index_service" or "multi_video_service" before the operation name.
     */
    public static final String API_COSTOON_SEARCH = "api30/dq/index_service/searchResource"; //异次元搜索
    public static final String API_GET_INDEX_SECTIONS = "api30/dq/index_service/getIndexSections"; //点选专区标签获取二级首页数据列表
    public static final String API_GET_INDEX_RESOURCES = "api30/dq/index_service/getIndexResources";//点选一个专区的二级标签后获取的所有资源列表
    public static final String API_GET_APPINFO = "api30/dq/index_service/getAppInfo"; //获取应用信息
    /**
     * 系列课程
     */
    public static final String API_MULTIVIDEO_SEARCH = "api30/video/multi_video_service/searchMultiVideo";//系列课程搜索
    public static final String API_GET_VIDEOINFO_BY_ID = "api30/video/multi_video_service/getVideoInfoById";//根据子视频ID获取视频信息
    public static final String API_GET_RELATED_MULTIVIDEO_LIST = "api30/video/multi_video_service/getRelatedMultiVideoPage";//获取相关主视频列表
    public static final String API_GET_MULTIVIDEOS_PAGE_BY_KNOWLEDGEID = "api30/video/multi_video_service/getMultiVideoPageByKnowledgeId";//专区
    public static final String API_GET_MULTIVIDEOS_PAGE_BY_SUBJECTID = "api30/video/multi_video_service/getMultiVideoPageBySubjectId";//科目
    public static final String API_GET_MULTIVIDEO_AND_SUBVIDEOS_BY_MID = "api30/video/multi_video_service/getMultiVideoAndSubVideosByMid";//按照主视频id获取主视频+子视频
    public static final String API_GET_RELATED_MULTIVIDEO_BY_TAGS = "api30/video/multi_video_service/getRelatedMultiVideoPageByTags";//根据tags信息返回相关联的主视频
    /**
     * 书籍
     */
    public static final String API_GET_BOOK_INFO = "api30/book/book_service/getBookInfo"; //根据id拿到书籍信息接口
    public static final String API_GET_RELATED_BOOK_AND_VIDEO_BY_BOOKID = "api30/book/book_service/getRelatedBookAndVideoListByBookId";//返回需要关联视频和书籍的接口
    public static final String API_GET_BOOKS_PAGE_BY_KNOWLEDGEID = "api30/book/book_service/getBookPageByKnowledgeId";//根据专区id拿到所有的图书
    public static final String API_GET_BOOKS_PAGE_BY_SUBJECTID = "api30/book/book_service/getBookPageBySubjectId";//根据科目id拿到所有的图书
    public static final String API_GET_RELATED_BOOKPAGE_BY_TAGS = "api30/book/book_service/getRelatedBookPageByTags";//根据tags获取book page list
    public static final String API_BOOK_SEARCH = "api30/book/book_service/searchBook";//书籍搜索
    /************* 书城结束********************/

    public static final String API_LOGIN_BY_UUID = "api30/user/login_register_service/loginByUUID";//游客用UUID接口

    /**
     * The trailing slash is required: the relative paths above do not start with one, so removing
     * it would merge host and path. The system property "api.base.url" points it at another server.
     */
    private static final String API_BASE_URL = System.getProperty("api.base.url", "https://api.app-service.example/");

    /**
     * Joins the shared base URL and the given relative path as plain strings. For example, a base
     * ending in "/" plus API_GET_ADS gives that base followed by "api20/mySet/getAds". There is no
     * checking or encoding. A path starting with "/" would produce a double slash, and passing
     * null appends the text "null" instead of throwing.
     */
    public static final String getApiUrl(String api) {
        // The base is fixed when the class loads, so every call in one process uses the same
        // server.
        String ret = API_BASE_URL + api;
        return ret;
    }
}
