package hk.ec.sz.netinfo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database. Tables are not declared here: SQLiteUtils creates them on demand from
 * the fields of the class it stores. Columns carry no type, so each value keeps the type it was
 * stored with.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "netinfo.db";
    private static final int DB_VERSION = 1;
    private static SQLiteHelper sqLiteHelper;

    private SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized SQLiteHelper getInstance(Context context) {
        if (sqLiteHelper == null) {
            sqLiteHelper = new SQLiteHelper(context.getApplicationContext());
        }
        return sqLiteHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public long delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    /**
     * Runs one raw statement such as "drop table X"; SQL errors are thrown.
     */
    public void delete(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public boolean queryTable(String table) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name = ?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    public void createTable(String table, String[] columns) {
        createTable(table, columns, null);
    }

    /**
     * keyColumn, when given, comes first as a TEXT PRIMARY KEY, so a second row with the same key
     * is refused. Names holding '$' are synthetic fields added by the compiler or by tools (e.g.
     * this$0, $jacocoData), not data, and get no column.
     */
    public void createTable(String table, String[] columns, String keyColumn) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table).append(" (");
        String separator = "";
        if (keyColumn != null) {
            sql.append(keyColumn).append(" TEXT PRIMARY KEY");
            separator = ", ";
        }
        for (String column : columns) {
            if (!column.contains("$")) {
                sql.append(separator).append(column);
                separator = ", ";
            }
        }
        getWritableDatabase().execSQL(sql.append(")").toString());
    }

    /**
     * Returns the new row id, or -1 when the row was refused (e.g. a duplicate key).
     */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public void insert(String table, List<ContentValues> valuesList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps each row to a new c, filling the declared field named like each column. Rows come in
     * table order. Never null: a missing table gives an empty list.
     */
    public <T> List<T> query(Class<T> c, String sql) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field[] fields = new Field[cursor.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = c.getDeclaredField(cursor.getColumnName(i));
                fields[i].setAccessible(true);
            }
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (int i = 0; i < fields.length; i++) {
                    if (!cursor.isNull(i)) {
                        setField(item, fields[i], cursor, i);
                    }
                }
                list.add(item);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static void setField(Object item, Field field, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(item, cursor.getString(i));
        } else if (type == int.class) {
            field.setInt(item, cursor.getInt(i));
        } else if (type == long.class) {
            field.setLong(item, cursor.getLong(i));
        } else if (type == boolean.class) {
            field.setBoolean(item, cursor.getInt(i) != 0);
        } else if (type == byte.class) {
            field.setByte(item, (byte) cursor.getInt(i));
        }
    }
}
