/*
 * Stores bookmarks, notes and a last-read position for each user and book pair in a
 * SharedPreferences file whose name is built from the user id and container. Bookmarks and notes
 * are kept as JSON arrays under fixed keys, and the history is kept as a single JSON object. The
 * add methods load the whole list, append to it and rewrite it through the set methods.
 * initInstance must run before getInstance, which otherwise returns null.
 */
package cn.jalnotia.epub.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkDatabase {
    private static final String TAG = "BookmarkDatabase";
    private static final String BOOKMARKS_KEY = "bookmarks";
    private static final String NOTES_KEY = "notes";
    private static final String HISTORY_KEY = "history";
    /**
     * Set only once, by the first initInstance call; later calls keep the first context.
     */
    private static BookmarkDatabase INSTANCE;

    private final Context mContext;

    private BookmarkDatabase(Context context) {
        mContext = context;
    }

    public static void initInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BookmarkDatabase(context);
        }
    }

    public static BookmarkDatabase getInstance() {
        return INSTANCE;
    }

    public void addBookmark(long timestamp, int userId, String container, String title,
                            String idref, String contentCfi, String content) {
        // There is no duplicate check; an identical bookmark is simply appended again.
        List<Bookmark> bookmarks = getBookmarks(userId, container);
        bookmarks.add(new Bookmark(timestamp, title, idref, contentCfi, content));
        setBookmarks(userId, container, bookmarks);
    }

    public void setBookmarks(int userId, String container, List<Bookmark> bookmarks) {
        SharedPreferences pref = getPreference(userId, container);
        JSONArray json = new JSONArray();
        for (Bookmark bookmark : bookmarks) {
            json.put(bookmark.toJSON());
        }
        // commit writes synchronously before returning.
        pref.edit().putString(BOOKMARKS_KEY, json.toString()).commit();
    }

    public List<Bookmark> getBookmarks(int userId, String container) {
        Log.i(TAG, "container=" + container);
        SharedPreferences pref = getPreference(userId, container);
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            // A missing key falls back to "[]" and gives an empty list; if parsing fails partway,
            // the entries read before the failure are still returned.
            JSONArray json = new JSONArray(pref.getString(BOOKMARKS_KEY,
                new JSONArray().toString()));
            for (int i = 0; i < json.length(); i++) {
                Bookmark bookmark = Bookmark.fromJSON(json.getJSONObject(i));
                bookmarks.add(bookmark);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return bookmarks;
    }

    public void addNote(long timestamp, int userId, String container, String title,
                        String idref, String contentCfi, String content, String note, int style) {
        // Rewrites the entire notes array on every add.
        List<Note> notes = getNotes(userId, container);
        notes.add(new Note(timestamp, title, idref, contentCfi, content, note, style));
        setNotes(userId, container, notes);
    }

    public void setNotes(int userId, String container, List<Note> notes) {
        SharedPreferences pref = getPreference(userId, container);
        JSONArray json = new JSONArray();
        for (Note note : notes) {
            json.put(note.toJSON());
        }
        String s = json.toString();
        Log.i(TAG, "note json=" + s);
        pref.edit().putString(NOTES_KEY, json.toString()).commit();
    }

    public List<Note> getNotes(int userId, String container) {
        SharedPreferences pref = getPreference(userId, container);
        List<Note> notes = new ArrayList<Note>();
        try {
            // Same fallback and partial-result behavior as getBookmarks.
            JSONArray json = new JSONArray(pref.getString(NOTES_KEY, new JSONArray().toString()));
            for (int i = 0; i < json.length(); i++) {
                Note note = Note.fromJSON(json.getJSONObject(i));
                notes.add(note);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return notes;
    }

    public void setHistory(int userId, String container,
                            String title, String idref, String contentCfi, String content) {
        SharedPreferences pref = getPreference(userId, container);
        // History holds a single position per user and book; its timestamp is always 0, and each
        // call overwrites the previous one.
        Bookmark boomark = new Bookmark(0, title, idref, contentCfi, content);
        pref.edit().putString(HISTORY_KEY, boomark.toJSON().toString()).commit();
    }

    public Bookmark getHistory(int userId, String container) {
        SharedPreferences pref = getPreference(userId, container);
        Bookmark bookmark = null;
        try {
            // With nothing stored, "{}" is passed to Bookmark.fromJSON; any JSONException makes
            // this return null.
            String s = pref.getString(HISTORY_KEY, new JSONObject().toString());
            Log.i(TAG, "history container=" + container + ", bookmark=" + s);
            bookmark = Bookmark.fromJSON(s);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return bookmark;
    }

    private SharedPreferences getPreference(int userId, String container) {
        // Example: user 7 and container "book.epub" give the file "user7containerbook.epub", one
        // file per user and book pair.
        String prefName = String.format("user%dcontainer%s", userId, container);
        return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Removes bookmarks and notes only; the history entry stays.
     */
    public void delete(int userId, String container) {
        SharedPreferences pref = getPreference(userId, container);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(BOOKMARKS_KEY);
        editor.remove(NOTES_KEY);
        editor.commit();
    }
}
