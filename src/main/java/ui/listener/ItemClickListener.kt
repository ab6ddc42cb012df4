/*
 * Callback for a click on a list row, given its view, position and item.
 */
package ui.listener

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(view: View, position: Int, item: T)
}
