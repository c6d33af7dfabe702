// Stand-in for the platform's media provider (MediaStore, authority "media") under Robolectric,
// not the real MediaProvider: a ContentProvider over SQLite with the external audio, video and
// images tables and the columns the app reads, filters, orders, deletes and updates by.
// Like the platform, deleting rows also deletes their files; a delete by "_data=?" also removes
// an unindexed file under shared storage (the platform indexes such files by itself).
// Registered by tests/runs (no Robolectric here), e.g.
//   Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
// and fed with addAudio / addVideo / addImage for the files they make.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaProviderStandIn extends ContentProvider {
    private static final String[] TABLES = {"audio", "video", "images"};
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, duration INTEGER,"
            + " width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER";
    private static final int ITEM = 100;   // match code + ITEM = one row by id
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media", i);
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media/#", i + ITEM);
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
        int code = match(uri);
        String limit = null;
        if (sortOrder != null) {                                  // "... LIMIT n" in the order
            int at = sortOrder.toLowerCase(Locale.ROOT).lastIndexOf(" limit ");
            if (at >= 0) {
                limit = sortOrder.substring(at + 7).trim();
                sortOrder = sortOrder.substring(0, at);
            }
        }
        Cursor c = helper.getReadableDatabase().query(TABLES[code % ITEM], projection,
                where(uri, code, selection), whereArgs(uri, code, selectionArgs), null, null, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code >= ITEM) throw new IllegalArgumentException("insert into an item: " + uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        fillFromFile(v);
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey("date_added")) v.put("date_added", now);
        if (!v.containsKey("date_modified")) v.put("date_modified", now);
        long id = helper.getWritableDatabase().insert(TABLES[code], null, v);
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(uri, id);
        notifyChange(uri);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String table = TABLES[code % ITEM];
        String where = where(uri, code, selection);
        String[] args = whereArgs(uri, code, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.query(table, new String[]{"_data"}, where, args, null, null, null)) {
            while (c.moveToNext()) if (c.getString(0) != null) paths.add(c.getString(0));
        }
        if (paths.isEmpty() && selection != null && selectionArgs != null && selectionArgs.length == 1
                && selection.replace(" ", "").equalsIgnoreCase("_data=?")
                && inSharedStorage(selectionArgs[0])) {
            paths.add(selectionArgs[0]);
        }
        int count = db.delete(table, where, args);
        for (String p : paths) {
            File f = new File(p);
            if (f.isFile()) f.delete();
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        ContentValues v = new ContentValues(values);
        if (v.containsKey("_data") && !v.containsKey("_display_name")) {
            File f = new File(String.valueOf(v.getAsString("_data")));
            v.put("_display_name", f.getName());
            v.put("title", baseName(f.getName()));
        }
        int count = helper.getWritableDatabase().update(TABLES[code % ITEM], v,
                where(uri, code, selection), whereArgs(uri, code, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) return null;
        String kind = TABLES[code % ITEM].equals("images") ? "image" : TABLES[code % ITEM];
        return (code >= ITEM ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
    }

    // ---- helpers for tests and runs: index a file they made ----

    public static Uri addAudio(ContentResolver cr, File file, long durationMs, String mimeType) {
        return add(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, durationMs, mimeType, 0, 0);
    }

    /** Like addAudio, with the duration read by ffprobe and the MIME type guessed from the extension. */
    public static Uri addAudio(ContentResolver cr, File file) {
        return addAudio(cr, file, probeDurationMs(file), guessMime(file.getName()));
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

    /** The media's duration in ms from /usr/bin/ffprobe, 0 if it cannot be read. */
    public static long probeDurationMs(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
            p.getOutputStream().close();
            String line;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                line = r.readLine();
            }
            return p.waitFor() == 0 && line != null ? Math.round(Double.parseDouble(line.trim()) * 1000) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String guessMime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/x-wav";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "flac": return "audio/flac";
            case "amr": return "audio/amr";
            default: return "audio/*";
        }
    }

    // ---- internals ----

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    private static String where(Uri uri, int code, String selection) {
        if (code < ITEM) return selection;
        return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, int code, String[] args) {
        if (code < ITEM) return args;
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) System.arraycopy(args, 0, all, 1, n);
        return all;
    }

    /** Name, title, size and modification time from the file at _data, unless given. */
    private static void fillFromFile(ContentValues v) {
        String data = v.getAsString("_data");
        if (data == null) return;
        File f = new File(data);
        if (!v.containsKey("_display_name")) v.put("_display_name", f.getName());
        if (!v.containsKey("title")) v.put("title", baseName(f.getName()));
        if (!v.containsKey("_size")) v.put("_size", f.length());
        if (!v.containsKey("date_modified") && f.exists()) v.put("date_modified", f.lastModified() / 1000);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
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

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }
}
