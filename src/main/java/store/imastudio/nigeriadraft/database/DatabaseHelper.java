/*
 * Opens or creates the draughts SQLite file; on first creation it builds both tables and inserts
 * one zeroed STATS row, so readers can take the first row and update counts in place, while GAMES
 * starts empty.
 */
package store.imastudio.nigeriadraft.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game record: STATS holds one row of counts, GAMES one row per finished game with both
 * histories and the board code.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "draughts";
    /**
     * onCreate runs only when the file is new, so an installed copy keeps its tables until the
     * version rises.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE STATS (PLAYED INTEGER, WON INTEGER, DRAWN INTEGER, LOST INTEGER)");
        db.execSQL("CREATE TABLE GAMES (NUMBER INTEGER, NAME TEXT, WHITE TEXT, BROWN TEXT, BOARD TEXT)");

        ContentValues stats = new ContentValues();
        stats.put("PLAYED", 0);
        stats.put("WON", 0);
        stats.put("DRAWN", 0);
        stats.put("LOST", 0);
        db.insert("STATS", null, stats);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
