/*
 * Builds the app's custom dialogs and converts raw recordings into WAV files. Each dialog inflates
 * its view binding into a plain Dialog, widens the window to nine tenths of SCREEN_WIDTH on a
 * transparent background, wires its buttons and shows itself. The rename and delete dialog
 * validates the input and then hands the outcome to the list activity through sendDialogResult,
 * which calls the CompletionListener. pcmToWav writes a 44-byte header followed by the raw samples
 * and then removes the temporary file.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import app.binding.DialogRenameDeleteBinding
import app.binding.InfoDialogBinding
import app.binding.LoadingDialogBinding
import app.binding.UpdateDialogBinding
import app.listener.CompletionListener
import app.util.AppConstants.tempFilePath
import com.common.module.utils.SCREEN_WIDTH
import com.evmerel.safehearing.activities.AudioRecordingListViewActivity
import com.module.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Forwards the mode, new file name and list position to the listener unchanged; the rename dialog
 * passes an empty name for both delete modes.
 */
fun sendDialogResult(listener: CompletionListener, mode: Int, renameText: String, position: Int) {
    listener.onDialogResult(mode, renameText, position)
}

@Throws(IOException::class)
fun pcmToWav(sourcePath: String?, destPath: String?, bufferSize: Int) {
    val buffer = ByteArray(bufferSize)
    val inputStream = FileInputStream(sourcePath)
    val outputStream = FileOutputStream(destPath)
    val totalAudioLen: Long
    val totalDataLen: Long
    val sampleRate = 48000
    val channels = 1
    // 16 bits times 48000 samples times 1 channel divided by 8 gives 96000 bytes per second.
    val byteRate = (16 * sampleRate * channels / 8).toLong()
    totalAudioLen = inputStream.channel.size()
    // The RIFF size counts everything after its own 8 bytes, which is 36 more header bytes plus
    // the audio, so 1000 bytes of samples give 1036.
    totalDataLen = totalAudioLen + 36
    // Multi-byte fields are written least significant byte first, as WAV requires, and each length
    // keeps only its low 32 bits.
    val header = byteArrayOf(
        'R'.toByte(), 'I'.toByte(), 'F'.toByte(), 'F'.toByte(),
        (totalDataLen and 0xff).toByte(),
        ((totalDataLen shr 8) and 0xff).toByte(),
        ((totalDataLen shr 16) and 0xff).toByte(),
        ((totalDataLen shr 24) and 0xff).toByte(),
        'W'.toByte(),
        'A'.toByte(),
        'V'.toByte(),
        'E'.toByte(),
        'f'.toByte(),
        'm'.toByte(),
        't'.toByte(),
        ' '.toByte(),
        16, // Length of the format data (16 for PCM)
        0, 0, 0,
        1, // Audio format (1 for PCM)
        0,
        channels.toByte(), // Number of channels
        0,
        (sampleRate and 0xFF).toByte(),
        ((sampleRate shr 8) and 0xFF).toByte(),
        ((sampleRate shr 16) and 0xFF).toByte(),
        ((sampleRate shr 24) and 0xFF).toByte(),
        (byteRate and 0xFF).toByte(),
        ((byteRate shr 8) and 0xFF).toByte(),
        ((byteRate shr 16) and 0xFF).toByte(),
        ((byteRate shr 24) and 0xFF).toByte(),
        2,
        0, // Block align
        16, // Bits per sample
        0,
        'd'.toByte(),
        'a'.toByte(),
        't'.toByte(),
        'a'.toByte(),
        (totalAudioLen and 0xff).toByte(),
        ((totalAudioLen shr 8) and 0xff).toByte(),
        ((totalAudioLen shr 16) and 0xff).toByte(),
        ((totalAudioLen shr 24) and 0xff).toByte()
    )
    outputStream.write(header, 0, 44)
    // read returns -1 at end of file. Each pass writes only the bytes actually read, so the last
    // partial chunk is not padded.
    var bytesRead = inputStream.read(buffer)
    while (bytesRead != -1) {
        outputStream.write(buffer, 0, bytesRead)
        bytesRead = inputStream.read(buffer)
    }
    inputStream.close()
    outputStream.close()
    // Removes the file at tempFilePath, whatever sourcePath named.
    deleteTempFile()
}

/**
 * Does nothing when the path is missing or names a directory.
 */
fun deleteTempFile() {
    val file = File(tempFilePath)
    if (!file.exists()) return
    if (file.isFile) {
        file.delete()
    }
}

/**
 * Back and outside touches cannot close this dialog; only its cancel button dismisses it.
 */
