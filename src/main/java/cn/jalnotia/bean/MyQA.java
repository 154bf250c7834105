/*
 * Holds one question, answer or comment record as a plain serializable bean with no logic beyond
 * getters and setters. Besides the stored record, the same object carries author display data,
 * category data, counters, query inputs such as paging and ordering, and a nested list of child
 * records, so one instance can serve both as a query argument and as a result row. Most fields are
 * boxed and stay null until set. The primitive ones read 0 instead, and isReCommended starts as
 * "N".
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * [一对多]
 * @Desc 问答评论列表
 *
 */
public class MyQA implements Serializable{
	
	/**
	 * Fixed so that adding or reordering fields does not change the stream version. Java
	 * serialization rejects a stream whose stored version differs from this value.
	 */
	private static final long serialVersionUID = -8647041637007365192L;
	
	/**
	 * Primitive int, so an unset ID reads 0 rather than null, and callers cannot tell a missing ID
	 * from ID 0.
	 */
	private int ID;//ID
	private Integer PID;//父亲ID
	/**
	 * Serializing this object also serializes the referenced UserInfo, TheCategory and every
	 * record in TheChilds. Each of these must be serializable when non-null, or writing fails with
	 * NotSerializableException.
	 */
	private UserInfo TheUserInfo;//问题发起人信息
	private String OrigContent;
	private Integer CategoryID;//问题分类ID
	private Integer isPublic;//是否公开
	private String  Content;//标题信息
	private String AttachmentPath;//附件实际路径
	private Integer AttachmentSize;//附件大小
	private Integer GoodCount;//点赞数
	private Integer BadCount;//差评数
	/**
	 * BigDecimal keeps the reward amount exact in decimal. Compare values with compareTo, because
	 * equals also checks scale, so 1.0 and 1.00 are not equal.
	 */
	private BigDecimal Coins;//悬赏的币
	private Integer Flag;//是否删除
	private Integer ItemID;
	private String IsPublicStr;
	private Integer Level;
	private String Path;
	private Integer ViewCount;
	private Integer IsTop;// 0普通 1置顶
	/**
	 * Each element is itself a list of MyQA, and each of those can carry its own TheChilds, so the
	 * tree can nest to any depth. The field is package-private, so classes in cn.jalnotia.bean can
	 * reach it without the accessors.
	 */
	List<List<MyQA>> TheChilds;
	private Category TheCategory;//问题分类信息
	private Integer QaFrom;//问答来源 1：互动(好问) 2：反馈 3:交作业 20:老师来答
	private Integer IsHaveChild;//日志盖楼中是否有子评论(0没有 1有){日志插评论时判断父评论是否已有点回复}
	
	/**
	 * OrderType, PageSize and Page describe how a list query should be sorted and sliced, not a
	 * property of the record itself. They stay null until a caller sets them.
	 */
	private String OrderType;//降序：desc升序：asc
	private Integer ResponseCount;//回复数量
	private Integer PageSize;//分页
	private Integer Page;//分页
	
	private String sex;//性别
	private Integer UserID;
	private String UserName;
	
	private String isHaveGood;//判断当前用户是否对该评论点击了点赞  Y:有   N:没有
	/**
	 * This is the only field with an initializer, so a new object reports "N" here while
	 * isHaveGood stays null until set.
	 */
	private String isReCommended = "N";//判断当前评论是否已被推荐
	private String shareAttachmentPath;//分享的图片路径
	private String shareContent;//分享的内容
	private String shareTitle;//分享的标题

    /**
     * Reads the avatar field declared just below. Java lets a method use an instance field that is
     * declared later in the class.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    private String avatar;//头像

    public Integer getIdentityType() {
        return identityType;
    }

    public void setIdentityType(Integer identityType) {
        this.identityType = identityType;
    }

    private Integer identityType;//认证标志0：普通  1：橙色老师认证  2：三星老师认证 3：君子俱乐部
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    private String signature;

    public String getBackGround() {
        return backGround;
    }

    public void setBackGround(String backGround) {
        this.backGround = backGround;
    }

    private String backGround;
    /**
     * Kept separate from identityType even though both are documented with the same codes, so a
     * record can carry two different identity values.
     */
    private Integer teacherIdentityType;//认证标志0：普通  1：橙色老师认证  2：三星老师认证 3：君子俱乐部
    public Integer getTeacherIdentityType() {
        return teacherIdentityType;
    }
    public void setTeacherIdentityType(Integer teacherIdentityType) {
        this.teacherIdentityType = teacherIdentityType;
    }

    public Integer getIsBest() {
        return IsBest;
    }

    public void setIsBest(Integer isBest) {
        IsBest = isBest;
    }

    private Integer IsBest;

    public Integer getPostType() {
        return postType;
    }

