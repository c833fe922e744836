/*
 * Static string helpers: a path is checked segment by segment, an image MIME type is taken from
 * the text after the last dot, and base64 text becomes bytes. Nothing here touches the file
 * system.
 */
package app.admob;

import android.util.Base64;

import java.util.Locale;

/**
 * Path, MIME type and base64 helpers for the files the web app reads and writes.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** A non-empty absolute path with no ".." segment. */
    public static boolean isValidPath(String path) {
        // A null or relative path fails here, before split would be called on it.
        if (path == null || !path.startsWith("/")) {
            return false;
        }
        // The leading slash makes the first segment empty, which passes. Only a segment exactly
        // equal to ".." fails, so "a..b" passes.
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /** The image MIME type of the path's extension, or null when it is not an image. */
    public static String mimeTypeOf(String path) {
        // With no dot, lastIndexOf gives -1, so the whole path is compared: "/tmp/png" returns
        // null, while "/x/Photo.PNG" gives "png".
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + extension;
            default:
                return null;
        }
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
