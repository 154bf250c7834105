/*
 * Immutable video record whose fields are public final and also exposed through getters; one
 * constructor takes all seventeen values, the other takes seven and gives the rest fixed values.
 */
package cn.jalnotia.support.bean;

/**
 * 视频类
 * 
 * 
 */
public class VideoInfoBean {

	public int getVideo_id() {
		return video_id;

	}

	public int getType() {
		return type;
	}

	public String getVideo_name() {
		return video_name;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public int getStar() {
		return star;
	}

	public int getVideo_time() {
		return video_time;
	}

	public int getSize() {
		return size;
	}

	public String getTags() {
		return tags;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg_path() {
		return img_path;
	}

	public String getPath() {
		return path;
	}

	public int getDown_count() {
		return down_count;
	}

	public int getGoodcount() {
		return goodcount;
	}

	public int getBadcount() {
		return badcount;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * Public final fields can be read directly but never reassigned after construction.
	 */
	public final int video_id;
	public final int type;
	public final String video_name;
	public final int category_id;
	public final String teacher_id;
	public final int star;
	public final int video_time;
	public final int size;
	public final String tags;
	public final String desc;
	public final String img_path;
	public final String path;
	public final int down_count;
	public final int goodcount;
	public final int badcount;
	public final float price;
	/**
	 * creatTime has no getter, so callers read it through the field.
	 */
	public final long creatTime;

	/**
	 * Parameter order differs from field order, with size after desc and video_time and type near
	 * the end, so callers must follow this signature; same-typed ints in the wrong slot still
	 * compile.
	 */
	public VideoInfoBean(int video_id, String video_name, int category_id,
			String teacher_id, int star, String tags, String desc, int size,
			String img_path, String path, int video_time, int type,
			int down_count, int good_count, int bad_count, float price,
			long creatTime) {
		this.video_id = video_id;
		this.video_name = video_name;
		this.category_id = category_id;
		this.teacher_id = teacher_id;
		this.star = star;
		this.type = type;
		this.tags = tags;
		this.desc = desc;
		this.size = size;
		this.img_path = img_path;
		this.path = path;
		this.video_time = video_time;
		this.down_count = down_count;
		this.goodcount = good_count;
		this.badcount = bad_count;
		this.price = price;
		this.creatTime = creatTime;
	}

	/**
	 * Fills the ten values it does not take with fixed ones: video_time 100, type 2, star 1, size
	 * 10, price 0, each count 1, and empty tags and path.
	 */
	public VideoInfoBean(int video_id, String video_name, int category_id,
			String teacher_id,  String desc,
			String img_path, long creatTime) {
		
		this.video_time = 100;
		this.video_id = video_id;
		this.type = 2;
		this.video_name = video_name;
		this.category_id = category_id;
		this.teacher_id = teacher_id;
		this.star = 1;
		this.tags = "";
		this.desc = desc;
		
		this.img_path = img_path;
		this.path = "";
		this.down_count = 1;
		this.goodcount = 1;
		this.badcount = 1;
		this.size = 10;
		this.price =0;
		this.creatTime = creatTime;
	};

}
