package app.util

object AppConstants {
    /** Result ExitActivity returns when the user confirms leaving the app. */
    const val exitResultCode = 1001

    /** Extra that marks an intent as opened from a notification towards the splash screen. */
    const val splashExtraKey = "isFromSplashIntent"

    /** Raw PCM file of the recording in progress. */
    var tempFilePath = ""

    /** Name of the WAV file written beside the raw file when the recording stops. */
    var outputFileName = ""

    /** Nothing in the app skips the background check, so going to background always counts. */
    fun isBackgroundCheckSkipped(): Boolean = false
}
