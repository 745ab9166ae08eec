/*
 * A PopupWindow that lists SpinnerPopWindowData entries in a RecyclerView. The init block inflates
 * the content, sets it as the popup's view and attaches the lazily created adapter. The adapter
 * styles each row's title, icon and divider from its item. Each row's click is handed to a
 * ClickHandler together with its holder and this popup. OnItemSelectListener takes a position and
 * a title.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ClickHandler
import com.rentelio.veldavel.R

class SpinnerPopupWindow(
    val context: Context,
    val items: List<SpinnerPopWindowData>?,
    val listener: OnItemSelectListener,
) : PopupWindow(context) {

    fun interface OnItemSelectListener {
        fun onItemSelected(position: Int, title: String)
    }

    /**
     * Created on first access, which happens in init when the RecyclerView is given its adapter.
     */
    private val itemAdapter by lazy {
        SpinnerItemAdapter()
    }

    val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        val rootView = inflater.inflate(R.layout.window_spinner_patrol, FrameLayout(context), false)
        contentView = rootView
        isFocusable = true
        // A focusable popup with a transparent background, so only the inflated layout is drawn.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        rootView.findViewById<RecyclerView>(R.id.rv)?.apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = itemAdapter
            setHasFixedSize(true)
        }
    }

    inner class SpinnerItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A null list shows no rows.
         */
        override fun getItemCount(): Int = items?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.item_spinnerpopwindow_patrol, parent, false)
            return SpinnerViewHolder(itemView, this@SpinnerPopupWindow)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as SpinnerViewHolder

            // A null item leaves that row unbound.
            items?.get(position)?.let { item ->
                val isLastItem = position == itemCount - 1

                holder.titleView.apply {
                    text = item.title
                    // Centered when titleCenter is set, otherwise aligned to the start of the
                    // text.
                    textAlignment = if (item.titleCenter) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
                    // Uses the item's color resource if it has one, otherwise R.color.pop_title.
                    item.titleColor?.let { setTextColor(ContextCompat.getColor(this@SpinnerPopupWindow.context, it)) }
                        ?: setTextColor(ContextCompat.getColor(this@SpinnerPopupWindow.context, R.color.pop_title))
                }

                holder.iconView.apply {
                    // The icon is shown only when the item has an icon resource; otherwise it is
                    // GONE, so it takes no space.
                    item.icon?.let { visibility = View.VISIBLE; setImageResource(it) }
                        ?: run { visibility = View.GONE }
                }

                // Every row except the last has a divider: with three items, rows 0 and 1 show one
                // and row 2 does not.
                holder.dividerView.visibility = if (isLastItem) View.GONE else View.VISIBLE
            }
        }
    }

    class SpinnerViewHolder(itemView: View, private val popup: SpinnerPopupWindow) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
        val dividerView: View = itemView.findViewById(R.id.vDivider)

        init {
            // The listener is set once, when the holder is created, not on every bind.
            itemView.setOnClickListener(ClickHandler(5, this@SpinnerViewHolder, popup))
        }
    }
}
