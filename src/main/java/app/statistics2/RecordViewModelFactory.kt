/*
 * Creates RecordViewModel for a ViewModelProvider and passes it the application cast to MyApp.
 * Requests for any other class throw IllegalArgumentException.
 */
package app.statistics2

import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rentelio.veldavel.MyApp

class RecordViewModelFactory(val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RecordViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RecordViewModel(application as MyApp) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
