package app.dispatch

import alerts.AlertDialogBuilder
import analytics.StatsCollector
import analytics.TimedEvent
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.concurrent.futures.CallbackToFutureAdapter
import builders.ValueBuilder
import callbacks.CursorReader
import captions.CaptionGroup
import codecs.CodecInfo
import codecs.CodecScorer
import codecs.MimeResolver
import collections.CollectionUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.encoders.EncodingException
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.MyReportsActivity
import com.valnoria.iptvmax.PainelAdminActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.ReferralActivity
import com.valnoria.iptvmax.ReportsActivity
import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.downloads.DownloadsActivity
import completion.CompletionForwarder
import coroutines.DeferredValue
import app.callbacks2.DialogClickHandler2
import app.callbacks2.PairingAcceptDialogListener
import encoding.BatchRequest
import encoding.ServerResponse
import hosting.Host
import hosting.HostParams
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import logging.RangeUtil
import media.MediaInfo
import media.MediaSpan
import media.PlaybackParams
import media.PlayerListener
import media.TrackFormat
import media.TrackSet
import menus.PostDelayListener
import metrics.DropReason
import metrics.MetricsReport
import modals.ThemedDialogBuilder
import persistence.DeferredExecutor
import playback.DecoderCounts
import playback.PlayerState
import playerutil.ListenerEvent
import priority.PriorityCodec
import reports.ReportBuilder
import runtime.TransportKey
import scan.BoolCallback
import scan.ClickListener
import scheduling.MetricsUploader
import scheduling.SyncTask
import source.LoadData
import source.LoadInfo
import sync.GuardedSection
import toolbar.MenuClickListener
import widgets.ChipSelectionListener

/**
 * Simple wrapper to forward a single method call to a target object, encapsulating lambda behavior.
 *
 * - Keeps the outer class reference via [target].
 * - Uses [mode] to pick the operation.
 * - Java-friendly: just `new ActionDispatcher(target, mode)`.
 */
