/*
 * Declares callbacks to create a database and to upgrade it between two versions.
 */
package hk.ec.sz.netinfo.sqlite;

import android.database.sqlite.SQLiteDatabase;

public  interface OnSQLiteHelperListener {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