fun Context.showLoadingDialog() {
    val dialog = Dialog(this)
    val dialogBinding = LoadingDialogBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(dialogBinding.root)
    val window = dialog.window
    if (window != null) {
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(window.attributes)
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = SCREEN_WIDTH
        // Integer division gives nine tenths of the screen width, so 1080 px becomes 1080 - 108 =
        // 972. This overrides the MATCH_PARENT set above.
        lp.width = width - width / 10
        window.attributes = lp
    }
    dialog.setCancelable(false)
    dialogBinding.cancelButton.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

fun Context.showDialogForCheckUpdate() {
    val dialog = Dialog(this)
    val dialogBinding = UpdateDialogBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(dialogBinding.root)
    val window = dialog.window
    if (window != null) {
        val subLp = WindowManager.LayoutParams()
        subLp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        subLp.width = WindowManager.LayoutParams.MATCH_PARENT
        subLp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = SCREEN_WIDTH
        subLp.width = width - width / 10
        window.attributes = subLp
    }

    // Opens the store listing and closes the dialog in the same tap.
    dialogBinding.updateButton.setOnClickListener {
        openPlayStore()
        dialog.cancel()
    }
    dialogBinding.cancelButton.setOnClickListener {
        dialog.cancel()
    }
    // Back still cancels the dialog; only touches outside it are ignored.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * The default dialog settings are kept, so back or an outside touch closes it as well as the OK
 * button.
 */
fun Context.showInfoDialog() {
    val dialog = Dialog(this)
    val dialogBinding = InfoDialogBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(dialogBinding.root)
    val window = dialog.window
    if (window != null) {
        val subLp = WindowManager.LayoutParams()
        subLp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        subLp.width = WindowManager.LayoutParams.MATCH_PARENT
        subLp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = SCREEN_WIDTH
        subLp.width = width - width / 10
        window.attributes = subLp
    }
    dialogBinding.okButton.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

// mode: 0 = rename, 1 = delete, 2 = delete all
fun Context.showRenameDeleteDialog(
    mode: Int,
    audioRecordingListViewActivity: AudioRecordingListViewActivity,
    position: Int,
    itemData: String?,
) {
    // Configures one layout for three jobs by mode and reports the confirmed action through the
    // activity, which is passed to sendDialogResult as the CompletionListener. A mode other than
    // 0, 1 or 2 leaves the layout as inflated, and the save button then does nothing.
    val dialog = Dialog(this)
    val dialogBinding = DialogRenameDeleteBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(dialogBinding.root)
    val window = dialog.window
    if (window != null) {
        val subLp = WindowManager.LayoutParams()
        subLp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        subLp.width = WindowManager.LayoutParams.MATCH_PARENT
        subLp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = SCREEN_WIDTH
        subLp.width = width - width / 10
        window.attributes = subLp
    }
    when (mode) {
        0 -> {
            dialogBinding.titleText.text = resources.getText(R.string.rename)
            dialogBinding.deleteDescriptionText.visibility = View.GONE
            dialogBinding.renameEditText.visibility = View.VISIBLE
            dialogBinding.renameEditText.hint = resources.getText(R.string.enter_file_name)
            // Every ".aac" in the name is removed, so "talk.aac" shows as "talk"; a null itemData
            // leaves the field empty.
            dialogBinding.renameEditText.setText(itemData?.replace(".aac",""))
            // Places the cursor after the last character so typing extends the name.
            dialogBinding.renameEditText.setSelection(dialogBinding.renameEditText.text?.length ?: 0)
            dialogBinding.renameEditText.isFocusable = true
        }
        1 -> {
            dialogBinding.saveButton.text = resources.getText(R.string.ok)
            dialogBinding.titleText.text = resources.getText(R.string.delete)
            dialogBinding.deleteDescriptionText.visibility = View.VISIBLE
            dialogBinding.deleteDescriptionText.text = resources.getText(R.string.delete_desc)
            dialogBinding.renameEditText.visibility = View.GONE
        }
        2 -> {
            dialogBinding.saveButton.text = resources.getText(R.string.ok)
            dialogBinding.titleText.text = resources.getText(R.string.delete)
            dialogBinding.deleteDescriptionText.visibility = View.VISIBLE
            dialogBinding.deleteDescriptionText.text = resources.getText(R.string.delete_all_desc)
            dialogBinding.renameEditText.visibility = View.GONE
        }
    }
    dialogBinding.saveButton.setOnClickListener {
        when (mode) {
            0 -> {
                // The candidate path joins the app's external files directory with the typed name
                // and the extension string resource.
                val newName = dialogBinding.renameEditText.text.toString()
                val file =
                    File("${getExternalFilesDir(null)?.absolutePath}/${newName + resources.getString(R.string.dot_aac)}")

                // Checks run in order and stop at the first failure, which shows an error on the
                // field and keeps the dialog open. They reject blank or whitespace-only names
                // first, then any of \ / : * ? " < > |, then a name a file already uses. Only a
                // name that passes all three is sent.
                when {
                    dialogBinding.renameEditText.text.toString().isBlank() -> {
                        dialogBinding.renameEditText.setError(resources.getString(R.string.space_not_allow))
                        return@setOnClickListener
                    }
                    Regex("[\\\\/:*?\"<>|]+")
                        .containsMatchIn(dialogBinding.renameEditText.text.toString()) -> {
                        dialogBinding.renameEditText.setError(
                            resources.getString(
                                com.evmerel.safehearing.R.string.file_name_can_not_contain,
                                "\\ / : * ? \" < > |"
                            )
                        )
                        return@setOnClickListener
                    }
                    file.exists() -> {
                        dialogBinding.renameEditText.setError(resources.getString(R.string.file_name_exist))
                        return@setOnClickListener
                    }
                    else -> sendDialogResult(
                        audioRecordingListViewActivity,
                        mode,
                        newName + resources.getString(R.string.dot_aac),
                        position
                    )
                }

            }
            1 -> {
                // The delete modes need no text, so an empty name goes with the position.
                sendDialogResult(audioRecordingListViewActivity, mode, "", position)
            }
            2 -> {
                sendDialogResult(audioRecordingListViewActivity, mode, "", position)
            }
            else -> return@setOnClickListener
        }
        // Reached only after a result was sent, because the early returns above skip it.
        dialog.cancel()
    }
    dialogBinding.cancelButton.setOnClickListener {
        dialog.dismiss()
    }
    // Back still cancels the dialog; only touches outside it are ignored.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
