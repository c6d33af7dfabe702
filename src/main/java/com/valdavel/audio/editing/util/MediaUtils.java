/*
 * Queries the device media index for images, audio and videos on background threads and hands the
 * results to callbacks on the UI thread. Each loader follows the same path: query the
 * external-content table newest-modified first, drop rows whose file is gone or fails a size or
 * duration check, optionally keep only files directly inside one folder, and wrap each survivor in
 * a MediaModel. The remaining static helpers delete or re-point index rows by exact file path, ask
 * the media scanner to rescan a path, and format millisecond or second counts as clock strings.
 */
package com.valdavel.audio.editing.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valdavel.audio.editing.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unused")
public class MediaUtils {

    /**
     * Used both to build the placeholder clause and as its bound arguments, so the clause gets
     * exactly one placeholder per entry.
     */
    private static final String[] IMAGE_TYPE = new String[]{"image/jpeg", "image/png",
            "image/jpg", "image/bmp", "image/webp"};

    /**
     * Selected only by the folder-filtered loadPictures when loadGif is true.
     */
    private static final String[] IMAGE_TYPE_WITH_GIF = new String[]{"image/jpeg", "image/png",
            "image/jpg", "image/bmp", "image/webp", "image/gif"};

    /**
     * Builds an OR chain of MIME-type placeholders, one fewer " or " than entries. For example,
     * two types give "mime_type=? or mime_type=?". An empty array still yields one placeholder.
     */
    private static String getImageSelection(String[] type) {
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.Media.MIME_TYPE);
        for (int i = 0; i < type.length - 1; i++) {
            selection.append("=? or ").append(MediaStore.Images.Media.MIME_TYPE);
        }
        selection.append("=?");
        return selection.toString();
    }

    /**
     * Lists every image of the five GIF-free types across the whole device, newest first. It does
     * nothing if either argument is null. If the query returns no cursor, the callback is never
     * called.
     */
    public static void loadPictures(Activity mActivity, LoadMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                ArrayList<MediaModel> lists = new ArrayList<>();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                };
                String selection = getImageSelection(IMAGE_TYPE);
                String[] selectionArgs = IMAGE_TYPE;
                String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Index rows can point at files that no longer exist, so each path is
                        // checked on disk before use.
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        // Zero-byte images are skipped.
                        long size = FileUtils.getFileSize(storageFile);
                        if (size == 0) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        model.setSizeV(size);
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[1])));
                        model.setWidth(cursor.getInt(cursor.getColumnIndex(columns[2])));
                        model.setHeight(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        // Within this class, images get flag 0, audio 1 and video 2.
                        model.setFlag(0);
                        lists.add(model);
                    }
                    // The cursor is closed before the list is posted, and the callback always runs
                    // on the main thread.
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(lists));
                }
            }).start();
        }
    }

    /**
     * Same as the device-wide loader, but it keeps only files whose parent folder equals
     * albumPath, and it adds GIFs when loadGif is true.
     */
    public static void loadPictures(Activity mActivity, String albumPath, boolean loadGif, LoadMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                ArrayList<MediaModel> lists = new ArrayList<>();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                };
                String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
                Cursor cursor;
                if (loadGif) {
                    String selection = getImageSelection(IMAGE_TYPE_WITH_GIF);
                    String[] selectionArgs = IMAGE_TYPE_WITH_GIF;
                    cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);

                } else {
                    String selection = getImageSelection(IMAGE_TYPE);
                    String[] selectionArgs = IMAGE_TYPE;
                    cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        // A path with no parent, such as a root entry, cannot belong to any album
                        // and is skipped.
                        if (storageFile.getParentFile() == null) {
                            continue;
                        }
                        String fileParentPath = storageFile.getParentFile().getAbsolutePath();
                        // The match is exact string equality. An album path with a trailing slash
                        // or a relative form matches nothing, and files in subfolders are
                        // excluded. A null albumPath therefore yields an empty list.
                        if (!fileParentPath.equals(albumPath)) {
                            continue;
                        }
                        long size = FileUtils.getFileSize(storageFile);
                        if (size == 0) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        model.setSizeV(size);
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[1])));
                        model.setWidth(cursor.getInt(cursor.getColumnIndex(columns[2])));
                        model.setHeight(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        model.setFlag(0);
                        lists.add(model);
                    }
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(lists));
                }
            }).start();
        }
    }

    /**
     * Delivers only the newest qualifying image, using the same type, existence and size filters
     * as loadPictures.
     */
    public static void loadFirstPicture(Activity mActivity, LoadFirstMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                };
                String selection = getImageSelection(IMAGE_TYPE);
                String[] selectionArgs = IMAGE_TYPE;
                String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    // The model is created before the loop. If no row qualifies, the callback
                    // still receives a model with none of its setters applied.
                    MediaModel model = new MediaModel();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        long size = FileUtils.getFileSize(storageFile);
                        if (size == 0) {
                            continue;
                        }
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        model.setSizeV(size);
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[1])));
                        model.setWidth(cursor.getInt(cursor.getColumnIndex(columns[2])));
                        model.setHeight(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        model.setFlag(0);
                        // The loop stops at the first qualifying row, which is the most recently
                        // modified because of the descending order.
                        break;
                    }
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(model));
                }
            }).start();
        }
    }

    /**
     * Lists all audio on the device, newest first, keeping only existing files at least one second
     * long.
     */
    @SuppressLint("Range")
    public static void loadAudios(Activity mActivity, LoadMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                ArrayList<MediaModel> lists = new ArrayList<>();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.MIME_TYPE
                };
                // An empty selection with no arguments applies no filter, so every audio row is
                // returned.
                String selection = "";
                String[] selectionArgs = new String[]{};
                String orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        // The duration is in milliseconds, so 999 is skipped and 1000 is kept.
                        long duration = cursor.getLong(cursor.getColumnIndex(columns[1]));
                        if (duration < 1000) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        // Unlike images, audio is not filtered by size, so a zero-byte file with a
                        // valid duration still appears.
                        model.setSizeV(FileUtils.getFileSize(storageFile));
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setDuration(duration);
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[2])));
                        model.setFlag(1);
                        lists.add(model);
                    }
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(lists));
                }
            }).start();
        }
    }

    /**
     * Folder-filtered audio loader. It uses the same exact parent-path match as the album picture
     * loader, then the same one-second duration floor as loadAudios.
     */
    @SuppressLint("Range")
    public static void loadAudios(Activity mActivity, String albumPath, LoadMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                ArrayList<MediaModel> lists = new ArrayList<>();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.MIME_TYPE
                };
                String selection = "";
                String[] selectionArgs = new String[]{};
                String orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        if (storageFile.getParentFile() == null) {
                            continue;
                        }
                        String fileParentPath = storageFile.getParentFile().getAbsolutePath();
                        if (!fileParentPath.equals(albumPath)) {
                            continue;
                        }
                        long duration = cursor.getLong(cursor.getColumnIndex(columns[1]));
                        if (duration < 1000) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        model.setSizeV(FileUtils.getFileSize(storageFile));
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setDuration(duration);
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[2])));
                        model.setFlag(1);
                        lists.add(model);
                    }
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(lists));
                }
            }).start();
        }
    }

    /**
     * Lists all videos, newest first, keeping existing files with a nonzero duration, together
     * with their width and height.
     */
    @SuppressLint("Range")
    public static void loadVideos(Activity mActivity, LoadMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                ArrayList<MediaModel> lists = new ArrayList<>();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT
                };
                String selection = "";
                String[] selectionArgs = new String[]{};
                String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        long duration = cursor.getLong(cursor.getColumnIndex(columns[1]));
                        // Only a duration of exactly zero is dropped, so a 500 ms clip is kept
                        // here, while audio would reject it.
                        if (duration == 0) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        model.setSizeV(FileUtils.getFileSize(storageFile));
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setDuration(duration);
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[2])));
                        model.setWidth(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        model.setHeight(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        model.setFlag(2);
                        lists.add(model);
                    }
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(lists));
                }
            }).start();
        }
    }

    /**
     * Folder-filtered video loader. It uses the exact parent-path match followed by the nonzero
     * duration check.
     */
    public static void loadVideos(Activity mActivity, String albumPath, LoadMediaCallback callback) {
        if (mActivity != null && callback != null) {
            new Thread(() -> {
                ArrayList<MediaModel> lists = new ArrayList<>();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] columns = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT
                };
                String selection = "";
                String[] selectionArgs = new String[]{};
                String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mActivity.getContentResolver().query(uri, columns, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        File storageFile = new File(path);
                        if (!storageFile.exists()) {
                            continue;
                        }
                        if (storageFile.getParentFile() == null) {
                            continue;
                        }
                        String fileParentPath = storageFile.getParentFile().getAbsolutePath();
                        if (!fileParentPath.equals(albumPath)) {
                            continue;
                        }
                        long duration = cursor.getLong(cursor.getColumnIndex(columns[1]));
                        if (duration == 0) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        model.setName(storageFile.getName());
                        model.setSizeV(FileUtils.getFileSize(storageFile));
                        model.setSize(FileUtils.getFileSizeToS(storageFile));
                        model.setDuration(duration);
                        model.setMimeType(cursor.getString(cursor.getColumnIndex(columns[2])));
                        model.setWidth(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        model.setHeight(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        model.setFlag(2);
                        lists.add(model);
                    }
                    cursor.close();
                    mActivity.runOnUiThread(() -> callback.callback(lists));
                }
            }).start();
        }
    }

    /**
     * Removes image index rows whose stored path equals the given path exactly. An empty or null
     * path returns immediately.
     */
    public static void deletePicture(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String whereClause = MediaStore.Images.Media.DATA + "=?";
        String[] whereArgs = new String[]{path};
        // Only the index row is removed; nothing here deletes the file on disk.
        context.getContentResolver().delete(uri, whereClause, whereArgs);
    }

    /**
     * Video counterpart of deletePicture, matching on the exact stored path.
     */
    public static void deleteVideo(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String whereClause = MediaStore.Video.Media.DATA + "=?";
        String[] whereArgs = new String[]{path};
        context.getContentResolver().delete(uri, whereClause, whereArgs);
    }

    /**
     * Audio counterpart of deletePicture, matching on the exact stored path.
     */
    public static void deleteAudio(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String whereClause = MediaStore.Audio.Media.DATA + "=?";
        String[] whereArgs = new String[]{path};
        context.getContentResolver().delete(uri, whereClause, whereArgs);
    }

    /**
     * Re-points audio index rows from the old path src to dst. Either path being empty or null
     * makes it return without changes.
     */
    public static void updateAudioName(Context context, String src, String dst) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        if (TextUtils.isEmpty(dst)) {
            return;
        }
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String whereClause = MediaStore.Audio.Media.DATA + "=?";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, dst);
            // Only the index entry changes, not the file on disk. Any exception is printed and
            // swallowed, so the caller gets no signal of failure.
            context.getContentResolver().update(uri, values, whereClause, new String[]{src});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Video counterpart of updateAudioName, with the same empty-path guards and swallowed
     * exceptions.
     */
    public static void updateVideoName(Context context, String src, String dst) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        if (TextUtils.isEmpty(dst)) {
            return;
        }
        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String whereClause = MediaStore.Video.Media.DATA + "=?";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, dst);
            context.getContentResolver().update(uri, values, whereClause, new String[]{src});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 指定的时间转换分秒
     */
    public static String updateTime2(long millis) {
        // Sub-second remainders are truncated and minutes are not wrapped into hours. For example,
        // 125000 gives "02:05" and 3725000 gives "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /*指定的时间转换时分秒*/
    public static String updateTime3(int time) {
        int hour;
        int minute;
        int second;
        String stringTime;
        // For example, 3725000 ms gives 3725 s, which becomes 62 min 5 s and then 1 h 2 min, so
        // the result is "01:02:05". The below-60 branches give the same result as plain division.
        second = time / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        } else {
            minute = 0;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        } else {
            hour = 0;
        }
        stringTime = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        return stringTime;
    }

    /**
     * Asks the media scanner to index one path, with no MIME type hint, then broadcasts a
     * scan-file intent for the URI the scanner reports.
     */
    public static void refreshSystemMedia(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(
                context, new String[]{path}, null, (p, uri) -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                });
    }

    /**
     * Subtracts two "HH:MM:SS" strings field by field, with no carry between fields. For example,
     * "00:01:05" to "00:02:30" gives "00:01:25".
     */
    public static String calcTime(String beginTime, String endTime) {
        // Returned unchanged when parsing fails, for example when either string has fewer than
        // three colon-separated fields or a non-numeric part.
        String time = "00:00:10";
        try {
            String[] beginArr = beginTime.split(":");
            String[] endArr = endTime.split(":");
            int hour = Integer.parseInt(endArr[0]) - Integer.parseInt(beginArr[0]);
            int minute = Integer.parseInt(endArr[1]) - Integer.parseInt(beginArr[1]);
            int second = Integer.parseInt(endArr[2]) - Integer.parseInt(beginArr[2]);
            time = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Formats the remaining seconds, duration minus index, as "HH:MM:SS" after the prefix pre. For
     * example, pre "-" with 3725 and 5 leaves 3720, giving "-01:02:00".
     */
    public static String formatTimeUnit1(String pre, int duration, int index) {
        try {
            return String.format(Locale.CHINA,
                    "%s%02d:%02d:%02d",
                    pre, (duration - index) / 3600, ((duration - index) % 3600) / 60, (duration - index) % 60);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Receives a possibly empty list, always on the UI thread.
     */
    public interface LoadMediaCallback {

        void callback(ArrayList<MediaModel> lists);
    }

    /**
     * Receives exactly one model on the UI thread, which may be unpopulated when nothing matched.
     */
    public interface LoadFirstMediaCallback {

        void callback(MediaModel model);
    }
}
