// Stand-in for AndroidX ForegroundInfo: the notification a worker runs in the foreground with.
package androidx.work;

import android.app.Notification;

/**
 * Holds the values as given; the two-argument form uses service type 0.
 */
public final class ForegroundInfo {
    private final int mNotificationId;
    private final Notification mNotification;
    private final int mForegroundServiceType;

    public ForegroundInfo(int notificationId, Notification notification) {
        this(notificationId, notification, 0);
    }

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        mNotificationId = notificationId;
        mNotification = notification;
        mForegroundServiceType = foregroundServiceType;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public int getForegroundServiceType() {
        return mForegroundServiceType;
    }
}
