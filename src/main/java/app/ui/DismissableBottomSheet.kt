package app.ui

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A [BottomSheetDialogFragment] with a dismiss that is safe to call when the fragment is not added.
 */
open class DismissableBottomSheet : BottomSheetDialogFragment() {

    /**
     * Dismiss the bottom sheet
     *
     * Does nothing when the fragment is not added, otherwise calls
     * [BottomSheetDialogFragment.dismissAllowingStateLoss].
     */
    fun dismissSafely() {
        // Dismissing a fragment that is not added would fail, so this returns quietly instead.
        if (!isAdded) return

        // Allows state loss so the call still works after the host has saved its state.
        dismissAllowingStateLoss()
    }
}
