/*
 * Handles clicks on a share screen according to action: 0 closes the activity, 1 decodes a bundled
 * image, writes it as a JPEG into the cache and passes it to the activity's shareImage, and any
 * other value saves it as a PNG into the shared Pictures collection through MediaStore. Both image
 * branches use the activity's isSharing flag as a debounce: it is set before the work and cleared
 * 1.5 seconds later, so taps within that window do nothing.
 */
package app.share

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.setting.ShareAppActivity
import common.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The listener keeps no state of its own; the debounce flag lives on the activity, so every
 * listener attached to the same activity shares it.
 */
class ShareAppClickListener(
        val activity: ShareAppActivity,
        val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            // Share the logo image from the cache directory
            1 -> {
                if (!activity.isSharing) {
                    activity.isSharing = true
                    // A decode failure gives null, which skips the write but still reaches the
                    // flag reset below.
                    val bitmap: Bitmap? = try {
                        BitmapFactory.decodeResource(activity.resources, R.mipmap.share_logo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (bitmap != null) {
                        val imageFile = File(activity.cacheDir, "images/BreastEase_Code.jpg")
                        // Creates the images subfolder if it is missing, since FileOutputStream
                        // cannot create parent directories.
                        imageFile.parentFile?.mkdirs()
                        try {
                            // Quality 90 of 100; use closes the stream before the file is handed
                            // to shareImage.
                            FileOutputStream(imageFile).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) }
                            val shareSubject = activity.getString(R.string.app_share_name)
                            activity.shareImage(shareSubject, imageFile)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            // Runs after shareImage returns, whether or not the write succeeded.
                            if (!bitmap.isRecycled) {
                                bitmap.recycle()
                            }
                        }
                    }
                    // The reset runs in lifecycleScope, so if the activity is destroyed before
                    // 1500 ms pass, the coroutine is cancelled and the flag stays set on that
                    // instance.
                    activity.lifecycleScope.launch { delay(1500); activity.isSharing = false }
                }
            }
            // Save the logo image to the gallery
            else -> {
                if (!activity.isSharing) {
                    activity.isSharing = true
                    val bitmap: Bitmap? = try {
                        BitmapFactory.decodeResource(activity.resources, R.mipmap.share_logo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (bitmap != null) {
                        try {
                            val contentValues = ContentValues()
                            // The millisecond prefix gives each save its own name, for example
                            // 12345BreastEase.png.
                            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis().toString() + "BreastEase.png")
                            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)

                            val uri: Uri? = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                            // A null or empty uri shows the failure toast.
                            if (TextUtils.isEmpty(uri?.toString())) {
                                val toastText = activity.getString(R.string.save_failed)
                                ToastUtils.showToast(toastText)
                            } else {
                                // The stream is closed once the image is written, or on failure.
                                activity.contentResolver.openOutputStream(uri!!)!!.use { outputStream ->
                                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                        val toastText = activity.getString(R.string.saved)
                                        ToastUtils.showToast(toastText)
                                    } else {
                                        val toastText = activity.getString(R.string.save_failed)
                                        ToastUtils.showToast(toastText)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Same delayed reset as the share branch, run whatever the outcome.
                    activity.lifecycleScope.launch { delay(1500); activity.isSharing = false }
                }
            }
        }
    }
}
