package app.custom

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.base.BaseActivity
import app.steps.CustomViewModel
import app.steps.CustomViewModelFactory
import app.ui.binding.TitleBarBinding
import com.rentelio.veldavel.R
import common.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The rename page of a program slot, shown over the custom programs screen by
 * CustomStepsFragment.startFragment. [deviceName] and the addresses name the pumps whose programs
 * the screen's view model holds; [type] says what is renamed ([TYPE_CUSTOM_STEPS]: the program in
 * slot [position]). Save gives the slot the typed name (its tab, its title and its stored steps)
 * and goes back.
 */
class CustomNameFragment(
    deviceName: String,
    leftDeviceAddress: String,
    rightDeviceAddress: String,
    type: Int,
    private val position: Int,
) : Fragment(R.layout.fragment_custom_name) {

    /**
     * The only type this page handles.
     */
    companion object {
        const val TYPE_CUSTOM_STEPS = 0
    }

    /**
     * Shared with the activity, so these are the names and steps the programs screen already
     * holds.
     */
    private val viewModel: CustomViewModel by activityViewModels {
        CustomViewModelFactory(requireActivity().application)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val head = TitleBarBinding.bind(view.findViewById(R.id.head))
        // The screen draws behind the status bar, as CustomActivity pads its own title bar.
        (activity as? BaseActivity<*>)?.let { head.rootBox.setPadding(0, it.getStatusBarHeight().takeIf { h -> h > 0 } ?: it.tipMarginTop, 0, 0) }
        head.titleText.text = getString(R.string.custom_ed_name)
        head.leftBox.setOnClickListener { parentFragmentManager.popBackStack() }

        // Same key as the names map; tabTitles turns it back into the position with toInt.
        val key = position.toString()
        val nameInput = view.findViewById<EditText>(R.id.et_name)
        // The user's name comes first, then the first stored side's title, then an empty field.
        nameInput.setText(
            viewModel.names.value?.get(key)
                ?: viewModel.stepsByPosition[position]?.firstOrNull()?.title.orEmpty()
        )
        view.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Trimmed first, so a name of only spaces counts as empty and is refused.
            val name = nameInput.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.showToast(getString(R.string.custom_ed_name_tip))
                return@setOnClickListener
            }
            // Adding the pair replaces any earlier name of this slot.
            val names = viewModel.names.value.orEmpty() + (key to name)
            // Launched in the view model's scope so the save outlives this page; Main because
            // saveNames sets a LiveData value.
            viewModel.viewModelScope.launch(Dispatchers.Main) { viewModel.saveNames(names) }
            // The page goes back at once without waiting for the save.
            parentFragmentManager.popBackStack()
        }
    }
}
