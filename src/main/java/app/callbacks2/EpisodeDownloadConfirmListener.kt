package app.callbacks2

import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.media.TokenManager
import app.view.MultiTypeHolder
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * Confirm button of the episode download options dialog: closes the dialog and requests the
 * signed URL of the episode the same way as the download button, under the typed name when one
 * is given.
 */
class EpisodeDownloadConfirmListener(
    private val nameField: TextInputEditText,
    private val context: DetalhesSeriesActivity,
    private val item: ContentItem,
    private val seasonNumber: Int,
    private val episodeNumber: Int,
    private val activity: DetalhesSeriesActivity,
    private val thumbnailBox: MaterialCheckBox,
    private val subtitlesBox: MaterialCheckBox,
    private val metadataBox: MaterialCheckBox,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = nameField.text?.toString()?.trim().orEmpty()
        val target = if (name.isEmpty()) item else item.copy(title = name)
        dialog.dismiss()
        val progressDialog = MultiTypeHolder(activity, 23)
        progressDialog.showDialog("Carregando...")
        val signedPath = "/tv/" + item.tmdbId + "/" + seasonNumber + "/" + episodeNumber + ".mp4"
        Log.d("SignedUrlDebug", "Series download: requesting signed for path=$signedPath")
        TokenManager.getInstance(activity).getSignedDownloadUrl(
            signedPath,
            SeriesUrlSignedCallback(activity, progressDialog, target, seasonNumber, episodeNumber),
            SeriesLoadAction(activity, progressDialog, signedPath)
        )
    }
}
