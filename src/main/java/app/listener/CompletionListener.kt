package app.listener

/**
 * Result of the rename/delete dialog.
 */
interface CompletionListener {
    fun onDialogResult(requestType: Int, newFileName: String, position: Int)
}
