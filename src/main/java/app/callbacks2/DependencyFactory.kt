/*
 * Supplies dependencies on demand: the integer key fixed at construction picks, in invoke(),
 * either the default FirebaseFirestore or FirebaseAuth instance, a new OkHttpClient, Gson or
 * ContentAdapter3, the client from VideoDownloadWorker.createClient(), or the running Application.
 * Because the class is a () -> Any?, it can be passed wherever a provider lambda is expected, and
 * the caller must cast the result to the type its key yields. Keys 2 and 6, and any key outside
 * 0..27, give Unit.
 */
package app.callbacks2

import android.app.Application
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.valnoria.iptvmax.AdminContentsConfigActivity
import com.valnoria.iptvmax.AdminPremiumConfigActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.MyReportsActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import com.valnoria.iptvmax.ReportsActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.UngroupedReportsActivity
import com.valnoria.iptvmax.UpdateAdminActivity
import com.valnoria.iptvmax.downloads.VideoDownloadWorker
import app.ui2.ContentAdapter3
import okhttp3.OkHttpClient

/**
 * i is the only state, so every invoke() on one factory takes the same branch; for the
 * constructor-built keys each call still makes a new object, e.g. two calls on
 * DependencyFactory(3) give two distinct clients.
 */
class DependencyFactory(val i: Int) : () -> Any? {
    override fun invoke(): Any? {
        when(i) {
            0 -> {
                val DEFAULT_VALUE = AdminContentsConfigActivity.STATE_IDLE
                // FirebaseFirestore.getInstance() returns the default app's single instance, so
                // keys 0, 1, 4, 7, 9, 15, 16, 21 and 23 all hand out the same object.
                return FirebaseFirestore.getInstance()
            }
            1 -> {
                val DEFAULT_VALUE2 = AdminPremiumConfigActivity.STATE_IDLE
                return FirebaseFirestore.getInstance()
            }
            2 -> {
                val DEFAULT_VALUE3 = DetalhesSeriesActivity.DEFAULT_VALUE
                // Key 2 yields Unit rather than a dependency, so a caller casting the result to a
                // concrete type gets a ClassCastException.
                return Unit
            }
            3 -> {
                val DEFAULT_VALUE4 = DetalhesSeriesActivity.DEFAULT_VALUE
                // A new OkHttpClient with default settings is built here and for keys 8, 12, 13,
                // 19, 26 and 27; separate clients do not share a connection pool or dispatcher.
                return OkHttpClient()
            }
            4 -> {
                val DEFAULT_VALUE5 = ManageOrdersActivity.DEFAULT_VALUE
                return FirebaseFirestore.getInstance()
            }
            5 -> {
                val DEFAULT_VALUE6 = MyOrdersActivity.DEFAULT_VALUE
                // FirebaseAuth.getInstance() is likewise the default app's single instance, shared
                // by keys 5, 10, 14, 17 and 18.
                return FirebaseAuth.getInstance()
            }
            6 -> {
                val DEFAULT_VALUE7 = MyOrdersActivity.DEFAULT_VALUE
                return Unit
            }
            7 -> {
                val DEFAULT_VALUE8 = MyOrdersActivity.DEFAULT_VALUE
                return FirebaseFirestore.getInstance()
            }
            8 -> {
                val DEFAULT_VALUE9 = MyOrdersActivity.DEFAULT_VALUE
                return OkHttpClient()
            }
            9 -> {
                val DEFAULT_VALUE10 = MyReportsActivity.DEFAULT_VALUE
                return FirebaseFirestore.getInstance()
            }
            10 -> {
                val DEFAULT_VALUE11 = MyReportsActivity.DEFAULT_VALUE
                return FirebaseAuth.getInstance()
            }
            11 -> {
                val DEFAULT_VALUE12 = MyReportsActivity.DEFAULT_VALUE
                // Keys 11 and 22 each create a fresh ContentAdapter3, so no two calls return the
                // same adapter.
                return ContentAdapter3()
            }
            12 -> {
                val DEFAULT_OPTION = ProfileActivity.DEFAULT_OPTION
                return OkHttpClient()
            }
            13 -> {
                val INITIAL_STATE = ProfilePhotoBackfillActivity.INITIAL_STATE
                return OkHttpClient()
            }
            14 -> {
                val INITIAL_STATE2 = ProfilePhotoBackfillActivity.INITIAL_STATE
                return FirebaseAuth.getInstance()
            }
            15 -> {
                val INITIAL_STATE3 = ProfilePhotoBackfillActivity.INITIAL_STATE
                return FirebaseFirestore.getInstance()
            }
            16 -> {
                val INITIAL_VALUE = ReportsActivity.INITIAL_VALUE
                return FirebaseFirestore.getInstance()
            }
            17 -> {
                val INITIAL_VALUE2 = ReportsActivity.INITIAL_VALUE
                return FirebaseAuth.getInstance()
            }
            18 -> {
                val INITIAL_VALUE3 = SearchActivity.INITIAL_VALUE
                return FirebaseAuth.getInstance()
            }
            19 -> {
                val INITIAL_VALUE4 = SearchActivity.INITIAL_VALUE
                return OkHttpClient()
            }
            20 -> {
                val INITIAL_VALUE5 = SearchActivity.INITIAL_VALUE
                return Gson()
            }
            21 -> {
                val INITIAL_PAGE = UngroupedReportsActivity.INITIAL_PAGE
                return FirebaseFirestore.getInstance()
            }
            22 -> {
                val INITIAL_PAGE2 = UngroupedReportsActivity.INITIAL_PAGE
                return ContentAdapter3()
            }
            23 -> {
                val DEFAULT_VALUE13 = UpdateAdminActivity.DEFAULT_VALUE
                return FirebaseFirestore.getInstance()
            }
            // Key 24 is the only one whose object comes from another class's factory method
            // instead of a constructor or getInstance call.
            24 -> return VideoDownloadWorker.createClient()
            25 -> {
                // Obtains the running Application through the hidden ActivityThread API
                val method = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                // The method is static, so it is invoked with a null receiver; a null result makes
                // the non-nullable cast throw.
                return method.invoke(null) as Application
            }
            26 -> return OkHttpClient()
            27 -> return OkHttpClient()
            else -> return Unit
        }
    }
}
