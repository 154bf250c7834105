/*
 * Keeps process-wide, string-keyed maps of image values, answer values and activities, filled and
 * read through static setters and getters. Entries stay until removed or cleared. The clear
 * methods are instance methods that empty static maps, and clearAll empties only the image and
 * answer maps.
 */
package cn.jalnotia.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheUtils {
	public static final String DATA = "data";
	public static final String PRACTICE = "practice";
	public static final String ANSWER = "answer";
	private static Map<String,Activity> mActivityMap = new HashMap<String, Activity>();
	private static Map<String,String> mImgMap = new HashMap<String, String>();
	private static Map<String,String> mAnswerMap = new HashMap<String, String>();
	private List<Activity> mActivityList = new ArrayList<Activity>();
	
	public static void setImage(String key,String value){
		mImgMap.put(key, value);
	}
	
	public static String getImage(String key){
		return mImgMap.get(key);
	}
	
	public static void setAnswer(String key,String value){
		mAnswerMap.put(key, value);
	}
	
	/**
	 * The map holds a strong reference to the activity until removeExpoundingActivity is called
	 * with the same key.
	 */
	public static void setExpoundingActivity(String key,Activity value){
		mActivityMap.put(key, value);
	}
	
	public static Activity getExpoundingActivity(String key){
		return mActivityMap.get(key);
	}
	
	public static void removeExpoundingActivity(String key){
		mActivityMap.remove(key);
	}
	
	public static String getAnswer(String key){
		return mAnswerMap.get(key);
	}
	
	public void clearAnswer(){
		mAnswerMap.clear();
	}
	
	public void clearImage(){
		mImgMap.clear();
	}
	
	public void clearAll(){
		mImgMap.clear();
		mAnswerMap.clear();
	}
	

}