class ActionDispatcher(@JvmField val target: Any?, @JvmField val mode: Int) : ListenerEvent,
    GuardedSection, CodecScorer, CallbackToFutureAdapter.Resolver<Any?>, PostDelayListener,
    ChipSelectionListener, ActivityResultCallback<Any?>, MenuClickListener {

    /**
     * Load-error events keep only loadData. Event time, load info, the IOException and the cancel
     * flag are dropped, and mode 9 makes invoke store loadData.dataType on the collector.
     */
    constructor(
        eventTime: TimedEvent?,
        loadInfo: LoadInfo?,
        loadData: LoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) : this(loadData, 9)

    /**
     * The event time is dropped and the call is identical to the primary constructor.
     */
    constructor(eventTime: TimedEvent?, target: Any?, mode: Int) : this(target, mode)

    /**
     * The Long value is discarded. Mode 10 has no case in invoke, so it falls to the branch that
     * only casts the listener.
     */
    constructor(eventTime: TimedEvent?, target: Any?, value: Long) : this(target, 10)

    constructor(host: Host?, params: HostParams?) : this(host, 13)

    /**
     * Dispatches on mode: 14 clears dropped-event counters, 15 reads them into a report, 16 purges
     * events older than the configured max age, and any other mode reschedules contexts with
     * pending events. Every branch marks its transaction successful only after all of its
     * statements succeed.
     */
    override fun runDatabaseTask(): Any? {
        when (mode) {
            14 -> {
                val store = (target as MetricsUploader).eventStore as DeferredExecutor
                val database: SQLiteDatabase = store.openDatabase()
                // Both statements share one transaction. If the UPDATE fails, the DELETE of
                // dropped-event counters is rolled back, so counters are never cleared without the
                // upload time being stamped.
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()
                    ).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }

            15 -> {
                val executor = target as DeferredExecutor
                val builder = ReportBuilder()
                // The builder starts with an empty entry list and an empty namespace, and it is
                // handed, together with timestampsMap, to the CursorReader that consumes the query
                // rows.
                builder.window = null
                builder.entries = ArrayList()
                builder.totals = null
                builder.namespace = ""
                val timestampsMap = HashMap<Any?, Any?>()
                val database: SQLiteDatabase = executor.openDatabase()
                database.beginTransaction()
                try {
                    val report = DeferredExecutor.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String?>()
                        ),
                        CursorReader(executor, 3, timestampsMap, builder)
                    ) as MetricsReport?
                    database.setTransactionSuccessful()
                    // The return sits inside try, so finally still calls endTransaction, and the
                    // transaction is already marked successful before it does.
                    return report
                } finally {
                    database.endTransaction()
                }
            }

            16 -> {
                val store = target as DeferredExecutor
                // Cutoff example: now = 1_000_000 ms and maxAgeMs = 600_000 gives 400_000. Rows
                // with timestamp_ms < 400_000 are counted and deleted, and a row at exactly
                // 400_000 is kept.
                val earliestGoodTimestamp: Long = (store.clock.now() - store.config.maxAgeMs)
                val database: SQLiteDatabase = store.openDatabase()
                database.beginTransaction()
                try {
                    // The same single-element argument array drives both the per-transport COUNT
                    // and the DELETE. Both run in one transaction with the same cutoff, so the
                    // recorded drop counts match the rows removed.
                    val selectionArgs = arrayOf<String?>(earliestGoodTimestamp.toString())
                    val cursor =
                        database.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            selectionArgs
                        )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            // Drops are recorded before the delete. If the delete throws,
                            // endTransaction runs without the success mark, so the delete rolls
                            // back.
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    val deleted =
                        database.delete("events", "timestamp_ms < ?", selectionArgs)
                    database.setTransactionSuccessful()
                    // Returns the number of rows deleted, boxed as Any.
                    return deleted
                } finally {
                    database.endTransaction()
                }
            }

            else -> {
                val task: SyncTask = (target as SyncTask)
                val database: SQLiteDatabase = ((task.eventStore as DeferredExecutor).openDatabase())
                database.beginTransaction()
                val persistedStates: MutableList<Any?> = ArrayList()
                try {
                    // The join keeps only contexts that still have at least one row in events, and
                    // DISTINCT collapses a context with many events into one row. Each context is
                    // therefore scheduled once.
                    val cursor =
                        database.rawQuery(
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            arrayOf<String?>()
                        )
                    try {
                        while (cursor.moveToNext()) {
                            val builder = TransportKey.builder()
                            builder.setName(cursor.getString(1))
                            builder.extra = (PriorityCodec.fromValue(cursor.getInt(2)))
                            // A null extras column gives a null payload. Otherwise the column is
                            // Base64-decoded with flags 0 (DEFAULT). Malformed Base64 throws and
                            // aborts the whole loop before anything is scheduled.
                            builder.payload = ((if (cursor.getString(3) == null) null else Base64.decode(
                                cursor.getString(3), 0
                            )))
                            persistedStates.add(builder.build())
                        }
                    } finally {
                        cursor.close()
                    }
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }

                // Scheduling happens only after endTransaction, so the scheduler is never called
                // while this database transaction is open.
                for (persistedState in persistedStates) {
                    task.scheduler.schedule(persistedState as TransportKey, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Returns 1 only when the codec's MIME type equals the format's MIME type or its alternative,
     * and the codec supports the format. Any other case returns 0.
     */
    override fun matchBackend(`object`: Any?): Int {
        val format = target as TrackFormat
        val codecInfo = `object` as CodecInfo
        val mimeType = codecInfo.mimeType
        if (mimeType != format.mimeType && mimeType != MimeResolver.alternativeMimeType(format)) {
            return 0
        }

        return if (codecInfo.supports(
                format,
                false
            )
        ) 1 else 0
    }

    override fun onActivityResult(result: Any?) {
        val activity = target as PairingAcceptActivity
        // A null result or blank contents ends the callback silently, with no toast.
        val scanResult = result as BoolCallback?
        if (scanResult == null) {
            return
        }
        val raw = scanResult.contents
        if (raw == null || raw.isBlank()) {
            return
        }

        val content: String
        content = try {
            val uri = Uri.parse(raw)
            (uri?.getQueryParameter("code")
                ?: raw.trim().uppercase(Locale.ROOT))
        } catch (e: Throwable) {
            raw.trim().uppercase(Locale.ROOT)
        }

        // A present but empty parameter ("...?code=") yields "", which lands here and is reported
        // as an invalid QR.
        if (content.isBlank()) {
            Toast.makeText(activity, "QR inválido", Toast.LENGTH_LONG).show()
            return
        }

        // Without a signed-in user the code is not confirmed. The dialog only offers to sign in
        // (listener mode 8) or cancel (mode 9).
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            AlertDialogBuilder(activity)
                .setTitle("Conectar TV")
                .message("Você precisa estar logado para conectar a TV. Deseja entrar agora?")
                .positiveButton(
                    "Entrar",
                    PairingAcceptDialogListener(activity, 8)
                )
                .setNegativeButton(
                    android.R.string.cancel,
                    PairingAcceptDialogListener(activity, 9)
                )
                .show()
            return
        }

        activity.confirmCode(content)
    }

    /**
     * Modes 1 to 5 notify a PlayerListener and 7 to 9 update a StatsCollector. Any other mode,
     * including 6 and 10, reaches the else branch, and a listener of the wrong type throws
     * ClassCastException there.
     */
    override fun invoke(`object`: Any?) {
        when (mode) {
            1 -> {
                val prev = target as MediaInfo
                (`object` as PlayerListener).onMediaInfoChanged(prev)
            }

            2 -> {
                val prev = target as TrackSet
                (`object` as PlayerListener).onTracksChanged(prev)
            }

            3 -> {
                val newStatus = target as CaptionGroup
                (`object` as PlayerListener).onCaptionsChanged(newStatus)
            }

            4 -> {
                // Mode 4 forwards only the media info nested in the player state, through the same
                // callback as mode 1.
                val prev = target as PlayerState
                (`object` as PlayerListener).onMediaInfoChanged(prev.info.mediaInfo)
            }

            5 -> {
                val pool = target as PlaybackParams
                (`object` as PlayerListener).onParamsChanged(pool)
            }

            7 -> {
                val span = target as MediaSpan
                (`object` as StatsCollector).currentSpan = span
            }

            8 -> {
                // Frame counts are added to the collector's totals, not assigned, so repeated
                // calls accumulate.
                val transformation = target as DecoderCounts
                (`object` as StatsCollector).droppedFrames += transformation.droppedFrames
                (`object` as StatsCollector).renderedFrames += transformation.renderedFrames
            }

            9 -> {
                val loadData = target as LoadData
                val collector = `object` as StatsCollector
                collector.lastDataType = loadData.dataType
            }

            else -> {
                // Only enforces the listener type.
                `object` as StatsCollector
            }
        }
    }

    /**
     * Reports failures as status codes instead of exceptions: a connection or host failure becomes
     * 500, an encoding or other write failure becomes 400. Both carry no redirect URL and a wait
     * time of 0.
     */
    @Throws(IOException::class)
    fun sendRequest(request: ValueBuilder): LineReaderHolder {
        val backend = target as AlertDialogBuilder2
        val url = request.location as URL
        val requestTag = RangeUtil.makeTag("CctTransportBackend")
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(
                requestTag,
                String.format("Making request to: %s", url)
            )
        }
        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 s, while the read timeout comes from the backend.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed automatically, so a 301, 302 or 307 reaches the caller with
        // its Location and the caller decides whether to retry there.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when the request carries one.
        val apiKey = request.extra as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // Only the connect-and-write phase is wrapped. An IOException from getResponseCode or from
        // reading the response propagates to the caller, as declared by @Throws.
        try {
            // The nested use blocks close the GZIP stream before the connection's output stream,
            // so the gzip trailer is written before the body is sent. Closing in the other order
            // would truncate the compressed payload.
            connection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipStream ->
                    backend.dataEncoder
                        .encode(
                            request.payload as BatchRequest?,
                            BufferedWriter(OutputStreamWriter(gzipStream))
                        )
                }
            }
        } catch (e: ConnectException) {
            RangeUtil.logError(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return LineReaderHolder(
                500,
                null, 0L
            )
        } catch (e: UnknownHostException) {
            RangeUtil.logError(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return LineReaderHolder(
                500,
                null, 0L
            )
        } catch (e: EncodingException) {
            RangeUtil.logError(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return LineReaderHolder(
                400,
                null, 0L
            )
        } catch (e: IOException) {
            RangeUtil.logError(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return LineReaderHolder(
                400,
                null, 0L
            )
        }

        val responseCode: Int = connection.getResponseCode()
        val statusTag = RangeUtil.makeTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(
                statusTag,
                String.format("Status Code: %d", responseCode)
            )
        }
        RangeUtil.logDebug(
            "CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type")
        )
        RangeUtil.logDebug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        // A redirect returns the Location header as the new URL with a wait time of 0, without
        // reading the body.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location = connection.getHeaderField("Location")
            return LineReaderHolder(responseCode, URL(location), 0L)
        }

        // Any other non-200 status returns the code alone, and the response body is not read.
        if (responseCode != 200) {
            return LineReaderHolder(
                responseCode,
                null, 0L
            )
        }

        val inputStream: InputStream = connection.getInputStream()
        inputStream.use { inputStream1 ->
            var inputStream: InputStream?
            if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                inputStream = GZIPInputStream(inputStream1)
            } else {
                inputStream = inputStream1
            }

            // Only waitMillis is kept from the parsed response. Closing the wrapper and then the
            // raw stream via the two use blocks is harmless.
            inputStream.use { inputStream1 ->
                return LineReaderHolder(
                    responseCode, null, ServerResponse.parse(
                        BufferedReader(
                            InputStreamReader(
                                inputStream1
                            )
                        )
                    ).waitMillis
                )
            }
        }
    }

    /**
     * Returns true for every handled profile item and false for unknown ids.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val activity = target as ProfileActivity
        val itemId = item.itemId
        when (itemId) {
            R.id.menu_profile_downloads -> {
                activity.startActivity(Intent(activity, DownloadsActivity::class.java))
                return true
            }

            R.id.menu_profile_my_orders -> {
                activity.startActivity(Intent(activity, MyOrdersActivity::class.java))
                return true
            }

            R.id.menu_profile_my_reports -> {
                activity.startActivity(Intent(activity, MyReportsActivity::class.java))
                return true
            }

            R.id.menu_profile_referral -> {
                Log.d("ProfileActivityLog", "openReferralWithConsent: invoked")
                // Each Build field is coerced to "" so the checks below can call string methods
                // without null handling. An empty field matches none of the startsWith or contains
                // checks.
                val fingerprint = Build.FINGERPRINT ?: ""
                val model = Build.MODEL ?: ""
                val manufacturer = Build.MANUFACTURER ?: ""
                val brand = Build.BRAND ?: ""
                val device = Build.DEVICE ?: ""
                val product = Build.PRODUCT ?: ""
                val hardware = Build.HARDWARE ?: ""
                val host = Build.HOST ?: ""
                val board = Build.BOARD ?: ""
                val tags = Build.TAGS ?: ""
                val abis: String = try {
                    val supportedAbis: Array<String>? = Build.SUPPORTED_ABIS
                    if (supportedAbis != null) {
                        CollectionUtils.joinArray(62, supportedAbis) ?: ""
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    ""
                }
                val sdk = Build.VERSION.SDK_INT
                val context: Context = activity
                val buildFields = com.google.android.gms.internal.measurement.a_2.m(
                    "Build fields: fp='", fingerprint, "', model='", model, "', manufacturer='"
                )
                androidx.concurrent.futures.m_2.v(buildFields, manufacturer, "', brand='", brand, "', device='")
                androidx.concurrent.futures.m_2.v(buildFields, device, "', product='", product, "', hardware='")
                androidx.concurrent.futures.m_2.v(buildFields, hardware, "', host='", host, "', board='")
                androidx.concurrent.futures.m_2.v(buildFields, board, "', tags='", tags, "', sdk=")
                Log.v(
                    "ProfileActivityLog",
                    buildFields.append(sdk).append(", abis='").append(abis).append("'").toString()
                )
                val kernelQemu = ProfileActivity.getSystemProperty("ro.kernel.qemu")
                val bootQemu = ProfileActivity.getSystemProperty("ro.boot.qemu")
                val productDevice = ProfileActivity.getSystemProperty("ro.product.device")
                val buildFlavor = ProfileActivity.getSystemProperty("ro.build.flavor")
                val hardwareProp = ProfileActivity.getSystemProperty("ro.hardware")
                val hardwareEgl = ProfileActivity.getSystemProperty("ro.hardware.egl")
                val hardwareGralloc = ProfileActivity.getSystemProperty("ro.hardware.gralloc")
                val cpuAbiList = ProfileActivity.getSystemProperty("ro.product.cpu.abilist")
                val sysProps = com.google.android.gms.internal.measurement.a_2.m(
                    "SysProps: ro.kernel.qemu='", kernelQemu, "', ro.boot.qemu='", bootQemu, "', ro.product.device='"
                )
                androidx.concurrent.futures.m_2.v(
                    sysProps, productDevice, "', ro.build.flavor='", buildFlavor, "', ro.hardware='"
                )
                androidx.concurrent.futures.m_2.v(
                    sysProps, hardwareProp, "', ro.hardware.egl='", hardwareEgl, "', ro.hardware.gralloc='"
                )
                Log.v(
                    "ProfileActivityLog",
                    androidx.concurrent.futures.m_2.o(
                        sysProps, hardwareGralloc, "', ro.product.cpu.abilist='", cpuAbiList, "'"
                    )
                )
                val emulatorFiles = listOf(
                    "/dev/qemu_pipe", "/dev/socket/qemud",
                    "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/qemu-props", "/init.goldfish.rc",
                    "/sys/qemu_trace"
                )
                val fileExists = LinkedHashMap<String, Boolean>()
                for (path in emulatorFiles) {
                    var exists = false
                    try {
                        exists = File(path).exists()
                    } catch (e: Throwable) {
                    }
                    fileExists[path] = exists
                    Log.v("ProfileActivityLog", "emu_file[" + path + "] exists=" + exists)
                }
                // A missing or unreadable /proc file becomes "", which makes the related check
                // false rather than failing the click.
                val ttyDrivers: String = try {
                    val file = File("/proc/tty/drivers")
                    if (file.exists()) file.readText(Charsets.UTF_8) else ""
                } catch (e: Throwable) {
                    ""
                }
                val cpuInfo: String = try {
                    val file = File("/proc/cpuinfo")
                    if (file.exists()) file.readText(Charsets.UTF_8) else ""
                } catch (e: Throwable) {
                    ""
                }
                val ttyHasQemu = ttyDrivers.contains("goldfish", ignoreCase = true) ||
                    ttyDrivers.contains("qemu", ignoreCase = true) ||
                    ttyDrivers.contains("ranchu", ignoreCase = true)
                val cpuHasQemu = cpuInfo.contains("goldfish", ignoreCase = true) ||
                    cpuInfo.contains("ranchu", ignoreCase = true) ||
                    cpuInfo.contains("qemu", ignoreCase = true) ||
                    cpuInfo.contains("virtualbox", ignoreCase = true) ||
                    cpuInfo.contains("vbox", ignoreCase = true)
                Log.v("ProfileActivityLog", "Proc: ttyHasQemu=" + ttyHasQemu + " cpuHasQemu=" + cpuHasQemu)
                // -1 means the sensor count could not be read: no SensorManager, a null list, or
                // an exception. getSensorList(-1) asks for sensors of every type.
                val sensorCount: Int = try {
                    val manager = context.getSystemService("sensor") as? SensorManager
                    if (manager != null) {
                        val sensorList: List<Sensor>? = manager.getSensorList(-1)
                        sensorList?.size ?: -1
                    } else {
                        -1
                    }
                } catch (e: Throwable) {
                    -1
                }
                Log.v("ProfileActivityLog", "Sensors: count=" + sensorCount)
                // Any failure here only changes the logged text. Telephony data feeds no check.
                val telephony: String = try {
                    val manager = context.getSystemService("phone") as? TelephonyManager
                    val networkOperatorName = manager?.networkOperatorName ?: ""
                    val phoneType = manager?.phoneType ?: 0
                    StringBuilder().append("op='").append(networkOperatorName).append("', phoneType=")
                        .append(phoneType).toString()
                } catch (e: Throwable) {
                    "unavailable"
                }
                Log.v("ProfileActivityLog", "Telephony: " + telephony)
                // sensors_very_low counts only a known count from 0 to 5. An unreadable count (-1)
                // never triggers it. Example: 4 sensors is flagged, 6 is not.
                val checks = linkedMapOf(
                    "fingerprint_generic" to fingerprint.startsWith("generic", ignoreCase = true),
                    "fingerprint_unknown" to fingerprint.startsWith("unknown", ignoreCase = true),
                    "model_google_sdk" to model.contains("google_sdk", ignoreCase = true),
                    "model_emulator" to model.contains("emulator", ignoreCase = true),
                    "model_android_x86" to model.contains("Android SDK built for x86", ignoreCase = true),
                    "model_ldplayer" to (model.contains("ldplayer", ignoreCase = true) ||
                        model.contains("leidian", ignoreCase = true)),
                    "manufacturer_genymotion" to manufacturer.contains("Genymotion", ignoreCase = true),
                    "manufacturer_nox" to manufacturer.contains("nox", ignoreCase = true),
                    "brand_device_generic" to (brand.startsWith("generic", ignoreCase = true) &&
                        device.startsWith("generic", ignoreCase = true)),
                    "product_google_sdk" to product.equals("google_sdk", ignoreCase = true),
                    "product_bluestacks" to product.contains("bluestacks", ignoreCase = true),
                    "product_ldplayer" to (product.contains("ldplayer", ignoreCase = true) ||
                        product.contains("leidian", ignoreCase = true)),
                    "hardware_goldfish_ranchu_qemu" to (hardware.contains("goldfish", ignoreCase = true) ||
                        hardware.contains("ranchu", ignoreCase = true) ||
                        hardware.contains("qemu", ignoreCase = true)),
                    "host_starts_build" to host.startsWith("Build", ignoreCase = true),
                    "sys_ro_kernel_qemu" to (kernelQemu == "1" || kernelQemu.equals("true", ignoreCase = true)),
                    "sys_ro_boot_qemu" to (bootQemu == "1" || bootQemu.equals("true", ignoreCase = true)),
                    "sys_ro_hardware_qemu" to hardwareProp.contains("qemu", ignoreCase = true),
                    "sys_ro_hw_egl_emulator" to (hardwareEgl.contains("emulator", ignoreCase = true) ||
                        hardwareEgl.contains("goldfish", ignoreCase = true) ||
                        hardwareEgl.contains("ranchu", ignoreCase = true)),
                    "sys_ro_hw_gralloc_emulator" to (hardwareGralloc.contains("emulator", ignoreCase = true) ||
                        hardwareGralloc.contains("goldfish", ignoreCase = true) ||
                        hardwareGralloc.contains("ranchu", ignoreCase = true)),
                    "file_dev_qemu_pipe" to (fileExists["/dev/qemu_pipe"] == true),
                    "file_dev_socket_qemud" to (fileExists["/dev/socket/qemud"] == true),
                    "file_init_goldfish_rc" to (fileExists["/init.goldfish.rc"] == true),
                    "proc_tty_drivers_qemu" to ttyHasQemu,
                    "proc_cpuinfo_qemu" to cpuHasQemu,
                    "sensors_very_low" to (sensorCount >= 0 && sensorCount < 6),
                    "suspicious_samsung_x86" to (model.startsWith("SM-", ignoreCase = true) &&
                        (abis.contains("x86") || cpuAbiList.contains("x86"))),
                    "product_device_sdk_gphone" to productDevice.contains("sdk_gphone", ignoreCase = true),
                    "board_ranchu_goldfish" to (board.contains("ranchu", ignoreCase = true) ||
                        board.contains("goldfish", ignoreCase = true))
                )
                for ((key, value) in checks) {
                    Log.v("ProfileActivityLog", "emu_check[" + key + "]=" + value)
                }
                // Any single positive check marks the device as an emulator.
                val isEmulator = checks.values.any { it }
                Log.v("ProfileActivityLog", "isRunningOnEmulator(final)=" + isEmulator)
                Log.d("ProfileActivityLog", "openReferralWithConsent: isEmulator=" + isEmulator)
                // The emulator branch only shows a dialog. It never reaches the policy check or
                // ReferralActivity.
                if (isEmulator) {
                    Log.w("ProfileActivityLog", "openReferralWithConsent: blocking access due to emulator detection")
                    val dialog = ThemedDialogBuilder(context, 0).title("Dispositivo não elegível")
                    dialog.params.message =
                        "Este dispositivo parece ser um emulador e não se enquadra no Programa de Indicações."
                    dialog.positiveButton("OK", null)
                    dialog.show()
                } else {
                    // Mode 0 is MODE_PRIVATE. The "policyAccepted" flag decides between opening
                    // ReferralActivity directly and showing the terms first. The accept handler
                    // receives these preferences and the context.
                    val sharedPreferences = context.getSharedPreferences("referral_prefs", 0)
                    if (sharedPreferences.getBoolean("policyAccepted", false)) {
                        Log.d(
                            "ProfileActivityLog",
                            "openReferralWithConsent: policy already accepted -> opening ReferralActivity"
                        )
                        context.startActivity(Intent(context, ReferralActivity::class.java))
                    } else {
                        Log.d("ProfileActivityLog", "openReferralWithConsent: showing policy dialog for acceptance")
                        val scrollView = ScrollView(context)
                        val textView = TextView(context)
                        textView.text =
                            "Pol\u00edtica do Programa de Indica\u00e7\u00f5es\n\nEsta Pol\u00edtica define as regras do sistema de indica\u00e7\u00f5es do aplicativo CinePlay. Ao participar, o usu\u00e1rio concorda integralmente com os termos abaixo.\n\n\ud83c\udf81 Como funcionam as recompensas\n\nUsu\u00e1rio indicado (novo usu\u00e1rio):\n\u2022 Recebe 3 dias de Premium imediato ao utilizar um c\u00f3digo de indica\u00e7\u00e3o v\u00e1lido.\n\u2022 Pode receber +4 dias de b\u00f4nus se usar o aplicativo de forma ativa por 3 dias consecutivos (assistindo pelo menos 20 minutos/dia).\n\u2022 Cada novo usu\u00e1rio pode utilizar apenas um c\u00f3digo de indica\u00e7\u00e3o em toda a sua conta.\n\nUsu\u00e1rio que indicou:\n\u2022 Recebe 7 dias de Premium quando o usu\u00e1rio indicado cumprir os crit\u00e9rios m\u00ednimos de uso ativo.\n\u2022 Caso o indicado n\u00e3o cumpra os requisitos em at\u00e9 7 dias ap\u00f3s o cadastro, a recompensa n\u00e3o ser\u00e1 liberada.\n\n\ud83d\udd12 Regras e limita\u00e7\u00f5es\n\nContas eleg\u00edveis\n\u2022 Apenas contas novas s\u00e3o eleg\u00edveis como indicadas.\n\u2022 Contas criadas no mesmo dispositivo de outro usu\u00e1rio existente n\u00e3o s\u00e3o v\u00e1lidas.\n\nLimite de convites\n\u2022 Cada usu\u00e1rio pode acumular no m\u00e1ximo 5 recompensas de indica\u00e7\u00e3o por m\u00eas (at\u00e9 35 dias de Premium).\n\u2022 Convites extras ainda podem ser enviados, mas n\u00e3o gerar\u00e3o recompensas adicionais.\n\nCrit\u00e9rios de uso ativo (para liberar pr\u00eamio ao indicador)\n\u2022 O usu\u00e1rio indicado deve fazer login em pelo menos 3 dias diferentes e assistir a no m\u00ednimo 60 minutos de conte\u00fado no total.\n\nPreven\u00e7\u00e3o de fraude\n\u2022 O aplicativo pode negar recompensas em casos de cria\u00e7\u00e3o de m\u00faltiplas contas em um mesmo dispositivo, uso de emuladores/VMs/automa\u00e7\u00e3o ou IPs suspeitos/uso abusivo. Contas fraudulentas podem ser suspensas sem aviso.\n\n\u26a0\ufe0f Observa\u00e7\u00f5es importantes\n\u2022 As recompensas n\u00e3o t\u00eam valor monet\u00e1rio e n\u00e3o podem ser transferidas, vendidas ou trocadas.\n\u2022 O CinePlay pode alterar ou encerrar este programa a qualquer momento, sem aviso pr\u00e9vio.\n\u2022 Em caso de d\u00favidas ou suspeitas de fraude, a equipe do aplicativo ter\u00e1 a decis\u00e3o final sobre as recompensas."
                        // These padding values are raw pixels, not dp.
                        textView.setPadding(48, 24, 48, 24)
                        scrollView.addView(textView)
                        val dialog = ThemedDialogBuilder(context, 0).title("Programa de Indicações - Termos")
                            .view(scrollView)
                        dialog.positiveButton("Aceitar", DialogClickHandler2(6, sharedPreferences, context))
                        dialog.negativeButton("Recusar", ClickListener(context, 3))
                        dialog.show()
                    }
                }
                return true
            }

            R.id.menu_profile_admin -> {
                activity.startActivity(Intent(activity, PainelAdminActivity::class.java))
                return true
            }

            R.id.menu_profile_logout -> {
                val firebaseAuth = activity.auth
                firebaseAuth.signOut()
                val intent = Intent(activity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back
                // after sign-out cannot return to a signed-in screen.
                intent.flags =
                    (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                return true
            }

            else -> return false
        }
    }

    /**
     * Modes 24, 25 and 26 reload their own screens. Any other mode assumes a ReportsActivity
     * target.
     */
    override fun dispatchAction() {
        when (mode) {
            24 -> {
                val activity = target as ManageOrdersActivity
                activity.loadOrders()
            }

            25 -> {
                val activity = target as MyOrdersActivity
                activity.loadOrders()
            }

            26 -> {
                val activity = target as MyReportsActivity
                activity.loadReports()
            }

            else -> {
                val activity = target as ReportsActivity
                activity.loadReports()
            }
        }
    }

    /**
     * The returned string is only the label CallbackToFutureAdapter shows in the future's
     * toString. Completion is forwarded by the listener registered on the deferred value.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val deferred = target as DeferredValue
        deferred.invokeOnCompletion(
            CompletionForwarder(2, completer, deferred)
        )
        return "Deferred.asListenableFuture"
    }

    /**
     * Every handled item returns true. overridePendingTransition(0, 0) removes the switch
     * animation. Unknown ids return false.
     */
    override fun navigateByMenuItem(item: MenuItem): Boolean {
        when (mode) {
            21 -> {
                val activity = target as DetalhesCanaisActivity
                val itemId = item.itemId
                if (itemId == R.id.it_home) {
                    activity.startActivity(Intent(activity, InicioActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_movies) {
                    activity.startActivity(Intent(activity, FilmesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_channels) {
                    // Channels item: nothing to open.
                } else if (itemId == R.id.it_series) {
                    activity.startActivity(Intent(activity, SeriesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else {
                    if (itemId != R.id.it_feed) {
                        return false
                    }
                    activity.startActivity(Intent(activity, FeedActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                }
                return true
            }

            22 -> {
                val activity = target as DetalhesFilmeActivity
                val itemId = item.itemId
                if (itemId == R.id.it_home) {
                    activity.startActivity(Intent(activity, InicioActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_movies) {
                    activity.startActivity(Intent(activity, FilmesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_series) {
                    activity.startActivity(Intent(activity, SeriesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_channels) {
                    activity.startActivity(Intent(activity, CanaisActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else {
                    if (itemId != R.id.it_feed) {
                        return false
                    }
                    activity.startActivity(Intent(activity, FeedActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                }
                return true
            }

            else -> {
                // In this branch the channels item is accepted and returns true, but no activity
                // is started.
                val activity = target as LoginActivity
                val itemId = item.itemId
                if (itemId == R.id.it_home) {
                    activity.startActivity(Intent(activity, InicioActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_movies) {
                    activity.startActivity(Intent(activity, FilmesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_series) {
                    activity.startActivity(Intent(activity, SeriesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else if (itemId == R.id.it_feed) {
                    activity.startActivity(Intent(activity, FeedActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                } else {
                    if (itemId != R.id.it_channels) {
                        return false
                    }
                }
                return true
            }
        }
    }
}
