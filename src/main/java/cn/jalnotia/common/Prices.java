/*
 * Turns prices into display strings: fixed labels, a bare amount, an amount with a symbol in
 * front, or the free label. get2Float prints whole values with no decimals and all other values
 * with two. The Float and bean overloads convert to double before formatting.
 */
package cn.jalnotia.common;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.MultiVideo;

import java.text.DecimalFormat;

public final class Prices {
    public static String free() {
        return "免费";
    }

    public static String bought() {
        return "已购买";
    }

    public static String buynow() {
        return "立即购买";
    }

    /**
     * Unboxes the Float, so a null argument throws a NullPointerException instead of giving an
     * empty string.
     */
    public static String price(Float price) {
        return price(price.doubleValue());
    }

    public static String price(Double price) {
        return price(price, "");
    }

    /**
     * Null, zero and negative prices give an empty string; for example 12.5 with "￥" gives
     * "￥12.50".
     */
    public static String price(Double price, String sym) {
        return (price == null || price <= 0.0) ? "" : sym + get2Float(price);
    }

    /**
     * Only a null or negative price maps to the free label; zero prints as the symbol followed by
     * "0".
     */
    public static String priceOrFree(Double price, String sym){
        return (price == null || price < 0.0) ? free() : sym + get2Float(price);
    }


    /*
     * 整数直接返回整数字符，否则返回保留两位小数的字符
     */
    public static String get2Float(double number) {
        DecimalFormat df = null;
        String prices = null;
        // A value equals its int cast only when it is whole and within int range: 3.0 gives "3"
        // and 3.456 gives "3.46". A whole number above the int range fails this test and is
        // printed with ".00".
        if ((int) number == number) {
            prices = String.valueOf(Double.valueOf(number).intValue());
        } else {
            df = new DecimalFormat("#0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            prices = df.format(number);
        }
        return prices;
    }


    public static String price$(double price) {
        return price(price, "￥");
    }

    public static String price$(ExamSpecial examSpecial){
        // Narrows the bean price to float before it is widened back to double, so the amount is
        // formatted at float precision.
        return price$(examSpecial.getPrice().floatValue());
    }

    public static String price(MultiVideo multiVideo){
        return price(Float.valueOf(multiVideo.getPrice()));
    }

}
