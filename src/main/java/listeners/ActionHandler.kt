package listeners

/**
 * The screen's hook, told when a purchase completes.
 */
interface ActionHandler {
    fun onComplete()
}
