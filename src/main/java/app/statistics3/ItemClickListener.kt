/*
 * Routes a click on a row button to the adapter: kind 0 passes the record to the edit callback,
 * and any other kind passes it to delete.
 */
package app.statistics3

import android.view.View
import com.rentelio.veldavel.data.model.SuckRecord

class ItemClickListener(
    private val adapter: StatisticsAdapter, private val item: SuckRecord, private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {

        if (kind == 0) {
            adapter.onEditClick(item)
        } else {
            adapter.onDeleteClick(item)
        }
    }
}
