/*
 * Returns the host activity's ViewModelStore, so ViewModels kept in it are scoped to the activity;
 * throws when the fragment is detached.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreSupplier(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val requireActivity = fragment.requireActivity()
        return requireActivity.viewModelStore
    }
}
