/*
 * Sends debug-level messages to Android's log under the caller's tag.
 */
package logging

import android.util.Log

object LogHelper {
    fun print(tag: String, message: String) {
        Log.d(tag, message)
    }
}
