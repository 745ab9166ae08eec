package app.steps

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.rentelio.veldavel.MyApp
import com.rentelio.veldavel.data.model.StepsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The custom programs of one pump model: three slots (tab positions 0..2), each with the stored
 * steps of its left (direction 0) and right (direction 1) side. Each operation runs off the main
 * thread; callbacks come on the main thread.
 */
class CustomViewModel(app: MyApp) : AndroidViewModel(app) {
    val stepsDao = app.stepsDao

    /** The stored steps by tab position, as the last [getSteps] read them. */
    var stepsByPosition: MutableMap<Int, List<StepsData>> = mutableMapOf()

    private val namesData = MutableLiveData<Map<String, String>>(emptyMap())

    /** Names the user gave the slots, by their key (CustomStepsFragment.nameKey: the position). */
    val names: LiveData<Map<String, String>> = namesData

    /** The same names by tab position: they replace the tab titles read with the steps. */
    val tabTitles: LiveData<Map<Int, String>> = names.map { it.mapKeys { (key, _) -> key.toInt() } }

    /** The pump model whose programs [getSteps] read last. */
    private var deviceName = ""

    fun getSteps(deviceName: String, callback: (Map<Int, List<StepsData>>) -> Unit) {
        // Recorded before the read starts, so saveNames reads the same model's stored steps.
        this.deviceName = deviceName
        viewModelScope.launch(Dispatchers.IO) { getStepsSuspend(this@CustomViewModel, deviceName, callback) }
    }

    /** Stores a new side of a program; [isRun] makes it the side's selected program. */
    fun addSteps(isRun: Boolean, stepsData: StepsData) {
        viewModelScope.launch(Dispatchers.IO) { addStepsSuspend(isRun, this@CustomViewModel, stepsData, null) }
    }

    /** Stores the edited side of a program; [isRun] makes it the side's selected program. */
    fun updateSteps(isRun: Boolean, stepsData: StepsData) {
        viewModelScope.launch(Dispatchers.IO) { updateStepsSuspend(isRun, this@CustomViewModel, stepsData, null) }
    }

    /**
     * Takes [map] as the slots' names and writes each name into the stored sides of its slot; a
     * slot with no stored steps gets it when its steps are saved.
     */
    suspend fun saveNames(map: Map<String, String>) {
        // Setting the value directly needs the main thread, so callers launch this on Main.
        namesData.value = map
        val stored = stepsDao.getSteps(deviceName)
        for ((key, name) in map) {
            // Only sides whose sort equals the slot and whose title differs are rewritten; the
            // rest are left as they are.
            stored.filter { it.sort == key.toInt() && it.title != name }
                .forEach { updateStepsSuspend(false, this, it.copy(title = name), null) }
        }
    }
}
