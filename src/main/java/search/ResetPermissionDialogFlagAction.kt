/*
 * No-argument callback that sets the search activity's permissionDialogShown flag back to false.
 */
package search

import com.rentelio.veldavel.ui.activity.search.SearchActivity

class ResetPermissionDialogFlagAction(
    private val activity: SearchActivity
) : Function0<Unit> {

    override fun invoke() {
        activity.permissionDialogShown = false
    }
}
