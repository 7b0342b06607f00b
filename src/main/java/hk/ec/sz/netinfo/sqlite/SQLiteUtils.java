/*
 * Maps plain Java objects onto SQLite tables by reflection, leaving all database work to the
 * SQLiteHelper singleton. Table names come from getTable, column names from getNewString and row
 * values from getContentValues, the last two reading the class's own declared fields except
 * CREATOR and serialVersionUID. Inserts, updates, deletes and queries are built from these, and
 * several of them report failure through a return value and a printed stack trace rather than by
 * throwing.
 */
package hk.ec.sz.netinfo.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.TableOrg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SQLiteUtils {

    /**
     * USer and TableOrg share one table across logins; any other class gets a table per logged-in
     * account, its simple name followed by the account, so Msg with account 123 gives Msg123.
     */
    public static String getTable(Class c) {
        if (c.getSimpleName().equals(USer.class.getSimpleName())) {
            return c.getSimpleName();
        }
        if (c.getSimpleName().equals(TableOrg.class.getSimpleName())) {
            return c.getSimpleName();
        }
        return c.getSimpleName() + USerUtils.getLoginAccount();
    }

    // doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Updates rows whose key column equals keyvalue. Returns -3 for a null object, -2 when no row
     * matched and the object was inserted instead (the insert's own result is not reported),
     * otherwise the number of rows changed.
     */
    public static long updateItem(Object c, String key, String keyvalue) {
        if (c == null) {
            return -3;
        }
        long count = SQLiteHelper.getInstance(Qapp.application).update(getTable(c.getClass()), getContentValues(c), key + " = '" + escapeValue(keyvalue) + "'", null);
        if (count == 0) {
            addData(c);
            return -2;
        }
        return count;
    }

    /**
     * Deletes from the table of the object's class; the row count is only logged.
     */
    public static void deleteItem(Object c, String key, String keyvalue) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key);
        stringBuilder.append(" = '");
        stringBuilder.append(escapeValue(keyvalue));
        stringBuilder.append("'");
        Nlog.show(stringBuilder.toString());
        long count = SQLiteHelper.getInstance(Qapp.application).delete(getTable(c.getClass()), stringBuilder.toString(), null);
        Nlog.show(count + "deleteItem");
    }


    /**
     * Same delete, for callers that hold only the class.
     */
    public static void deleteItem(Class c, String key, String keyvalue) {
        Nlog.show(c.toString());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key);
        stringBuilder.append(" = '");
        stringBuilder.append(escapeValue(keyvalue));
        stringBuilder.append("'");
        Nlog.show(stringBuilder.toString());
        long count = SQLiteHelper.getInstance(Qapp.application).delete(getTable(c), stringBuilder.toString(), null);
        Nlog.show(count + "deleteItem");
    }


    public static boolean hasTable(Class c) {
        return SQLiteHelper.getInstance(Qapp.application).queryTable(getTable(c));
    }

    /**
     * Returns true both when the table was created and when it already existed; false only if an
     * exception was thrown.
     */
    public static boolean createTable(Class<?> c) {
        try {
            boolean isExited = SQLiteHelper.getInstance(Qapp.application).queryTable(getTable(c));
            if (!isExited) {
                SQLiteHelper.getInstance(Qapp.application).createTable(getTable(c), getNewString(c));
                Nlog.show(getTable(c) + "創建成功");
                return true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * mKey is left out of the column list and handed separately to the helper's createTable.
     */
    public static boolean createTable(Class<?> c, String mKey) {
        Nlog.show("正在创建" + c.getName());
        try {
            boolean isExited = SQLiteHelper.getInstance(Qapp.application).queryTable(getTable(c));
            if (!isExited) {
                SQLiteHelper.getInstance(Qapp.application).createTable(getTable(c), getNewString(c, mKey), mKey);
                return true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Builds a drop table statement for the class's current table name and passes it to the
     * helper's delete.
     */
    public static boolean deleTable(Class c) {
        try {
            SQLiteHelper.getInstance(Qapp.application).delete("drop table " + getTable(c));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Creates the table first, so a class stored for the first time gets its table; any exception,
     * including a constraint failure, is caught and yields false.
     */
    public static boolean addData(Object c) throws SQLiteConstraintException {
        Nlog.show("------正在添加數據" + c);
        if(c == null){
            return false;
        }
        try {
            createTable(c.getClass());
            SQLiteHelper.getInstance(Qapp.application).insert(getTable(c.getClass()), getContentValues(c));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike addData this creates no table; all items go to the table named for c in one helper
     * insert, and an exception at any step returns false.
     */
    public static <T> boolean addDatalist(Class c, List<T> list) {
        try {
            List<ContentValues> list1 = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                list1.add(getContentValues(list.get(i)));
            }
            SQLiteHelper.getInstance(Qapp.application).insert(getTable(c), list1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null, not an empty list, if the query throws.
     */
    public static <T> List<T> qureyData(Class<T> c) {
        try {
            String sqlString = "select * from " + getTable(c);
            List<T> query = SQLiteHelper.getInstance(Qapp.application).query(c, sqlString);
            return query;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ensures the table exists before selecting; keyvalue is escaped, key is used as given as the
     * column name. A null keyvalue becomes the text null, so it matches the string 'null'.
     */
    public static <T> List<T> qureyData(Class<T> c, String key, String keyvalue) {
        createTable(c);
        String sqlString = "select * from " + getTable(c) + " where " + key + " = '" + escapeValue(keyvalue) + "'";
        List<T> query = SQLiteHelper.getInstance(Qapp.application).query(c, sqlString);
        return query;
    }

    /**
     * All three pairs must match; this overload does not create the table first.
     */
    public static <T> List<T> qureyData(Class<T> c, String key, String keyvalue, String key2, String keyvalue2, String key3, String keyvalue3) {
        String sqlString = "select * from " + getTable(c) + " where " + key + " = '" + escapeValue(keyvalue) + "' and " + key2 + " = '" + escapeValue(keyvalue2) + "' and " + key3 + " = '" + escapeValue(keyvalue3) + "'";
        List<T> query = SQLiteHelper.getInstance(Qapp.application).query(c, sqlString);
        return query;
    }


    public static String[] getNewString(Class c) {
       return getNewString(c, null);
    }

    /**
     * Only fields declared on the class itself count, not inherited ones. Kept names are packed
     * into the front of xxx and then copied to an array of exactly count entries: fields id, name
     * and CREATOR give length 3, count 2, result [id, name]. Returns null on any exception.
     */
    public static String[] getNewString(Class c,String mainkey) {

        try {
            Class<?> clas = Class.forName(c.getName());
            Field[] declaredFields = clas.getDeclaredFields();
            String[] xxx = new String[declaredFields.length];
            int count = 0;
            for (int i = 0; i < declaredFields.length; i++) {
                String s = declaredFields[i].getName();
              if(mainkey == null){
                  if (!s.equals("CREATOR") && !s.equals("serialVersionUID")) {
                      xxx[count] = s;
                      count++;
                  }
              }else{
                  if (!s.equals("CREATOR") && !s.equals(mainkey) && !s.equals("serialVersionUID")) {
                      xxx[count] = s;
                      count++;
                  }
              }
            }
            if (count <= declaredFields.length) {
                String[] nx = new String[count];
                for (int i = 0; i < count; i++) {
                    nx[i] = xxx[i];
                }
                return nx;
            }
            return xxx;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The index is named table_column: class Msg, account 123 and column time give CREATE INDEX
     * Msg123_time ON Msg123 (time).
     */
    public static void createrIndex(Class c, String indexname) {
        String sqlString = "CREATE INDEX " + getTable(c) + "_" + indexname + " ON " + getTable(c) + " (" + indexname + ")";
        SQLiteHelper.getInstance(Qapp.application).execSQL(sqlString);
    }

    /**
     * Only String and primitive int, long, boolean and byte fields are stored; wrapper types such
     * as Integer match none of the type names and are left out, as are all other types. Primitives
     * come back boxed from Field.get and are never null, so the null skip only drops unset object
     * fields such as a null String. Returns null on any exception.
     */
    public static ContentValues getContentValues(Object c) {
        try {
            ContentValues contentValues = new ContentValues();
            Class<?> clas = Class.forName(c.getClass().getName());
            Field[] declaredFields = clas.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                String s = declaredFields[i].getName();
                if (s.equals("CREATOR") || s.equals("serialVersionUID")) {
                    continue;
                }
                // Needed to read private fields.
                declaredFields[i].setAccessible(true);
                Object o = declaredFields[i].get(c);
                if (o == null) {
                    continue;
                }
                if (declaredFields[i].getType().getName().equals("java.lang.String")) {
                    String obj = (String) o;
                    contentValues.put(s, obj);
                } else if (declaredFields[i].getType().getName().equals("int")) {
                    Integer obj = (Integer) o;
                    contentValues.put(s, obj);
                } else if (declaredFields[i].getType().getName().equals("long")) {
                    Long obj = (Long) o;
                    contentValues.put(s, obj);
                } else if (declaredFields[i].getType().getName().equals("boolean")) {
                    Boolean obj = (Boolean) o;
                    contentValues.put(s, obj);
                } else if (declaredFields[i].getType().getName().equals("byte")) {
                    Byte obj = (Byte) o;
                    contentValues.put(s, obj);
                }

            }

            return contentValues;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
