package app

import android.content.Context
import com.rentelio.veldavel.MyApp

/** The application context, for code that has no context of its own. */
object AppContext {
    fun get(): Context = MyApp.instance
}
