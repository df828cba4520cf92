/*
 * Routes every click to one of twelve actions, picked by the integer kind given at construction
 * and applied to target after casting it to the type that kind expects. Several branches only
 * finish or go back from an activity. The larger ones play a channel after a token check, sync
 * orders from cached or freshly loaded contents, confirm clearing recent searches, or validate an
 * update form and write it to Firestore. All state lives in the target objects, and the dispatcher
 * keeps only its two constructor values.
 */
package app.ui.listeners

import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Toast
import app.callbacks2.ActionTask
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.AdminConfigCallback2
import app.callbacks2.ChannelLoadAction
import app.callbacks2.ManageOrdersCallback
import app.callbacks2.UpdateAdminFailureListener
import app.callbacks2.WatchTickerAction
import app.chat.ContentCache
import app.chat.ContentsLoader
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.media.TokenManager
import app.ui.dialogs.ClickListener
import app.ui2.ContentListAdapter
import app.view.MultiTypeHolder
import com.google.android.material.snackbar.Snackbar as SnackbarUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.ForceUpdateActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyReportsActivity
import com.valnoria.iptvmax.ReferralHelpActivity
import com.valnoria.iptvmax.ReportsActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.UpdateAdminActivity
import com.valnoria.iptvmax.UserAdminActivity

