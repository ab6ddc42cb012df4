package listeners

/**
 * Told by the recording service when a recording is stopped from outside the screen.
 */
interface RecordingListener {
    fun onRecordingStopped()
}
