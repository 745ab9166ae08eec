/*
 * Shows a sharing screen. onViewReady colours the status bar and title bar and sets the title. It
 * then gives the back area, the share text and the download text each a ShareAppClickListener that
 * carries this activity and the code 0, 1 or 2. shareImage sends an existing image file to a
 * system chooser through a FileProvider content URI.
 */
package com.rentelio.veldavel.ui.activity.setting

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.base.BaseActivity
import app.share.ShareAppClickListener
import app.ui.binding.TextPairBinding
import com.rentelio.veldavel.R
import java.io.File

class ShareAppActivity : BaseActivity<TextPairBinding>(TextPairBinding::inflate) {

    /** Set while a share or a save to the gallery is running. */
    var isSharing = false

    override fun onViewReady() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.act_bg_gray)
        binding?.titleBar?.rootBox?.setBackgroundColor(ContextCompat.getColor(this,R.color.act_share_bg))
        binding?.titleBar?.titleText?.text = getString(R.string.share_app_nav)
        binding?.titleBar?.leftBox?.setOnClickListener(
            ShareAppClickListener(
                this,
                0
            )
        )
        binding?.tvShare?.setOnClickListener(
            ShareAppClickListener(
                this,
                1
            )
        )
        binding?.tvDownload?.setOnClickListener(
            ShareAppClickListener(
                this,
                2
            )
        )

    }

    /**
     * Returns quietly when the file does not exist. The URI authority is the package name plus
     * ".fileprovider", which must match a provider declared for this app, or getUriForFile throws.
     */
    fun shareImage(title:String,imageFile: File) {
        if (!imageFile.exists()) {
            return
        }
        val fileUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", imageFile)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg" // 设置分享的数据类型为图片
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri) // 加入URI
        shareIntent.putExtra(Intent.EXTRA_TITLE, title) // 加入标题
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 授予读取 URI 的权限
        // If no app can take the chooser or the launch fails, the exception is only printed, not
        // rethrown.
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
