package com.pridevo.telekomwifi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevo.telekomwifi.model.MTile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves map tiles from a prebuilt SQLite file shipped in assets. onCreate and onUpgrade are empty
 * because the schema and data come from that file.
 */
public class MTileDBHelper extends SQLiteOpenHelper {

    private static final String LOG = "MTileDBHelper";
    private final String DB_PATH;
    private static final String DB_NAME = "MTilesDB.db";
    private final Context appContext;
    private SQLiteDatabase myMTileDB;

    public MTileDBHelper(Context context) {
        super(context, DB_NAME, null, 1);

        this.appContext = context;
        // The app's own databases folder, where SQLiteOpenHelper keeps DB_NAME.
        this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public void createDataBase() throws IOException {
        // check if the database exists in internal directory
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // need to have an empty database created
            this.getReadableDatabase();

            try {
                //copy the file from "assets"
                copyDataBase();
            } catch (IOException e) {
                // A failed copy surfaces as an Error, not as the declared IOException.
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Any SQLiteException, including one from an unreadable file, counts as "not present"
            // and leads to a fresh copy.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB == null ? false : true;
    }

    // Copies your database from your local assets-folder to the just created
    // empty database in the system folder, from where it can be accessed and
    // handled.
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = appContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream. The loop also stops on a read of 0 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();

        myInput.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void openDataBase() throws SQLException {
        // Open the database
        String myPath = DB_PATH + DB_NAME;
        // Must run before getTile; until then myMTileDB is null.
        myMTileDB = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    public String getTile(MTile getTile){
        // Returns the image column of the first matching row, or null when no tile has these x, y
        // and z.
        String SQL = "SELECT image FROM tiles WHERE x="+getTile.getX()+" AND y="+getTile.getY()+" AND z="+getTile.getZ();
        String image = null;
        Cursor cursor = myMTileDB.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            image = cursor.getString(0);
            cursor.close();
        }else{
            cursor.close();
        }
        return image;
    }

    @Override
    public synchronized void close() {

        // This handle was opened directly rather than through the helper, so it is closed here
        // before the helper's own close.
        if (myMTileDB != null)
            myMTileDB.close();

        super.close();
    }

}
