/*
 * Returns the host activity's default ViewModel creation extras, looking the activity up on each
 * call; requireActivity throws once the fragment is detached.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasSupplier(private val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val requireActivity = fragment.requireActivity()
        return requireActivity.defaultViewModelCreationExtras
    }
}
