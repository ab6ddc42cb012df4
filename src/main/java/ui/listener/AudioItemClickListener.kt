package ui.listener

/**
 * Row events of AudioListAdapter, sent as numeric action codes.
 */
interface AudioItemClickListener {
    fun onAction(position: Int, action: Int)
}
