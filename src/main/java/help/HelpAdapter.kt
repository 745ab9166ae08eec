/*
 * Displays help entries in a list, each row showing a title and subtitle with a divider above
 * every row but the first. Submitted lists are diffed by HelpDiffCallback. A tap on a row passes
 * the current item and its adapter position to the onItemClick callback given at construction.
 */
package help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TitleDividerBinding

/**
 * Help页面适配器类
 */
class HelpAdapter(
    val onItemClick: (HelpBean, Int) -> Unit
) : ListAdapter<HelpBean, HelpAdapter.HelpViewHolder>(HelpDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
        val binding = TitleDividerBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HelpViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
        val help = getItem(position)
        holder.binding.apply {
            titleText.text = help.title
            subtitleText.text = help.subTitle
            // INVISIBLE rather than GONE keeps the divider's space on the first row, so every row
            // has the same height.
            divider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        }
    }

    inner class HelpViewHolder(
        val binding: TitleDividerBinding
    ) : RecyclerView.ViewHolder(binding.rootView) {
        init {
            // The listener is set once per holder, so it reads the position at tap time and still
            // finds the current item after the holder is rebound.
            binding.rootView.setOnClickListener {
                // bindingAdapterPosition is NO_POSITION (-1) during removal animations, and
                // getItem would throw on it: such a tap does nothing.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) onItemClick(getItem(bindingAdapterPosition), bindingAdapterPosition)
            }
        }
    }
}
