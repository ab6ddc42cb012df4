/*
 * Single-method callback: onComplete takes no arguments and returns nothing.
 */
package callbacks

interface AdCompleteListener {
    fun onComplete()
}
