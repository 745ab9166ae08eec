package search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentelio.veldavel.data.model.VeldaVelDevice

/**
 * kind picks the adapter type; 0 casts to DeviceSelectAdapter, any other value to
 * SearchResultAdapter, and a mismatch throws ClassCastException.
 */
class DeviceClickListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val device: VeldaVelDevice,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (adapter as DeviceSelectAdapter).onItemClick(device, position)
                return
            }
            else -> {
                (adapter as SearchResultAdapter).onItemClick(
                    device,
                    position
                )
            }
        }
    }
}
