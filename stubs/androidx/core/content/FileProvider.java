// Stand-in for AndroidX FileProvider: content URIs for the app's own files
// (content://<authority>/<root>/<path>, with roots for the files, cache and external dirs, or the
// file system root), and a provider that serves them back; the paths XML is not read.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        String[][] roots = roots(context);
        for (String[] root : roots) {
            if (root[1] != null && (path.equals(root[1]) || path.startsWith(root[1] + "/"))) {
                String rel = path.substring(root[1].length());
                if (rel.startsWith("/")) rel = rel.substring(1);
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root[0]).appendEncodedPath(Uri.encode(rel, "/")).build();
            }
        }
        // AndroidX throws IllegalArgumentException for a file under no configured root; here such
        // a file gets a "root" URI carrying its full path.
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root").appendEncodedPath(Uri.encode(path.substring(1), "/")).build();
    }

    private static String[][] roots(Context context) {
        return new String[][] {
                {"files", canonical(context.getFilesDir())},
                {"cache", canonical(context.getCacheDir())},
                {"external_files", canonical(context.getExternalFilesDir(null))},
                {"external_cache", canonical(context.getExternalCacheDir())},
        };
    }

    private static String canonical(File dir) {
        if (dir == null) return null;
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return dir.getAbsolutePath();
        }
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        String encoded = uri.getEncodedPath();
        if (encoded == null || encoded.length() < 2) throw new FileNotFoundException("No file for " + uri);
        encoded = encoded.substring(1);
        int slash = encoded.indexOf('/');
        String tag = Uri.decode(slash < 0 ? encoded : encoded.substring(0, slash));
        String rel = slash < 0 ? "" : Uri.decode(encoded.substring(slash + 1));
        if ("root".equals(tag)) return new File("/" + rel);
        for (String[] root : roots(getContext())) {
            // AndroidX checks that the canonical result stays inside its root and throws
            // SecurityException otherwise; here rel is joined without that check, and an unknown
            // root gives FileNotFoundException.
            if (root[0].equals(tag) && root[1] != null) return new File(root[1], rel);
        }
        throw new FileNotFoundException("Unable to find configured root for " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] cols = projection == null ? new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : projection;
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        Object[] row = new Object[cols.length];
        // AndroidX returns only the requested DISPLAY_NAME and SIZE columns; here every requested
        // column is kept, with null in the others.
        for (int i = 0; i < cols.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(cols[i])) row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(cols[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try {
            String name = getFileForUri(uri).getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
                if (mime != null) return mime;
            }
        } catch (FileNotFoundException ignored) {
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return getFileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
