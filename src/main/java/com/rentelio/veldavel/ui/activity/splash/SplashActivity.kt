/*
 * Runs the launch screen with font scale fixed at 1.0 and a locale applied. onCreate reads the
 * stored agreement flag. If it is set, MainActivity opens after 500 ms. Otherwise the agreement
 * panel is shown, highlightLink turns the two agreement names into coloured clickable links, and
 * accepting saves the flag before goToMain. Link clicks go through openAgreementPage, which opens
 * WebActivity and ignores taps while isNavigating is set.
 */
package com.rentelio.veldavel.ui.activity.splash

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.AppContext
import app.splash.SplashToWebCoroutine
import app.veldavel.AgreementPrefs
import app.veldavel.BackendSettings
import app.veldavel.LocaleUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.ui.activity.web.WebActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 闪屏页，负责用户协议相关交互。
 */
class SplashActivity : AppCompatActivity() {
    /**
     * 协议跳转防抖标记。
     */
    var isNavigating = false

    /**
     * Attaches a context built from a copy of the incoming configuration with fontScale 1.0, so
     * text here ignores the system font-size setting, and passes that copy through
     * LocaleUtils.applyLocale. A null base is passed straight to super.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) {
            super.attachBaseContext(null)
            return
        }

        val resources = newBase.resources
        val configuration = Configuration(resources.configuration) // 复制系统配置
        configuration.fontScale = 1.0f
        val normalContext = newBase.createConfigurationContext(configuration)

        // 再调用 LocaleUtils.applyLocale
        super.attachBaseContext(LocaleUtils.applyLocale(normalContext))
    }

    /**
     * 协议文本中的局部链接染色：把协议名单独高亮并绑定点击行为。
     */
    fun highlightLink(
        spannable: SpannableString,
        original: String,
        key: String,
        color: Int
    ) {
        // Only the first occurrence of key is styled. For example, a key at index 12 with length 4
        // gives the range 12 to 16, end exclusive. A key that is not in the text leaves the
        // spannable untouched.
        val start = original.indexOf(key)
        if (start == -1) return
        val end = start + key.length


        // Spans already in the range are removed first, so a repeated call for the same key does
        // not stack duplicate colour, underline or click spans.
        spannable.getSpans(start, end, Any::class.java).forEach { spannable.removeSpan(it) }

        spannable.setSpan(
            ForegroundColorSpan(color),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickspan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Compares key with the two agreement-name strings to pick the page title and the
                // matching H5 path under BackendSettings.baseUrl. Any other key returns without
                // navigating.
                val text = if(key == getString(R.string.user_agreement_des)){
                    getString(R.string.user_agreement)
                }else if(key == getString(R.string.privacy_agreement_des)){
                    getString(R.string.privacy_agreement)
                }else{
                    return
                }
                val url = if(key == getString(R.string.user_agreement_des)){
                    BackendSettings.baseUrl + "/h5/agm.html"
                }else if(key == getString(R.string.privacy_agreement_des)){
                    BackendSettings.baseUrl + "/h5/privacy.html"
                }else
                    ""
                openAgreementPage(this@SplashActivity, text, url)
            }
            // Reapplies the chosen colour and underline on every draw, in place of the default
            // link colour that ClickableSpan sets.
            override fun updateDrawState(ds: android.text.TextPaint) {
                super.updateDrawState(ds)
                ds.color = color
                ds.isUnderlineText = true
                ds.isFakeBoldText = false
            }
        }
        spannable.setSpan(clickspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        fun openAgreementPage(
            activity: SplashActivity,
            title: String,
            url: String
        ) {
            // The first call sets the flag, and later calls return early while it stays set.
            // Nothing in this method resets it.
            if (activity.isNavigating) return
            activity.isNavigating = true

            val intent = Intent(activity, WebActivity::class.java).apply {
                putExtra("title", title)
                putExtra("url", url)
            }
            activity.startActivity(intent)

            // Launched in lifecycleScope, so SplashToWebCoroutine is cancelled if this activity is
            // destroyed.
            activity.lifecycleScope.launch {
                SplashToWebCoroutine(activity)
            }
        }
    }
    fun goToMain(){
        val intent = Intent(this, MainActivity::class.java)
        // Both branches start MainActivity with no transition animation and finish this activity,
        // so Back does not return to the splash. From Android 13 the empty animation is passed as
        // options; below that, overridePendingTransition follows startActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // ✅ Android 13 起使用新 API
            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(
                    this,
                    0, 0 // 与 overridePendingTransition(0,0) 等效
                ).toBundle()
            )
            finish()
        } else {
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
    }
    /**
     * 闪屏页入口。
     *
     * 分支一：已同意协议，直接延迟跳转主页。
     * 分支二：未同意协议，展示协议弹窗并拦截用户阅读前的所有主流程。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)
        // 1. 拿到布局里的 ConstraintLayout（main）
        val mainLayout = findViewById<ConstraintLayout>(R.id.main)
        // enableEdgeToEdge lets content draw behind the system bars, so the root is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // The flag is read from AgreementPrefs' own preferences and key and defaults to false, so
        // a first launch shows the agreement.
        val agreementPrefs = AgreementPrefs(this)
        // 2. 判断：用户是否同意协议？
        if (agreementPrefs.prefs.getBoolean(agreementPrefs.key, false)) {
            // ----------------------------------------
            // 3. 如果同意协议：正常跳转到主页
            // ----------------------------------------
            lifecycleScope.launch(Dispatchers.Main) {
                // Runs in lifecycleScope, so if the activity is destroyed within the 500 ms,
                // goToMain is never called.
                delay(500L)
                goToMain()
            }
        } else {
            // ----------------------------------------
            // 4. 如果还没同意协议：显示协议弹窗
            // ----------------------------------------

            val agreementView = findViewById<ConstraintLayout>(R.id.agreement)
            val acceptBtn = findViewById<TextView>(R.id.tv_accept)
            val rejectBtn = findViewById<TextView>(R.id.tv_reject)
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            // Only when the saved language is "ru" is the title set to 16sp; other languages keep
            // the layout's size.
            if (LocaleUtils.getSavedLanguage(this) == "ru") {
                tvTitle.textSize =  16f
            }
            // 5. 显示协议界面
            agreementView.visibility = View.VISIBLE

            // 6. 同意按钮点击事件
            acceptBtn.setOnClickListener {
                agreementPrefs.accept() // 保存“已同意”
                goToMain()
            }
            rejectBtn.setOnClickListener {
                // Rejecting saves nothing, so the agreement panel appears again on the next
                // launch.
                finish()
            }
            val tv = findViewById<TextView>(R.id.tv_content)
            val fullText = getString(R.string.protocol_des)
            // 5. 构建 SpannableString
            val spannable = SpannableString(fullText)
            val normalColor = ContextCompat.getColor(this, R.color.app_main)
            val key = getString(R.string.user_agreement_des)
            highlightLink(spannable, fullText, key, normalColor)
            val key2 = getString(R.string.privacy_agreement_des)
            highlightLink(spannable, fullText, key2, normalColor)
            // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent
            // highlight hides the pressed background on a link.
            tv.movementMethod = LinkMovementMethod.getInstance()
            tv.highlightColor = Color.TRANSPARENT
            tv.text = spannable

            // With a 2400-pixel display height the cap is 1800 pixels. If the window service is
            // null, screenHeight is -1 and (-1 * 0.75f).toInt() truncates to 0, so maxHeight
            // becomes 0.
            val windowManager = AppContext.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            val screenHeight = if (windowManager == null) -1 else {
                val size = Point()
                windowManager.defaultDisplay.getSize(size)
                size.y
            }
            val maxHeight = (screenHeight * 0.75f).toInt()
            tv.maxHeight = maxHeight
        }
    }
}
