/*
 * Picks the app's display locale and builds a context configured for it. getSavedLanguage supplies
 * a language code from preferences, falling back to the system language. getLocale maps that code
 * to one of five supported locales. applyLocale installs the locale as the JVM default and returns
 * a new context that uses it.
 */
package app.veldavel

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleUtils {

    /**
     * Only the returned context carries the locale; the passed context's resources stay unchanged.
     * Locale.setDefault, however, changes the process-wide default.
     */
    fun applyLocale(context: Context): Context {
        val locale = getLocale(context)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * Because getSavedLanguage already defaults to a supported code, the system-language branch
     * runs only for an unrecognised stored value. For example, a stored "fr" on a Spanish system
     * yields es_ES.
     */
    fun getLocale(context: Context): Locale {
        // 读取用户保存的语言设置（可能为"zh"、"en"等）
        val savedLang = getSavedLanguage(context)

        // 获取系统默认语言（用于回退）
        val systemLocale = context.resources.configuration.locales[0]

        // 优先使用用户保存的语言
        return when (savedLang) {
            "zh" -> Locale.SIMPLIFIED_CHINESE  // 中文（简体）
            "en" -> Locale.ENGLISH         // 英文
            "vi" -> Locale("vi", "VN")
            "es" -> Locale("es", "ES")
            "ru" -> Locale("ru", "RU")
            else -> {
                // 无特定设置时，使用系统语言
                when (systemLocale.language.lowercase()) {
                    "zh" -> Locale.SIMPLIFIED_CHINESE  // 系统为中文，设置为中文
                    "vi" -> Locale("vi", "VN")
                    "es" -> Locale("es", "ES")
                    "ru" -> Locale("ru", "RU")
                    else -> Locale.ENGLISH             // 其他语言统一用英文
                }
            }
        }
    }

    fun getSavedLanguage(context: Context): String {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // 系统语言为支持的语言之一则默认使用该语言，其他情况默认英文
        val systemDefaultLang = when (context.resources.configuration.locales[0].language.lowercase()) {
            "zh" -> "zh"
            "vi" -> "vi"
            "es" -> "es"
            "ru" -> "ru"
            else -> "en"
        }
        // A stored value is returned as is, even if it is unsupported. With nothing stored, a
        // Russian system yields "ru" and a German one yields "en".
        return prefs.getString("language", systemDefaultLang) ?: systemDefaultLang
    }
}
