package app.receiver

import actions.DeferredAction
import app.callbacks2.ActionCallback
import app.callbacks2.CallbackDispatcher
import app.callbacks2.ContentSearchWatcher
import app.callbacks2.FilmesListeners
import app.callbacks2.ManageOrdersFailureListener
import app.callbacks2.PhotoBackfillLogTask
import app.callbacks2.SuccessCallbackRouter
import app.callbacks2.TmdbSuggestionClickListener
import app.tasks2.ActivityTask
import app.tasks2.DecoderStats
import app.tasks2.EventInvoker
import app.tasks2.MediaPlayer2
import app.tasks2.MediaSourceHolder
import app.tasks2.PlaybackState
import app.tasks2.PlaybackUpdate
import app.tasks2.PlaylistTimeline
import audio.AudioEvent
import audio.AudioEventDispatcher
import audio.AudioEventTask
import audio.AudioRenderer
import backfill.BackfillResultTask
import barcode.MetadataKey
import comparators.ContentComparator
import concurrent.FutureHandle
import extractor.SeekIndex
import extractor.UnseekableIndex
import fonts.TypefaceCallback
import hls.PlaylistCallback
import hls.PlaylistEntry
import hls.PlaylistLoader
import holders.ObjectHolder
import loaders.InsetsHandler
import loaders.PlaylistBundle
import messages.MessageBar
import scanner.ScanOutcome
import scanner.ScanSession
import sinks.ValueSink
import source.PeriodId
import source.ProgressivePeriod
import timeline.MediaTimeline
import trackselection.TrackParameters
import trackselection.TrackParametersBuilder
import androidx.core.view.ViewCompat
import androidx.activity.enableEdgeToEdge
import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.material.chip.Chip
import com.valnoria.iptvmax.AdminContentsConfigActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.MainActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.NotificationsActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.PremiumActivity
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Locale

/**
 * This is a Runnable that does one of several small jobs chosen by type. first and second are cast
 * per branch, so passing the wrong pair for a type throws ClassCastException when run.
 */
