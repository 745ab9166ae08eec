/*
 * Two help entries are the same row when their ids match, and unchanged only when every field is
 * equal.
 */
package help

import androidx.recyclerview.widget.DiffUtil

class HelpDiffCallback : DiffUtil.ItemCallback<HelpBean>() {
    override fun areItemsTheSame(oldItem: HelpBean, newItem: HelpBean): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: HelpBean, newItem: HelpBean): Boolean {
        return oldItem == newItem
    }
}
