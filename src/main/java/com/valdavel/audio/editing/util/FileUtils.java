package com.valdavel.audio.editing.util;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/**
 * File helpers for the output folders and names.
 */
public class FileUtils {
    private static final Random RANDOM = new Random();

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false for a folder that already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A name unique enough for a new output: the time in ms and four random digits. */
    public static String getRandomFileName() {
        // %04d keeps four digits, e.g. 7 at 1234 ms gives "12340007"; two names in the same ms
        // clash once in 10 000.
        return System.currentTimeMillis() + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    /** The extension with its dot, e.g. ".mp3"; "" when the name has none. */
    public static String getSuffix(String name) {
        // lastIndexOf keeps only the last part, so "a.b.mp3" gives ".mp3"; null also gives "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static boolean delFile(String path) {
        File file = new File(path);
        // False for folders and missing paths.
        return file.isFile() && file.delete();
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** The size as text: B, KB, MB or GB with two decimals. */
    public static String getFileSizeToS(File file) {
        double size = getFileSize(file);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Stops at GB, so larger sizes stay in GB. Example: 1 572 864 B is 1536 KB, shown as
        // "1.50MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