    public void setPostType(Integer postType) {
        this.postType = postType;
    }

    private Integer postType;//是否官号帖子  0：普通 1：官号

    public Integer getIsActive() {
        return IsActive;
    }

    public void setIsActive(Integer isActive) {
        IsActive = isActive;
    }

    private Integer IsActive;//是否是活动帖子0：不是 1：是官号才有
    private String summary;//帖子摘要
    private Integer IsHot;//是否官号推荐帖 0：普通 1：推荐帖

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Integer getIsHot() {
        return IsHot;
    }

    public void setIsHot(Integer isHot) {
        IsHot = isHot;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * This static getter and getSerialversionuid further down both return the same constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        Status = status;
    }

    private Integer Status;

    public Integer getIsShowHome() {
		return isShowHome;
	}

	public void setIsShowHome(Integer isShowHome) {
		this.isShowHome = isShowHome;
	}

	private Integer isShowHome;//是否展示在首页

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	private String nickName;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getCategoryId20() {
		return categoryId20;
	}

	public void setCategoryId20(Integer categoryId20) {
		this.categoryId20 = categoryId20;
	}

	private Integer categoryId20;//官号二级分类
	private String categoryName;//官号一级分类名称

	public Integer getTodayHotFlag() {
			return TodayHotFlag;
		}

		public void setTodayHotFlag(Integer todayHotFlag) {
			TodayHotFlag = todayHotFlag;
		}

