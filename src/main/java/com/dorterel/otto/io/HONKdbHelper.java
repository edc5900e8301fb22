package com.dorterel.otto.io;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorterel.otto.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves the honk database that ships in the assets. The file is copied onto the device and then
 * opened directly by path.
 */
public class HONKdbHelper extends SQLiteOpenHelper {
	private static String TAG = "HONKdbHelper"; // Tag just for the LogCat
												// window
	public static String DATABASE_PATH;
	public static final String DATABASE_NAME = "honk.db";

	public static final int DATABASE_VERSION = 1;
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public HONKdbHelper(Context context) {
		// The database is opened by path rather than through getWritableDatabase, so the onCreate
		// and onUpgrade overrides are not reached from this class.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
		String packageName = context.getPackageName(); 
		DATABASE_PATH = String.format(context.getString(R.string.str_databasepath), packageName);

		// db is still null here, so the asset is copied only when no database file exists yet,
		// and the file is then opened.
		openDataBase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HONKdb.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		HONKdb.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Check if the database already exists by trying to open it read-only.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean doesExist = false;

		try {
			// Returns true only if the file opens read-only; that handle is closed straight away.
			String myPath = DATABASE_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			Log.e(this.getClass().toString(),
					"Error while CHECKING honk database!");
		}

		if (checkDB != null) {
			checkDB.close();
		}

		doesExist = checkDB == null ? false : true;

		return doesExist;
	}

	/**
	 * Copies the database from the assets folder to the database path.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		try {
			String outFileName = DATABASE_PATH + DATABASE_NAME;
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				byte[] buffer = new byte[1024];
				int length;

				// read returns -1 at the end of the stream, which ends the loop. FileOutputStream has
				// already truncated any existing file.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} finally {
				myOutput.close();
			}
		} finally {
			myInput.close();
		}
	}

	/**
	 * Calling this method starts the copy process and
	 * overwrites the honk database.
	 */
	public void createDataBase() {
		try {
			this.copyDataBase();
		} catch (IOException e) {
			// Error is unchecked, so a missing asset propagates out of the constructor.
			throw new Error("Error copying "+ DATABASE_NAME);
		}
	}

	/**
	 * Open the honk database
	 * @return returns database object
	 * @throws SQLException
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		SQLiteDatabase defaultDB = null;

		// Open the database
		String myPath = DATABASE_PATH + DATABASE_NAME;
		// Later calls return the cached handle without copying again.
		if (db == null) {
			if (!checkDataBase()) {
				createDataBase();
			}
			defaultDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			db = defaultDB;
		}
		return db;
	}

}
