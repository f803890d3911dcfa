package com.selvimex.androidutils.FileManager;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for offline documents: extensions, folder sizes, local files of file URIs.
 */
public class FileUtils {

    /** The extension of a MIME type, e.g. "pdf" for application/pdf; "bin" when unknown. */
    public static String getFileExtension(String mimeType) {
        String type = mimeType;
        int parameters = type.indexOf(';');
        if (parameters >= 0) {
            type = type.substring(0, parameters);
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type.trim().toLowerCase());
        return extension != null ? extension : "bin";
    }

    /** Total size in bytes of the files under the folder. */
    public static long getDirectorySize(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    /** The local file of a file: URI, or of a plain path. */
    public static File getFile(Context context, Uri uri) {
        String path = uri.getPath();
        return new File(path != null ? path : uri.toString());
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Closes the stream, file or connection body if there is one; a failure to close is only printed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The file of a path: an absolute path as it is, a plain name in the app's files directory. */
    public static File getFile(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }

    /** The extension of a file name, e.g. "jpg" for "photo.jpg"; "" when it has none. */
    public static String getFileExtension(Context context, String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(dot + 1) : "";
    }
}
