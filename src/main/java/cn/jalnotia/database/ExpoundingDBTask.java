/*
 * Static helpers over two tables: expounding_answer_table keeps an answer string per answerid, and
 * expounding_material_note_table keeps notes with a start, end and style for a material. Answers
 * are stored with replace, read back by id and wiped together by clear. Notes are added, listed by
 * material, restyled or deleted by the id that addNote writes back into the note. Each call
 * fetches the database anew from the DatabaseHelper singleton.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.support.bean.ExpoundingMaterialNote;

import java.util.ArrayList;
import java.util.List;

public class ExpoundingDBTask {

    private ExpoundingDBTask() {}

    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Stores the answer for answerid, with replace first dropping any row it conflicts with on a
     * unique constraint; returns false only when replace reports an error by returning -1.
     */
    public static boolean addAnswer(int answerid,String answer){
        ContentValues values = new ContentValues();
        values.put("answerid",answerid);
        values.put("answer" , answer);

        long res = getWsd().replace("expounding_answer_table", "answerid", values);

        return res != -1;
    }

    /**
     * A null where clause matches all rows, so every stored answer is deleted.
     */
    public static void clear(){
        getWsd().delete("expounding_answer_table" , null, null);
    }

    /**
     * Returns the answer of the first matching row, or null when nothing matches or the cursor is
     * null.
     */
    public static String getAnswer(int id){
        String answer = null;
        String selection = "answerid = ?";
        String[] args = new String[]{String.valueOf(id)};
        Cursor cursor = getRsd().query("expounding_answer_table", null, selection, args, null, null, null);
        if (null != cursor){
            if(cursor.moveToNext()){
                int index = cursor.getColumnIndexOrThrow("answer");
                answer = cursor.getString(index);
            }

            cursor.close();
        }

        return answer;
    }

    /**
     * replace returns the new row id or -1 on error; either value is written into the note as its
     * id, so a failed insert leaves the note with id -1.
     */
    public static boolean addNote(ExpoundingMaterialNote note){
        ContentValues cv = new ContentValues();
        cv.put("materialid", note.getMaterialId());
        cv.put("start", note.getStart());
        cv.put("end", note.getEnd());
        cv.put("style", note.getStyle());
        long res = getWsd().replace("expounding_material_note_table", "_id", cv);
        note.setId((int)res);
        return res != -1;
    }

    /**
     * Changes only the style of the note with this _id; true if a row was updated, false for an
     * unknown id.
     */
    public static boolean updateStyle(int id,int style){
        String whereClause = "_id = ?";
        String[] args = new String[]{String.valueOf(id)};
        ContentValues cv = new ContentValues();
        cv.put("style", style);
        int code = getWsd().update("expounding_material_note_table",cv,whereClause,args);
        return code > 0;
    }

    /**
     * Builds a fresh note for each matching row in query order; an empty list comes back when
     * nothing matches or the cursor is null.
     */
    public static List<ExpoundingMaterialNote> getNotes(int materialId){
        List<ExpoundingMaterialNote> result = new ArrayList<>();

        String selection = "materialid = ?";
        String[] args = new String[]{String.valueOf(materialId)};
        Cursor cursor = getRsd().query("expounding_material_note_table", null, selection, args, null, null, null);
        if (null != cursor){
            while(cursor.moveToNext()){
                ExpoundingMaterialNote note = new ExpoundingMaterialNote();
                int index = cursor.getColumnIndexOrThrow("_id");
                note.setId(cursor.getInt(index));
                index = cursor.getColumnIndexOrThrow("materialid");
                note.setMaterialId(cursor.getInt(index));
                index = cursor.getColumnIndexOrThrow("start");
                note.setStart(cursor.getInt(index));
                index = cursor.getColumnIndexOrThrow("end");
                note.setEnd(cursor.getInt(index));
                index = cursor.getColumnIndexOrThrow("style");
                note.setStyle(cursor.getInt(index));
                result.add(note);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * True only when a row with that _id existed and was removed.
     */
    public static boolean deleteNote(int id){
        String whereClause = "_id = ?";
        String[] args = new String[]{String.valueOf(id)};
        int count = getWsd().delete("expounding_material_note_table",whereClause,args);

        return count > 0;
    }
}
