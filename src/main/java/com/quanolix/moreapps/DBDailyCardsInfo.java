/*
 * Keeps a more-apps catalog in a local SQLite database with two tables. One table holds categories
 * (text plus an app count); the other holds apps (a category index, "name|package" text and a PNG
 * icon blob). One shared helper comes from getInstance, which also picks the database file name
 * from MyApplication. Writers add categories and apps and set a category's app count, while
 * readDataBase loads the rows into parallel lists on the shared Utility object and sets
 * total_record.
 */
package com.quanolix.moreapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DBDailyCardsInfo extends SQLiteOpenHelper {

    private final String TAG = getClass().getName();

    /**
     * Raising this version makes SQLite call onUpgrade, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Not final because getInstance may replace it before the first helper is built; the
     * constructor passes it to the superclass.
     */
    private static String DATABASE_NAME = "databasedailypedia";

    private static final String DB_TABLE_CATE = "quanolixCate";
    private static final String DB_TABLE_APP = "quanolixApp";

    private static final String KEY_ID = "id";
    private static final String KEY_CATE_INFO = "cate_info";

    private static final String KEY_CATE_INAPP = "cate_no_ofapp";
    private static final String KEY_INDEX = "cate_index";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_IMAGE = "image_data";


    /**
     * These static fields are filled on the first getInstance call, with mContext set by the
     * constructor. readDataBase needs mUtility and mContext, so the helper should be created
     * through getInstance.
     */
    private static Context mContext;
    private static Utility mUtility;
    private static MyApplication myApplication;



    //To Create Table for Categories
    private static final String CREATE_TABLE_CATE_INFO = "CREATE TABLE "
            + DB_TABLE_CATE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_CATE_INFO + " text," + KEY_CATE_INAPP
            + " INTEGER" + ");";


//To Create Table for Apps
    private static final String CREATE_TABLE_APP_INFO = "CREATE TABLE "
            + DB_TABLE_APP + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_INDEX + " INTEGER," + KEY_APP_INFO + " text,"
            + KEY_IMAGE + " BLOB" + ");";


    private static DBDailyCardsInfo dbHelper;//Static obj for DBHelper.//

    /**
     * Set by readDataBase to the number of app rows, including this app's own row, which is left
     * out of the lists.
     */
    public int total_record = 0;

    /**
     * Static method to take references of DatabaseHelper
     *
     * @param context The Context to connect the database connection,
     */

    public static DBDailyCardsInfo getInstance(Context context) {

        if (dbHelper == null) {
            mUtility = Utility.getInstance();
            myApplication = MyApplication.getInstance();
            // An empty configured name keeps the default; otherwise "apps" is appended, so "tips"
            // becomes "tipsapps".
            DATABASE_NAME = myApplication.getDataBaseName().length() == 0 ? DATABASE_NAME : myApplication.getDataBaseName() + "apps";
            dbHelper = new DBDailyCardsInfo(context);
        }
        return dbHelper;
    }

    /**
     * To Create object of database helper
     *
     * @param context The Context used to open the database.
     */


    public DBDailyCardsInfo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the category and app tables
        db.execSQL(CREATE_TABLE_CATE_INFO);
        db.execSQL(CREATE_TABLE_APP_INFO);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt empty, so an upgrade loses all categories and apps.
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_APP);
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CATE);
        onCreate(db);
    }


    /**
     * To Read the Database Information and store data into Array Lists.
     */


    public void readDataBase() {


        SQLiteDatabase db = null;
        Cursor cursor = null;
        String selectQuery = null;

        try {
            Log.i(TAG, "Start Reading the Daily Apps Info");

            // Each table is first looked up in sqlite_master. A count of 1 means it exists, so a
            // missing table is skipped instead of read.
            selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + DB_TABLE_CATE + "'";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 1) {
                cursor.close();

                // Select All Query
                selectQuery = "SELECT * FROM " + DB_TABLE_CATE;
                cursor = db.rawQuery(selectQuery, null);
                // New lists replace the old ones, so each read discards earlier results rather
                // than appending to them.
                mUtility.mCateInfo = new ArrayList<>();
                mUtility.mCateNoOfApps = new ArrayList<>();
                String str;
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {

                    do {
                        // Column 1 is cate_info and column 2 is cate_no_ofapp, following the
                        // CREATE TABLE order that SELECT * returns.
                        str = cursor.getString(1);
                        mUtility.mCateInfo.add(str);
                        mUtility.mCateNoOfApps.add(cursor.getInt(2));

                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
            } else {
                Log.i(TAG, "Start Reading the Daily Apps Info cursor Count: " + cursor.getCount());
            }

            selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + DB_TABLE_APP + "'";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 1) {
                cursor.close();
                // Select All Query
                selectQuery = "SELECT * FROM " + DB_TABLE_APP;
                cursor = db.rawQuery(selectQuery, null);
                String appInf;
                total_record = cursor.getCount();
                mUtility.mAppsNames = new ArrayList<>();
                mUtility.mAppsPackage = new ArrayList<>();
                mUtility.mAppsIcons = new ArrayList<>();
                mUtility.mAppsCateIndex = new ArrayList<>();
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {

                    do {
                        appInf = cursor.getString(2);
                        // The row whose app_info contains this app's package name is kept out of
                        // the lists. Its cate_index minus one goes into catTobelong, so cate_index
                        // 3 gives 2.
                        if (appInf.indexOf(mContext.getPackageName()) == -1) {

                            mUtility.mAppsCateIndex.add(cursor.getInt(1));//Index of Category
                            // app_info is split at the first "|" and both halves are trimmed:
                            // "Notes | com.example.notes" gives the name "Notes" and the package
                            // "com.example.notes". Without a "|", substring throws and the catch
                            // below ends the read.
                            mUtility.mAppsNames.add(appInf.substring(0, appInf.indexOf("|")).trim());
                            mUtility.mAppsPackage.add(appInf.substring(appInf.indexOf("|") + 1).trim());
                            // The four lists are appended together for each row, so the same
                            // position in each list describes one app.
                            mUtility.mAppsIcons.add(getImage(cursor.getBlob(3)));

                        } else {
                            mUtility.catTobelong = cursor.getInt(1) - 1;
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();
                db.close();
            }


        } catch (Exception e) {
            // On failure, the database and cursor are closed, and the lists keep whatever rows
            // were added before the error.
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
        }

    }


    /**
     * @param cateIndex index of Category.
     * @param appInf    name|package name.
     * @param resimage  Icons image.
     */

    public void addEntry(String cateIndex, String appInf, Bitmap resimage) throws SQLiteException {
        try {


            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // cateIndex is a string but the column is INTEGER, so SQLite's type affinity stores
            // numeric text such as "3" as the integer 3.
            cv.put(KEY_INDEX, cateIndex);
            cv.put(KEY_APP_INFO, appInf);
            cv.put(KEY_IMAGE, getBytes(resimage));

            db.insert(DB_TABLE_APP, null, cv);
            db.close();

        } catch (Exception c) {
            c.printStackTrace();
        }
    }


    /**
     * @param Cate category info; its number of apps starts at 0.
     */

    public void addEntry(String Cate) throws SQLiteException {
        try {


            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(KEY_CATE_INFO, Cate);
            // New categories start with 0 apps; updateDataBase later sets the real count by row
            // id.
            cv.put(KEY_CATE_INAPP, 0);

            db.insert(DB_TABLE_CATE, null, cv);
            db.close();

        } catch (Exception c) {
            c.printStackTrace();
        }
    }


    public void updateDataBase(int noOfApp, int selected_no) throws SQLiteException {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(KEY_CATE_INAPP, noOfApp);


            // Only the category whose id equals selected_no changes. If no row matches, nothing is
            // updated and no error is raised.
            db.update(DB_TABLE_CATE, cv, KEY_ID + "=" + selected_no, null);
            db.close();


        } catch (Exception c) {

            Log.e(TAG, "Exception updateDataBase:noOfApp, cate " + noOfApp + "," + selected_no);
            c.printStackTrace();
        }
    }


    // convert from bitmap to byte array
    private byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored and icons keep full quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    // convert from byte array to bitmap
    private Bitmap getImage(byte[] image) {
        // decodeByteArray returns null for bytes it cannot decode, and that null is what gets
        // added to mAppsIcons.
        return BitmapFactory.decodeByteArray(image, 0, image
                .length);
    }

}
