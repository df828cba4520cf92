package app.callbacks2

import android.util.Log
import com.valnoria.iptvmax.PlayerExoActivity

/**
 * Persists whether subtitles are on after every track change.
 */
class SubtitleTrackListener(private val activity: PlayerExoActivity) : x0.L_2 {

    override fun t(tracks: x0.a0_2) {
        val tagTrackChanged = activity
        val trackGroupsList = tracks.a

        val isGroupListEmpty = trackGroupsList.isEmpty()
        var hasTextTrackSupported: Boolean = false

        // With an empty group list the preference is saved as false.
        if (!isGroupListEmpty) {
            val listIterator = trackGroupsList.listIterator()

            labelLoop@ while (listIterator.hasNext()) {
                val innerTrackInfoTest = listIterator.next() as x0.Z_2
                // track type 3 is the text (subtitle) track type
                if (innerTrackInfoTest.b.c == 3) {
                    // Only a text group for which a() is true counts, and the first such group
                    // ends the search.
                    if (innerTrackInfoTest.a()) {
                        hasTextTrackSupported = true
                        break@labelLoop
                    }
                }
            }
        }

        // This is written on every call, so a change with no matching group turns the preference
        // off.
        tagTrackChanged.setSubsEnabledPref(hasTextTrackSupported)
        val message = "[subs] onTracksChanged: selected=$hasTextTrackSupported (persisted)"
        Log.d(tagTrackChanged.logTag, message)
    }
}
