/*
 * Read-only record of a book's catalog data, exposed both as public final fields and as matching
 * getters. The short constructor takes the ID, name, category, author, description and third image
 * path and fills the rest with fixed placeholders. The long constructor copies every value as
 * given.
 */
package cn.jalnotia.support.bean;

@SuppressWarnings("ALL")
public class BookInfoBean {

    public final int book_id;
    public final String Book_name;
    public final int category_id;
    public final String author;
    public final int star;
    public final float price;
    public final long publish_time;
    public final String tags;
    public final String description;
    public final String img_path01;
    public final String img_path02;
    public final String img_path03;
    public final String img_path04;
    public final String img_path05;
    public final String book_path;
    public final String freebook_path;
    public final long shelve_time;
    public final long remove_time;
    public final int downcount;
    public final int goodcount;
    public final int badcount;
    public final int flag;
    public final String reason;

    /**
     * Fills the unset fields with fixed defaults: numbers become 1 (price 1.0F), and strings
     * become "" except the five given ones. For example, getTags() returns "" and getStar()
     * returns 1 for an object built here.
     */
    public BookInfoBean(int book_id, String book_name, int category_id,  String author, String description, String img_path03) {
        this.book_id = book_id;
        Book_name = book_name;
        this.category_id = category_id;
        this.author = author;
        this.star = 1;
        this.price = 1.000000F;
        this.publish_time = 1L;
        this.tags = "";
        this.description = description;
        this.img_path01 = "";
        this.img_path02 = "";
        this.img_path03 = img_path03;
        this.img_path04 = "";
        this.img_path05 = "";
        this.freebook_path = "";
        this.book_path = "";
        this.shelve_time = 1L;
        this.remove_time = 1L;
        this.downcount = 1;
        this.goodcount = 1;
        this.badcount = 1;
        this.flag = 1;
        this.reason = "";
    }

    /**
     * Copies each argument as given, with no checks, so null strings and any numbers pass straight
     * through.
     */
    public BookInfoBean(int book_id, String book_name, int category_id, String author, int star, float price, long publish_time, String tags, String description, String img_path01, String img_path02, String img_path03, String img_path04, String img_path05, String book_path, String freebook_path, long shelve_time, long remove_time, int downcount, int goodcount, int badcount, int flag, String reason) {
        this.book_id = book_id;
        Book_name = book_name;
        this.category_id = category_id;
        this.author = author;
        this.star = star;
        this.price = price;
        this.publish_time = publish_time;
        this.tags = tags;
        this.description = description;
        this.img_path01 = img_path01;
        this.img_path02 = img_path02;
        this.img_path03 = img_path03;
        this.img_path04 = img_path04;
        this.img_path05 = img_path05;
        this.book_path = book_path;
        this.freebook_path = freebook_path;
        this.shelve_time = shelve_time;
        this.remove_time = remove_time;
        this.downcount = downcount;
        this.goodcount = goodcount;
        this.badcount = badcount;
        this.flag = flag;
        this.reason = reason;
    }

    public int getBook_id() {
        return book_id;
    }

    public String getBook_name() {
        return Book_name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getAuthor() {
        return author;
    }

    public int getStar() {
        return star;
    }

    public float getPrice() {
        return price;
    }

    public long getPublish_time() {
        return publish_time;
    }

    public String getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public String getImg_path01() {
        return img_path01;
    }

    public String getImg_path02() {
        return img_path02;
    }

    public String getImg_path03() {
        return img_path03;
    }

    public String getImg_path04() {
        return img_path04;
    }

    public String getImg_path05() {
        return img_path05;
    }

    public String getBook_path() {
        return book_path;
    }

    public String getFreebook_path() {
        return freebook_path;
    }

    public long getShelve_time() {
        return shelve_time;
    }

    public long getRemove_time() {
        return remove_time;
    }

    public int getDowncount() {
        return downcount;
    }

    public int getGoodcount() {
        return goodcount;
    }

    public int getBadcount() {
        return badcount;
    }

    public int getFlag() {
        return flag;
    }

    public String getReason() {
        return reason;
    }
}
