/*
 * Hosts a single WebView page whose address and optional title come from the launching intent,
 * with a title bar, swipe-to-refresh and an optional refresh icon. onViewReady sizes the window,
 * appends a language query parameter to the address, configures the WebView and starts the load;
 * after that, the inner WebViewHandler and WebChromeHandler drive control. The handlers write back
 * into the activity's shared fields and title text, and finished pages and main-frame failures end
 * in finishLoading, which stops the refresh spinner and, on failure, picks a toast from the
 * network state. The Back key walks the WebView history before closing the activity.
 */
package com.rentelio.veldavel.ui.activity.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import app.base.BaseActivity
import com.rentelio.veldavel.R
import app.ui.binding.WebRefreshBinding
import helper.WebSettingsHelper
import app.veldavel.LocaleUtils
import common.ToastUtils

class WebActivity : BaseActivity<WebRefreshBinding>(WebBindingInflater) {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Starts as the intent URL plus any language parameter, then onPageStarted overwrites it with
     * each page that begins loading.
     */
    var currentUrl: String = ""
    /**
     * Written only when a main-frame request fails, holding that request's URL.
     */
    var errorUrl: String = ""
    /**
     * Once the intent supplies a title this is non-blank, and titles reported by the page no
     * longer replace the title bar text.
     */
    var pageTitle: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewReady() {
        // 设置浅色导航栏
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.light_navigation_bar))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // 导航栏添加状态栏高度偏移
        val statusBarHeight = getStatusBarHeight().takeIf { height -> height > 0 } ?: tipMarginTop
        binding?.titleBar?.rootBox?.setPadding(0, statusBarHeight, 0, 0)

        // 底部边界填充
        setupBottomInsetPadding(binding?.contentLayout)
        
        // 获取标题
        intent.getStringExtra("title")?.let { title ->
            this.pageTitle = title
            binding?.titleBar?.titleText?.text = title
        }
        
        // 是否显示刷新按钮
        val showRefreshItem = intent.getBooleanExtra("showRefreshItem", false)
        if (showRefreshItem) {
            binding?.titleBar?.rightBox?.visibility = View.VISIBLE
            binding?.titleBar?.rightIcon?.visibility = View.VISIBLE
            binding?.titleBar?.rightIcon?.setImageResource(R.mipmap.ic_refresh)
            binding?.titleBar?.rightIcon?.setOnClickListener { binding?.webView?.reload() }
        }
        
        // 刷新布局配置
        binding?.refreshLayout?.let { swipeRefreshLayout ->
            swipeRefreshLayout.setColorSchemeResources(R.color.textColorPrimary, R.color.app_main)
            // The spinner stays on after a pull until onPageFinished or a main-frame error calls
            // finishLoading.
            swipeRefreshLayout.setOnRefreshListener { binding?.webView?.reload() }
        }
        
        // 加载URL
        val url = intent.getStringExtra("url") ?: ""
        currentUrl = url
        
        // 处理语言参数
        if (!currentUrl.isBlank() && !currentUrl.contains("zh=")) {
            val separator = if (currentUrl.contains("?")) "&" else "?"
            when (LocaleUtils.getSavedLanguage(this)) {
                "zh" -> currentUrl += separator + "zh=1"
                "en" -> currentUrl += separator + "zh=0"
                "es" -> currentUrl += separator + "zh=2"
                "vi" -> currentUrl += separator + "zh=3"
                "ru" -> currentUrl += separator + "zh=4"
                else -> {}
            }
        }
        
        // 点击左边按钮返回
        binding?.titleBar?.leftBox?.setOnClickListener { finish() }
        
        // 设置WebView
        binding?.webView?.let { webView ->
            webView.settings.javaScriptEnabled = true
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WebSettingsHelper.applyOreoSettings(webView.settings)
            }
            webView.settings.useWideViewPort = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.setSupportZoom(true)
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false
            // Cached copies are used whenever present, even if expired; the network is used only
            // when nothing is cached.
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView.settings.allowFileAccess = true
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.settings.loadsImagesAutomatically = true
            webView.settings.domStorageEnabled = true
            webView.settings.databaseEnabled = true
            // Both handlers are inner classes sharing this activity's fields, and they are set
            // before loadUrl so the first load already goes through them.
            webView.webViewClient = WebViewHandler()
            webView.webChromeClient = WebChromeHandler()
            webView.loadUrl(currentUrl)
        }
    }
    
    // 处理返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the page history first; only when there is no earlier entry does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && binding?.webView?.canGoBack() == true) {
            binding?.webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    // 结束刷新；出错时按网络状态提示
    fun finishLoading(isError: Boolean = false) {
        binding?.refreshLayout?.isRefreshing = false
        if (isError) {
            // A network counts as online only if it exists, reports internet capability and has
            // been validated; for example, Wi-Fi that is connected but not validated yields the
            // no-network message.
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val caps = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            val isOnline = activeNetwork != null &&
                                      caps != null &&
                                      caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                      caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            
            val message = if (!isOnline) R.string.no_network else R.string.data_error
            ToastUtils.showToast(getString(message))
        }
    }
    
    // 处理WebView加载与错误
    inner class WebViewHandler : WebViewClient() {
        val externalSchemes = listOf("http", "https", "tel", "mailto", "sms", "geo")

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Null URLs are stored as an empty string.
            currentUrl = url ?: ""
        }
        
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs for every finished page, including the blank page loaded after an error, and
            // clears the spinner without a toast.
            finishLoading(false)
        }
        
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // From API 23 the platform calls the overload below, whose super also comes here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) finishLoading(true)
        }
        
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Failures of sub-resources such as images or scripts leave the page and the spinner
            // as they are.
            if (request?.isForMainFrame == true) {
                val failingUrl = request.url.toString()
                errorUrl = failingUrl
                val blankPageHtml = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no, maximum-scale=1.0, minimum-scale=1.0'></head><body></body></html>"
                // Replaces the failed page with an empty document sized to the device width, with
                // zoom disabled by its viewport tag.
                view?.loadDataWithBaseURL(null, blankPageHtml, "text/html", "UTF-8", null)
                finishLoading(true)
            }
        }
        
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null URL is passed to the default handling as an empty string.
            if (url == null) return super.shouldOverrideUrlLoading(view, "")
            val uri = url.toUri()
            val scheme = uri.scheme?.lowercase() ?: ""
            // Schemes starting with "http" return false, so the WebView loads the page itself.
            if (scheme.startsWith("http")) return false
            else if (scheme in externalSchemes) {
                try {
                    // Schemes such as tel, mailto, sms or geo go to another app; resolveActivity
                    // keeps the intent from starting when no app can take it.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (view?.context?.packageManager != null && intent.resolveActivity(view.context.packageManager) != null) {
                        view.context.startActivity(intent)
                    } else {
                        showToast("无法处理此链接类型: $scheme")
                    }
                } catch (e: Exception) {
                    // A thrown exception while opening the link ends in the same error toast logic
                    // as a failed load.
                    finishLoading(true)
                }
                // These links are never loaded inside the WebView, and schemes outside the list
                // are likewise blocked by returning true.
                return true
            } else return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Converts the request to its URL string so both overloads share one set of scheme
            // rules.
            val url = request?.url?.toString()
            return if (url != null) {
                shouldOverrideUrlLoading(view, url)
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    // 处理WebView页面标题
    inner class WebChromeHandler : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
        
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The page's own title fills the title bar only when the intent gave none.
            if (title != null && pageTitle.isBlank()) {
                binding?.titleBar?.titleText?.text = title
            }
        }
    }
}
