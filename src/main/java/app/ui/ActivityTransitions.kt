package app.ui

import android.app.Activity

/** Screen switches without animation on API 34+, where overridePendingTransition is deprecated. */
object ActivityTransitions {
    @JvmStatic
    fun disableTransition(activity: Activity) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
    }
}
