package app.view

import A0.H_2
import E0.O_2
import G0.S_2
import O.H0_2
import V5.L_2
import W1.D_2
import W1.E_2
import W1.X_2
import W1.Y_2
import W1.w0
import c0.a0_2
import c0.m0_2
import c0.y0_2
import x0.F_2

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.MediaCodec
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.ContentInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.security.NoSuchAlgorithmException
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.crypto.NoSuchPaddingException

/**
 * Which members work depends on kind and on what target holds; each method casts target to the
 * type it needs, so calling one meant for another kind fails with ClassCastException.
 */
class MultiTypeHolder : M0.c_2, H2.b_2, N0.k_2, O.f_2, S0.c_2, E_2, w0, androidx.emoji2.text.h_2, P.s_2, f4.i,
    O.v_2 {
    val kind: Int
    var target: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kinds without a case here get K0.d_2(5, 1.0f, false) as target.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> target = SparseArray<Any>()
            6 -> target = L0.a_2(1)
            13 -> target = j0.c_2(0)
            15 -> target = CopyOnWriteArrayList<Any>()
            24 -> target = L_2(y0_2.b)
            else -> target = K0.d_2(5, 1.0f, false)
        }
    }

    constructor(layout: ConstraintLayout, imageView: ImageView) {
        this.kind = 16
        this.target = imageView
    }

    /**
     * Kinds other than 23 keep the application context, not the passed one, so an Activity is
     * never held here.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            23 -> {
                // Non-cancelable loading dialog with a transparent window background.
                val dialog = Dialog(context)
                target = dialog
                dialog.setContentView(LayoutInflater.from(context).inflate(2131558497, null))
                dialog.setCancelable(false)
                val window: Window? = dialog.window
                if (window != null) {
                    window.setBackgroundDrawable(ColorDrawable(0))
                }
            }
            else -> target = context.applicationContext
        }
    }

    constructor(uri: Uri, clipDescription: ClipDescription, uri2: Uri?) {
        this.kind = 14
        // The two paths take the same arguments and differ only by SDK level, 25 and up versus
        // older.
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = T.f_2(uri, clipDescription, uri2)
        } else {
            this.target = B4.a_2(uri, 18, clipDescription, uri2)
        }
    }

    constructor(info: ContentInfo) {
        this.kind = 10
        this.target = info
    }

    override fun n(algorithm: String): Any? {
        return (target as f4.k_2).a(algorithm, null)
    }

    override fun C(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as Y_2
        // Includes the decoration inset b and the bottom margin; for example bottom 100, inset 8
        // and margin 4 give 112.
        return view.bottom + (view.layoutParams as Y_2).b.bottom + layoutParams.bottomMargin
    }

    override fun h(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as Y_2
        // Mirrors C upward; for example top 50, inset 6 and margin 2 give 42.
        return view.top - (view.layoutParams as Y_2).b.top - layoutParams.topMargin
    }

    override fun t(): Int {
        val layoutManager = target as X_2
        return layoutManager.o - layoutManager.D()
    }

    override fun l(): Int {
        return (target as X_2).G()
    }

    override fun x(i: Int): View {
        return (target as X_2).u(i)
    }

    override fun a(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        val canDismiss = behavior.v(view)
        var isRtl = 0
        if (canDismiss) {
            val viewPropertyAnimators: WeakHashMap<*, *> = O.Y_2.a
            // A layout direction of 1 means right-to-left.
            if (view.layoutDirection == 1) {
                isRtl = 1
            }
            val dismissDirection: Int = behavior.e
            // Slides the view out by its full width: left for direction 0 in RTL or direction 1 in
            // LTR, right otherwise.
            view.offsetLeftAndRight(
                if (dismissDirection == 0 && isRtl != 0 || dismissDirection == 1 && isRtl == 0) -view.width else view.width
            )
            view.setAlpha(0.0f)
            val listener: MultiTypeHolder? = behavior.b
            if (listener != null) {
                listener.hideView(view)
            }
            return true
        }
        return false
    }

    fun hideView(view: View) {
        // Hides the view only while it is still attached to a parent.
        if (view.getParent() != null) {
            view.setVisibility(8)
        }
        (target as D3.i).a(0)
    }

    override fun s(view: View, windowInsetsCompat: H0_2): H0_2 {
        val dialog = target as g3.f_2
        val previousCallback: g3.e_2? = dialog.E
        // The old callback is removed first so the sheet never keeps one built from stale insets.
        if (previousCallback != null) {
            dialog.f.W.remove(previousCallback)
        }
        val edgeToEdgeCallback = g3.e_2(dialog.j, windowInsetsCompat)
        dialog.E = edgeToEdgeCallback
        edgeToEdgeCallback.e(dialog.window)
        val sheetBehavior: BottomSheetBehavior<*> = dialog.f
        val callback: g3.e_2 = dialog.E
        val callbacks = sheetBehavior.W
        // The contains check keeps the new callback from being registered twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
        return windowInsetsCompat
    }

    override fun toString(): String {
        return when (kind) {
            10 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun q(): Int {
        return (target as ContentInfo).getSource()
    }

    override fun f(): ClipData {
        return (target as ContentInfo).getClip()
    }

    override fun d(): Int {
        return (target as ContentInfo).getFlags()
    }

    override fun o(): ContentInfo {
        return target as ContentInfo
    }

    override fun start() {}

    fun notifyPendingUpdate() {
        // Locking on h makes the check of b and the send one step for other holders of that lock.
        synchronized((target as G0.k_2).h) {
            val handlerOwner: G0.k_2 = target as G0.k_2
            if (handlerOwner.b) {
                handlerOwner.a.obtainMessage(2131363026).sendToTarget()
            }
        }
    }

    fun reportAudioSinkError(audioSinkError: Exception) {
        A0.a_2.p("MediaCodecAudioRenderer", "Audio sink error", audioSinkError)
        val eventDispatcher: G0.q = (target as S_2).X0
        val handler: Handler? = eventDispatcher.a
        if (handler != null) {
            handler.post(G0.o_2(eventDispatcher, audioSinkError, 4))
        }
    }

    override fun m() {}

    override fun flush() {}

    override fun shutdown() {}

    override fun g(i: Int, i2: Int) {
        (target as D_2).notifyItemMoved(i, i2)
    }

    override fun p(i: Int, i2: Int) {
        (target as D_2).notifyItemRangeChanged(i, i2, null)
    }

    override fun k(i: Int, i2: Int) {
        (target as D_2).notifyItemRangeRemoved(i, i2)
    }

    override fun i(i: Int, i2: Int) {
        (target as D_2).notifyItemRangeInserted(i, i2)
    }

    /**
     * The offset is always 0 and l is passed as the presentation time in microseconds.
     */
    override fun c(i: Int, l: Long, size: Int, flags: Int) {
        (target as MediaCodec).queueInputBuffer(i, 0, size, l, flags)
    }

    /**
     * The offset is always 0; only cryptoHolder.i is forwarded as the crypto info.
     */
    override fun e(i: Int, cryptoHolder: D0.c_2, l: Long, i2: Int) {
        (target as MediaCodec).queueSecureInputBuffer(i, 0, cryptoHolder.i, l, i2)
    }

    override fun b(bundle: Bundle) {
        (target as MediaCodec).setParameters(bundle)
    }

    override fun get(): Any {
        val context = (target as u5.a_2).get() as Context
        val schemaVersion: Int = M2.j.d
        return M2.j(context, "com.google.android.datatransport.events", schemaVersion)
    }

    fun showDialog(str: String?) {
        (target as Dialog).show()
    }

    fun dismissLoadingDialog() {
        val dialog = target as Dialog
        try {
            android.util.Log.d("LoadingDialog", "dismiss() chamado. isShowing=" + dialog.isShowing)
            // Dismissing a dialog whose activity is finishing or destroyed can throw because its
            // window is gone; such dialogs are left alone.
            if (dialog.isShowing) {
                val context: Context = dialog.getContext()
                android.util.Log.d("LoadingDialog", "Contexto do dialog: $context")
                if (context is Activity) {
                    val activity: Activity = context as Activity
                    android.util.Log.d(
                        "LoadingDialog",
                        "Activity finishing=" + activity.isFinishing() + " destroyed=" + activity.isDestroyed()
                    )
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dialog.dismiss()
                        android.util.Log.d("LoadingDialog", "Dialog foi fechado com sucesso.")
                    } else {
                        android.util.Log.d(
                            "LoadingDialog",
                            "Dialog não foi fechado: activity está terminando ou destruída."
                        )
                    }
                } else {
                    dialog.dismiss()
                    android.util.Log.d("LoadingDialog", "Dialog fechado (context não é Activity)")
                }
            } else {
                android.util.Log.d("LoadingDialog", "Dialog não estava visível.")
            }
        } catch (e: Exception) {
            android.util.Log.e("LoadingDialog", "Erro ao tentar fechar dialog: " + e.getLocalizedMessage())
            e.printStackTrace()
        }
    }

    override fun j(callback: q6.b_2) {
        val threadFactory = A0.F_2("EmojiCompatInitializer", 1)
        // At most one thread, and with core timeout allowed it exits after 15 idle seconds, so
        // nothing lingers once loading is done.
        val threadPoolExecutor =
            ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>(), threadFactory)
        threadPoolExecutor.allowCoreThreadTimeOut(true)
        // The executor is handed to the task along with the callback.
        threadPoolExecutor.execute(V4.w_2(this, 4, callback, threadPoolExecutor))
    }

    fun updateState(newState: c0.w0) {
        val stateFlow = target as L_2
        var current: Any?
        var next: Any?
        do {
            current = stateFlow.f()
            val cached = current as c0.w0?
            next = cached
            // Uninitialized or failed reads are replaced, data only by a newer version, a final state never.
            if (next !is m0_2 && next != y0_2.b) {
                if (next !is c0.e_2) {
                    if (next !is a0_2) {
                        // Any other state type is unexpected and aborts the update.
                        throw O_2()
                    }
                } else if (newState.a > next.a) {
                    next = newState
                }
            } else {
                next = newState
            }
            // The flow stores null as this symbol, so both sides of the compare-and-set must use
            // it.
            val nullSymbol: X5.t_2 = W5.c_2.b
            if (current == null) {
                current = nullSymbol
            }
            if (next == null) {
                next = nullSymbol
            }
        } while (!stateFlow.h(current, next))
    }

    fun getState(): c0.w0 {
        return (target as L_2).f() as c0.w0
    }

    fun supportsFormat(format: x0.q): Int {
        val mimeType: String? = format.m
        // Non-image types get 0, image types that cannot be decoded here get 1, and decodable ones
        // get 4.
        if (mimeType != null && F_2.k(mimeType)) {
            val sampleMimeType: String = format.m
            val sdkInt: Int = H_2.a
            when (sampleMimeType) {
                "image/avif" -> if (sdkInt >= 34) {
                    return E0.f_2.f(4, 0, 0, 0)
                }
                "image/heic", "image/heif" -> if (sdkInt >= 26) {
                    return E0.f_2.f(4, 0, 0, 0)
                }
                "image/jpeg", "image/webp", "image/bmp", "image/png" -> return E0.f_2.f(4, 0, 0, 0)
            }
            return E0.f_2.f(1, 0, 0, 0)
        }
        return E0.f_2.f(0, 0, 0, 0)
    }

    fun initProjectionProgram() {
        try {
            // If building the program throws, target keeps its previous value and the error is
            // only logged.
            val shaderProgram = A0.g_2(
                "uniform mat4 uMvpMatrix;\nuniform mat3 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTexCoords;\nvarying vec2 vTexCoords;\n// Standard transformation.\nvoid main() {\n  gl_Position = uMvpMatrix * aPosition;\n  vTexCoords = (uTexMatrix * vec3(aTexCoords, 1)).xy;\n}\n",
                "// This is required since the texture data is GL_TEXTURE_EXTERNAL_OES.\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n// Standard texture rendering shader.\nuniform samplerExternalOES uTexture;\nvarying vec2 vTexCoords;\nvoid main() {\n  gl_FragColor = texture2D(uTexture, vTexCoords);\n}\n",
                2
            )
            target = shaderProgram
            // The locations are looked up but not kept; they are queried again where needed.
            GLES20.glGetUniformLocation(shaderProgram.b, "uMvpMatrix")
            GLES20.glGetUniformLocation((target as A0.g_2).b, "uTexMatrix")
            (target as A0.g_2).r("aPosition")
            (target as A0.g_2).r("aTexCoords")
            GLES20.glGetUniformLocation((target as A0.g_2).b, "uTexture")
        } catch (glException: W2.b_2) {
            android.util.Log.e("ProjectionRenderer", "Failed to initialize the program", glException)
        }
    }
}
