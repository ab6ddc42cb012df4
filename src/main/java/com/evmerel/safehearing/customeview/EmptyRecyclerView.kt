/*
 * An adapter observer recomputes visibility whenever the item count may change, and setAdapter
 * moves that observer from the old adapter to the new one. The list and its empty view are always
 * given opposite visibilities, so exactly one of them shows once an empty view is set.
 */
package com.evmerel.safehearing.customeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evmerel.safehearing.R

/**
 * RecyclerView that shows an empty view in its place while its adapter has no items.
 */
class EmptyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var emptyView: View? = null

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
    }

    fun setEmptyView(view: View) {
        emptyView = view
        // Runs at once so that a view set after the adapter already reflects the current count.
        updateEmptyView()
    }

    /**
     * Fills the empty view's text and image; isImageHidden hides the image.
     */
    fun setEmptyData(text: String, imageRes: Int, isImageHidden: Boolean) {
        emptyView?.findViewById<TextView>(R.id.tvEmptyTitle)?.text = text
        emptyView?.findViewById<ImageView>(R.id.ivEmptyImage)?.apply {
            setImageResource(imageRes)
            visibility = if (isImageHidden) View.GONE else View.VISIBLE
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregistering first stops the previous adapter's changes from toggling this view.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // A null adapter counts as zero items, so with no adapter the empty view shows.
        val isEmpty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