		private Integer TodayHotFlag;//今日热门
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public Integer getPID() {
		return PID;
	}
	public void setPID(Integer pID) {
		PID = pID;
	}
	public UserInfo getTheUserInfo() {
		return TheUserInfo;
	}
	public void setTheUserInfo(UserInfo theUserInfo) {
		TheUserInfo = theUserInfo;
	}
	public Integer getCategoryID() {
		return CategoryID;
	}
	/**
	 * CategoryID and TheCategory are set independently, and nothing here keeps the two in
	 * agreement.
	 */
	public void setCategoryID(Integer categoryID) {
		CategoryID = categoryID;
	}
	public Integer getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getAttachmentPath() {
		return AttachmentPath;
	}
	public void setAttachmentPath(String attachmentPath) {
		AttachmentPath = attachmentPath;
	}
	public Integer getAttachmentSize() {
		return AttachmentSize;
	}
	public void setAttachmentSize(Integer attachmentSize) {
		AttachmentSize = attachmentSize;
	}
	public Integer getGoodCount() {
		return GoodCount;
	}
	public void setGoodCount(Integer goodCount) {
		GoodCount = goodCount;
	}
	public Integer getBadCount() {
		return BadCount;
	}
	public void setBadCount(Integer badCount) {
		BadCount = badCount;
	}
	public BigDecimal getCoins() {
		return Coins;
	}
	public void setCoins(BigDecimal coins) {
		Coins = coins;
	}
	public Integer getFlag() {
		return Flag;
	}
	public void setFlag(Integer flag) {
		Flag = flag;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	
	public Category getTheCategory() {
		return TheCategory;
	}
	public void setTheCategory(Category theCategory) {
		TheCategory = theCategory;
	}
	public Integer getPage() {
		return Page;
	}
	public void setPage(Integer page) {
		Page = page;
	}
	public Integer getPageSize() {
		return PageSize;
	}
	public void setPageSize(Integer pageSize) {
		PageSize = pageSize;
	}
	public Integer getUserID() {
		return UserID;
	}
	public void setUserID(Integer userID) {
		UserID = userID;
	}
	public String getIsPublicStr() {
		return IsPublicStr;
	}
	public void setIsPublicStr(String isPublicStr) {
		// IsPublicStr is stored separately from the Integer isPublic, so setting one does not
		// update the other.
		IsPublicStr = isPublicStr;
	}
	public Integer getLevel() {
		return Level;
	}
	public void setLevel(Integer level) {
		Level = level;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	public Integer getViewCount() {
		return ViewCount;
	}
	public void setViewCount(Integer viewCount) {
		ViewCount = viewCount;
	}
	
	public Integer getIsTop() {
		return IsTop;
	}
	public void setIsTop(Integer isTop) {
		IsTop = isTop;
	}
	
	/**
	 * Returns the stored list itself, not a copy. Changes a caller makes to it or to its inner
	 * lists show up in this object.
	 */
	public List<List<MyQA>> getTheChilds() {
		return TheChilds;
	}
	/**
	 * Stores the given reference as is. After passing null the record has no children and
	 * getTheChilds returns null.
	 */
	public void setTheChilds(List<List<MyQA>> theChilds) {
		TheChilds = theChilds;
	}
	
	public Integer getQaFrom() {
		return QaFrom;
	}
	public void setQaFrom(Integer qaFrom) {
		QaFrom = qaFrom;
	}
	
	public Integer getIsHaveChild() {
		return IsHaveChild;
	}
	public void setIsHaveChild(Integer isHaveChild) {
		IsHaveChild = isHaveChild;
	}
	/**
	 * 排列：asc顺序 desc倒序
	 * @return
	 */
	public String getOrderType() {
		return OrderType;
	}
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}
	
	public Integer getResponseCount() {
		return ResponseCount;
	}
	public void setResponseCount(Integer responseCount) {
		ResponseCount = responseCount;
	}
	
	/**
	 * OrderColum names the sort column and pairs with getOrderType for the direction. Both are
	 * plain strings passed through here without any check.
	 */
	public String getOrderColum() {
		return OrderColum;
	}
	public void setOrderColum(String orderColum) {
		OrderColum = orderColum;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public Integer getItemID() {
		return ItemID;
	}
	public void setItemID(Integer itemID) {
		ItemID = itemID;
	}
	
	public String getAudioPath() {
		return AudioPath;
	}
	public void setAudioPath(String audioPath) {
		AudioPath = audioPath;
	}
	
	public Integer getAudioSize() {
		return AudioSize;
	}
	public void setAudioSize(Integer audioSize) {
		AudioSize = audioSize;
	}
	public Integer getAudioTime() {
		return AudioTime;
	}
	public void setAudioTime(Integer audioTime) {
		AudioTime = audioTime;
	}
	
	/**
	 * SinceID and MaxID are boxed Longs and null when unset, unlike the primitive CreateTime and
	 * ModifyTime.
	 */
	public Long getSinceID() {
		return SinceID;
	}
	public void setSinceID(Long sinceID) {
		SinceID = sinceID;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public Long getMaxID() {
		return MaxID;
	}
	public void setMaxID(Long maxID) {
		MaxID = maxID;
	}
	/**
	 * Primitive long, so a record whose creation time was never set reports 0 here.
	 */
	public long getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}
	public long getModifyTime() {
		return ModifyTime;
	}
	public void setModifyTime(long modifyTime) {
		ModifyTime = modifyTime;
	}
	public String getIsHaveGood() {
		return isHaveGood;
	}
	public void setIsHaveGood(String isHaveGood) {
		this.isHaveGood = isHaveGood;
	}
	/**
	 * Returns "N" for a fresh object because of the field's initializer. Any string, including
	 * null, can be set over it.
	 */
	public String getIsReCommended() {
		return isReCommended;
	}
	public void setIsReCommended(String isReCommended) {
		this.isReCommended = isReCommended;
	}
	public Integer getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(Integer totalCount) {
		TotalCount = totalCount;
	}
	
	public String getOrigContent() {
		return OrigContent;
	}
	public void setOrigContent(String origContent) {
		OrigContent = origContent;
	}
	private Integer QAUserID;//QA页面中的邀请人员时记录到Users表
	
	public Integer getQAUserID() {
		return QAUserID;
	}
	public void setQAUserID(Integer qAUserID) {
		QAUserID = qAUserID;
	}
	
	/**
	 * The share accessors use names like share_AttachmentPath while the fields are
	 * shareAttachmentPath, shareTitle and shareContent. Libraries that read properties through
	 * getters and libraries that read fields directly will therefore expose different names.
	 */
	public String getShare_AttachmentPath() {
		return shareAttachmentPath;
	}
	public void setShare_AttachmentPath(String share_AttachmentPath) {
		this.shareAttachmentPath = share_AttachmentPath;
	}
	public String getShare_Title() {
		return shareTitle;
	}
	public void setShare_Title(String share_Title) {
		this.shareTitle = share_Title;
	}
	public String getShare_Content() {
		return shareContent;
	}
	public void setShare_Content(String share_Content) {
		this.shareContent = share_Content;
	}
	private Long SinceID;
	private Long MaxID;
	
	/**
	 * Primitive longs, so unset times read 0 and the setters can never clear them to null.
	 */
	private long CreateTime;
	private long ModifyTime;
	
	private String Title;
	private String AudioPath;
	private Integer AudioSize;
	private Integer AudioTime;
	private String OrderColum;//排序列
	/**
	 * TotalCount is boxed and independent of ResponseCount. Nothing in this class keeps these
	 * counts or the size of the child list in sync.
	 */
	private Integer TotalCount;
	
	/**
	 * Boxed Integer that stays null until set.
	 */
	private Integer orderExecuteId;//订单执行ID

    public Integer getOrderExecuteId() {
        return orderExecuteId;
    }

    public void setOrderExecuteId(Integer orderExecuteId) {
        this.orderExecuteId = orderExecuteId;
    }

}
