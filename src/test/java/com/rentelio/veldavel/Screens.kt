package com.rentelio.veldavel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.veldavel.BackendSettings
import backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Points the app's backend setting at [backend], as a run on this machine does. */
fun useBackend(backend: BackendStandIn) {
    // commit() writes at once, so the app sees this address from its first read.
    TestApp.app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
        .putString(BackendSettings.KEY, backend.baseUrl).commit()
}

/** Checks that the popup menu on screen shows [titles], then picks the row titled [title]. */
fun pickFromPopupMenu(titles: List<String>, title: String) {
    idle()
    val menu = shadowOf(TestApp.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv)
    val shown = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    // Once the shown titles equal titles, a title's index in them is its row's position.
    assertEquals(titles, shown)
    menu.getChildAt(shown.indexOf(title)).performClick()
    idle()
}

/** The first text field in [view]'s tree (a rename dialog's input). */
fun editTextIn(view: View): EditText? = view as? EditText
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editTextIn(group.getChildAt(it)) } }
