// Stand-in for the platform's media provider (MediaStore, authority "media") under Robolectric,
// not the real MediaProvider: a ContentProvider over SQLite with the external audio, video and
// images tables (whole-table URIs only) and the columns the app reads, filters and orders by.
// Like the platform, deleting rows also deletes their files; a delete by "_data=?" also removes
// an unindexed file under shared storage (the platform indexes such files by itself). Updates
// change nothing and getType knows no type (the app uses neither).
// Registered by tests/runs (no Robolectric here), e.g.
//   Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
// and fed with addAudio / addVideo / addImage for the files they make.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProviderStandIn extends ContentProvider {
    private static final String[] TABLES = {"audio", "video", "images"};
    private static final String COLUMNS = "_data TEXT, mime_type TEXT, duration INTEGER,"
            + " width INTEGER, height INTEGER, date_modified INTEGER";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media", i);
        }
    }

    private SQLiteOpenHelper helper;

    public MediaProviderStandIn() { }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String t : TABLES) db.execSQL("CREATE TABLE " + t + " (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLES[match(uri)], projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        fillFromFile(v);
        if (!v.containsKey("date_modified")) v.put("date_modified", System.currentTimeMillis() / 1000);
        long id = helper.getWritableDatabase().insert(TABLES[code], null, v);
        if (id < 0) return null;
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = TABLES[match(uri)];
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.query(table, new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) if (c.getString(0) != null) paths.add(c.getString(0));
        }
        if (paths.isEmpty() && selection != null && selectionArgs != null && selectionArgs.length == 1
                && selection.replace(" ", "").equalsIgnoreCase("_data=?")
                && inSharedStorage(selectionArgs[0])) {
            paths.add(selectionArgs[0]);
        }
        int count = db.delete(table, selection, selectionArgs);
        for (String p : paths) {
            File f = new File(p);
            if (f.isFile()) f.delete();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // ---- helpers for tests and runs: index a file they made ----

    public static Uri addAudio(ContentResolver cr, File file, long durationMs, String mimeType) {
        return add(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, durationMs, mimeType, 0, 0);
    }

    public static Uri addVideo(ContentResolver cr, File file, long durationMs, String mimeType, int width, int height) {
        return add(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, durationMs, mimeType, width, height);
    }

    public static Uri addImage(ContentResolver cr, File file, String mimeType, int width, int height) {
        return add(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, 0, mimeType, width, height);
    }

    private static Uri add(ContentResolver cr, Uri table, File file, long durationMs, String mime, int width, int height) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("duration", durationMs);
        v.put("mime_type", mime);
        v.put("width", width);
        v.put("height", height);
        return cr.insert(table, v);
    }

    // ---- internals ----

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** The modification time from the file at _data, unless given. */
    private static void fillFromFile(ContentValues v) {
        String data = v.getAsString("_data");
        if (data == null) return;
        File f = new File(data);
        if (!v.containsKey("date_modified") && f.exists()) v.put("date_modified", f.lastModified() / 1000);
    }

    /** Under shared storage (on a device both roots are the same; Robolectric gives two). */
    private static boolean inSharedStorage(String path) {
        try {
            String p = new File(path).getCanonicalPath();
            File[] roots = {Environment.getExternalStorageDirectory(),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile()};
            for (File root : roots) {
                if (root != null && p.startsWith(root.getCanonicalPath() + File.separator)) return true;
            }
        } catch (Exception e) {
            // not a usable path
        }
        return false;
    }
}
