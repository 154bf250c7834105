/*
 * Turns question data from several sources (a PracticeData payload, Gson trees, JSON strings,
 * title lists, error lists and a bookmark) into two lists, stem beans and info beans, and parks
 * them in static maps under a timestamp key that the caller gets back. Callers later pass that key
 * to getStem and getInfo to read the lists and to remove to release them. The two PracticeData
 * parsers also record the pid, paper id and info list, and buildAnswerSheetKey reads that list to
 * turn the user's answers and times into answer-sheet entries. Every parser returns null instead
 * of a key when nothing usable was produced or anything threw.
 */
package cn.jalnotia.utils;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import cn.jalnotia.bean.BookMark;
import cn.jalnotia.bean.ErrorQuestions;
import cn.jalnotia.bean.MultiQuestion;
import cn.jalnotia.bean.MultiQuestionEx;
import cn.jalnotia.bean.PracticeData;
import cn.jalnotia.bean.QuestionInfo;
import cn.jalnotia.bean.TitleInfo;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper: every field and method is static, so all callers in the process share one
 * set of stored lists and one practice session state.
 */
public class PracticeHelper {

	/**
	 * Pattern whose matches removeEmojis deletes from content, options and stems, via
	 * String.replaceAll.
	 */
	private static final String REGEX_EMOJIS = "";

	/**
	 * Stem lists by the key that put returns; it always moves in step with sInfoMap because put
	 * and remove touch both maps.
	 */
	private static final LongSparseArray<List<QuestionStemBean>> sStemMap = new LongSparseArray<>();
	/**
	 * Info lists under the same keys as sStemMap.
	 */
	private static final LongSparseArray<List<QuestionInfoBean>> sInfoMap = new LongSparseArray<>();

	/**
	 * Info list of the last practice parsed from PracticeData; only the two PracticeData parsers
	 * assign it, and buildAnswerSheetKey reads it.
	 */
	private static List<QuestionInfoBean> mInfoList;
	/**
	 * Set from PracticeData by parsePractice and parsePracticeV2; not reset by remove.
	 */
	private static int mPid;
	/**
	 * Set by the PracticeData parsers and by parsePractice(List, int).
	 */
	private static int mPaperID;
	private static int mPracticePaperID;
	/**
	 * Running total of the raw per-question times that buildAnswerSheetKey adds up, cleared only
	 * by remove.
	 */
	private static int mUsedTime;

	/**
	 * Stores both lists under the current wall-clock millisecond value and returns it as the key,
	 * which the caller must keep to read or release the lists.
	 */
	public static long put(List<QuestionStemBean> stem, List<QuestionInfoBean> info) {
		final long key = System.currentTimeMillis();
		sStemMap.put(key, stem);
		sInfoMap.put(key, info);
		return key;
	}

	/**
	 * Returns null when the key was never stored or has been removed, since LongSparseArray.get
	 * yields null for absent keys.
	 */
	public static List<QuestionStemBean> getStem(long key) {
		return sStemMap.get(key);
	}

	public static List<QuestionInfoBean> getInfo(long key) {
		return sInfoMap.get(key);
	}

	/**
	 * Drops both lists for the key and clears the accumulated used time, so the next answer sheet
	 * starts its total from zero.
	 */
	public static void remove(long key) {
		sStemMap.remove(key);
		sInfoMap.remove(key);

		mUsedTime = 0;
	}

	public static int getPid() {
		return mPid;
	}
	public static int getPaperID() {
		return mPaperID;
	}

	public static int getPracticePaperID(){
		return mPracticePaperID;
	}
	/**
	 * Total in the same units as the beans' getUsedTime values, summed over every
	 * buildAnswerSheetKey call since the last remove.
	 */
	public static int getUsedTime() {
		return mUsedTime;
	}

