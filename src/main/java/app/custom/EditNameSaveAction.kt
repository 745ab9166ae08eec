/*
 * Closes the dialog and puts the new name under the fragment's name key in a copy of the view
 * model's names map, which starts empty if names is null. It then saves that copy in a coroutine
 * on the main dispatcher and shows the name on screen.
 */
package app.custom

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import app.steps.CustomViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EditNameSaveAction(private val fragment: CustomStepsFragment) :
    (AlertDialog, String) -> Unit {
    override fun invoke(dialog: AlertDialog, name: String) {
        dialog.dismiss()
        val owner = fragment
        val vm: CustomViewModel = owner.viewModel
        val key = owner.nameKey()
        val map = vm.names.value?.toMutableMap() ?: mutableMapOf()
        map[key] = name
        vm.viewModelScope.launch(Dispatchers.Main) { vm.saveNames(map) }
        owner.binding?.editNameText?.text = name
    }
}
