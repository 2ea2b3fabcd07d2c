/*
 * Stores received push notifications in a local SQLite table and reads them back for one user.
 * Each write or read opens the helper's database, does one operation and closes it again. Rows
 * carry an auto-increment id, the user id, a title and a description, and reading maps them onto
 * Notification objects.
 */
package com.drarevel.tecnostar.Notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarevel.tecnostar.model.Notification;

import java.util.ArrayList;

public class DateBaseNotification extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "ThekaDateBase";
    // Items table name
    private static final String TABLE_ITEMS = "Notification";
    // Items Table Columns names
    private static final String KEY_ID = "notificationID";
    private static final String KEY_USERID = "userID";
    private static final String KEY_TITLE = "notificationTitle";
    private static final String KEY_DESCRIPTION = "notificationDesc";

    /**
     * AUTOINCREMENT makes ids keep rising and never reuse the id of a deleted row.
     */
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE " + TABLE_ITEMS + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_USERID  + " TEXT,"
            + KEY_TITLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT );";


    public DateBaseNotification(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_ITEMS);
    }

    /**
     * Any version change drops the table and recreates it, so every stored notification is lost on
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);

        // Create tables again
        onCreate(db);
    }

    public void addNotification(String userID, String notificationTitle, String notificationDesc) {
        //Open connection to write data
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USERID, userID);
        values.put(KEY_TITLE, notificationTitle);
        values.put(KEY_DESCRIPTION, notificationDesc);

        // Inserting Row
        long res = db.insert(TABLE_ITEMS, null, values);
        db.close(); // Closing database connection
        // insert returns -1 on failure instead of throwing, so the outcome is only logged.
        if (res == -1L) Log.e("** insert", "failed");
        else Log.e("** insert", "done");
    }

    public ArrayList<Notification> getNotifications(String userID) {
        ArrayList<Notification> notifications = new ArrayList<>();
        // The user id is bound as an argument rather than concatenated into the SQL.
        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS + " WHERE " + KEY_USERID + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        // String.valueOf turns a null userID into the text null, which is then matched literally.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                notification.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                // The title column goes into the address field, matching how MyFCMService reads
                // the title from getAddress.
                notification.setAddress(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                notification.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                notifications.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notifications;
    }
}
