/*
 * Opens the database through a version-1 SQLiteOpenHelper whose create and upgrade hooks do
 * nothing. Tables therefore appear only when table() runs its CREATE TABLE IF NOT EXISTS, on the
 * first query, insert or deleteAll for a class.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for LiteOrm: a small store on Android's SQLite for entities with public fields. Each
 * entity class has a table (its @Table name, else its class name with '_' for '.'), made when first
 * used; fields not marked @Ignore are columns: int as INTEGER, String as TEXT, anything else as TEXT
 * holding Gson's JSON. The int @PrimaryKey is the INTEGER PRIMARY KEY; AUTO_INCREMENT keys are
 * generated on insert and written back.
 */
public class LiteOrm {

    private static final Gson gson = new Gson();
    private final SQLiteDatabase db;

    private LiteOrm(Context context, String dbName) {
        db = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** All rows in key order (the key is the rowid); empty when none were saved */
    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table(claxx) + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                T row = claxx.getDeclaredConstructor().newInstance();
                for (Field f : columns(claxx)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (f.getType() == int.class) {
                        f.setInt(row, cursor.getInt(i));
                    } else if (f.getType() == String.class) {
                        f.set(row, cursor.getString(i));
                    } else {
                        f.set(row, gson.fromJson(cursor.getString(i), f.getGenericType()));
                    }
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized <T> int deleteAll(Class<T> claxx) {
        return db.delete(table(claxx), null, null);
    }

    public synchronized <T> int insert(Collection<T> collection) {
        // All rows share one transaction. If insertOrThrow throws, endTransaction runs without
        // setTransactionSuccessful, so rows already inserted in the batch are rolled back. Keys
        // already written back onto those objects stay set.
        db.beginTransaction();
        try {
            for (T row : collection) {
                Field generatedKey = null;
                ContentValues values = new ContentValues();
                for (Field f : columns(row.getClass())) {
                    PrimaryKey key = f.getAnnotation(PrimaryKey.class);
                    if (key != null && key.value() == AssignType.AUTO_INCREMENT) {
                        generatedKey = f;
                    } else if (f.getType() == int.class) {
                        values.put(f.getName(), f.getInt(row));
                    } else if (f.getType() == String.class) {
                        values.put(f.getName(), (String) f.get(row));
                    } else {
                        values.put(f.getName(), gson.toJson(f.get(row), f.getGenericType()));
                    }
                }
                long id = db.insertOrThrow(table(row.getClass()), null, values);
                if (generatedKey != null) {
                    generatedKey.setInt(row, (int) id);
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
        return collection.size();
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Field f : claxx.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && f.getAnnotation(Ignore.class) == null) {
                fields.add(f);
            }
        }
        return fields;
    }

    /** The quoted table name of claxx, creating the table if it does not exist yet */
    private String table(Class<?> claxx) {
        Table table = claxx.getAnnotation(Table.class);
        String name = "\"" + (table != null ? table.value() : claxx.getName().replace('.', '_')) + "\"";
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Field f : columns(claxx)) {
            PrimaryKey key = f.getAnnotation(PrimaryKey.class);
            sql.append(separator).append('"').append(f.getName()).append('"')
                    .append(f.getType() == int.class ? " INTEGER" : " TEXT");
            if (key != null) {
                sql.append(key.value() == AssignType.AUTO_INCREMENT ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            separator = ", ";
        }
        db.execSQL(sql.append(')').toString());
        return name;
    }
}
