package app.runnables

import android.content.pm.PackageManager

/** Flags for getPackageInfo on API 33 and up, where the Int overload is deprecated. */
object PackageFlags {
    @JvmStatic
    fun packageInfoFlags(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(0)
}
