/*
 * Handles the episode actions of the series details screen as a function from an episode to a
 * result, with the branch chosen by the mode fixed at construction. Modes 0 and 1 and the playback
 * fallback first resolve a season and write it back into activity.selectedSeason, so later calls
 * reuse it. Mode 0 opens the downloads screen or requests a signed download URL, mode 1 shows a
 * download options dialog, mode 2 says whether a finished download exists, mode 3 returns the
 * stored download state, and the fallback starts playback. Each branch reads the series from the
 * "content_item" intent extra, and modes 0, 2 and 3 match it against DownloadStore entries by
 * tmdbId, season and episode number.
 */
package app.callbacks2

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.callbacks2.DismissClickListener2 as DialogButtonClickListener
import app.downloads.ui.DownloadStore
import app.media.TokenManager
import app.ui2.DownloadState
import app.view.MultiTypeHolder
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * The mode value picks the branch in invoke; 0 to 3 have their own branches and any other value,
 * negative ones included, falls to the playback branch.
 */
class SeriesActionHandler(
    val activity: DetalhesSeriesActivity,
    val mode: Int
) : (Any?) -> Any? {
    /**
     * The argument is cast to EpisodeInfo in every branch, so any other argument throws
     * ClassCastException. Action branches return Unit, mode 2 returns a Boolean and mode 3 returns
     * a DownloadState or null.
     */
    override fun invoke(episode: Any?): Any? {
        when (mode) {
            0 -> {
                val episode2 = episode as EpisodeInfo
                val contentItem = DetalhesSeriesActivity.initialValue
                var selectedSeason2 = activity.selectedSeason
                val episodeNumbersBySeason = activity.episodeNumbersBySeason
                // Season resolution order: the stored selection, then the checked chip's tag, then
                // the only season, then the first map entry with a non-empty episode list. For
                // example, with no checked chip, seasons 1 and 2, and episodes loaded only for
                // season 2, this picks 2.
                if (selectedSeason2 == null) {
                    val seasonGroup = activity.findViewById<ChipGroup>(R.id.season_chip_group)
                    val selectedId = seasonGroup?.checkedChipId ?: -1
                    if (selectedId != -1) {
                        selectedSeason2 =
                            seasonGroup?.findViewById<Chip>(selectedId)?.tag as? Int
                        activity.selectedSeason = selectedSeason2
                    }
                    // Used only when the series has exactly one season.
                    if (selectedSeason2 == null && activity.seasons.size == 1) {
                        selectedSeason2 = activity.seasons.first().seasonNumber
                        activity.selectedSeason = selectedSeason2
                    }
                    if (selectedSeason2 == null) {
                        // First season that already has episodes loaded
                        val firstSeasonWithEpisodes = episodeNumbersBySeason.entries.firstOrNull { !it.value.isEmpty() }
                        val firstKey = firstSeasonWithEpisodes?.key
                        if (firstKey != null) {
                            activity.selectedSeason = firstKey
                            selectedSeason2 = firstKey
                        }
                    }
                }
                // A missing extra or one that is not a ContentItem yields null and sends control
                // to the toast branches below.
                val contentItemOrNull = activity.intent.getSerializableExtra("content_item")
                    as? ContentItem
                if (selectedSeason2 != null && contentItemOrNull != null) {
                    // A successful download with a non-blank local URI for this exact season and
                    // episode opens DownloadsActivity instead of starting a second download.
                    val item = DownloadStore.getItems(activity).firstOrNull {
                        it.type == "episode" && it.tmdbId == contentItemOrNull.tmdbId && it.season == selectedSeason2 && it.episode == episode2.episodeNumber && it.status == "success" && it.localUri != null && !it.localUri.isBlank()
                    }
                    if (item != null && item.localUri != null && !item.localUri.isBlank()) {
                        activity.startActivity(Intent(activity, DownloadsActivity::class.java))
                        return kotlin.Unit
                    }
                    // A pending or running entry for the same episode stops here with a toast, so
                    // the same episode is not queued twice.
                    val firstOrNull2 = DownloadStore.getItems(activity).firstOrNull {
                        it.type == "episode" && it.tmdbId == contentItemOrNull.tmdbId && it.season == selectedSeason2 && it.episode == episode2.episodeNumber && (it.status == "pending" || it.status == "running")
                    }
                    if (firstOrNull2 != null) {
                        Toast.makeText(activity, "Download já em andamento", Toast.LENGTH_SHORT)
                            .show()
                        return kotlin.Unit
                    }
                    val seasonNumber2: Int = selectedSeason2
                    val episodeNumber2 = episode2.episodeNumber
                    val tmdbId2 = contentItemOrNull.tmdbId
                    // The progress dialog is shown before the asynchronous request and is handed
                    // to both callbacks passed to getSignedDownloadUrl.
                    val progressDialog2 = MultiTypeHolder(activity, 23)
                    progressDialog2.showDialog("Carregando...")
                    // For tmdbId 1399, season 2 and episode 5 this gives "/tv/1399/2/5.mp4".
                    val signedPath2 = "/tv/" + tmdbId2 + "/" + seasonNumber2 + "/" + episodeNumber2 + ".mp4"
                    Log.d(
                        "SignedUrlDebug",
                        "Series download: requesting signed for path=$signedPath2"
                    )
                    // SeriesUrlSignedCallback receives the content item, season and episode, while
                    // SeriesLoadAction receives the dialog and the path, and this method returns
                    // without waiting for either.
                    TokenManager.getInstance(activity).getSignedDownloadUrl(
                        signedPath2,
                        SeriesUrlSignedCallback(
                            activity,
                            progressDialog2,
                            contentItemOrNull,
                            seasonNumber2,
                            episodeNumber2
                        ), SeriesLoadAction(activity, progressDialog2, signedPath2)
                    )
                    return kotlin.Unit
                } else if (episodeNumbersBySeason.isEmpty() || episodeNumbersBySeason.values.isEmpty() || episodeNumbersBySeason.values.all {
                        it.isEmpty()
                    }) {
                    Toast.makeText(activity, "Carregando temporadas...", Toast.LENGTH_SHORT).show()
                    return kotlin.Unit
                } else {
                    Toast.makeText(activity, "Selecione uma temporada", Toast.LENGTH_SHORT).show()
                }
            }
            1 -> {
                val episode3 = episode as EpisodeInfo
                val contentItem2 = DetalhesSeriesActivity.initialValue
                var selectedSeason3 = activity.selectedSeason
                val episodeNumbersBySeason2 = activity.episodeNumbersBySeason
                // Same season resolution as mode 0, including writing the result back to the
                // activity.
                if (selectedSeason3 == null) {
                    val seasonGroup2 = activity.findViewById<ChipGroup>(R.id.season_chip_group)
                    val i = seasonGroup2?.checkedChipId ?: -1
                    if (i != -1) {
                        selectedSeason3 =
                            seasonGroup2?.findViewById<Chip>(i)?.tag as? Int
                        activity.selectedSeason = selectedSeason3
                    }
                    if (selectedSeason3 == null && activity.seasons.size == 1) {
                        selectedSeason3 = activity.seasons.first().seasonNumber
                        activity.selectedSeason = selectedSeason3
                    }
                    if (selectedSeason3 == null) {
                        val seasonWithEpisodes = episodeNumbersBySeason2.entries.firstOrNull { !it.value.isEmpty() }
                        val key2 = seasonWithEpisodes?.key
                        if (key2 != null) {
                            activity.selectedSeason = key2
                            selectedSeason3 = key2
                        }
                    }
                }
                val contentItemInfo = activity.intent.getSerializableExtra("content_item") as? ContentItem
                if (selectedSeason3 != null && contentItemInfo != null) {
                    val seasonNumber3: Int = selectedSeason3
                    val episodeNumber3 = episode3.episodeNumber
                    // The layout is inflated without a parent because the dialog supplies the
                    // container through setView.
                    val dlg = activity.layoutInflater.inflate(R.layout.dialog_episode_download_options, null)
                    val cbThumbnail = dlg.findViewById<MaterialCheckBox>(R.id.thumbnail_checkbox)
                    val cbSubtitles = dlg.findViewById<MaterialCheckBox>(R.id.subtitles_checkbox)
                    val cbMetadata = dlg.findViewById<MaterialCheckBox>(R.id.metadata_checkbox)
                    val nameField = dlg.findViewById<TextInputEditText>(R.id.download_name_field)
                    val cancelBtn = dlg.findViewById<MaterialButton>(R.id.btn_cancel)
                    val downloadBtn = dlg.findViewById<MaterialButton>(R.id.btn_download_confirm)
                    // A theme resource of 0 makes the builder use the default alert dialog theme
                    // of the activity.
                    val builder = AlertDialogBuilder(activity, 0)
                        .setView(dlg)
                    builder.setCancelable(true)
                    val alertDialog = builder.create()
                    // The cancel button gets a listener built with the dialog, so it can act on
                    // that dialog.
                    cancelBtn.setOnClickListener(DialogButtonClickListener(alertDialog, 1))
                    // The confirm listener receives the name field, the three option checkboxes,
                    // the resolved season and episode, the content item and the dialog; the
                    // activity is passed in two argument positions.
                    downloadBtn.setOnClickListener(
                        EpisodeDownloadConfirmListener(
                            nameField,
                            activity,
                            contentItemInfo,
                            seasonNumber3,
                            episodeNumber3,
                            activity,
                            cbThumbnail,
                            cbSubtitles,
                            cbMetadata,
                            alertDialog
                        )
                    )
                    alertDialog.show()
                } else if (episodeNumbersBySeason2.isEmpty() || episodeNumbersBySeason2.values.isEmpty() || episodeNumbersBySeason2.values.all {
                        it.isEmpty()
                    }) {
                    Toast.makeText(activity, "Carregando temporadas...", Toast.LENGTH_SHORT).show()
                    return kotlin.Unit
                } else {
                    Toast.makeText(activity, "Selecione uma temporada", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val episode4 = episode as EpisodeInfo
                val contentItem4 = DetalhesSeriesActivity.initialValue
                val allDownloads = DownloadStore.getItems(activity)
                val contentItem5 = activity.intent.getSerializableExtra("content_item") as? ContentItem
                val tmdbId3 = contentItem5?.tmdbId
                // Returns false without a content item or when the store holds no entries.
                return if (tmdbId3 != null && !allDownloads.isEmpty()) {
                    allDownloads.any {
                        // With no selected season, the elvis operator compares each item's season
                        // to itself, so a finished download of this episode number in any season
                        // counts. For example, with selectedSeason null, a saved S3E4 makes
                        // episode 4 report true.
                        it.type == "episode" && it.tmdbId == tmdbId3 && it.season == (activity.selectedSeason
                            ?: it.season) && it.episode == episode4.episodeNumber && it.status == "success" && it.localUri != null && !it.localUri.isBlank()
                    }
                } else false
            }
            3 -> {
                val episode5 = episode as EpisodeInfo
                val contentItem6 = DetalhesSeriesActivity.initialValue
                val contentItem7 = activity.intent.getSerializableExtra("content_item") as? ContentItem
                if (contentItem7 != null) {
                    // This mode does no season resolution and compares with
                    // activity.selectedSeason as it stands, so a null selection matches no item
                    // that has a season. Only the first matching entry is used.
                    return DownloadStore.getItems(activity).firstOrNull {
                        it.type == "episode" && it.tmdbId == contentItem7.tmdbId && it.season == activity.selectedSeason && it.episode == episode5.episodeNumber
                    }?.let {
                        // A null status becomes an empty string; when no entry matches, the whole
                        // call returns null.
                        DownloadState(
                            it.status ?: "",
                            it.progress,
                            it.totalBytes
                        )
                    }
                } else {
                    return null
                }
            }
            else -> {
                val episode6 = episode as EpisodeInfo
                val contentItem8 = DetalhesSeriesActivity.initialValue
                // The season lives in a Ref.ObjectRef so SeriesPlayCallback shares the same holder
                // that this resolution fills.
                val seasonRef = Ref.ObjectRef<Int?>()
                val episodeNumbersBySeason3 = activity.episodeNumbersBySeason
                seasonRef.element = activity.selectedSeason
                if (seasonRef.element == null) {
                    val seasonGroup3 = activity.findViewById<ChipGroup>(R.id.season_chip_group)
                    val j = seasonGroup3?.checkedChipId ?: -1
                    if (j != -1) {
                        seasonRef.element =
                            seasonGroup3?.findViewById<Chip>(j)?.tag as? Int
                        activity.selectedSeason = seasonRef.element
                    }
                    if (seasonRef.element == null && activity.seasons.size == 1) {
                        seasonRef.element = activity.seasons.first().seasonNumber
                        activity.selectedSeason = seasonRef.element
                    }
                    if (seasonRef.element == null) {
                        val firstSeasonWithEpisodes2 = episodeNumbersBySeason3.entries.firstOrNull { !it.value.isEmpty() }
                        val firstKey2 = firstSeasonWithEpisodes2?.key
                        if (firstKey2 != null) {
                            seasonRef.element = firstKey2
                            activity.selectedSeason = seasonRef.element
                        }
                    }
                }
                val contentItemOrNull2 = activity.intent.getSerializableExtra("content_item")
                    as? ContentItem
                if (seasonRef.element != null && contentItemOrNull2 != null) {
                    // Episode numbers listed in activity.seasonEpisodeNumbers take the token path;
                    // others fall through to the direct URL check below.
                    if (activity.seasonEpisodeNumbers.contains(episode6.episodeNumber)) {
                        val progressDialog3 = MultiTypeHolder(activity, 23)
                        progressDialog3.showDialog("Carregando...")
                        val tokenManager3 = TokenManager.getInstance(activity)
                        // Records whether tokens were absent before ensureTokens runs, so the
                        // callback knows the starting state.
                        val needsVoteSync = !tokenManager3.hasTokens()
                        // ensureTokens gets the negated login flag and both callbacks, and this
                        // method returns at once while the dialog stays shown.
                        tokenManager3.ensureTokens(
                            activity,
                            !activity.isLoggedIn,
                            SeriesPlayCallback(
                                seasonRef,
                                episode6,
                                contentItemOrNull2,
                                needsVoteSync,
                                activity,
                                progressDialog3
                            ),
                            ActionTask(5, progressDialog3, activity)
                        )
                        return kotlin.Unit
                    }
                    // The non-null assertion holds because the enclosing branch already checked
                    // seasonRef.element.
                    val seasonNumber4 = seasonRef.element!!
                    val episodeNumber4 = episode6.episodeNumber
                    // selectedEpisodeTitle is used as the base of the video URL; when it is null
                    // or empty, an unavailable toast is posted to the UI thread and nothing else
                    // happens.
                    val seriesPlayerUrl = activity.selectedEpisodeTitle
                    if (seriesPlayerUrl == null || seriesPlayerUrl.length == 0) {
                        activity.runOnUiThread(ShowUnavailableToast(activity, 0))
                        return kotlin.Unit
                    }
                    val videoPath =
                        seriesPlayerUrl + "/content/tv/" + contentItemOrNull2.tmdbId + "/" + seasonNumber4 + "/" + episodeNumber4 + ".mp4"
                    // The availability check runs on a new thread, keeping its work off the UI
                    // thread that calls invoke.
                    Thread(
                        ContentAvailabilityChecker(
                            seasonNumber4,
                            episodeNumber4,
                            activity,
                            contentItemOrNull2,
                            videoPath
                        )
                    ).start()
                } else if (episodeNumbersBySeason3.isEmpty() || episodeNumbersBySeason3.values.isEmpty() || episodeNumbersBySeason3.values.all {
                        it.isEmpty()
                    }) {
                    Toast.makeText(activity, "Carregando temporadas...", Toast.LENGTH_SHORT).show()
                    return kotlin.Unit
                } else {
                    Toast.makeText(activity, "Selecione uma temporada", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Action branches that do not return early end here with Unit.
        return kotlin.Unit
    }
}