// Listener único; "kind" escolhe a ação executada sobre "target".
class ClickDispatcher(
    val target: Any,
    val kind: Int   
) : View.OnClickListener {

    /**
     * Each kind expects one target type. A mismatched target throws ClassCastException, and
     * unknown kinds do nothing.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onClick(v: View?) {
        // The clicked view v is never read, so a dispatcher always performs the same action
        // whichever view it is attached to.
        when (kind) {
            8 -> {
                val act = target as DetalhesCanaisActivity
                Log.d("DetalhesCanaisLog", "Bot\u00e3o Play clicado")
                
                // Canal ainda carregando
                val channel = act.channel
                // With no channel yet, the click only shows a toast and returns before any dialog
                // or token work starts.
                if (channel == null) {
                    Toast.makeText(act, "Carregando canal...", Toast.LENGTH_SHORT).show()
                    return
                }

                val urls = channel.streamUrls
                if (urls.isEmpty()) {
                    Toast.makeText(act, "Nenhuma URL dispon\u00edvel para este canal.", Toast.LENGTH_SHORT).show()
                    Log.d("DetalhesCanaisLog", "Nenhuma URL dispon\u00edvel para este canal.")
                    return
                }
                
                // Prepara a URL para tocar
                val safeUrls = ArrayList(urls)
                // ArrayList(urls) copies the list, so ChannelLoadAction gets the URLs as they were
                // at click time; first() cannot throw because the empty case returned above.
                val urlToPlay = safeUrls.first()
                
                val mgr = TokenManager.get(act)
                // needsAds is true only when the manager reports no tokens, and it is read once
                // here, before ensureTokens runs.
                val needsAds = !mgr.hasTokens()
                
                // The loading dialog is shown before ensureTokens, and this same holder instance
                // goes to both ChannelLoadAction and ActionTask.
                val holder = MultiTypeHolder(act, 0x17)
                holder.showDialog("Carregando...")
                
                val channelLoadParam = ChannelLoadAction(act, needsAds, holder, safeUrls, urlToPlay)
                val taskParam = ActionTask(3, holder, act)
                
                // The second argument is the inverse of the activity's adsEnabled flag, and the
                // two prepared objects are handed over as callbacks.
                mgr.ensureTokens(act, !act.adsEnabled, channelLoadParam, taskParam)
            }
            9 -> {
                val act = target as ForceUpdateActivity
                act.finishAffinity()
            }
            10 -> {
                val act = target as ManageOrdersActivity
                // The sync button is disabled and the refresh spinner started before either
                // loading path, so both paths begin from the same UI state; Snackbar duration -1
                // is Snackbar.LENGTH_SHORT.
                act.buttonSync.setEnabled(false)
                act.swipe.setRefreshing(true)
                SnackbarUtils.make(act.recycler, "Sincronizando com conte\u00fados...", -1).show()
                val cb = ManageOrdersCallback(act, 0)
                // Usa o cache se já carregado; senão carrega em outra thread
                val contentList = ContentCache.contents
                // On a cache hit the callback runs immediately on the click's thread; on a miss,
                // ContentsLoader, given the same callback, runs on a new Thread instead.
                if (contentList != null) {
                    cb.invoke(contentList)
                } else {
                    val loader = ContentsLoader(act, cb)
                    Thread(loader).start()
                }
            }
            11 -> {
                val act = target as MyReportsActivity
                // Going through the back-pressed dispatcher instead of finish() gives any
                // registered back callbacks the first chance to handle it.
                act.getOnBackPressedDispatcher().onBackPressed()
            }
            12 -> {
                // Unlike the other kinds, the target here is the action object itself, and it is
                // simply invoked.
                val act = target as WatchTickerAction
                act.invoke()
            }
            13 -> {
                val act = target as ReferralHelpActivity
                act.getOnBackPressedDispatcher().onBackPressed()
            }
            14 -> {
                val act = target as ReportsActivity
                act.loadReports()
            }
            15 -> {
                val act = target as SearchActivity
                AlertDialogBuilder(act)
                    .setTitle("Limpar pesquisas recentes?")
                    .setMessage("Isso remover\u00e1 todos os itens pesquisados recentemente.")
                    .setPositiveButton("Limpar", ClickListener(act, 4))
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
            16 -> {
                val act = target as UpdateAdminActivity
                // Each field is read null-safely and trimmed, so missing text becomes an empty
                // string; for example " 42 " becomes "42" and later parses to 42.
                val verCodeStr = act.etVersionCode.text?.toString()?.trim() ?: ""
                val verName = act.etVersionName.text?.toString()?.trim() ?: ""
                val notes = act.etNotes.text?.toString()?.trim() ?: ""
                val pkg = act.etPackageName.text?.toString()?.trim() ?: ""
                val mandatory = act.swMandatory.isChecked()
                val allowIgnore = act.swAllowIgnore.isChecked()
                
                // The version code is checked before the version name, so only the first failing
                // field gets a toast and nothing is written; "12a" fails toIntOrNull and stops
                // here. Toast duration 0 is Toast.LENGTH_SHORT.
                val intVal = verCodeStr.toIntOrNull()
                if (intVal == null) {
                    Toast.makeText(act, "Informe um Version Code v\u00e1lido", 0).show()
                } else if (verName.isEmpty()) {
                    Toast.makeText(act, "Informe o Version Name", 0).show()
                } else {
                    // This field is not trimmed and falls back to 0, so "5" gives 5, while "" or
                    // "five" give 0.
                    val rewardedEveryN = act.etAdsRewardedEveryN.text?.toString()?.toIntOrNull() ?: 0
                    val data = hashMapOf(
                        Pair("versionCode", intVal),
                        Pair("versionName", verName),
                        Pair("notes", notes),
                        Pair("packageName", pkg),
                        Pair("mandatory", mandatory),
                        Pair("allowIgnore", allowIgnore),
                        Pair("tamperEnabled", act.swTamperEnabled.isChecked()),
                        Pair("tamperSignature", act.swTamperSignature.isChecked()),
                        Pair("tamperAds", act.swTamperAds.isChecked()),
                        Pair("tamperInstaller", act.swTamperInstaller.isChecked()),
                        Pair("adsRequiredToPlay", act.swAdsRequiredToPlay.isChecked()),
                        Pair("adsRequireRewardedOnly", act.swAdsRequireRewardedOnly.isChecked()),
                        Pair("requireFirstRewardedForTokens", act.swRequireFirstRewardedForTokens.isChecked()),
                        Pair("adsRewardedEveryN", rewardedEveryN)
                    )
                    // Visibility 0 is View.VISIBLE, and the progress indicator appears just before
                    // the write starts.
                    act.progress.setVisibility(0)
                    // Grava a configuração de atualização em app_config/update
                    @Suppress("UNCHECKED_CAST")
                    val firestore = act.lazyAdminChecker.value as FirebaseFirestore
                    // set() without merge options replaces the whole app_config/update document,
                    // and the form map is stored nested under a single data field instead of as
                    // top-level fields.
                    val task = firestore.collection("app_config")
                        .document("update")
                        .set(mapOf(Pair("data", data)))
                    val cb = AdminConfigCallback2(act, 1)
                    // Success is routed through ActivitySuccessForwarder wrapping
                    // AdminConfigCallback2, and failure goes to UpdateAdminFailureListener, both
                    // on the same task.
                    task.addOnSuccessListener(ActivitySuccessForwarder(cb, 0x1c))
                        .addOnFailureListener(UpdateAdminFailureListener(act, 2))
                }
            }
            17 -> {
                val act = target as UserAdminActivity
                act.finish()
            }
            18 -> {
                val adapter = target as ContentListAdapter
                // Kinds 18 and 19 behave alike: the footer runs the adapter's retry/load-more action.
                val cb = adapter.itemHandler
                cb.invoke()
            }
            19 -> {
                val adapter = target as ContentListAdapter
                val cb = adapter.itemHandler
                cb.invoke()
            }
        }
    }
}

/**
 * This file-private shortcut lets TokenManager.get(act) be written above, and it only delegates to
 * the companion's getInstance.
 */
private fun TokenManager.Companion.get(context: android.content.Context): TokenManager = getInstance(context)
