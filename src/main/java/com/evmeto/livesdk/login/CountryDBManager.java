/*
 * Serves the country list from a prebuilt SQLite file shipped as a raw resource. The first use
 * copies the file into the app's data folder. Each query method then opens that copy, reads it and
 * closes it. getLetters returns the distinct letters in ascending order. getCountriesByLetter
 * returns one group of countries per letter, in the order of the letters it is given, so the two
 * results can back a grouped list.
 */
package com.evmeto.livesdk.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.evmeto.douyulivesdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.Util;

public class CountryDBManager {
    public final static String TABLE_MOBILE_PREFIX = "country_mobile_prefix";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_LETTER = "country_letter";
    public static final String COLUMN_MOBILE_PREFIX = "mobile_prefix";

    public final static String DB_NAME = "country_v1.db";    //保存的数据库文件名
    private Context context;
    /**
     * Shared by all instances and rewritten on every getDatabase call.
     */
    private static String dbPath;
    /**
     * Chunk size, in bytes, for copying the raw resource.
     */
    private final int bufferSize = 400000;

    public CountryDBManager(Context context) {
        this.context = context;
    }

    /**
     * 获取SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() {
        // Environment.getDataDirectory() is normally /data, so this gives /data/data/<package>,
        // the app's private folder.
        dbPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + context.getPackageName();
        return copyAndOpenDatabase(dbPath + "/" + DB_NAME);//保存在data/data目录下
    }

    /**
     * 拷贝数据库文件至本地目录，并打开本地目录数据库
     */
    private SQLiteDatabase copyAndOpenDatabase(String dbFile) {
        SQLiteDatabase db = null;
        InputStream ins = null;
        FileOutputStream fos = null;
        try {
            // Copies only when the file is absent. An existing copy is reused, so a changed
            // resource is not picked up under the same file name.
            if (!new File(dbFile).exists()) {
                ins = context.getResources().openRawResource(R.raw.country); //获取数据库文件流
                fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[bufferSize];
                int count = 0;
                while ((count = ins.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            }
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error during the copy deletes the partial file, so the next call copies again
            // instead of opening a truncated database.
            new File(dbFile).delete();
        } finally {
            try {
                if (fos != null) fos.close();
                if (ins != null) ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when opening failed. The callers here then throw on query, catch it, and return
        // empty or partial lists.
        return db;
    }

    public List<String> getLetters() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            // Distinct query on the letter column, so each letter appears once.
            cursor = db.query(true, TABLE_MOBILE_PREFIX, new String[]{COLUMN_LETTER}, null, null, null, null, COLUMN_LETTER + " asc", null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String letter = cursor.getString(cursor.getColumnIndex(COLUMN_LETTER));
                    list.add(letter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(cursor);
            if (db != null) db.close();
        }
        return list;
    }

    public List<List<CountryBean>> getCountriesByLetter(List<String> letters) {
        List<List<CountryBean>> list = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            for (String letter : letters) {
                // One query per letter. With no order clause, the countries in a group come in
                // whatever order SQLite returns them.
                Cursor cursor = db.query(true, TABLE_MOBILE_PREFIX, null, COLUMN_LETTER + " = ?", new String[]{letter}, null, null, null, null);
                List<CountryBean> countries = new ArrayList<>();
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        CountryBean bean = new CountryBean();
                        bean.country = cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY));
                        bean.mobile_prefix = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_PREFIX));
                        countries.add(bean);
                    }
                }
                Util.closeQuietly(cursor);
                // A list is added for every letter, even an empty one, which keeps group i matched
                // with letters[i].
                list.add(countries);
            }
        } catch (Exception e) {
            // An error partway through returns only the groups built so far.
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
        return list;
    }
}
