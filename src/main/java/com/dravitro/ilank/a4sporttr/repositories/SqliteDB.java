/*
 * Keeps the app's local SQLite data in one database behind a lazily created singleton. It holds
 * favourite participants per competition, selfie image records, products, virtual result start and
 * end times, and recorded GPS points. Tables are keyed by competition and participant number,
 * except selfies (keyed by name) and products (keyed by code). Favourite additions and removals
 * are also passed to PushNotificationManager. Each method obtains the database with
 * getWritableDatabase, and a cursor it returns, as getData's does, stays open for the caller to
 * close.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.enums.ProductKind;
import com.dravitro.ilank.a4sporttr.models.GpsLocation;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.Product;
import com.dravitro.ilank.a4sporttr.models.SelfieImg;
import com.dravitro.ilank.a4sporttr.models.VirtualResult;

import java.util.LinkedList;

public class SqliteDB extends SQLiteOpenHelper {

    /**
     * Result codes returned by addData and toggleFavForParticipant.
     */
    public static final int querySuccess = 0;
    public static final int unkownError = -1;
    public static final int maxNumberOfFavsError = 1;

    private static SqliteDB instance = null;
    /**
     * Built on the first call with the application context, so MyApplication must be set up by
     * then; later calls return the same object.
     */
    public static SqliteDB getInstance(){
        if(instance==null){
            instance = new SqliteDB(MyApplication.factory().getAppContext());
        }
        return instance;
    }

    private static final String TAG = "SqliteDB";
    private static final int DATABASE_VERSION = 6;
    private static final String TABLE_NAME_FAV = "fav";
    private static final String TABLE_NAME_SELFIE = "selfie";
    private static final String TABLE_NAME_LOCATION = "location";
    private static final String TABLE_NAME_PRODUCTS = "products";
    private static final String TABLE_NAME_VIRTUAL_RESULTS = "results";
    private static final String COL_FAV_NUMBER = "number";
    private static final String COL_FAV_COMP = "comp";
    private static final String COL_SELFIE_IMG_ID = "imgId";
    private static final String COL_SELFIE_NAME = "name";
    private static final String COL_SELFIE_COMP = "comp";
    private static final String COL_SELFIE_NUMBER = "number";
    private static final String COL_SELFIE_DESCRIPTION = "description";
    private static final String COL_PRODUCTS_KIND = "kind";
    private static final String COL_PRODUCTS_CODE = "code";
    private static final String COL_PRODUCTS_ACCESS = "access";

    private SqliteDB(Context context) {
        // The database file is named after the favourites table, "fav", and DATABASE_VERSION
        // drives onUpgrade.
        super (context, TABLE_NAME_FAV, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The composite key on (comp, number) makes a second insert of the same participant fail,
        // which addData sees as -1.
        String createTableFav = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAV + "(" + COL_FAV_COMP + " INTEGER," +
                COL_FAV_NUMBER + " INTEGER," +
                "PRIMARY KEY (" + COL_FAV_COMP + ", " + COL_FAV_NUMBER + ")" +
                ");";
        db.execSQL(createTableFav);

        String createSelfieTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SELFIE + "(" + COL_SELFIE_IMG_ID + " INTEGER," +
                COL_SELFIE_NAME +" TEXT NOT NULL PRIMARY KEY," +
                COL_SELFIE_COMP + " INTEGER," +
                COL_SELFIE_NUMBER +" INTEGER," +
                COL_SELFIE_DESCRIPTION + " Text" +
                ");";
        db.execSQL(createSelfieTable);
        // The index on (comp, number) serves getSelfiesBy, which filters on both columns.
        String createSelfieCompNumberIndex = "CREATE INDEX IF NOT EXISTS compNumber ON " + TABLE_NAME_SELFIE +
                " (" + COL_SELFIE_COMP + ", " + COL_SELFIE_NUMBER + ");";
        db.execSQL(createSelfieCompNumberIndex);
        String createTableProducts = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PRODUCTS + "(" +
                COL_PRODUCTS_KIND + " TEXT NOT NULL," +
                COL_PRODUCTS_CODE + " TEXT NOT NULL PRIMARY KEY," +
                COL_PRODUCTS_ACCESS +" INTEGER" +
                ");";
        db.execSQL(createTableProducts);
        String createTableVirtualResults = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_VIRTUAL_RESULTS +
                "(" + COL_FAV_COMP + " INTEGER NOT NULL," +
                COL_FAV_NUMBER + " INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT," +
                "PRIMARY KEY (" + COL_FAV_COMP + ", " + COL_FAV_NUMBER +
                ")" +
                ");";
        db.execSQL(createTableVirtualResults);
        // siduri is INTEGER PRIMARY KEY, so SQLite fills it with the row id when insertLocation
        // leaves it out.
        String createTableLocation = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LOCATION +
                "(siduri INTEGER PRIMARY KEY," +
                COL_FAV_COMP + " INTEGER NOT NULL," +
                COL_FAV_NUMBER + " INTEGER NOT NULL," +
                "latitude REAL NOT NULL," +
                "longitude REAL NOT NULL," +
                "timeStamp REAL NOT NULL" +
                ");";
        db.execSQL(createTableLocation);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops all five tables and recreates them empty, so every stored row
        // is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SELFIE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRODUCTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_VIRTUAL_RESULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOCATION);
        onCreate(db);
    }

    /**
     * comp and number arrive as strings but are stored in INTEGER columns. The ten-favourite limit
     * is counted per competition before inserting.
     */
    public int addData(String comp, String number) {
        // getFavCountByComp closes the database it used, and getWritableDatabase below opens it
        // again.
        if(getFavCountByComp(comp)<10)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_FAV_NUMBER, number);
            contentValues.put(COL_FAV_COMP, comp);

            long result = db.insert(TABLE_NAME_FAV, null, contentValues);
            //if data was inserted incorrectly it will return -1
            if (result == -1) {
                return unkownError;
            } else {
                // Notification registration needs ints. If either string is not a number, the
                // exception is ignored and the insert still counts as a success.
                try {
                    int c = Integer.parseInt(comp);
                    int n = Integer.parseInt(number);
                    PushNotificationManager.factory().addFavorite(c, n);
                }catch (Exception e) {
                }
                return querySuccess;
            }
        }else {
            return maxNumberOfFavsError;
        }
    }

    /**
     * Values are written as quoted literals, and the INTEGER column affinity converts them for the
     * comparison. The push notification removal runs even when no row matched.
     */
    public void delete(int num , int comp) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_FAV + " WHERE " +
                COL_FAV_COMP+" = '"+comp + "'" +
                " AND " +
                COL_FAV_NUMBER+" = '"+num + "'");

        PushNotificationManager.factory().deleteFavorite(comp, num);
    }

    //Returns 0 if successfull, -1 if error, 1 if max capacity (10)
    public int toggleFavForParticipant(LineInEnrollment participant){

        // Removal has no capacity check. isFavorite is set only after a successful insert, so the
        // flag matches the table.
        if(participant.isFavorite){
            getInstance().delete(participant.number, participant.comp);
            participant.isFavorite = false;
            return querySuccess;
        }else {
            int addResult = getInstance().addData(participant.comp + "", participant.number + "");
            if (addResult == unkownError) {

                return unkownError;
            } else if (addResult == maxNumberOfFavsError) {

                return maxNumberOfFavsError;
            } else {

                participant.isFavorite = true;
                return querySuccess;
            }
        }
    }

    public int getFavCountByComp(String comp){
        SQLiteDatabase db = this.getWritableDatabase();
        // comp is placed straight into the SQL, so it must be a numeric string. count(*) always
        // yields exactly one row.
        Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME_FAV + " WHERE " +COL_FAV_COMP+" = "+comp, null);
        int count = 0;
        if (c != null)
        {
            if (c.getCount() > 0)
            {

                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }
        db.close();
        return count;
    }

    public void setFavorite(LineInEnrollment pr) {
        // Reads the flag from the table, overwriting whatever pr.isFavorite held.
        pr.isFavorite =isFavorite(pr.comp, pr.number);
    }
    public boolean isFavorite(int comp,int num) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME_FAV + " WHERE " +COL_FAV_COMP+" = "+comp + " AND " +
                COL_FAV_NUMBER+" = "+num, null);
        int count = 0;
        if (c != null)
        {
            if (c.getCount() > 0)
            {

                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }
        db.close();
        return count > 0;
    }

    /**
     * Returns favourites whose comp equals either cMain or cTop, as an open cursor the caller must
     * close.
     */
    public Cursor getData(int cMain , int cTop){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME_FAV + " WHERE " + COL_FAV_COMP + " = " + cMain +
                " or comp = " + cTop;
        return db.rawQuery(sql ,null);
    }

    public void addSelfie(SelfieImg selfieImg) {
        SQLiteDatabase db = this.getWritableDatabase();
        // name and description are bound as parameters, while imgId, comp and number are placed
        // into the SQL as numbers. A name already stored violates the primary key, and execSQL
        // then throws SQLException.
        String addStatement = "INSERT INTO " + TABLE_NAME_SELFIE +
                " (imgId , name , comp , number , description ) VALUES (" +
                selfieImg.imgId + ", ?,"+selfieImg.comp+","+selfieImg.number+", ?);";
        db.execSQL(addStatement, new Object[]{selfieImg.name, selfieImg.description});
    }

    public void deleteSelfie(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_SELFIE + " WHERE " +
                COL_SELFIE_NAME+" = ?", new Object[]{name});
    }

    public LinkedList<SelfieImg> getSelfiesBy(int comp , int number){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor data = db.rawQuery("SELECT "+COL_SELFIE_IMG_ID+","+COL_SELFIE_NAME+","+COL_SELFIE_DESCRIPTION+" FROM " + TABLE_NAME_SELFIE +
                " WHERE " + COL_SELFIE_COMP + " = " + comp +
                " and "+COL_SELFIE_NUMBER+" = " + number,null);
        LinkedList<SelfieImg> rv = new LinkedList<>();
        // moveToFirst is false on an empty result, which yields an empty list.
        if (data.moveToFirst()) {
            do {
                int imgId = data.getInt(data.getColumnIndex(COL_SELFIE_IMG_ID));
                String name = data.getString(data.getColumnIndex(COL_SELFIE_NAME));
                String description = data.getString(data.getColumnIndex(COL_SELFIE_DESCRIPTION));
                SelfieImg si = new SelfieImg(imgId,comp,number,description,name,null);
                rv.add(si);
            } while (data.moveToNext());
        }
        data.close();
        return rv;
    }

    public void insertProduct(Product product) {
        // Any failure, including a duplicate code, is swallowed, so callers cannot tell whether
        // the row was stored.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String addStatement = "INSERT INTO " + TABLE_NAME_PRODUCTS + " (" + COL_PRODUCTS_KIND + ", " + COL_PRODUCTS_CODE + ", " +
                    COL_PRODUCTS_ACCESS + ") VALUES ('" +
                    product.kind.name() + "', ?, " + product.access + ");";
            db.execSQL(addStatement, new Object[]{product.code});
        } catch (Exception e){
        }
    }

    public Product[] getAllProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor data = db.rawQuery("SELECT * FROM " + TABLE_NAME_PRODUCTS + ";",null);
        // getCount sizes the array before reading, so every slot gets filled; an empty table gives
        // a zero-length array.
        Product[] products = new Product[data.getCount()];
        int index = 0;
        if (data.moveToFirst()) {
            do {
                // valueOf throws IllegalArgumentException if a stored kind text matches no
                // ProductKind constant.
                ProductKind kind = ProductKind.valueOf(data.getString(data.getColumnIndex(COL_PRODUCTS_KIND)));
                String code = data.getString(data.getColumnIndex(COL_PRODUCTS_CODE));
                int access = data.getInt(data.getColumnIndex(COL_PRODUCTS_ACCESS));
                products[index] = new Product(kind, code, access, code);
                index++;
            } while (data.moveToNext());
        }
        data.close();
        return products;
    }

    public void deleteProduct(String code) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_PRODUCTS + " WHERE " + COL_PRODUCTS_CODE+" = ?", new Object[]{code});
    }

    public void deleteAllProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_PRODUCTS + ";");
    }

    public void replaceVirtualResult(int comp, int number, String startTime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // REPLACE removes any existing row with the same (comp, number) and inserts a new one, so
        // a previous endTime becomes NULL.
        db.execSQL("REPLACE INTO " + TABLE_NAME_VIRTUAL_RESULTS + " (" + COL_FAV_COMP + ", " + COL_FAV_NUMBER + ", startTime) VALUES(" +
                comp + ", " + number + ", ?);", new Object[]{startTime});
    }

    public void updateVirtualResult(int comp, int number, String endTime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Changes nothing unless replaceVirtualResult has created the row first.
        db.execSQL("UPDATE " + TABLE_NAME_VIRTUAL_RESULTS + " SET endTime = ? WHERE 1=1 AND " +
                COL_FAV_COMP + " = " + comp + " AND " +
                COL_FAV_NUMBER + " = " + number + " ;", new Object[]{endTime});
    }

    public VirtualResult getVirtualResult(int comp, int number)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        VirtualResult virtualResult = null;
        Cursor data = db.rawQuery("SELECT * FROM " + TABLE_NAME_VIRTUAL_RESULTS + " WHERE 1=1 AND " +
                COL_FAV_COMP + " = " + comp + " AND " +
                COL_FAV_NUMBER + " = " + number + " ;", null);
        // Returns null when no row exists; endTime stays null until updateVirtualResult sets it.
        if (data.moveToFirst()) {
            String startTime = data.getString(data.getColumnIndex("startTime"));
            String endTime = data.getString(data.getColumnIndex("endTime"));
            virtualResult = new VirtualResult(comp, number, startTime, endTime);
        }
        data.close();

        return virtualResult;
    }

    public void deleteLocations(int comp, int number)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_LOCATION + " WHERE 1=1 AND " +
                COL_FAV_COMP + " = " + comp + " AND " +
                COL_FAV_NUMBER + " = " + number + " ;");
    }

    public int insertLocation(int comp, int number, double latitude, double longitude, long timeStamp)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_FAV_COMP, comp);
        contentValues.put(COL_FAV_NUMBER, number);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("timeStamp", timeStamp);
        // insert returns the new row id, which is also siduri, or -1 on failure. The cast keeps
        // only the low 32 bits of the long.
        long result = db.insert(TABLE_NAME_LOCATION, null, contentValues);

        return (int) result;
    }

    public GpsLocation[] getLocations(int comp, int number)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no ORDER BY, so points come back in whatever order SQLite returns, not sorted
        // by timeStamp.
        Cursor data = db.rawQuery("SELECT * FROM " + TABLE_NAME_LOCATION + " WHERE " + COL_FAV_COMP + " = " + comp +
                " AND " +COL_FAV_NUMBER + " = " + number + ";",null);

        GpsLocation[] locations = new GpsLocation[data.getCount()];
        int index = 0;
        if (data.moveToFirst()) {
            do {
                int siduri = data.getInt(data.getColumnIndex("siduri"));
                // comp and number are read back from the row; the WHERE clause makes them equal
                // the parameters.
                comp = data.getInt(data.getColumnIndex(COL_FAV_COMP));
                number = data.getInt(data.getColumnIndex(COL_FAV_NUMBER));
                double latitude = data.getDouble(data.getColumnIndex("latitude"));
                double longitude = data.getDouble(data.getColumnIndex("longitude"));
                long timeStamp = data.getLong(data.getColumnIndex("timeStamp"));
                locations[index] = new GpsLocation(siduri, comp, number, latitude, longitude, timeStamp);
                index++;
            } while (data.moveToNext());
        }
        data.close();
        return locations;
    }
}