	/**
	 * Builds one AnswerSheetBean per question of the last PracticeData parse, in list order,
	 * copying qid and the user's answer, and hands the list to AnswerSheetHelper for a key.
	 */
	public static long buildAnswerSheetKey() {
		// No PracticeData parse has run yet, so 0 is returned as the "no sheet" key.
		if (mInfoList == null) {
			return 0;
		}
		final int size = mInfoList.size();
		ArrayList<AnswerSheetBean> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			QuestionInfoBean bean = mInfoList.get(i);
			AnswerSheetBean sheetBean = new AnswerSheetBean();
			sheetBean.setQid(bean.getQid());
			sheetBean.setAnswer(bean.getMyAnswer());
			Integer usedTime = bean.getUsedTime();
			// A question without a recorded time goes on the sheet as 0 and adds nothing to
			// mUsedTime.
			if (usedTime == null) {
				sheetBean.setUsedTime(0);
			} else {
				// mUsedTime gets the raw value while the sheet gets seconds; for example 1500 adds
				// 1500 to the total and stores (1500 + 999) / 1000 = 2, and 1000 stores 1.
				mUsedTime += usedTime;
				// milliseconds rounded up to whole seconds
				sheetBean.setUsedTime((usedTime + 999) / 1000);
			}
			list.add(sheetBean);
		}
		// Calling this twice adds the same times to mUsedTime again, because the total is only
		// cleared in remove.
		return AnswerSheetHelper.put(list);
	}

	/**
	 * Parses a PracticeData whose JSON element is an array of question objects; objects with a
	 * "Stem" field are multi-question groups with up to ten numbered sub-questions, and all other
	 * objects are single questions.
	 */
	public static Long parsePractice(PracticeData practiceData) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;
			// Session ids are recorded before parsing, so they change even when the method ends up
			// returning null.
			mPid = practiceData.getPid();
			mPaperID = practiceData.getPaperID();

			JsonElement element = practiceData.getJsonElement();
			// A non-array element leaves both lists empty, which the check below turns into a null
			// result.
			if (element.isJsonArray()) {
				final JsonArray array = element.getAsJsonArray();
				final int size = array.size();
				for (int i = 0; i < size; i++) {
					element = array.get(i);
					// Array entries that are not JSON objects, such as primitives or nulls, are
					// skipped.
					if (element.isJsonObject()) {
						final JsonObject json = element.getAsJsonObject();
						// The presence of "Stem" alone decides which bean class Gson maps the
						// object to.
						final boolean isMulti = json.has("Stem");
						if (isMulti) {
							// Tracks whether any of the ten sub-question slots held a question, so
							// a group with no sub-questions adds no stem.
							boolean canAdd = false;
							MultiQuestion question = gson.fromJson(json, MultiQuestion.class);
							// Sub-questions are added to listInfo before the group's stem is added
							// to listStem; a null slot parses to null and is skipped.
							QuestionInfo info = question.getTheQuestionInfo1();
							tempInfo = parseQuestionInfo(info);
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo2());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo3());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo4());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo5());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo6());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo7());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo8());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo9());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo10());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							// Only here is the stem added, after its sub-questions, so a group
							// contributes either one stem and one or more infos, or nothing.
							if (canAdd) {
								tempStem = parseQuestionStem(question);
								if (tempStem != null) {
									listStem.add(tempStem);
								}
							}
						} else {
							// A single question gives one stem bean with its qid and no stem text,
							// plus one info bean for the question itself.
							QuestionInfo question = gson.fromJson(json, QuestionInfo.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							tempInfo = parseQuestionInfo(question);
							if (tempInfo != null) {
								listInfo.add(tempInfo);
							}
						}
					}
				}
			}
			// Both lists must be non-empty; a payload with only empty or unmappable entries yields
			// null and stores nothing.
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			// Stored before put so buildAnswerSheetKey sees the same list instance that getInfo
			// returns for the new key.
			mInfoList = listInfo;
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Same flow as parsePractice(PracticeData), but multi-question objects map to MultiQuestionEx,
	 * whose sub-questions come from one list rather than ten numbered getters.
	 */
	public static Long parsePracticeV2(PracticeData practiceData) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;
			mPid = practiceData.getPid();
			mPaperID = practiceData.getPaperID();

			JsonElement element = practiceData.getJsonElement();
			if (element.isJsonArray()) {
				final JsonArray array = element.getAsJsonArray();
				final int size = array.size();
				for (int i = 0; i < size; i++) {
					element = array.get(i);
					if (element.isJsonObject()) {
						final JsonObject json = element.getAsJsonObject();
						final boolean isMulti = json.has("Stem");
						if (isMulti) {
							MultiQuestionEx question = gson.fromJson(json, MultiQuestionEx.class);
							// Unlike the first parser, the group stem is added before its
							// sub-questions and whether or not any sub-question is present.
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							// Entries of the sub-question list that are null parse to null and are
							// skipped; a null list itself throws and ends in the catch.
							for (QuestionInfo info : question.getTheQuestionInfos()) {
								tempInfo = parseQuestionInfo(info);
								if (tempInfo != null) {
									listInfo.add(tempInfo);
								}
							}
						} else {
							QuestionInfo question = gson.fromJson(json, QuestionInfo.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							tempInfo = parseQuestionInfo(question);
							if (tempInfo != null) {
								listInfo.add(tempInfo);
							}
						}
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			mInfoList = listInfo;
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Parses a JSON string holding one question object (single or multi), not an array, and stores
	 * the result without touching pid, paper id or mInfoList.
	 */
	public static Long parsePracticeSingle(String json) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;

			JsonElement element = new JsonParser().parse(json);
			// A top-level array or primitive leaves both lists empty and so returns null.
			if (element.isJsonObject()) {
				final JsonObject jsonObject = element.getAsJsonObject();
				final boolean isMulti = jsonObject.has("Stem");
				if (isMulti) {
					MultiQuestionEx question = gson.fromJson(jsonObject, MultiQuestionEx.class);
					tempStem = parseQuestionStem(question);
					if (tempStem != null) {
						listStem.add(tempStem);
					}
					for (QuestionInfo info : question.getTheQuestionInfos()) {
						tempInfo = parseQuestionInfo(info);
						if (tempInfo != null) {
							listInfo.add(tempInfo);
						}
					}
				} else {
					QuestionInfo question = gson.fromJson(jsonObject, QuestionInfo.class);
					tempStem = parseQuestionStem(question);
					if (tempStem != null) {
						listStem.add(tempStem);
					}
					tempInfo = parseQuestionInfo(question);
					if (tempInfo != null) {
						listInfo.add(tempInfo);
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			// Because mInfoList is not updated here, buildAnswerSheetKey still reflects the last
			// PracticeData parse.
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Array-of-questions parser for an already parsed Gson tree, using the ten-slot MultiQuestion
	 * layout; it leaves the session fields unchanged.
	 */
	public static Long parsePractice(JsonElement element) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;

			if (element.isJsonArray()) {
				final JsonArray array = element.getAsJsonArray();
				final int size = array.size();
				JsonObject json;
				for (int i = 0; i < size; i++) {
					element = array.get(i);
					if (element.isJsonObject()) {
						json = element.getAsJsonObject();
						final boolean isMulti = json.has("Stem");
						if (isMulti) {
							boolean canAdd = false;
							MultiQuestion question = gson.fromJson(json, MultiQuestion.class);
							QuestionInfo info = question.getTheQuestionInfo1();
							tempInfo = parseQuestionInfo(info);
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo2());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo3());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo4());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo5());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo6());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo7());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo8());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo9());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo10());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							if (canAdd) {
								tempStem = parseQuestionStem(question);
								if (tempStem != null) {
									listStem.add(tempStem);
								}
							}
						} else {
							QuestionInfo question = gson.fromJson(json, QuestionInfo.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							tempInfo = parseQuestionInfo(question);
							if (tempInfo != null) {
								listInfo.add(tempInfo);
							}
						}
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Gson-tree variant with the MultiQuestionEx list layout; stems come before their
	 * sub-questions and the session fields are left unchanged.
	 */
	public static Long parsePracticeV2(JsonElement element) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;

			if (element.isJsonArray()) {
				final JsonArray array = element.getAsJsonArray();
				final int size = array.size();
				JsonObject json;
				for (int i = 0; i < size; i++) {
					element = array.get(i);
					if (element.isJsonObject()) {
						json = element.getAsJsonObject();
						final boolean isMulti = json.has("Stem");
						if (isMulti) {
							MultiQuestionEx question = gson.fromJson(json, MultiQuestionEx.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							for (QuestionInfo info : question.getTheQuestionInfos()) {
								tempInfo = parseQuestionInfo(info);
								if (tempInfo != null) {
									listInfo.add(tempInfo);
								}
							}
						} else {
							QuestionInfo question = gson.fromJson(json, QuestionInfo.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							tempInfo = parseQuestionInfo(question);
							if (tempInfo != null) {
								listInfo.add(tempInfo);
							}
						}
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * String form of the ten-slot parser; malformed JSON makes JsonParser throw, which the catch
	 * turns into null.
	 */
	public static Long parsePractice(String json) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;

			// The parsed root must be an array for anything to be read.
			JsonElement element = new JsonParser().parse(json);

			if (element.isJsonArray()) {
				final JsonArray array = element.getAsJsonArray();
				final int size = array.size();
				JsonObject jsonObject;
				for (int i = 0; i < size; i++) {
					element = array.get(i);
					if (element.isJsonObject()) {
						jsonObject = element.getAsJsonObject();
						final boolean isMulti = jsonObject.has("Stem");
						if (isMulti) {
							boolean canAdd = false;
							MultiQuestion question = gson.fromJson(jsonObject, MultiQuestion.class);
							QuestionInfo info = question.getTheQuestionInfo1();
							tempInfo = parseQuestionInfo(info);
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo2());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo3());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo4());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo5());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo6());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo7());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo8());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo9());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							tempInfo = parseQuestionInfo(question.getTheQuestionInfo10());
							if (tempInfo != null) {
								canAdd = true;
								listInfo.add(tempInfo);
							}
							if (canAdd) {
								tempStem = parseQuestionStem(question);
								if (tempStem != null) {
									listStem.add(tempStem);
								}
							}
						} else {
							QuestionInfo question = gson.fromJson(jsonObject, QuestionInfo.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							tempInfo = parseQuestionInfo(question);
							if (tempInfo != null) {
								listInfo.add(tempInfo);
							}
						}
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * String form of the MultiQuestionEx parser, otherwise the same as
	 * parsePracticeV2(JsonElement).
	 */
	public static Long parsePracticeV2(String json) {
		try {
			Gson gson = new Gson();
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;

			JsonElement element = new JsonParser().parse(json);

			if (element.isJsonArray()) {
				final JsonArray array = element.getAsJsonArray();
				final int size = array.size();
				JsonObject jsonObject;
				for (int i = 0; i < size; i++) {
					element = array.get(i);
					if (element.isJsonObject()) {
						jsonObject = element.getAsJsonObject();
						final boolean isMulti = jsonObject.has("Stem");
						if (isMulti) {
							MultiQuestionEx question = gson.fromJson(jsonObject, MultiQuestionEx.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							for (QuestionInfo info : question.getTheQuestionInfos()) {
								tempInfo = parseQuestionInfo(info);
								if (tempInfo != null) {
									listInfo.add(tempInfo);
								}
							}
						} else {
							QuestionInfo question = gson.fromJson(jsonObject, QuestionInfo.class);
							tempStem = parseQuestionStem(question);
							if (tempStem != null) {
								listStem.add(tempStem);
							}
							tempInfo = parseQuestionInfo(question);
							if (tempInfo != null) {
								listInfo.add(tempInfo);
							}
						}
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the lists from already-mapped title entries, using the paper id given by the caller
	 * rather than one read from data.
	 */
	public static Long parsePractice(List<TitleInfo> list, int paperId) {
		try {
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;
			// Recorded before the loop, so it stays set even if the method returns null.
			mPaperID = paperId;
			QuestionInfo question;

			for (TitleInfo title : list) {
				// Titles whose flag equals this literal are read as multi-question groups through
				// getMinfo; all others are read as single questions through getSinfo.
				if ("".equalsIgnoreCase(title.getFlag())) {
					MultiQuestion mQuestion = title.getMinfo();
					// The stem is added unconditionally here, unlike the ten-slot JSON parsers, so
					// a group with no sub-questions still contributes a stem.
					tempStem = parseQuestionStem(mQuestion);
					if (tempStem != null) {
						listStem.add(tempStem);
					}
					question = mQuestion.getTheQuestionInfo1();
					tempInfo = parseQuestionInfo(question);
					if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo2());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo3());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo4());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo5());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo6());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo7());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo8());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo9());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
                    }
                    tempInfo = parseQuestionInfo(mQuestion.getTheQuestionInfo10());
                    if (tempInfo != null) {
						listInfo.add(tempInfo);
					}
				} else {
					// A null single question yields neither a stem nor an info, since both parse
					// helpers return null for it.
					question = title.getSinfo();
					tempStem = parseQuestionStem(question);
					if (tempStem != null) {
						listStem.add(tempStem);
					}
					tempInfo = parseQuestionInfo(question);
					if (tempInfo != null) {
						listInfo.add(tempInfo);
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each error entry holds either a multi-question group or a single question; a non-null group
	 * wins and the single question is then ignored.
	 */
	public static Long parseError(List<ErrorQuestions> list) {
		try {
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;
			for (ErrorQuestions error : list) {
				// A null group falls through to the single-question branch below.
				MultiQuestionEx mQuestion = error.getTheMultiQuestion();
				if (mQuestion != null) {
					tempStem = parseQuestionStem(mQuestion);
					if (tempStem != null) {
						listStem.add(tempStem);
					}
					for (QuestionInfo info : mQuestion.getTheQuestionInfos()) {
						tempInfo = parseQuestionInfo(info);
						if (tempInfo != null) {
							listInfo.add(tempInfo);
						}
					}
				} else {
					// If this is null too, the entry adds nothing to either list.
					QuestionInfo question = error.getTheQuestion();
					tempStem = parseQuestionStem(question);
					if (tempStem != null) {
						listStem.add(tempStem);
					}
					tempInfo = parseQuestionInfo(question);
					if (tempInfo != null) {
						listInfo.add(tempInfo);
					}
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same group-or-single choice as parseError, applied to one bookmark, so the result holds at
	 * most one stem.
	 */
	public static Long parseBookMark(BookMark bookMark) {
		try {
			List<QuestionStemBean> listStem = new ArrayList<>();
			List<QuestionInfoBean> listInfo = new ArrayList<>();
			QuestionStemBean tempStem;
			QuestionInfoBean tempInfo;
			// A null bookmark throws here and is reported as null by the catch.
			MultiQuestionEx question = bookMark.getTheMultiQuestion();
			if (question != null) {
				tempStem = parseQuestionStem(question);
				if (tempStem != null) {
					listStem.add(tempStem);
				}
				for (QuestionInfo info : question.getTheQuestionInfos()) {
					tempInfo = parseQuestionInfo(info);
					if (tempInfo != null) {
						listInfo.add(tempInfo);
					}
				}
			} else {
				QuestionInfo singleQuestion = bookMark.getTheQuestion();
				tempStem = parseQuestionStem(singleQuestion);
				if (tempStem != null) {
					listStem.add(tempStem);
				}
				tempInfo = parseQuestionInfo(singleQuestion);
				if (tempInfo != null) {
					listInfo.add(tempInfo);
				}
			}
			if (listStem.isEmpty() || listInfo.isEmpty()) {
				return null;
			}
			return put(listStem, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Maps a QuestionInfo to a QuestionInfoBean, replacing nullable fields with defaults (0 for
	 * numbers and ids, an empty string for answer, source, analysis, video, my answer and category
	 * names); content and options keep null if they were null.
	 */
	private static QuestionInfoBean parseQuestionInfo(QuestionInfo info) {
		if (info == null) {
			return null;
		}
        int qid = info.getQID();
        // A missing type becomes 0.
        int type = info.getType() == null ? 0 : (info.getType());
        String knowledgePoint = info.getTheCategory() == null ? null
                : info.getTheCategory().getCategoryName();
        int importance = info.getImportance() == null ? 0 : info.getImportance();
        int recommendTime = info.getRecommendTime() == null ? 0
                : info.getRecommendTime();
        String content = removeEmojis(info.getContent());
        String option1 = removeEmojis(info.getOption1());
        String option2 = removeEmojis(info.getOption2());
        String option3 = removeEmojis(info.getOption3());
        String option4 = removeEmojis(info.getOption4());
        String option5 = removeEmojis(info.getOption5());
        String option6 = removeEmojis(info.getOption6());
        // The user's earlier answer and the key text default to an empty string, so the bean never
        // holds null for them.
        String answer = info.getAnswer() == null ? "" : info.getAnswer();
        String source = info.getSource() == null ? "" : info.getSource();
        String analysis = info.getAnalysis() == null ? "" : info.getAnalysis();
        String analysisVideo = info.getAnalysisVideo() == null ? "" : info
                .getAnalysisVideo();
        String myAnswer = info.getMyAnswer() == null ? "" : info.getMyAnswer();
        int categoryId20 = info.getCategoryId20();
        int categoryId = info.getCategoryId() == null ? 0 : info
                .getCategoryId();
        int usedTime = info.getUserTime();
        String categoryName = info.getCategoryName() == null ? "" : info
                .getCategoryName();
        // A non-empty category name takes the place of the nested category's name as the knowledge
        // point; for example a name "Algebra" wins over a nested "Math", while an empty or missing
        // name keeps "Math".
        if (!TextUtils.isEmpty(categoryName)) {
            knowledgePoint = categoryName;
        }
        String categoryName20 = info.getCategoryName20() == null ? ""
                : info.getCategoryName20();
        long shelvesTime = info.getShelvesTime() == null ? 0L : info
                .getShelvesTime();
        int multiID = info.getMultiID() == null ? 0 : info.getMultiID();
        // The multi id links a sub-question to its group; single questions without one get 0.
        return new QuestionInfoBean(qid, type, knowledgePoint, importance,
                recommendTime, content, option1, option2, option3, option4,
                option5, option6, answer, source, analysis, analysisVideo,
                multiID, myAnswer, usedTime, categoryId20, categoryId,
                categoryName, categoryName20, shelvesTime);
    }

	/**
	 * Single questions get a stem bean that carries only the qid, null text and false for the
	 * multi flag, so screens can tell it from a group stem.
	 */
	private static QuestionStemBean parseQuestionStem(QuestionInfo info) {
		if (info != null) {
            int qid = info.getQID();
            return new QuestionStemBean(qid, null, false);
        }
        return null;
    }

	/**
	 * Group stem keyed by the group id with the stem text cleaned by removeEmojis and the multi
	 * flag set to true.
	 */
	private static QuestionStemBean parseQuestionStem(MultiQuestion info) {
		if (info == null) {
			return null;
		}
        int id = info.getID();
        String stem = removeEmojis(info.getStem());
        return new QuestionStemBean(id, stem, true);
    }

	/**
	 * Same mapping for the list-based group class.
	 */
	private static QuestionStemBean parseQuestionStem(MultiQuestionEx info) {
		if (info == null) {
			return null;
		}
        int id = info.getID();
        String stem = removeEmojis(info.getStem());
        return new QuestionStemBean(id, stem, true);
    }

	/**
	 * Null stays null, so callers can keep a missing field missing instead of getting a string.
	 */
	private static String removeEmojis(String input) {
		return input == null ? null : input.replaceAll(REGEX_EMOJIS, "");
	}

}
