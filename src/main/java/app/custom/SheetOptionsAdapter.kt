/*
 * Shows a list of option strings in a RecyclerView and reports taps by position through
 * onItemClick. The caller sets items and must notify the adapter itself, because the plain
 * property does not.
 */
package app.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemSheetBinding

internal class SheetOptionsAdapter(
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class OptionViewHolder(val binding: ItemSheetBinding) :
        RecyclerView.ViewHolder(binding.root)

    var items: List<String> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemSheetBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return OptionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OptionViewHolder
        viewHolder.binding.tvTitle.text = items[position]
        // A new click listener is set on each bind, replacing the one left from the view's
        // previous row.
        viewHolder.binding.tvTitle.setOnClickListener {
            onItemClick(position)
        }
    }
}
