package app.callbacks2

import android.app.Application
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import app.ui2.ContentAdapter3
import okhttp3.OkHttpClient

/**
 * Builds one dependency per index i. getInstance() returns the shared Firebase singletons, while
 * every OkHttpClient() branch creates a new client with its own connection pool and threads.
 */
class DependencyFactory(val i: Int) : () -> Any? {
    override fun invoke(): Any? {
        when(i) {
            0 -> {
                return FirebaseFirestore.getInstance()
            }
            1 -> {
                return FirebaseFirestore.getInstance()
            }
            2 -> {
                // Indexes 2 and 6 supply no object, only Unit.
                return Unit
            }
            3 -> {
                return OkHttpClient()
            }
            4 -> {
                return FirebaseFirestore.getInstance()
            }
            5 -> {
                return FirebaseAuth.getInstance()
            }
            6 -> {
                return Unit
            }
            7 -> {
                return FirebaseFirestore.getInstance()
            }
            8 -> {
                return OkHttpClient()
            }
            9 -> {
                return FirebaseFirestore.getInstance()
            }
            10 -> {
                return FirebaseAuth.getInstance()
            }
            11 -> {
                return ContentAdapter3()
            }
            12 -> {
                return OkHttpClient()
            }
            13 -> {
                return OkHttpClient()
            }
            14 -> {
                return FirebaseAuth.getInstance()
            }
            15 -> {
                return FirebaseFirestore.getInstance()
            }
            16 -> {
                return FirebaseFirestore.getInstance()
            }
            17 -> {
                return FirebaseAuth.getInstance()
            }
            18 -> {
                return FirebaseAuth.getInstance()
            }
            19 -> {
                return OkHttpClient()
            }
            20 -> {
                return Gson()
            }
            21 -> {
                return FirebaseFirestore.getInstance()
            }
            22 -> {
                return ContentAdapter3()
            }
            23 -> {
                return FirebaseFirestore.getInstance()
            }
            // Index 24 is the download worker's client.
            24 -> return OkHttpClient()
            25 -> {
                // Obtains the running Application through the hidden ActivityThread API
                val method = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                // The non-null cast throws if no Application exists yet. Reflection failures such
                // as a missing class or method also surface here as exceptions.
                return method.invoke(null) as Application
            }
            26 -> return OkHttpClient()
            27 -> return OkHttpClient()
            else -> return Unit
        }
    }
}
