/*
 * The constructor copies the bundled file into the database path before any open, so
 * SQLiteOpenHelper finds an existing database. onCreate and onUpgrade do nothing. onOpen makes
 * sure the texts table exists each time the database is opened.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's local database. Its first open copies the bundled assets/databases/NAME (the area
 * tables t_area, subareas and subarea_distance); the texts table holds the server texts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "db_someday5";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // If the asset is missing or the copy fails, the partial file is deleted. A later
            // constructor then tries the copy again instead of leaving a half-written file.
            try (InputStream in = context.getAssets().open("databases/" + name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS texts (id INTEGER PRIMARY KEY, tag_name TEXT, value_text TEXT, updated_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
