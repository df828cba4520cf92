/*
 * Hosts three FeedActivity callbacks in one object: bottom-navigation selection, activity results
 * and pull-to-refresh. Navigation and refresh ignore mode, while activity results depend on it.
 * Mode 0 takes a picked image and launches a square crop; any other mode takes a picked GIF or
 * video and uses the media type held in activity.selectedLabel. That second branch always clears
 * selectedLabel afterwards, so each such result reads only a label set since the previous one.
 */
package app.callbacks2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.crop.CropRequest
import app.navigation.ChipSelectionListener
import app.refresh.PostDelayListener
import com.bumptech.glide.Glide
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SeriesActivity
import com.yalantis.ucrop.UCropActivity
import java.io.File

class FeedActivityHandler(
    private val activity: FeedActivity,
    private val mode: Int
) : ChipSelectionListener, ActivityResultCallback<ActivityResult>, PostDelayListener {

    /**
     * Each known item opens its screen and returns true to mark the item handled; the profile item
     * is accepted without navigating, and unknown ids return false.
     */
    override fun onItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return when {
            itemId == R.id.inicioFragment -> {
                val intent = Intent(activity, InicioActivity::class.java)
                activity.startActivity(intent)
                // Zero animation ids suppress the enter and exit transitions, so switching tabs
                // looks instant.
                activity.overridePendingTransition(0, 0)
                return true
            }
            itemId == R.id.filmesdetalhesFragment -> {
                val intent = Intent(activity, FilmesActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }
            itemId == R.id.seriesdetalhesFragment -> {
                val jntent = Intent(activity, SeriesActivity::class.java)
                activity.startActivity(jntent)
                activity.overridePendingTransition(0, 0)
                return true
            }
            itemId == R.id.canaisdetalhesFragment -> {
                val lntent = Intent(activity, CanaisActivity::class.java)
                activity.startActivity(lntent)
                activity.overridePendingTransition(0, 0)
                return true
            }
            itemId == R.id.perfilFragment -> {
                return true
            }
            else -> false
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    val uri = result.data?.data
                    if (uri != null) {
                        // A timestamped name gives each crop its own cache file, so repeated picks
                        // don't overwrite an earlier output.
                        val destinationFile = File(activity.cacheDir, "feed_cropped_${System.currentTimeMillis()}.jpg")
                        val destinationUri = Uri.fromFile(destinationFile)

                        val cropRequest = CropRequest.of(uri, destinationUri)
                        val options = cropRequest.options as Bundle
                        // These uCrop extras lock the crop to a 1:1 ratio and cap the output at
                        // 1200 by 1200 pixels.
                        options.putFloat("com.yalantis.ucrop.AspectRatioX", 1f)
                        options.putFloat("com.yalantis.ucrop.AspectRatioY", 1f)
                        options.putInt("com.yalantis.ucrop.MaxSizeX", 1200)
                        options.putInt("com.yalantis.ucrop.MaxSizeY", 1200)

                        // The request's intent is redirected to UCropActivity and given the
                        // options bundle as extras before launch.
                        val intent = cropRequest.intent as Intent
                        intent.setClass(activity, UCropActivity::class.java)
                        intent.putExtras(cropRequest.options as Bundle)

                        // Because this uses startActivityForResult, the crop result arrives
                        // through the activity's own onActivityResult under cropRequestCode, not
                        // through this handler.
                        activity.startActivityForResult(intent, activity.cropRequestCode)
                    }
                }
            }
            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    val uri = result.data?.data
                    if (uri != null) {
                        activity.croppedImageUri = uri
                        // The media type is taken from selectedLabel, which has to hold the kind
                        // chosen before the picker opened.
                        activity.mediaType = activity.selectedLabel

                        val label = activity.mentionContainer?.findViewById<TextView>(R.id.mention_text)
                        // Only gif and video update the preview; any other value leaves the
                        // preview and label unchanged.
                        when (activity.mediaType) {
                            "gif" -> {
                                activity.previewImage?.visibility = View.VISIBLE
                                activity.previewImage?.let {
                                    // Glide loads the GIF animated, showing the same drawable
                                    // while loading and on error.
                                    Glide.with(activity)
                                        .asGif()
                                        .load(uri)
                                        .placeholder(R.drawable.baseline_photo_library_24)
                                        .error(R.drawable.baseline_photo_library_24)
                                        .centerCrop()
                                        .into(it)
                                }
                                label?.text = "GIF selecionado"
                            }
                            "video" -> {
                                activity.previewImage?.visibility = View.GONE
                                label?.text = "Vídeo selecionado"
                            }
                        }
                    }
                }
                // Runs whatever the result code is, so a cancelled pick also clears the stored
                // label.
                activity.selectedLabel = null
            }
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh simply reloads the feed.
        activity.loadPosts()
    }

}
