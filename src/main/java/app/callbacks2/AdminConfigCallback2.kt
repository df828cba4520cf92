/*
 * Runs the admin screen for the app-update config in three stages chosen by mode. Mode 0 takes a
 * snapshot carrying the caller's role and closes the screen for non-admins. Otherwise it binds the
 * form views onto the activity, fills the version fields from the installed package and starts a
 * Firestore read of app_config/update. That read's success goes to a new instance in mode 2, which
 * copies the stored settings into the form, and mode 1 handles a finished save. The activity's
 * view fields, selectedIndex and statusText are shared between stages, so mode 0 has to run before
 * mode 2.
 */
package app.callbacks2

import android.os.Build
import android.view.View
import android.widget.Toast
import app.ui.listeners.ClickDispatcher
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.UpdateAdminActivity

class AdminConfigCallback2(
    private val activity: UpdateAdminActivity,
    private val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (mode == 0) {
            // Role check, then form setup and loading of the stored update config
            val snapshot = p1 as DocumentSnapshot
            val data = snapshot.get("data") as? Map<String, Any?>
            // The role comes from the nested 'data' map. A missing map, a missing key or a
            // non-string value falls back to 'user', so a snapshot with no 'data' field is denied.
            val role = (data?.get("role") as? String) ?: "user"
            if (role != "admin") {
                Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                // In that case the screen closes before any view is bound and the config read
                // below never starts.
                activity.finish()
            } else {
                // Every form view is assigned before the fetch starts, because the mode-2 stage
                // writes to these same activity fields.
                activity.etVersionCode =
                    activity.findViewById(R.id.input_name)
                activity.etVersionName =
                    activity.findViewById(R.id.input_email)
                activity.etNotes =
                    activity.findViewById(R.id.input_phone)
                activity.etPackageName =
                    activity.findViewById(R.id.input_code)
                activity.swMandatory =
                    activity.findViewById(R.id.switch_expiry_alerts)
                activity.swAllowIgnore =
                    activity.findViewById(R.id.switch_trial_expiry_alerts)
                activity.swTamperEnabled =
                    activity.findViewById(R.id.switch_premium_expiry_alerts)
                activity.swTamperSignature =
                    activity.findViewById(R.id.switch_blocked_xtream_guide)
                activity.swTamperAds =
                    activity.findViewById(R.id.switch_notifications_enabled)
                activity.swTamperInstaller =
                    activity.findViewById(R.id.switch_verified)
                activity.swAdsRequiredToPlay =
                    activity.findViewById(R.id.switch_staff)
                activity.swAdsRequireRewardedOnly =
                    activity.findViewById(R.id.switch_admin)
                activity.swRequireFirstRewardedForTokens =
                    activity.findViewById(R.id.switch_active)
                activity.etAdsRewardedEveryN =
                    activity.findViewById(R.id.input_password)
                activity.btnSave =
                    activity.findViewById(R.id.btn_save)
                activity.progress =
                    activity.findViewById(R.id.progress)
                // On API 28 and later, the long version code is narrowed with toInt(). Any lookup
                // failure gives -1, which is then shown in the field.
                activity.selectedIndex = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity.packageManager.getPackageInfo(
                            activity.packageName,
                            0
                        ).longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        activity.packageManager.getPackageInfo(
                            activity.packageName,
                            0
                        ).versionCode
                    }
                } catch (_: Exception) {
                    -1
                }
                // A null version name and a failed lookup both become an empty string.
                activity.statusText = try {
                    activity.packageManager.getPackageInfo(
                        activity.packageName,
                        0
                    ).versionName ?: ""
                } catch (_: Exception) {
                    ""
                }
                activity.etVersionCode.setText(activity.selectedIndex.toString())
                activity.etVersionName.setText(activity.statusText)
                // Both version fields stay editable, so the admin can overwrite the prefilled
                // installed values.
                activity.etVersionCode.isEnabled = true
                activity.etVersionName.isEnabled = true
                activity.etVersionCode.isFocusable = true
                activity.etVersionName.isFocusable = true
                activity.etVersionCode.isFocusableInTouchMode = true
                activity.etVersionName.isFocusableInTouchMode = true
                // The spinner covers the fetch. The read's success goes through
                // ActivitySuccessForwarder into a mode-2 instance, and its failure goes to
                // UpdateAdminFailureListener.
                activity.progress.visibility = View.VISIBLE
                (activity.lazyAdminChecker.value as FirebaseFirestore)
                    .collection("app_config")
                    .document("update")
                    .get()
                    .addOnSuccessListener(ActivitySuccessForwarder(AdminConfigCallback2(activity, 2), 29))
                    .addOnFailureListener(UpdateAdminFailureListener(activity, 0))
                // The save handler is attached only after the admin check passes.
                activity.btnSave.setOnClickListener(ClickDispatcher(activity, 16))
            }
            return Unit
        } else if (mode == 1) {
            // Config saved
            activity.progress.visibility = View.GONE
            // The screen closes right after the confirmation toast, so nothing here updates the
            // form.
            Toast.makeText(activity, "Configuração salva", Toast.LENGTH_SHORT).show()
            activity.finish()
            return Unit
        }else {
            // Stored update config loaded into the form
            val it = p1 as DocumentSnapshot?
            if (it != null && it.exists()) {
                // Each setting is looked up first in the nested 'data' map, then as a top-level
                // field, then falls back to a fixed default. For example, with no data.mandatory
                // but a top-level mandatory of true, the switch is on; with neither, it is off.
                val data = it.get("data") as? Map<String, Any?>
                // Read but not shown; the version fields keep the installed app's values
                val newVersionCode = (data?.get("versionCode") as? Number)?.toInt()
                    ?: it.getLong("versionCode")?.toInt()
                val newVersionName = (data?.get("versionName") as? String)
                    ?: it.getString("versionName")
                val newUpdateNotes = (data?.get("notes") as? String)
                    ?: it.getString("notes")
                    ?: ""
                val newPackageName = (data?.get("packageName") as? String) ?: it.getString("packageName")
                    ?: ""
                val newMandatory = (data?.get("mandatory") as? Boolean)
                    ?: it.getBoolean("mandatory")
                    ?: false
                // Defaults differ per key: allowIgnore, tamperEnabled, tamperSignature, tamperAds
                // and requireFirstRewardedForTokens fall back to true, and the rest fall back to
                // false.
                val newAllowIgnore = (data?.get("allowIgnore") as? Boolean)
                    ?: it.getBoolean("allowIgnore")
                    ?: true
                // Each local holds the key it reads, whatever its name; for example,
                // newAdminPassword holds requireFirstRewardedForTokens and drives
                // swRequireFirstRewardedForTokens.
                val newTamperResponse = (data?.get("tamperEnabled") as? Boolean)
                    ?: it.getBoolean("tamperEnabled")
                    ?: true
                val newTamperTest = (data?.get("tamperSignature") as? Boolean)
                    ?: it.getBoolean("tamperSignature")
                    ?: true
                val newAdminBypassOnDebug = (data?.get("tamperAds") as? Boolean)
                    ?: it.getBoolean("tamperAds")
                    ?: true
                val newRequireFirstRewardedForTokensByDefault =
                    (data?.get("tamperInstaller") as? Boolean) ?: it.getBoolean("tamperInstaller")
                    ?: false
                val newIgnoreTrialVipForConfig = (data?.get("adsRequiredToPlay") as? Boolean)
                    ?: it.getBoolean("adsRequiredToPlay")
                    ?: false
                val newEnableTouchLoginByDefault =
                    (data?.get("adsRequireRewardedOnly") as? Boolean)
                        ?: it.getBoolean("adsRequireRewardedOnly") ?: false
                val newAdminPassword = (data?.get("requireFirstRewardedForTokens") as? Boolean)
                    ?: it.getBoolean("requireFirstRewardedForTokens")
                    ?: true
                // Map values pass through Number.toInt(), so a stored 3.0 becomes 3, and an absent
                // key gives 0, shown as "0".
                val newBlockedXtreamGuideDefault =
                    ((data?.get("adsRewardedEveryN") as? Number)?.toInt()
                        ?: it.getLong("adsRewardedEveryN")?.toInt()
                        ?: 0)
                // This relies on selectedIndex and statusText from mode 0, and it also overwrites
                // anything typed into the version fields while the read was pending.
                activity.etVersionCode.setText(activity.selectedIndex.toString())
                activity.etVersionName.setText(activity.statusText)
                activity.etNotes.setText(newUpdateNotes)
                activity.etPackageName.setText(newPackageName)
                activity.swMandatory.isChecked = newMandatory
                activity.swAllowIgnore.isChecked = newAllowIgnore
                activity.swTamperEnabled.isChecked = newTamperResponse
                activity.swTamperSignature.isChecked = newTamperTest
                activity.swTamperAds.isChecked = newAdminBypassOnDebug
                activity.swTamperInstaller.isChecked = newRequireFirstRewardedForTokensByDefault
                activity.swAdsRequiredToPlay.isChecked = newIgnoreTrialVipForConfig
                activity.swAdsRequireRewardedOnly.isChecked = newEnableTouchLoginByDefault
                activity.swRequireFirstRewardedForTokens.isChecked = newAdminPassword
                activity.etAdsRewardedEveryN.setText(newBlockedXtreamGuideDefault.toString())
            }
            // This also runs for a null or missing document, which leaves every field as mode 0
            // and the layout set it.
            activity.progress.visibility = View.GONE
            return Unit
        }
    }
}
