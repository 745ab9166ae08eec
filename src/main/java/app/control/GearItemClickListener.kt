/*
 * Forwards row taps to the adapter's callbacks: mode 0 calls onItemClick unless the row is already
 * selected, and any other mode calls onIconClick. Both skip NO_POSITION. The two public
 * constructors differ only in argument order, and that order picks the mode.
 */
package app.control

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GearItemClickListener private constructor(
	val mode: Int,
	val position: Int,
	val adapter: GearAdapter,
	val item: ControlItem
) : View.OnClickListener {
	// mode 0: click on the item itself, otherwise click on its edit icon
	override fun onClick(view: View?) {
		when (mode) {
			0 -> if (adapter.selectedPosition != position && position != RecyclerView.NO_POSITION) {
				adapter.onItemClick(item, position)
			}

			else -> if (position != RecyclerView.NO_POSITION) {
				adapter.onIconClick(item, position)
			}
		}
	}

	constructor(
		position: Int,
		adapter: GearAdapter,
		item: ControlItem
	) : this(1, position, adapter, item)

	constructor(
		adapter: GearAdapter,
		position: Int,
		item: ControlItem
	) : this(0, position, adapter, item)
}
