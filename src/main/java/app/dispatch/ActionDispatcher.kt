/*
 * Routes UI callbacks from several screens to the right activity: one object implements four
 * listener interfaces, and each callback casts target to the activity type it serves. The refresh
 * and bottom-navigation callbacks use mode to pick both the cast and the action. The QR-scan
 * result and the toolbar menu callback ignore mode and always cast to one fixed activity. So each
 * instance's target must match the callback it is registered for, or the cast throws
 * ClassCastException. The profile menu also runs an emulator check before the referral screen and
 * gates it behind a consent flag in shared preferences.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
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
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks2.DialogClickHandler2
import app.callbacks2.PairingAcceptDialogListener
import app.ui.dialogs.ClickListener
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.auth.FirebaseAuth
import com.journeyapps.barcodescanner.ScanIntentResult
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
import java.io.File
import java.util.LinkedHashMap
import java.util.Locale
import java.io.IOException
import java.util.ArrayList

/**
 * Simple wrapper to forward a single method call to a target object, encapsulating lambda behavior.
 *
 * - Keeps the outer class reference via [target].
 * - Uses [mode] to pick the operation.
 * - Java-friendly: just `new ActionDispatcher(target, mode)`.
 */
class ActionDispatcher(@JvmField val target: Any?, @JvmField val mode: Int) :
    SwipeRefreshLayout.OnRefreshListener, NavigationBarView.OnItemSelectedListener,
    ActivityResultCallback<ScanIntentResult?>, android.widget.Toolbar.OnMenuItemClickListener {

    /**
     * Turns a scanned QR payload into a pairing code and passes it to the pairing activity, but
     * only when a Firebase user is signed in. A null or blank scan returns silently, while a
     * payload that yields a blank code shows a toast instead.
     */
    override fun onActivityResult(result: ScanIntentResult?) {
        // The cast runs before any null check, so a target of another type fails even when the
        // scan result is empty.
        val activity = target as PairingAcceptActivity
        val scanResult = result
        // A null result and null or blank contents both end here with no message to the user.
        if (scanResult == null) {
            return
        }
        val raw = scanResult.contents
        if (raw == null || raw.isBlank()) {
            return
        }

        val content: String
        // If the payload parses as a URL with a code query parameter, that value is used exactly
        // as found, with no trim or uppercase. Otherwise the whole payload is trimmed and
        // uppercased. Example: a URL whose query is code=ab12 gives ab12, while the plain text "
        // ab12 " gives AB12.
        content = try {
            val uri = Uri.parse(raw)
            (uri?.getQueryParameter("code")
                ?: raw.trim().uppercase(Locale.ROOT))
        } catch (e: Throwable) {
            raw.trim().uppercase(Locale.ROOT)
        }

        // The code can still be blank here when the URL carries an empty parameter. For example, a
        // query of code= yields an empty string, which reaches this toast.
        if (content.isBlank()) {
            Toast.makeText(activity, "QR inválido", Toast.LENGTH_LONG).show()
            return
        }

        // Without a signed-in user, the scanned code is not kept anywhere. The dialog only offers
        // sign-in or cancel, so the user has to scan again after logging in.
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            AlertDialog.Builder(activity)
                .setTitle("Conectar TV")
                .setMessage("Você precisa estar logado para conectar a TV. Deseja entrar agora?")
                .setPositiveButton(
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

        // Reached only with a non-blank code and a signed-in user.
        activity.confirmCode(content)
    }

    /**
     * Handles the profile toolbar menu and casts target to ProfileActivity whatever mode holds.
     * Every known item consumes the click by returning true, and unknown ids return false so the
     * event can propagate.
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

            // Before opening the referral screen, gathers device traits from Build fields, system
            // properties, device files, /proc, sensors and telephony. It logs them all, then folds
            // them into named boolean checks that decide eligibility.
            R.id.menu_profile_referral -> {
                Log.d("ProfileActivityLog", "openReferralWithConsent: invoked")
                // The elvis fallbacks keep the later string checks from meeting null. A field that
                // ends up empty simply fails every check it feeds.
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
                // SUPPORTED_ABIS is joined with the default ", " separator, for example
                // "arm64-v8a, armeabi-v7a". Any failure leaves an empty string, which can never
                // match x86.
                val abis: String = try {
                    val supportedAbis: Array<String>? = Build.SUPPORTED_ABIS
                    if (supportedAbis != null) {
                        supportedAbis.joinToString()
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    ""
                }
                val sdk = Build.VERSION.SDK_INT
                val context: Context = activity
                Log.v(
                    "ProfileActivityLog",
                    "Build fields: fp='$fingerprint', model='$model', manufacturer='$manufacturer', brand='$brand', device='$device', product='$product', hardware='$hardware', host='$host', board='$board', tags='$tags', sdk=$sdk, abis='$abis'"
                )
                // These property values feed the sys_ checks, the sdk_gphone check and the x86 ABI
                // check below. Their raw values are logged first.
                val kernelQemu = ProfileActivity.getSystemProperty("ro.kernel.qemu")
                val bootQemu = ProfileActivity.getSystemProperty("ro.boot.qemu")
                val productDevice = ProfileActivity.getSystemProperty("ro.product.device")
                val buildFlavor = ProfileActivity.getSystemProperty("ro.build.flavor")
                val hardwareProp = ProfileActivity.getSystemProperty("ro.hardware")
                val hardwareEgl = ProfileActivity.getSystemProperty("ro.hardware.egl")
                val hardwareGralloc = ProfileActivity.getSystemProperty("ro.hardware.gralloc")
                val cpuAbiList = ProfileActivity.getSystemProperty("ro.product.cpu.abilist")
                Log.v(
                    "ProfileActivityLog",
                    "SysProps: ro.kernel.qemu='$kernelQemu', ro.boot.qemu='$bootQemu', ro.product.device='$productDevice', ro.build.flavor='$buildFlavor', ro.hardware='$hardwareProp', ro.hardware.egl='$hardwareEgl', ro.hardware.gralloc='$hardwareGralloc', ro.product.cpu.abilist='$cpuAbiList'"
                )
                // Only three of these six paths feed a check below: qemu_pipe, socket/qemud and
                // init.goldfish.rc. The other three are probed and logged only.
                val emulatorFiles = listOf(
                    "/dev/qemu_pipe", "/dev/socket/qemud",
                    "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/qemu-props", "/init.goldfish.rc",
                    "/sys/qemu_trace"
                )
                // LinkedHashMap keeps insertion order, so the log lines follow the list order. A
                // path whose existence test throws is recorded as false.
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
                // An absent or unreadable proc file becomes an empty string. Its check then comes
                // out false instead of aborting the menu handler.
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
                // Matching is a case-insensitive substring search, so any mention of goldfish,
                // qemu or ranchu anywhere in the text sets the flag. The cpuinfo test also matches
                // virtualbox and vbox.
                val ttyHasQemu = ttyDrivers.contains("goldfish", ignoreCase = true) ||
                    ttyDrivers.contains("qemu", ignoreCase = true) ||
                    ttyDrivers.contains("ranchu", ignoreCase = true)
                val cpuHasQemu = cpuInfo.contains("goldfish", ignoreCase = true) ||
                    cpuInfo.contains("ranchu", ignoreCase = true) ||
                    cpuInfo.contains("qemu", ignoreCase = true) ||
                    cpuInfo.contains("virtualbox", ignoreCase = true) ||
                    cpuInfo.contains("vbox", ignoreCase = true)
                Log.v("ProfileActivityLog", "Proc: ttyHasQemu=" + ttyHasQemu + " cpuHasQemu=" + cpuHasQemu)
                // Type -1 is Sensor.TYPE_ALL, so this counts every sensor. The value -1 is also
                // the fallback when there is no manager, no list or an exception, and the
                // low-count check below excludes it.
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
                // Telephony values are only logged and feed no check. A missing manager gives
                // op='' and phoneType=0.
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
                // Each entry is one independent heuristic, keyed by a stable name used in the log.
                // Example: a model prefixed SM- together with an ABI list containing x86 sets
                // suspicious_samsung_x86. A sensor count of 4 or 0 sets sensors_very_low, while -1
                // does not.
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
                // Every check is logged, true or false, before the verdict.
                for ((key, value) in checks) {
                    Log.v("ProfileActivityLog", "emu_check[" + key + "]=" + value)
                }
                // Any single positive check marks the device as an emulator.
                val isEmulator = checks.values.any { it }
                Log.v("ProfileActivityLog", "isRunningOnEmulator(final)=" + isEmulator)
                Log.d("ProfileActivityLog", "openReferralWithConsent: isEmulator=" + isEmulator)
                // A flagged device gets an informational dialog with a bare OK button. It never
                // reaches the consent flow or the referral screen.
                if (isEmulator) {
                    Log.w("ProfileActivityLog", "openReferralWithConsent: blocking access due to emulator detection")
                    val dialog = AlertDialog.Builder(context).setTitle("Dispositivo não elegível")
                    dialog.setMessage(
                        "Este dispositivo parece ser um emulador e não se enquadra no Programa de Indicações."
                    )
                    dialog.setPositiveButton("OK", null)
                    dialog.show()
                } else {
                    // Mode 0 is Context.MODE_PRIVATE. The policyAccepted flag, read with a default
                    // of false, decides whether the terms dialog is skipped for this user.
                    val sharedPreferences = context.getSharedPreferences("referral_prefs", 0)
                    if (sharedPreferences.getBoolean("policyAccepted", false)) {
                        Log.d(
                            "ProfileActivityLog",
                            "openReferralWithConsent: policy already accepted -> opening ReferralActivity"
                        )
                        // The context here is the activity itself, so no new-task flag is needed,
                        // and the referral screen opens in the current task.
                        context.startActivity(Intent(context, ReferralActivity::class.java))
                    } else {
                        Log.d("ProfileActivityLog", "openReferralWithConsent: showing policy dialog for acceptance")
                        // The long terms text sits in a ScrollView so it can be read in full
                        // inside the dialog. The padding values are raw pixels, not dp.
                        val scrollView = ScrollView(context)
                        val textView = TextView(context)
                        textView.text =
                            "Pol\u00edtica do Programa de Indica\u00e7\u00f5es\n\nEsta Pol\u00edtica define as regras do sistema de indica\u00e7\u00f5es do aplicativo CinePlay. Ao participar, o usu\u00e1rio concorda integralmente com os termos abaixo.\n\n\ud83c\udf81 Como funcionam as recompensas\n\nUsu\u00e1rio indicado (novo usu\u00e1rio):\n\u2022 Recebe 3 dias de Premium imediato ao utilizar um c\u00f3digo de indica\u00e7\u00e3o v\u00e1lido.\n\u2022 Pode receber +4 dias de b\u00f4nus se usar o aplicativo de forma ativa por 3 dias consecutivos (assistindo pelo menos 20 minutos/dia).\n\u2022 Cada novo usu\u00e1rio pode utilizar apenas um c\u00f3digo de indica\u00e7\u00e3o em toda a sua conta.\n\nUsu\u00e1rio que indicou:\n\u2022 Recebe 7 dias de Premium quando o usu\u00e1rio indicado cumprir os crit\u00e9rios m\u00ednimos de uso ativo.\n\u2022 Caso o indicado n\u00e3o cumpra os requisitos em at\u00e9 7 dias ap\u00f3s o cadastro, a recompensa n\u00e3o ser\u00e1 liberada.\n\n\ud83d\udd12 Regras e limita\u00e7\u00f5es\n\nContas eleg\u00edveis\n\u2022 Apenas contas novas s\u00e3o eleg\u00edveis como indicadas.\n\u2022 Contas criadas no mesmo dispositivo de outro usu\u00e1rio existente n\u00e3o s\u00e3o v\u00e1lidas.\n\nLimite de convites\n\u2022 Cada usu\u00e1rio pode acumular no m\u00e1ximo 5 recompensas de indica\u00e7\u00e3o por m\u00eas (at\u00e9 35 dias de Premium).\n\u2022 Convites extras ainda podem ser enviados, mas n\u00e3o gerar\u00e3o recompensas adicionais.\n\nCrit\u00e9rios de uso ativo (para liberar pr\u00eamio ao indicador)\n\u2022 O usu\u00e1rio indicado deve fazer login em pelo menos 3 dias diferentes e assistir a no m\u00ednimo 60 minutos de conte\u00fado no total.\n\nPreven\u00e7\u00e3o de fraude\n\u2022 O aplicativo pode negar recompensas em casos de cria\u00e7\u00e3o de m\u00faltiplas contas em um mesmo dispositivo, uso de emuladores/VMs/automa\u00e7\u00e3o ou IPs suspeitos/uso abusivo. Contas fraudulentas podem ser suspensas sem aviso.\n\n\u26a0\ufe0f Observa\u00e7\u00f5es importantes\n\u2022 As recompensas n\u00e3o t\u00eam valor monet\u00e1rio e n\u00e3o podem ser transferidas, vendidas ou trocadas.\n\u2022 O CinePlay pode alterar ou encerrar este programa a qualquer momento, sem aviso pr\u00e9vio.\n\u2022 Em caso de d\u00favidas ou suspeitas de fraude, a equipe do aplicativo ter\u00e1 a decis\u00e3o final sobre as recompensas."
                        textView.setPadding(48, 24, 48, 24)
                        scrollView.addView(textView)
                        val dialog = AlertDialog.Builder(context).setTitle("Programa de Indicações - Termos")
                            .setView(scrollView)
                        // Accept hands the preferences and the context to DialogClickHandler2,
                        // while refuse hands only the context to ClickListener. The dialog itself
                        // stores nothing.
                        dialog.setPositiveButton("Aceitar", DialogClickHandler2(6, sharedPreferences, context))
                        dialog.setNegativeButton("Recusar", ClickListener(context, 3))
                        dialog.show()
                    }
                }
                return true
            }

            R.id.menu_profile_admin -> {
                activity.startActivity(Intent(activity, PainelAdminActivity::class.java))
                return true
            }

            // Signs out through the activity's auth instance, then starts login with NEW_TASK plus
            // CLEAR_TASK. That combination clears the existing task, so Back cannot return to the
            // signed-out profile.
            R.id.menu_profile_logout -> {
                val firebaseAuth = activity.auth
                firebaseAuth.signOut()
                val intent = Intent(activity, LoginActivity::class.java)
                intent.flags =
                    (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                return true
            }

            else -> return false
        }
    }

    /**
     * Swipe-to-refresh dispatch: modes 24, 25 and 26 select specific screens. Every other mode
     * value is treated as the reports screen, so its target must be a ReportsActivity.
     */
    override fun onRefresh() {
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
     * Bottom navigation dispatch: modes 21 and 22 select the detail screens, and any other mode
     * casts target to LoginActivity. Within each branch, known ids open their screen with
     * overridePendingTransition(0, 0) to suppress the switch animation, then return true to mark
     * the item selected. Any other id returns false and leaves the selection unchanged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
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
                    // it_feed is tested last through a negated guard, so any unrecognised id
                    // leaves early with false.
                    if (itemId != R.id.it_feed) {
                        return false
                    }
                    activity.startActivity(Intent(activity, FeedActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                }
                // Reached for every handled id, including channels, which opens nothing but still
                // counts as selected.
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
                    // Unlike mode 21, this branch does open the channels list.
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
                // In this branch, channels is the item that opens nothing. It skips any launch but
                // still falls through to return true.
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
