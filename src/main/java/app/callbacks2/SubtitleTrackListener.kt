/*
 * Records whether subtitles are showing each time the player's tracks change. It scans the track
 * groups for a selected text group, saves the result as the activity's subtitle preference, and
 * logs it. With no groups, or with no selected text group, false is saved, so turning subtitles
 * off in the player is also saved.
 */
package app.callbacks2

import android.util.Log
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.valnoria.iptvmax.PlayerExoActivity

class SubtitleTrackListener(private val activity: PlayerExoActivity) : Player.Listener {

    override fun onTracksChanged(tracks: Tracks) {
        val tagTrackChanged = activity
        val trackGroupsList = tracks.groups

        val isGroupListEmpty = trackGroupsList.isEmpty()
        var hasTextTrackSupported: Boolean = false

        if (!isGroupListEmpty) {
            val listIterator = trackGroupsList.listIterator()

            labelLoop@ while (listIterator.hasNext()) {
                val innerTrackInfoTest = listIterator.next() as Tracks.Group
                // track type 3 is the text (subtitle) track type
                if (innerTrackInfoTest.mediaTrackGroup.type == 3) {
                    // Only a selected text group counts, and the first such group
                    // ends the search.
                    if (innerTrackInfoTest.isSelected) {
                        hasTextTrackSupported = true
                        break@labelLoop
                    }
                }
            }
        }

        // The preference is written on every track change, even when the value is the same as
        // before.
        tagTrackChanged.setSubsEnabledPref(hasTextTrackSupported)
        val message = "[subs] onTracksChanged: selected=$hasTextTrackSupported (persisted)"
        Log.d(tagTrackChanged.logTag, message)
    }
}