class DispatchRunnable(
    val type: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    override fun run() {
        // The else branch handles every type not listed, including 29, which type 27 posts on
        // failure.
        when (type) {

            // ---- pass the source's current value to the sink ----
            0 -> {
                // The sink gets the value read when this runs, not when the runnable was built.
                val source = first as ValueSource
                (second as ValueSink).accept(source.current())
            }

            // ---- ConstraintTrackingWorker callback ----
            1 -> {
                ConstraintTrackingWorker.c(first as ConstraintTrackingWorker, second as FutureHandle)
            }

            // ---- MediaPlayer2: apply a playback info update ----
            2 -> {
                val player = first as MediaPlayer2
                val msg = second as PlaybackUpdate

                // Updates are applied only once every pending operation is acknowledged. For
                // example, with 2 pending acks, an update carrying 1 leaves 1 and is not applied;
                // the next update carrying 1 brings the count to 0 and is applied.
                player.pendingOperationAcks -= msg.operationAcks
                // The discontinuity flag stays set until an update is applied, but a later
                // discontinuity overwrites the reason, so the latest reason wins.
                if (msg.hasDiscontinuity) {
                    player.pendingDiscontinuityReason = msg.discontinuityReason
                    player.pendingDiscontinuity = true
                }
                if (player.pendingOperationAcks == 0) {
                    val currentPayload = msg.playbackState as PlaybackState
                    val newTimeline = currentPayload.timeline
                    // When the timeline goes from non-empty to empty, the masked window index and
                    // position are reset so no stale window is used.
                    if (!player.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }

                    if (!newTimeline.isEmpty()) {
                        val playlistTimeline = newTimeline as PlaylistTimeline
                        val playlist = playlistTimeline.timelines
                        // The playlist timeline must have one child per media source holder, in
                        // the same order; a size mismatch throws IllegalStateException.
                        Checks.checkState(playlist.size == player.mediaSourceHolders.size)
                        for (index in playlist.indices) {
                            (player.mediaSourceHolders[index] as MediaSourceHolder).timeline =
                                playlist[index] as MediaTimeline
                        }
                    }

                    val positionDiscontinuity = player.pendingDiscontinuity
                    val timelineOrPositionChanged: Boolean
                    val discontinuityWindowStartPositionUs: Long

                    if (positionDiscontinuity) {
                        // A discontinuity counts as a change unless the period id and the start
                        // position both equal the current playback info.
                        timelineOrPositionChanged = !(
                            currentPayload.periodId == player.playbackInfo.periodId &&
                                currentPayload.discontinuityStartPositionUs == player.playbackInfo.positionUs
                            )
                        if (timelineOrPositionChanged) {
                            // With an empty timeline or an ad period, the period position is
                            // passed on unconverted.
                            if (newTimeline.isEmpty() || currentPayload.periodId.isAd()) {
                                discontinuityWindowStartPositionUs = currentPayload.discontinuityStartPositionUs
                            } else {
                                val mediaPeriod = currentPayload.periodId
                                val newPeriodIndex = mediaPeriod.periodUid
                                val oldPeriodPositionUs = currentPayload.discontinuityStartPositionUs
                                val period = player.period
                                newTimeline.getPeriodByUid(newPeriodIndex, period)
                                // This converts a period position to a window position. For
                                // example, 5_000_000 us into a period that starts 2_000_000 us
                                // into its window gives 7_000_000 us.
                                discontinuityWindowStartPositionUs = oldPeriodPositionUs + period.positionInWindowUs
                            }
                        } else {
                            discontinuityWindowStartPositionUs = TIME_UNSET
                        }
                    } else {
                        timelineOrPositionChanged = false
                        discontinuityWindowStartPositionUs = TIME_UNSET
                    }
                    // The flag is cleared once consumed; the reason is kept and is overwritten by
                    // the next discontinuity.
                    player.pendingDiscontinuity = false
                    player.updatePlaybackInfo(
                        currentPayload,
                        1,
                        timelineOrPositionChanged,
                        player.pendingDiscontinuityReason,
                        discontinuityWindowStartPositionUs,
                        -1,
                        false
                    )
                }
            }

            // ---- deliver a loaded typeface ----
            3 -> {
                val callback = first as TypefaceCallback
                val typeface = second as Typeface
                callback.deliver(typeface)
            }

            // ---- report audio event 1013 to analytics ----
            4 -> {
                val dispatcher = first as AudioEventDispatcher
                // take and release the counters' lock so their latest values are visible
                synchronized(second as DecoderStats) {
                }
                val analytics = dispatcher.listener.player.analyticsCollector
                analytics.sendEvent(
                    analytics.eventTimeFor(analytics.periodTracker.readingPeriodId as PeriodId),
                    1013,
                    EventInvoker(28)
                )
            }

            // ---- post an audio event through the renderer's dispatcher ----
            5 -> {
                val record = first as DeferredAction
                val entry = second as AudioEvent
                val owner = (record.target as AudioRenderer).eventDispatcher
                val h = owner.handler
                // If the dispatcher has no handler, the event is dropped.
                h?.post(AudioEventTask(owner, entry, 2))
            }

            // ---- PlayerView: hand over the bitmap ----
            6 -> {
                PlayerView.a(first as PlayerView, second as Bitmap)
            }

            // ---- refresh the playlist bundle for the entry's url ----
            7 -> {
                val loader = first as PlaylistLoader
                val entry = second as PlaylistEntry
                val holder = loader.callbackHolder
                val id = entry.url
                ((holder.value as PlaylistCallback).tracker.playlistBundles[id] as PlaylistBundle).refresh(true)
            }

            // ---- load the playlist bundle from the url ----
            8 -> {
                val bundle = first as PlaylistBundle
                val uri = second as Uri
                // The scheduled flag is cleared before loading so another load can be scheduled
                // while or after this one runs.
                bundle.loadScheduled = false
                bundle.load(uri)
            }

            // ---- JobInfoSchedulerService: jobFinished ----
            9 -> {
                val service = first as JobInfoSchedulerService
                val params = second as JobParameters
                // Passing false finishes the job without asking for it to be rescheduled.
                service.jobFinished(params, false)
            }

            // ---- ProgressivePeriod: apply the seek index ----
            10 -> {
                val p = first as ProgressivePeriod
                val seekIndex = second as SeekIndex
                // When ICY headers are present, the stream is treated as unseekable whatever the
                // index says, but the duration is still taken from the index.
                p.seekIndex = if (p.icyHeaders == null) seekIndex else UnseekableIndex(TIME_UNSET)
                p.durationUs = seekIndex.durationUs()
                // The stream is live only when the length is unknown and the index has no
                // duration.
                p.isLive = !p.lengthKnown && seekIndex.durationUs() == TIME_UNSET
                p.dataType = if (p.isLive) 7 else 1
                // The first seek index completes preparation; later ones only refresh the
                // listener.
                if (p.prepared) {
                    p.listener.onSourceInfoRefreshed(p.durationUs, seekIndex.isSeekable(), p.isLive)
                } else {
                    p.finishPrepare()
                }
            }

            // ---- barcode scan finished: build the result intent ----
            11 -> {
                val handler = first as ObjectHolder
                val result = second as ScanOutcome
                val callback = handler.value as ScanSession

                val activity = callback.activity

                var barcodeImagePath: String? = null
                // The frame is turned into an image file only when the session asks for the image
                // path.
                if (callback.returnImagePath) {
                    val frame = result.frame
                    val image = frame.image
                    val rotation = frame.rotation
                    val rect = Rect(0, 0, image.width, image.height)
                    val yuvImage = YuvImage(image.data, frame.imageFormat, image.width, image.height, null)
                    val stream = ByteArrayOutputStream()
                    // The whole frame is compressed at JPEG quality 90, then decoded at half size.
                    // For example, a 1280x720 frame becomes a 640x360 bitmap.
                    yuvImage.compressToJpeg(rect, 90, stream)
                    val jpegBytes = stream.toByteArray()
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 2
                    var bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, options)
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        // For a 90 or 270 degree rotation, the rotated bitmap has its width and
                        // height swapped.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    }
                    // If the file cannot be written, the path stays null and the result is
                    // returned without an image path.
                    try {
                        val file = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val outputStream = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.close()
                        barcodeImagePath = file.absolutePath
                    } catch (e: IOException) {
                        Log.w("j", "Unable to create temporary file and store bitmap! $e")
                    }
                }

                // The extra keys below are the ones expected by callers of this scan action.
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)

                intent.putExtra("SCAN_RESULT", result.result.text)
                val scanResult = result.result
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult.format.toString())
                val rawBytes = scanResult.rawBytes
                // Null or empty raw bytes are left out of the intent.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }

                // Add Metadata if any.
                val metadata = scanResult.metadata

                if (metadata != null) {
                    if (metadata.containsKey(MetadataKey.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata[MetadataKey.UPC_EAN_EXTENSION]!!.toString()
                        )
                    }

                    val orientation = metadata[MetadataKey.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }

                    val ecLevel = metadata[MetadataKey.ERROR_CORRECTION_LEVEL] as String?

                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }

                    val byteSegments =
                        metadata[MetadataKey.BYTE_SEGMENTS] as Iterable<ByteArray?>?

                    if (byteSegments != null) {
                        // Segments are numbered from 0 in iteration order:
                        // SCAN_RESULT_BYTE_SEGMENTS_0, _1, and so on.
                        var i = 0
                        for (byteSegment in byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", byteSegment)
                            i++
                        }
                    }
                }

                if (barcodeImagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeImagePath)
                }

                // The result is set before the session closes so it is delivered when the activity
                // finishes.
                activity.setResult(Activity.RESULT_OK, intent)
                callback.closeAndFinish()
            }

            // ---- AdminContentsConfigActivity: function call error ----
            12 -> {
                val activity = first as AdminContentsConfigActivity
                val ex = second as Exception

                val progress = activity.progress
                progress.visibility = View.GONE
                Toast.makeText(
                    activity,
                    "Erro ao chamar função: ${ex.message}",
                    Toast.LENGTH_LONG
                ).show()
            }

            // ---- FilmesActivity: render contents and filter chips ----
            13 -> {
                val activity = first as FilmesActivity
                val list = second as List<ContentItem>?

                activity.items = (list ?: emptyList()).sortedWith(ContentComparator(9))

                // Genres
                val genreCountMap = mutableMapOf<String, Int>()
                // An item counts once for each genre it lists, so an item in two genres adds to
                // both counts.
                for (it in activity.items) {
                    val genres = it.genres
                    if (genres != null) {
                        for (genre in genres) {
                            genreCountMap[genre] = (genreCountMap[genre] ?: 0) + 1
                        }
                    }
                }
                val totalItems = activity.items.size
                val genreTags = listOf("Todos") + genreCountMap.keys.toList()
                val binding = activity.binding
                val chipGroup = binding.genreChips
                chipGroup.removeAllViews()
                for (genre in genreTags) {
                    val displayName = if (genre == "Todos") {
                        "Todos (${totalItems})"
                    } else {
                        val count = genreCountMap[genre] ?: 0
                        "$genre ($count)"
                    }
                    val chip = Chip(activity, null).apply {
                        text = displayName
                        tag = genre
                        isCheckable = true
                        // The previously selected genre is checked again while the chips are
                        // rebuilt.
                        isChecked = genre == activity.selectedGenre
                        isClickable = true
                    }
                    chipGroup.addView(chip)
                }
                chipGroup.isSingleSelection = true

                // Ensure first chip is selected if none is checked
                if (chipGroup.checkedChipId == -1 && chipGroup.childCount > 0) {
                    (chipGroup.getChildAt(0) as? Chip)?.isChecked = true
                }

                // Listener
                chipGroup.setOnCheckedStateChangeListener(FilmesListeners(activity, 0))

                // Years

                val allYears = activity.items
                    .mapNotNull { item -> FilmesActivity.parseYear(item.ano) }

                // Build the year chips to show
                val yearChips = run {
                    // With no parseable year, the year group is cleared and gets no listener.
                    if (allYears.isEmpty()) return@run emptyList<String>()
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    val earliestYear = allYears.minOrNull() ?: currentYear
                    val latestYear = allYears.maxOrNull() ?: currentYear

                    val displayChips = mutableListOf<String>()
                    displayChips.add("Todos")

                    // Show up to 3 latest individual years that actually exist, descending
                    var countMostRecent = 0
                    // Counting starts at the latest year capped at the current year, so years
                    // after the current year never get a chip, neither individually nor inside a
                    // range.
                    var year = minOf(latestYear, currentYear)
                    // Example: years {2024, 2023, 2021, 2015} with current year 2025 give chips
                    // 2024, 2023, 2021, then "2020 a 2015".
                    while (year >= earliestYear && countMostRecent < 3) {
                        if (allYears.contains(year)) {
                            displayChips.add(year.toString())
                            countMostRecent++
                        }
                        year--
                    }

                    // Now, group by decade ("2020 a 2011", ...), only if those years exist
                    var startYear = year.coerceAtLeast(earliestYear)
                    while (startYear >= earliestYear) {
                        // Ranges are 10 years wide and walk downward; the last one is clipped at
                        // earliestYear, and ranges with no existing year are skipped.
                        val endYear = maxOf(startYear - 9, earliestYear)
                        // Only show if at least one year within the range actually exists
                        if (startYear >= endYear && allYears.isNotEmpty() && allYears.any { yr -> yr in endYear..startYear }) {
                            displayChips.add("$startYear a $endYear")
                        }
                        startYear = endYear - 1
                    }
                    displayChips
                }

                val chipGroup2 = binding.yearChips

                if (yearChips.isEmpty()) {
                    chipGroup2.removeAllViews()
                } else {
                    chipGroup2.removeAllViews()
                    for (chipText in yearChips) {
                        val chip = Chip(activity, null).apply {
                            text = chipText
                            tag = when {
                                chipText == "Todos" -> "Todos"
                                chipText.contains(" a ") -> {
                                    val years = chipText.split(" a ")
                                    if (years.size == 2)
                                        "range:${years[0]}-${years[1]}"
                                    else chipText
                                }
                                else -> "year:$chipText"
                            }
                            isCheckable = true
                            isChecked = tag == activity.selectedYear
                            isClickable = true
                        }
                        chipGroup2.addView(chip)
                    }
                    chipGroup2.isSingleSelection = true
                    // The listener is attached only after the initial checked states are set, so
                    // restoring them does not fire it.
                    chipGroup2.setOnCheckedStateChangeListener(FilmesListeners(activity, 1))
                }

                // SortBy
                val sortOptions = listOf(
                    "Adição (↓)" to "ADDED_DESC",
                    "Adição (↑)" to "ADDED_ASC",
                    "Ano (↓)" to "YEAR_DESC",
                    "Ano (↑)" to "YEAR_ASC"
                )
                val chipGroup3 = binding.sortChips
                chipGroup3.removeAllViews()
                // Sort tags are the value codes, compared with selectedSort to restore the
                // selection.
                for ((label, value) in sortOptions) {
                    val chip = Chip(activity, null).apply {
                        text = label
                        tag = value
                        isCheckable = true
                        isChecked = value == activity.selectedSort
                        isClickable = true
                    }
                    chipGroup3.addView(chip)
                }
                chipGroup3.isSingleSelection = true

                // Ensure first sort chip is selected if none is checked
                if (chipGroup3.checkedChipId == -1 && chipGroup3.childCount > 0) {
                    (chipGroup3.getChildAt(0) as? Chip)?.isChecked = true
                }

                // Set up listener for sort chips
                chipGroup3.setOnCheckedStateChangeListener(FilmesListeners(activity, 2))

                // Filters run only after all three chip groups are rebuilt.
                activity.applyFilters(true)
                val binding2 = activity.binding
                val swipeRefresh = binding2.swipeRefresh
                // Stops the refresh indicator if this load came from a swipe.
                if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
            }

            // ---- MainActivity: edge-to-edge and content view ----
            14 -> {
                val activity = first as MainActivity
                val fragment = second as DeferredAction

                activity.enableEdgeToEdge()

                // Edge-to-edge is set up before the layout is inflated; the deferred action runs
                // only after the fragment container exists.
                activity.setContentView(R.layout.activity_main)
                val fragmentContainer = activity.findViewById<View>(R.id.fragment_container)
                ViewCompat.setOnApplyWindowInsetsListener(fragmentContainer, InsetsHandler(10))

                fragment.execute()
            }

            // ---- ManageOrdersActivity: contents loaded ----
            15 -> {
                val result = first as List<ContentItem>?
                val activity = second as ManageOrdersActivity
                // A null list means loading failed, so refresh stops and sync is enabled again for
                // a retry.
                if (result == null) {
                    activity.swipe.isRefreshing = false
                    activity.buttonSync.isEnabled = true
                    MessageBar.make(activity.recycler, "Falha ao carregar conteúdos", 0).show()
                } else {
                    // Any type other than tv or series, compared case-insensitively, maps to
                    // "movie". The set drops duplicate pairs. For example, "Series" with tmdbId 42
                    // becomes ("tv", 42).
                    val mediaIdsList = result.map {
                        val _mediaType = it.type.lowercase(Locale.getDefault())
                        val mediaType = if (_mediaType != "tv" && _mediaType != "series") "movie" else "tv"
                        val id = it.tmdbId
                        mediaType to id
                    }.toSet()

                    activity.firestore().collection("pedidos")
                        .document("all")
                        .get()
                        .addOnSuccessListener(SuccessCallbackRouter(CallbackDispatcher(18, mediaIdsList, activity), 22))
                        .addOnFailureListener(ManageOrdersFailureListener(activity, 4))
                }
            }

            // ---- ManageOrdersActivity: notify error ----
            16 -> {
                val activity = first as ManageOrdersActivity
                val e = second as Exception

                val recyclerView = activity.recycler
                val snackbar = MessageBar.make(recyclerView, "Erro ao notificar: ${e.message}", 0)
                snackbar.show()
            }

            // ---- MyOrdersActivity: search error ----
            17 -> {
                val activity = first as MyOrdersActivity
                val exception = second as Exception

                Toast.makeText(
                    activity,
                    "Erro na busca: ${exception.message}",
                    Toast.LENGTH_LONG
                ).show()
                Log.e("MyOrdersActivityLog", "Erro na busca", exception)
            }

            // ---- NotificationsActivity: contents loaded ----
            18 -> {
                val listOfResultsOrNull = first as List<ContentItem>?
                val notificationsActivity = second as NotificationsActivity

                // A null list means loading failed; contents stay as they were and search is not
                // wired.
                if (listOfResultsOrNull == null) {
                    Toast.makeText(
                        notificationsActivity,
                        "Não foi possível carregar os conteúdos.",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    notificationsActivity.contents = listOfResultsOrNull
                    com.google.android.gms.internal.measurement.a_2.p(
                        listOfResultsOrNull.size,
                        "Contents loaded: size=",
                        "NotificationsActivityLog"
                    )

                    val binding = notificationsActivity.binding
                    // Suggestions appear after the first typed character.
                    binding.contentSearch.threshold = 1
                    binding.contentSearch.addTextChangedListener(ContentSearchWatcher(notificationsActivity, 2))
                    binding.contentSearch.onItemClickListener = TmdbSuggestionClickListener(notificationsActivity)
                    notificationsActivity.showContents()
                }
            }

            // ---- NotificationsActivity: failure ----
            19 -> {
                val notificationsActivity = first as NotificationsActivity
                val exception = second as Exception

                notificationsActivity.setSending(false)
                Toast.makeText(notificationsActivity, "Falha: ${exception.localizedMessage}", Toast.LENGTH_LONG).show()
            }

            // ---- NotificationsActivity: delayed re-set ----
            20 -> {
                val notificationsActivity = first as NotificationsActivity
                val capturedText = second as String

                val binding = notificationsActivity.binding
                val current = binding.messageInput.text?.toString()
                // The text is set again only if it differs, which avoids a redundant setText and
                // its text-change callbacks.
                if (current != capturedText) {
                    val binding2 = notificationsActivity.binding
                    binding2.messageInput.setText(capturedText)
                    val binding3 = notificationsActivity.binding
                    Log.d("NotificationsActivityLog", "postDelayed re-set -> '${binding3.messageInput.text}'")
                }
            }

            // ---- PairingAcceptActivity: exception ----
            21 -> {
                val activity = first as PairingAcceptActivity
                val t = second as Throwable
                // The failure code is built from the exception's simple class name, for example
                // "exception_IOException".
                activity.fail("exception_${t.javaClass.simpleName}")
            }

            // ---- load the url held by the reference into the WebView ----
            22 -> {
                val webView = first as WebView
                val urlRef = second as kotlin.jvm.internal.u_2
                try {
                    // A null url loads an empty string.
                    val url = urlRef.a as String?
                    webView.loadUrl(url ?: "")
                } catch (e: Throwable) {
                    // Ignore exceptions in WebView.loadUrl
                }
            }

            // ---- PlayerExoActivity: apply the subtitle offset ----
            23 -> {
                val activity = first as PlayerExoActivity
                val processed = activity.shiftSubtitles(second as File, activity.subtitleOffsetMs)
                // If shifting returns null, nothing is loaded and no toast is shown.
                if (processed != null) {
                    activity.loadSubtitles(processed)
                    // Only positive offsets get a "+"; negative values already carry "-". For
                    // example, 1500 ms shows "+1.5s" and -250 ms shows "-0.25s".
                    val toastMessage = if (activity.subtitleOffsetMs > 0) "+" else ""
                    Toast.makeText(
                        activity,
                        "Sincronia ajustada: ${toastMessage}${activity.subtitleOffsetMs / 1000.0}s",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // ---- PlayerExoActivity: re-enable subtitles after adjustment ----
            24 -> {
                val player = first as ExoPlayer
                val tag = (second as PlayerExoActivity).logTag

                // Any failure, including the cast to MediaPlayer2, is logged and the track
                // parameters stay unchanged.
                try {
                    val exo = player as MediaPlayer2

                    val currentParameters = exo.getTrackSelectionParameters()
                    val builder = TrackParametersBuilder(currentParameters)
                    builder.setPreferredTextLanguage("pt")
                    builder.setTrackTypeDisabled(3, false)

                    exo.setTrackSelectionParameters(TrackParameters(builder))
                    Log.d(tag, "[subs] Re-enabled subtitles after adjustment")
                } catch (e: Exception) {
                    Log.e(tag, "[subs] Error re-enabling subtitles", e)
                }
            }

            // ---- PremiumActivity: payment start failure ----
            25 -> {
                val fragment = first as DeferredAction
                val ac = second as PremiumActivity

                // The deferred action runs before the failure toast.
                fragment.execute()
                Toast.makeText(ac, "Falha ao iniciar pagamento", Toast.LENGTH_SHORT).show()
            }

            // ---- pass the referenced value to the callback ----
            26 -> {
                val callback = first as ActionCallback
                val valueRef = second as kotlin.jvm.internal.r_2

                callback.invoke(valueRef.a)
            }

            // ---- ProfilePhotoBackfillActivity: run a backfill request ----
            27 -> {
                val activity = first as ProfilePhotoBackfillActivity
                val request = second as Request

                // execute() blocks, so this type must run off the main thread; every UI update
                // goes through runOnUiThread.
                try {
                    val client = activity.httpClient.value as OkHttpClient
                    client.newCall(request).execute().use { response ->
                        val json = try {
                            // If the body cannot be read, json is null and the rest still runs.
                            response.body?.string()
                        } catch (e: Exception) {
                            null
                        }

                        if (!response.isSuccessful) {
                            activity.runOnUiThread(PhotoBackfillLogTask(activity, response, json))
                        } else {
                            val jobj = try {
                                // A null or unparseable body becomes an empty object, giving
                                // processed 0, no results and no next start.
                                JSONObject(json ?: "{}")
                            } catch (e: Throwable) {
                                JSONObject()
                            }

                            val processed = jobj.optInt("processed", 0)
                            // optString returns "" for a missing key, so a missing or blank
                            // nextStartAfter becomes null.
                            val nextStart = jobj.optString("nextStartAfter").let {
                                if (it.isBlank()) null else it
                            }
                            val resultsArr = jobj.optJSONArray("results")
                            activity.runOnUiThread(BackfillResultTask(activity, processed, resultsArr, nextStart, 3))
                        }
                    }
                } catch (e: Exception) {
                    // A failed call is reported through the else branch on the UI thread.
                    activity.runOnUiThread(DispatchRunnable(29, activity, e))
                }
            }

            // ---- ProfilePhotoBackfillActivity: check which profile pictures exist ----
            28 -> {
                val uids = first as ArrayList<*>
                val activity = second as ProfilePhotoBackfillActivity

                val ok = kotlin.jvm.internal.s_2()
                val fail = kotlin.jvm.internal.s_2()

                // Each uid is checked with a HEAD request, one after another; the outcome of each
                // is posted to the UI thread.
                for (entry in uids) {
                    val uid = entry as String
                    val baseUrl = "https://cdn.photos.example/file/mediabucket/content/profile_pics/"
                    val url = "$baseUrl$uid.jpg"
                    val headRequest = Request.Builder()
                        .url(url)
                        .method("HEAD", null)
                        .build()

                    try {
                        val client = activity.httpClient.value as OkHttpClient
                        client.newCall(headRequest).execute().use { resp ->
                            if (resp.isSuccessful) {
                                ok.a++
                                activity.runOnUiThread(ActivityTask(activity, 21, uid, url))
                            } else {
                                fail.a++
                                activity.runOnUiThread(PhotoBackfillLogTask(activity, uid, resp))
                            }
                        }
                    } catch (e: Exception) {
                        // An exception counts as a failure and the loop moves on to the next uid.
                        fail.a++
                        activity.runOnUiThread(ActivityTask(activity, 22, uid, e))
                    }
                }
                // Final callback
                activity.runOnUiThread(ActivityTask(activity, 23, ok, fail))
            }

            // ---- ProfilePhotoBackfillActivity: backfill run error ----
            else -> {
                val activity = first as ProfilePhotoBackfillActivity
                val e = second as Exception

                // The error is logged before the running state is cleared.
                activity.appendLog("[run] Erro: ${e.message}")
                activity.setRunning(false)
            }
        }
    }

    companion object {
        /**
         * This is one above Long.MIN_VALUE and marks a time with no value, such as an unknown
         * duration or no discontinuity position.
         */
        private const val TIME_UNSET = -9223372036854775807L
    }
}
