/*
 * Shows a list of strings, draws the selected index in light orange and the others in white, and
 * passes row taps to an optional listener with the position and the string. setSelectedPosition
 * redraws the whole list, so the previous highlight is cleared.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSpinnerBinding
import com.module.R
import ui.listener.ItemClickListener

class StringListAdapter(
    private val context: Context,
    private val items: ArrayList<String>
) :
    RecyclerView.Adapter<StringListAdapter.TextViewHolder>() {

    /**
     * -1 matches no row, so every row is white until a selection is set.
     */
    private var selectedPosition = -1
    private var clickListener: ItemClickListener<String>? = null

    class TextViewHolder(val binding: ItemSpinnerBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * The click handler reads this field at tap time, so it may be set after binding; if none is
     * set, taps are ignored.
     */
    fun setClickListener(click: ItemClickListener<String>) {
        this.clickListener = click
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val binding = ItemSpinnerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return TextViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.binding.textView.text = items[position]
        // The colour resource is resolved through the adapter's context on each bind.
        val color = if (position == selectedPosition) R.color.light_orange else R.color.white
        holder.binding.textView.setTextColor(
            ContextCompat.getColor(
                context,
                color
            )
        )

        holder.itemView.setOnClickListener {
            clickListener?.onItemClick(it, position, items[position])
        }
    }
}
