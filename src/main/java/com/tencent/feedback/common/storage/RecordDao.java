/*
 * A SQLiteOpenHelper singleton for the SDK's database, recreated whenever a different application
 * context arrives. Its static synchronized methods share the class lock, so only one runs at a
 * time. Records are stored with Java serialization, get their _id back as their record id, and are
 * read back oldest first. Strategies are one blob per type, replaced on each save.
 */
package com.tencent.feedback.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.feedback.common.Logger;
import com.tencent.feedback.ua.EventRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The record and strategy tables of the SDK's database. A record row keeps its type as a number
 * (IP 3, DN 4, HO 5, UA 9), its time, and the serialized EventRecord.
 */
public final class RecordDao extends SQLiteOpenHelper {

    private static final String[] TYPES = { "IP", "DN", "HO", "UA" };

    /**
     * Parallel to TYPES: the name at an index maps to the number at the same index.
     */
    private static final int[] TYPE_IDS = { 3, 4, 5, 9 };

    private static RecordDao instance = null;

    private final Context context;

    private RecordDao(Context context) {
        super(context, "feedback_records.db", null, 1);
        this.context = context;
    }

    private static synchronized SQLiteDatabase open(Context context) {
        // Keys the singleton on the application context, so calls from different Activities share
        // one helper.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new RecordDao(app);
        }
        // getWritableDatabase() creates the tables through onCreate on first use.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, so ordering by _id gives insertion order.
        db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time INTEGER, data BLOB)");
        // Using type as the primary key allows one strategy per type, which replace() relies on.
        db.execSQL("CREATE TABLE strategy (type INTEGER PRIMARY KEY, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int typeId(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return TYPE_IDS[i];
            }
        }
        // Unknown names, null included, map to 0; for example, DN is at index 1 and maps to 4.
        return 0;
    }

    /**
     * Stores the records and gives each its row id. Returns how many were stored.
     */
    public static synchronized int insert(Context context, List records) {
        SQLiteDatabase db = open(context);
        int n = 0;
        for (Object o : records) {
            EventRecord record = (EventRecord) o;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(record);
                // Closing the stream flushes it before the bytes are taken.
                oos.close();
                ContentValues values = new ContentValues();
                values.put("type", typeId(record.getType()));
                values.put("time", record.getTime());
                values.put("data", bos.toByteArray());
                long id = db.insert("record", null, values);
                // insert() returns -1 on failure; such a record gets no id and is not counted.
                if (id >= 0) {
                    record.setId(id);
                    n++;
                }
            } catch (Exception e) {
                // A record that fails to serialize is logged and skipped, and the rest are still
                // stored.
                Logger.error("rqdp{  insert record error} %s", e.toString());
            }
        }
        return n;
    }

    /**
     * Loads at most max records, oldest first.
     */
    public static synchronized List<EventRecord> query(Context context, long max) {
        List<EventRecord> list = new ArrayList<EventRecord>();
        // The limit is max given as text, so a max of 0 returns no rows.
        Cursor c = open(context).query("record", new String[] { "_id", "data" }, null, null, null, null,
                "_id", String.valueOf(max));
        try {
            while (c.moveToNext()) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(1)));
                    EventRecord record = (EventRecord) ois.readObject();
                    // The id comes from the column, so removeRecords can later delete the row by
                    // it.
                    record.setId(c.getLong(0));
                    list.add(record);
                } catch (Exception e) {
                    // A row that cannot be deserialized is skipped, so the list can be shorter
                    // than max even while rows remain.
                    Logger.error("rqdp{  read record error} %s", e.toString());
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static synchronized int delete(Context context, Long[] ids) {
        SQLiteDatabase db = open(context);
        int n = 0;
        for (Long id : ids) {
            // Runs one delete per id; an id not in the table adds 0 to the total.
            n += db.delete("record", "_id = ?", new String[] { String.valueOf(id) });
        }
        return n;
    }

    public static synchronized int count(Context context) {
        Cursor c = open(context).rawQuery("SELECT COUNT(*) FROM record", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the records of the given types whose time is at most maxTime.
     */
    public static synchronized int deleteRecords(Context context, int[] types, long maxTime) {
        SQLiteDatabase db = open(context);
        int n = 0;
        for (int type : types) {
            // The time bound is inclusive, so a row at exactly maxTime is deleted; for example,
            // types {3, 9} remove old IP and UA rows.
            n += db.delete("record", "type = ? AND time <= ?",
                    new String[] { String.valueOf(type), String.valueOf(maxTime) });
        }
        return n;
    }

    public static synchronized void saveStrategy(Context context, int type, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        // replace() inserts the row, or overwrites the row that has the same type.
        open(context).replace("strategy", null, values);
    }

    public static synchronized byte[] loadStrategy(Context context, int type) {
        Cursor c = open(context).query("strategy", new String[] { "data" }, "type = ?",
                new String[] { String.valueOf(type) }, null, null, null);
        try {
            // Null when no strategy of this type is stored.
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    public static synchronized int removeStrategy(Context context, int type) {
        return open(context).delete("strategy", "type = ?", new String[] { String.valueOf(type) });
    }
}
