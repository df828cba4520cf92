// Stand-in for Firebase Storage's StorageReference: a path into the in-memory blob store. Uploads
// read the file or content URI through the application's ContentResolver; tasks complete on the
// main looper. Only the members the app calls.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import standin.Blobs;
import standin.MainLooperTasks;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A child path; repeated and edge slashes are dropped, as the real library does. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(part);
        }
        return new StorageReference(joined.toString());
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(MainLooperTasks.call(() -> {
            byte[] bytes;
            // getInstance() takes no context, so the running application's resolver reads the URI.
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("Cannot open " + uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                bytes = out.toByteArray();
            } catch (IOException | SecurityException e) {
                throw new StorageException(e.toString());
            }
            Blobs.BY_PATH.put(path, bytes);
            return new UploadTask.TaskSnapshot(this);
        }));
    }

    public Task<Uri> getDownloadUrl() {
        return MainLooperTasks.call(() -> {
            if (!Blobs.BY_PATH.containsKey(path)) throw notFound();
            return Uri.parse(Blobs.BASE_URL + Uri.encode(path));
        });
    }

    public Task<Void> delete() {
        return MainLooperTasks.call(() -> {
            if (Blobs.BY_PATH.remove(path) == null) throw notFound();
            return null;
        });
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location.");
    }
}
