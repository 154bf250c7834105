/*
 * Turns exam JSON into two parallel lookups per section and keeps them in static storage under a
 * millisecond timestamp that callers use as a handle. Every parse variant walks the question
 * objects of each section. An object carrying a "Stem" field becomes one grouped stem plus up to
 * ten sub-question infos, and any other object becomes one plain stem plus one info. The stem map
 * and the info map are stored together by put and read back with getStem and getInfo using the
 * returned key. remove discards both maps. Two parse variants also record side values, a total
 * used time and a tempzm ID, in static fields.
 */
package cn.jalnotia.utils;

import android.support.v4.util.LongSparseArray;

import cn.jalnotia.bean.ExamineData;
import cn.jalnotia.bean.MultiQuestion;
import cn.jalnotia.bean.QuestionInfo;
import cn.jalnotia.costoon.exam.entity.ExamDataV2;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamineHelper {

	/**
	 * Stem lists per section, keyed by the timestamp from put; sInfoMap always receives the same
	 * key at the same time, so the two arrays stay paired.
	 */
	private static final LongSparseArray<Map<String, List<QuestionStemBean>>> sStemMap = new LongSparseArray<>();
	private static final LongSparseArray<Map<String, List<QuestionInfoBean>>> sInfoMap = new LongSparseArray<>();
	/**
	 * Pattern that removeEmojis strips from text; it goes to String.replaceAll, so it is read as a
	 * regular expression, not as literal text.
	 */
	private static final String REGEX_EMOJIS = "";

	/**
	 * Stores both maps under the current time in milliseconds and returns that time as the handle.
	 * Two parses finishing in the same millisecond get the same key, and the later pair replaces
	 * the earlier one.
	 */
	private static long put(Map<String, List<QuestionStemBean>> stem, Map<String, List<QuestionInfoBean>> info) {
		long now = System.currentTimeMillis();
		sStemMap.put(now, stem);
		sInfoMap.put(now, info);
		return now;
	}
	/**
	 * Set only by parseExamineAuthenticV2 from the first exam entry and reset to 0 by remove; it
	 * stays null until one of them runs.
	 */
	private static Integer totalUsedTime;
	public static Integer getTotalUsedTime(){
		return totalUsedTime;
	}
	/**
	 * Set by the ExamineData parse variants before their section loop runs, so it is updated even
	 * when that parse later returns null.
	 */
	private static int mTempzmID;
	public static int getTempzmID(){
		return mTempzmID;
	}
	/**
	 * Returns null for a key that was never stored or was already removed.
	 */
	public static Map<String, List<QuestionStemBean>> getStem(long key) {
		return sStemMap.get(key);
	}

	public static Map<String, List<QuestionInfoBean>> getInfo(long key) {
		return sInfoMap.get(key);
	}

	/**
	 * Clears both maps for the key and zeroes the shared used-time value, whatever key is passed.
	 */
	public static void remove(long key) {
		sStemMap.remove(key);
		sInfoMap.remove(key);
		totalUsedTime = 0;
	}

	/**
	 * Reads a JSON object whose members are sections holding arrays of question objects. Returns
	 * the storage key, or null when the object has no members or when any exception occurs, which
	 * is printed. For example, "{}" yields null, while {"A":[]} stores section A with two empty
	 * lists and returns a key.
	 */
	public static Long parseExamine(String data) {
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic Map type, so Gson builds a map of
			// raw JsonElements that are inspected one by one below.
			Type type = new TypeToken<Map<String, JsonElement>>() {
			}.getType();
			Map<String, List<QuestionStemBean>> mapStem = new LinkedHashMap<>();
			Map<String, List<QuestionInfoBean>> mapInfo = new LinkedHashMap<>();
			// A null input string makes Gson return null, and the keySet call then throws into the
			// catch, giving null.
			Map<String, JsonElement> map = gson.fromJson(data, type);
			Set<String> keys = map.keySet();
			for (String key : keys) {
				List<QuestionStemBean> tempStem = new ArrayList<>();
				List<QuestionInfoBean> tempInfo = new ArrayList<>();
				JsonElement elem = map.get(key);
				// A member that is not an array still gets a section, with empty lists.
				if (elem.isJsonArray()) {
					JsonArray array = elem.getAsJsonArray();
					for (int i = 0, size = array.size(); i < size; i++) {
						elem = array.get(i);
						if (elem.isJsonObject()) {
							JsonObject obj = elem.getAsJsonObject();
							// A "Stem" field marks a grouped question. It adds one stem bean and
							// then up to ten info beans, one per non-null sub-question. With three
							// sub-questions, one stem and three infos are added, so the two lists
							// need not have equal lengths.
							if (obj.has("Stem")) {
								MultiQuestion multi = gson.fromJson(obj, MultiQuestion.class);
								QuestionStemBean stem = parseQuestionStem(multi);
								if (stem != null)
									tempStem.add(stem);
								// Sub-questions are read in order 1 to 10, so info order follows
								// the slot numbers, and empty slots leave no gap.
								QuestionInfo question = multi.getTheQuestionInfo1();
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo2());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo3());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo4());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo5());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo6());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo7());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo8());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo9());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo10());
								if (info != null)
									tempInfo.add(info);
							} else {
								// Any object without a "Stem" field is treated as a single
								// question and adds exactly one stem and one info.
								QuestionInfo question = gson.fromJson(obj, QuestionInfo.class);
								QuestionStemBean stem = parseQuestionStem(question);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
							}
						}
					}
				}
				// Both maps get the key even when its lists are empty, so the maps always have the
				// same keys in the input's order, kept by LinkedHashMap.
				mapStem.put(key, tempStem);
				mapInfo.put(key, tempInfo);
			}
			// Because both maps share keys, this is true only when the input had at least one
			// member.
			if (!mapStem.isEmpty() && !mapInfo.isEmpty()) {
				return put(mapStem, mapInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a JSON array of ExamDataV2 entries and hands it to the list overload. An empty array
	 * throws on get(0) before totalUsedTime changes, and the result is null.
	 */
	public static Long parseExamineAuthenticV2(String data) {
		try {
			Gson gson = new Gson();
			Type formInfoType = new TypeToken<ArrayList<ExamDataV2>>() {}.getType();
			ArrayList<ExamDataV2> exams = gson.fromJson(data,formInfoType);
			totalUsedTime = exams.get(0).getTotalUsedTime();
			return parseExamineAuthentic(exams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one section per ExamDataV2 entry, named by its category name, from that entry's
	 * items. The same Stem and non-Stem rules as parseExamine(String) apply. A null list or null
	 * items throw into the catch and give null.
	 */
	public static Long parseExamineAuthentic(ArrayList<ExamDataV2> data){
		try {
			Gson gson = new Gson();
			Map<String, List<QuestionStemBean>> mapStem = new LinkedHashMap<>();
			Map<String, List<QuestionInfoBean>> mapInfo = new LinkedHashMap<>();
			// Entries that share a category name each start fresh lists, so the later entry's list
			// replaces the earlier one under that name.
			for (ExamDataV2 examData : data){
				List<QuestionStemBean> tempStem = new ArrayList<>();
				List<QuestionInfoBean> tempInfo = new ArrayList<>();
				String categoryName = examData.getCategoryName();
				// Non-object items are skipped but still reach the put below.
				for (JsonElement elem : examData.getItems()){
					if (elem.isJsonObject()) {
							JsonObject obj = elem.getAsJsonObject();
							if (obj.has("Stem")) {
								MultiQuestion multi = gson.fromJson(obj, MultiQuestion.class);
								QuestionStemBean stem = parseQuestionStem(multi);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfo question = multi.getTheQuestionInfo1();
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo2());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo3());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo4());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo5());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo6());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo7());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo8());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo9());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo10());
								if (info != null)
									tempInfo.add(info);
							} else {
								QuestionInfo question = gson.fromJson(obj, QuestionInfo.class);
								QuestionStemBean stem = parseQuestionStem(question);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
							}
					}
					// These puts sit inside the item loop, so they run once per item and keep
					// storing the same growing list under the category. An entry with no items
					// never reaches them and gets no section, unlike the map-based variants.
					mapStem.put(categoryName, tempStem);
					mapInfo.put(categoryName, tempInfo);
				}
			}
			if (!mapStem.isEmpty() && !mapInfo.isEmpty()) {
				return put(mapStem, mapInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses an ExamineData wrapper whose map list holds the sections. It records its tempzm ID
	 * and then builds the maps as in parseExamine(String).
	 */
	public static Long parseExamineAuthentic(String data) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<ExamineData>() {}.getType();
			ExamineData exam = gson.fromJson(data,type);
			// Assigned before the section walk, so a later failure still leaves this ID in place.
			// A null parse result throws here instead, and the method returns null.
			mTempzmID = exam.gettempzmID();
			Map<String, List<QuestionStemBean>> mapStem = new LinkedHashMap<>();
			Map<String, List<QuestionInfoBean>> mapInfo = new LinkedHashMap<>();
			// A null map list throws on keySet and the method returns null.
			Map<String, JsonElement> map = exam.getMapList();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				List<QuestionStemBean> tempStem = new ArrayList<>();
				List<QuestionInfoBean> tempInfo = new ArrayList<>();
				JsonElement elem = map.get(key);
				if (elem.isJsonArray()) {
					JsonArray array = elem.getAsJsonArray();
					for (int i = 0, size = array.size(); i < size; i++) {
						elem = array.get(i);
						if (elem.isJsonObject()) {
							JsonObject obj = elem.getAsJsonObject();
							if (obj.has("Stem")) {
								MultiQuestion multi = gson.fromJson(obj, MultiQuestion.class);
								QuestionStemBean stem = parseQuestionStem(multi);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfo question = multi.getTheQuestionInfo1();
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo2());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo3());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo4());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo5());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo6());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo7());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo8());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo9());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo10());
								if (info != null)
									tempInfo.add(info);
							} else {
								QuestionInfo question = gson.fromJson(obj, QuestionInfo.class);
								QuestionStemBean stem = parseQuestionStem(question);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
							}
						}
					}
				}
				mapStem.put(key, tempStem);
				mapInfo.put(key, tempInfo);
			}
			if (!mapStem.isEmpty() && !mapInfo.isEmpty()) {
				return put(mapStem, mapInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as the String overload, but it starts from an already parsed JsonElement. Gson maps the
	 * tree onto ExamineData directly, and the tempzm ID is likewise set before the sections are
	 * walked.
	 */
	public static Long parseExamineAuthentic(JsonElement data) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<ExamineData>() {}.getType();
			ExamineData exam = gson.fromJson(data,type);
			mTempzmID = exam.gettempzmID();
			Map<String, List<QuestionStemBean>> mapStem = new LinkedHashMap<>();
			Map<String, List<QuestionInfoBean>> mapInfo = new LinkedHashMap<>();
			Map<String, JsonElement> map = exam.getMapList();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				List<QuestionStemBean> tempStem = new ArrayList<>();
				List<QuestionInfoBean> tempInfo = new ArrayList<>();
				JsonElement elem = map.get(key);
				if (elem.isJsonArray()) {
					JsonArray array = elem.getAsJsonArray();
					for (int i = 0, size = array.size(); i < size; i++) {
						elem = array.get(i);
						if (elem.isJsonObject()) {
							JsonObject obj = elem.getAsJsonObject();
							if (obj.has("Stem")) {
								MultiQuestion multi = gson.fromJson(obj, MultiQuestion.class);
								QuestionStemBean stem = parseQuestionStem(multi);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfo question = multi.getTheQuestionInfo1();
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo2());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo3());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo4());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo5());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo6());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo7());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo8());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo9());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo10());
								if (info != null)
									tempInfo.add(info);
							} else {
								QuestionInfo question = gson.fromJson(obj, QuestionInfo.class);
								QuestionStemBean stem = parseQuestionStem(question);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
							}
						}
					}
				}
				mapStem.put(key, tempStem);
				mapInfo.put(key, tempInfo);
			}
			if (!mapStem.isEmpty() && !mapInfo.isEmpty()) {
				return put(mapStem, mapInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tree-input form of parseExamine(String): the element must be a JSON object of sections, and
	 * the result, null cases and section order match that method.
	 */
	public static Long parseExamine(JsonElement data) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, JsonElement>>() {
			}.getType();
			Map<String, List<QuestionStemBean>> mapStem = new LinkedHashMap<>();
			Map<String, List<QuestionInfoBean>> mapInfo = new LinkedHashMap<>();
			Map<String, JsonElement> map = gson.fromJson(data, type);
			Set<String> keys = map.keySet();
			for (String key : keys) {
				List<QuestionStemBean> tempStem = new ArrayList<>();
				List<QuestionInfoBean> tempInfo = new ArrayList<>();
				JsonElement elem = map.get(key);
				if (elem.isJsonArray()) {
					JsonArray array = elem.getAsJsonArray();
					for (int i = 0, size = array.size(); i < size; i++) {
						elem = array.get(i);
						if (elem.isJsonObject()) {
							JsonObject obj = elem.getAsJsonObject();
							if (obj.has("Stem")) {
								MultiQuestion multi = gson.fromJson(obj, MultiQuestion.class);
								QuestionStemBean stem = parseQuestionStem(multi);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfo question = multi.getTheQuestionInfo1();
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo2());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo3());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo4());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo5());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo6());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo7());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo8());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo9());
								if (info != null)
									tempInfo.add(info);
								info = parseQuestionInfo(multi.getTheQuestionInfo10());
								if (info != null)
									tempInfo.add(info);
							} else {
								QuestionInfo question = gson.fromJson(obj, QuestionInfo.class);
								QuestionStemBean stem = parseQuestionStem(question);
								if (stem != null)
									tempStem.add(stem);
								QuestionInfoBean info = parseQuestionInfo(question);
								if (info != null)
									tempInfo.add(info);
							}
						}
					}
				}
				mapStem.put(key, tempStem);
				mapInfo.put(key, tempInfo);
			}
			if (!mapStem.isEmpty() && !mapInfo.isEmpty()) {
				return put(mapStem, mapInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads five named members through addElem into one pair of maps. It uses the shared static
	 * gson, which is ready before any static method runs because class initialization completes
	 * first.
	 */
	public static Long parseExamineTest(JsonElement data) {
		try {
			Map<String, List<QuestionStemBean>> mapStem = new LinkedHashMap<>();
			Map<String, List<QuestionInfoBean>> mapInfo = new LinkedHashMap<>();
			Type type = new TypeToken<Map<String, JsonElement>>() {}.getType();
			// If the lookup below finds no entry, addElem receives null, isJsonArray throws, and
			// the whole result is null rather than a partial map.
			Map<String, JsonElement> map = gson.fromJson(data, type);
			// Each addElem call puts its own lists under its key, so calls with the same key
			// replace what an earlier call stored.
			addElem(map.get(""), "", mapStem, mapInfo);
			addElem(map.get(""), "", mapStem, mapInfo);
			addElem(map.get(""), "", mapStem, mapInfo);
			addElem(map.get(""), "", mapStem, mapInfo);
			addElem(map.get(""), "", mapStem, mapInfo);
			if (!mapStem.isEmpty() && !mapInfo.isEmpty()) {
				return put(mapStem, mapInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the per-section logic that the public parsers repeat inline. It fills fresh lists from
	 * one array and always puts them under the key, empty if elem is not an array. It does not
	 * catch exceptions, so failures reach the caller.
	 */
	private static void addElem(JsonElement elem, String key, Map<String, List<QuestionStemBean>> mapStem,
			Map<String, List<QuestionInfoBean>> mapInfo) {
		List<QuestionStemBean> tempStem = new ArrayList<>();
		List<QuestionInfoBean> tempInfo = new ArrayList<>();
		// A null elem throws here, which the caller's catch handles.
		if (elem.isJsonArray()) {
			JsonArray array = elem.getAsJsonArray();
			for (int i = 0, size = array.size(); i < size; i++) {
				elem = array.get(i);
				if (elem.isJsonObject()) {
					JsonObject obj = elem.getAsJsonObject();
					if (obj.has("Stem")) {
						MultiQuestion multi = gson.fromJson(obj, MultiQuestion.class);
						QuestionStemBean stem = parseQuestionStem(multi);
						if (stem != null)
							tempStem.add(stem);
						QuestionInfo question = multi.getTheQuestionInfo1();
						QuestionInfoBean info = parseQuestionInfo(question);
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo2());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo3());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo4());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo5());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo6());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo7());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo8());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo9());
						if (info != null)
							tempInfo.add(info);
						info = parseQuestionInfo(multi.getTheQuestionInfo10());
						if (info != null)
							tempInfo.add(info);
					} else {
						QuestionInfo question = gson.fromJson(obj, QuestionInfo.class);
						QuestionStemBean stem = parseQuestionStem(question);
						if (stem != null)
							tempStem.add(stem);
						QuestionInfoBean info = parseQuestionInfo(question);
						if (info != null)
							tempInfo.add(info);
					}
				}
			}
		}
		// Overwrites any existing entry for the key in both maps.
		mapStem.put(key, tempStem);
		mapInfo.put(key, tempInfo);
	}

	/**
	 * Copies one question into a QuestionInfoBean. It returns null only for a null input, which
	 * lets callers pass empty sub-question slots directly.
	 */
	private static QuestionInfoBean parseQuestionInfo(QuestionInfo info) {
		if (info == null)
			return null;
		int qid = info.getQID();
		// The boxed fields type, importance, recommendTime and multiID default to 0 when absent,
		// so the bean never receives null for them.
		int type = info.getType() == null ? 0 : info.getType();
		String category = info.getTheCategory() == null ? null : info.getTheCategory().getCategoryName();
		int importance = info.getImportance() == null ? 0 : info.getImportance();
		int recommendTime = info.getRecommendTime() == null ? 0 : info.getRecommendTime();
		// Only the content and the six options go through removeEmojis; answer, source, analysis,
		// video, my answer and the category names are passed through unchanged.
		String content = removeEmojis(info.getContent());
		String option1 = removeEmojis(info.getOption1());
		String option2 = removeEmojis(info.getOption2());
		String option3 = removeEmojis(info.getOption3());
		String option4 = removeEmojis(info.getOption4());
		String option5 = removeEmojis(info.getOption5());
		String option6 = removeEmojis(info.getOption6());
		// The stored answer is not cleaned, so it keeps exactly the characters the source sent.
		String answer = info.getAnswer();
		String source = info.getSource();
		String analysis = info.getAnalysis();
		String analysisVideo = info.getAnalysisVideo();
		String myAnswer = info.getMyAnswer();
		String categoryName = info.getCategoryName();
		String categoryName20 = info.getCategoryName20();
		int categoryId20 = info.getCategoryId20();
		int multiID = info.getMultiID() == null ? 0 : info.getMultiID();
		// The constructor is positional. categoryName here comes from info.getCategoryName(), and
		// multiID precedes myAnswer, so keep this order if the bean's signature changes.
		QuestionInfoBean bean = new QuestionInfoBean(qid, type, categoryName, importance, recommendTime, content,
				option1, option2, option3, option4, option5, option6, answer, source, analysis, analysisVideo, multiID,
				myAnswer, info.getUserTime(), categoryId20);
		return bean;
	}

	/**
	 * A single question's stem carries only its QID, with no text and the grouped flag false,
	 * because its text is kept in the info bean.
	 */
	private static QuestionStemBean parseQuestionStem(QuestionInfo info) {
		if (info == null)
			return null;
		QuestionStemBean bean = new QuestionStemBean(info.getQID(), null, false);
		return bean;
	}

	/**
	 * A grouped question's stem uses the group ID and its cleaned stem text, with the flag true,
	 * so readers can tell it apart from single-question stems.
	 */
	private static QuestionStemBean parseQuestionStem(MultiQuestion info) {
		if (info == null)
			return null;
		QuestionStemBean bean = new QuestionStemBean(info.getID(), removeEmojis(info.getStem()), true);
		return bean;
	}

	/**
	 * Null passes through as null; other strings have every match of REGEX_EMOJIS replaced with
	 * nothing.
	 */
	private static String removeEmojis(String s) {
		return s == null ? null : s.replaceAll(REGEX_EMOJIS, "");
	}
	/**
	 * Shared parser used by parseExamineTest and addElem; the other methods create a local Gson
	 * instead.
	 */
	static Gson gson = new Gson();
}
