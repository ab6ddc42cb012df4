package model

/**
 * One recording in the list; duration is in milliseconds.
 */
class AudioItem(var name: String, var path: String, val duration: Long?) {
    var isSelected = false
}
