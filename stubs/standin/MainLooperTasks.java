// Stand-in support: tasks of the Firebase and Play services stand-ins, completed on the main looper
// like the real libraries' callbacks.
package standin;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.Callable;

public final class MainLooperTasks {
    private MainLooperTasks() {}

    /** Runs work on the main looper; its value completes the task, its exception fails it. */
    public static <T> Task<T> call(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T value;
            try {
                value = work.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(value);
        });
        return source.getTask();
    }

    public static <T> Task<T> succeed(T value) {
        return call(() -> value);
    }

    public static <T> Task<T> fail(Exception e) {
        return call(() -> { throw e; });
    }
}
