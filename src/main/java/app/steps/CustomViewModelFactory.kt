/*
 * Creates CustomViewModel for a ViewModelProvider and passes it the Application cast to MyApp; the
 * cast throws if the Application is not a MyApp.
 */
package app.steps

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rentelio.veldavel.MyApp

class CustomViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CustomViewModel::class.java)) {
            // 返回自定义的 ViewModel，并传入 Application
            return CustomViewModel(application as MyApp) as T
        }
        // Any requested class that CustomViewModel cannot be assigned to ends here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
