package utils

object NotificationUtils {
    /**
     * Delay, in minutes, before the scheduled notification work is set up.
     */
    fun getIntervalMinutes(): Long = 60
}
