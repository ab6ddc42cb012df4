/*
 * Shows the saved recordings as a list and lets the user play, pause, rename, delete, share and
 * multi-select them. The list adapter reports row events as numeric codes through onAction,
 * dialogs report back through onDialogResult, and toolbar icons arrive through onClick. All three
 * work on one recordings list that the adapter also holds. One MediaPlayer is kept at a time, and
 * audio focus is taken at creation, with any focus change pausing playback. The toolbar icons and
 * the actionsVisible and allSelected flags track whether a selection is active.
 */
package com.evmerel.safehearing.activities

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import app.binding.AudioRecordingListBinding
import app.util.ActivityHelper
import app.util.showRenameDeleteDialog
import com.evmerel.safehearing.R
import listeners.ActionHandler
import ui.listener.AudioItemClickListener
import app.listener.CompletionListener
import model.AudioItem
import ui.adapter.AudioListAdapter
import base.ViewBindingActivity
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Comparator

class AudioRecordingListViewActivity :
    ViewBindingActivity<AudioRecordingListBinding>(AudioRecordingListInflater),
    AudioItemClickListener, View.OnClickListener, CompletionListener, ActionHandler {

    /**
     * Built in setupAdapter over the same recordings list, so changes made to that list here are
     * the ones the adapter shows.
     */
    private var adapter: AudioListAdapter? = null
    /**
     * Kept as one instance for the activity's life; bulk deletes change its contents rather than
     * replace it, because the adapter holds a reference to it.
     */
    private val recordings = ArrayList<AudioItem>()
    /**
     * Null before the first play and after stopPlayback or onStop; pause and resume then do
     * nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var audioManager:AudioManager? = null
    /** The focus taken at creation, given back in onDestroy. */
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Used only below Android O, where focus is requested and abandoned by listener instead of by
     * request object.
     */
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * True while the share, delete and select-all icons are shown; onBackPressed then leaves
     * selection mode instead of closing the screen.
     */
    private var actionsVisible = false
    /**
     * Decides which way the select-all icon toggles: true means the next tap clears every
     * selection.
     */
    private var allSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /* ---------------- INIT ---------------- */

    private fun init() {
        ActivityHelper.setupToolbar(this,binding.toolbar.ivSettings)
        ActivityHelper.setupWindow(this)
        // Recordings are loaded inside setupAdapter before the adapter is built, and setUpToolbar
        // then clears the selection flags and hides the selection icons.
        setupAdapter()
        bindClickListeners()
        setUpToolbar()
        // Focus is requested once here and given back in onDestroy, so its listener stays active
        // for the whole life of the activity, including while it is stopped.
        requestAudioFocus()
    }

    private fun bindClickListeners() {
        binding.settingsIcon.setOnClickListener(this)
        binding.deleteIcon.setOnClickListener(this)
        binding.shareIcon.setOnClickListener(this)
        binding.selectAllIcon.setOnClickListener(this)
    }

    override fun getActionHandler(): ActionHandler? {
        return this
    }

    /* ---------------- ACTION HANDLER ---------------- */

    // Action codes sent by the list adapter
    override fun onAction(position: Int, action: Int) {
        // Codes 1 and 2 open the rename and delete dialogs, whose results come back through
        // onDialogResult as request types 0 and 1; codes 4, 9, 10 and 5 play, pause, resume and
        // release the player; codes 6, 7 and 8 show or hide the selection icons.
        when (action) {

            1-> {
                // Request type 0 pre-fills the dialog with the current file name, and
                // onDialogResult then renames the row at the same position.
                showRenameDeleteDialog(0,this,position,
                    recordings[position].name
                )
            }
            2->{
                showRenameDeleteDialog(1,this,position,"")
            }

            3->{
                shareFile(recordings[position].path)
            }
            4->{
                playRecording(position)
            }

            5->{
                stopPlayback()
            }

            // Selection has started without every row chosen: the icons are shown and select-all
            // is drawn unselected, so the next select-all tap selects everything.
            6->{

                binding.selectAllIcon.setImageResource(R.drawable.drawble_cureve_all_with_stroke_w)
                allSelected  =false;

                binding.shareIcon.visibility  =View.VISIBLE
                binding.deleteIcon.visibility =View.VISIBLE
                binding.selectAllIcon.visibility = View.VISIBLE

                actionsVisible = true
            }

            7->{
                allSelected  =false;
                binding.shareIcon.visibility = View.GONE
                binding.deleteIcon.visibility = View.GONE
                binding.selectAllIcon.visibility = View.GONE

                actionsVisible = false
            }

            // Every row is selected: the same icons as code 6 are shown, but with the filled
            // select-all drawable, so the next tap clears the selection.
            8->{
                binding.selectAllIcon.setImageResource(R.drawable.drawble_curve_all_white)
                allSelected = true

                binding.shareIcon.visibility  =View.VISIBLE
                binding.deleteIcon.visibility =View.VISIBLE
                binding.selectAllIcon.visibility = View.VISIBLE
                actionsVisible = true
            }

            9->{
                pausePlayback()
            }

            // Restarts a paused player; after code 5 or onStop has released it, mediaPlayer is
            // null and nothing happens.
            10->{
                resumePlayback()

            }
        }

    }

    /**
     * The request type matches the first argument given to showRenameDeleteDialog: 0 renames, 1
     * deletes one row, and 2 deletes every selected row.
     */
    override fun onDialogResult(requestType: Int, newFileName: String, position: Int) {
        if (requestType ==0){
            renameRecording(newFileName, position)
        }else if (requestType==1){
            // The player is released before any file is removed, so no player is left holding a
            // deleted file.
            stopPlayback()
            deleteRecording(position)
        }else if(requestType ==2){
            stopPlayback()
            actionsVisible  =false
            deleteSelected()
        }
    }



    /* ---------------- AUDIO FOCUS ---------------- */

    private fun requestAudioFocus() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Android O and later take focus through an AudioFocusRequest kept in focusRequest; older
        // versions use the stream-based call with focusListener, and onDestroy abandons whichever
        // of the two was used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            focusRequest = AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener { _ ->
                    // pause playback on any focus change
                    pausePlayback()
                    // Position -1 with code 4 is the same adapter call that onPause makes after
                    // pausing.
                    adapter?.handleAction(-1,4)
                }
                .build()

            // The result of the request is ignored, so playback does not depend on focus being
            // granted.
            audioManager?.requestAudioFocus(focusRequest!!)

        } else {
            focusListener = AudioManager.OnAudioFocusChangeListener { _ ->
                // pause playback on any focus change
                pausePlayback()
                adapter?.handleAction(-1,4)
            }
            audioManager?.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

    }

    /**
     * Keeps the player and its position so that resumePlayback continues from the same point.
     */
    private fun pausePlayback(){
        mediaPlayer?.pause()
    }

    private fun resumePlayback(){
        mediaPlayer?.start()
    }
    /* ---------------- ADAPTER ---------------- */

    private fun setupAdapter() {
        // Must run before the adapter is constructed so that the adapter starts with the loaded
        // rows.
        loadRecordings()

        adapter = AudioListAdapter(recordings, this,this)
        binding.recordingListView.setEmptyView(binding.emptyLayout.llEmptyViewMain);
        binding.recordingListView.setEmptyData(getString(R.string.no_recording_list), R.drawable.ic_no_data_found, false);
        binding.recordingListView.setAdapter(adapter)

    }

    /* ---------------- FILE OPERATIONS ---------------- */

    private fun shareFile(sharePath: String) {

        // The file is exposed as a content URI through the app's FileProvider authority; the
        // read-permission flag below lets the receiving app open it.
        val uri = FileProvider.getUriForFile(applicationContext,
            "com.evmerel.safehearing.provider",
            File(sharePath)
        )

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT, getString(R.string.share_app_message) + "  \n\n https://play.google.com/store/apps/details?id=" + packageName
        )
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "audio/*"
        // Wrapped in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(shareIntent, "Share Audio"))


    }


    /**
     * Shares every selected recording in one ACTION_SEND_MULTIPLE intent, using the URI form that
     * getShareUri picks for the running Android version.
     */
    private fun shareRecordings(modelList: List<AudioItem>) {
        val uris = ArrayList<Uri>()

        for (item in modelList) {
            val file = File(item.path)
            uris.add(getShareUri(file))
        }

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT, getString(R.string.share_app_message) + "  \n\n https://play.google.com/store/apps/details?id=" + packageName
            )
        }

        // The selection is cleared and the icons hidden before launching, so the list is back in
        // normal mode when the user returns.
        resetSelection()
        adapter?.handleAction(-1,5)
        startActivity(shareIntent)
    }

    /* ---------------- HELPERS ---------------- */

    private fun loadRecordings() {
        // Recordings are read from the root of the app's external files directory.
        val dir = getExternalFilesDir(null)?.absolutePath?.let { File(it) }
        val files = dir?.listFiles() as Array<File>

        recordings.clear()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sorted newest first by last-modified time, so the latest recording appears at the
            // top.
            Arrays.sort(files, Comparator.comparingLong<File> { it.lastModified() }.reversed())

            // --- Keep non-empty .aac files, then drop those shorter than one second ---
            files
                .filter {
                    // Example: a 0-byte .aac file or a non-.aac file is dropped here; a 900 ms
                    // .aac file passes this filter but fails the one-second check below, while a
                    // 1,000 ms file is kept.
                    it.length() > 0 &&
                            it.name.endsWith(resources.getString(R.string.dot_aac))
                }

                .toTypedArray()
                .let { arr->
                    (0 until arr.size).forEach {index->
                        val durationMs = readDurationMs(arr[index].absolutePath)
                        // A null duration, from a read error or missing metadata, also excludes
                        // the file.
                        if (durationMs != null && durationMs >= 1_000L) {
                            recordings.add(
                                AudioItem(
                                    name = arr[index].name,
                                    path = arr[index].absolutePath,
                                    duration = readDurationMs(arr[index].absolutePath)
                                )

                            )

                        }
                    }

                }


        }
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or null when the source
     * cannot be opened, the key is absent or the value does not parse as a number.
     */
    private fun readDurationMs(file: String): Long? {
        return try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(this, Uri.parse(file))
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong().also { mmr.release() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A new player is created for each play request and prepared synchronously on the calling
     * thread; the one before it is released.
     */
    private fun playRecording(position: Int) {

        // Releasing first means at most one player exists at a time.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().apply {

            try {
                setDataSource(recordings[position].path)
                prepare()
                // Started only once prepared.
                start()
            } catch (e: IOException) {
                // On IOException the new player stays assigned but is not started.
                Log.e("LOG_TAG", "prepare() failed")
            }
        }
    }

    /**
     * Unlike pausePlayback, this discards the player, so a later resume code has nothing to start
     * and a new play request is needed.
     */
    private fun stopPlayback() {
        mediaPlayer?.release()
        mediaPlayer = null
    }


    /**
     * Android N and later get a FileProvider content URI; earlier versions get a plain file URI.
     */
    private fun getShareUri(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                "com.evmerel.safehearing.provider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Both files are built from the files directory and a name, so the rename stays in that
     * directory; on success, the row's name and path are updated before the adapter is told about
     * that position.
     */
    private fun renameRecording(newName: String, position: Int) {
        val dir = getExternalFilesDir(null)
        if (dir != null) {
            val oldFile = File(dir.absolutePath, recordings[position].name)
            val newFile = File(dir.absolutePath, newName)
            // A failed rename leaves the row as it was.
            if (!oldFile.renameTo(newFile)) return
            recordings[position].name = newName
            recordings[position].path = newFile.absolutePath
            adapter?.handleAction(position,0)
        }
    }

    /**
     * Finds the file by name in the files directory. A missing file returns early and leaves the
     * adapter untouched; otherwise both adapter positions are reset to -1 before the row is
     * reported with code 1.
     */
    private fun deleteRecording(position: Int) {
        val dir = getExternalFilesDir(null)
        val file = File(dir, recordings[position].name)
        if (!file.exists()) return
        if (file.isFile) file.delete()
        adapter?.setPlayingPosition(-1)
        adapter?.setControlsPosition(-1)
        adapter?.handleAction(position,1)
    }

    /**
     * Deletes the files behind selected rows by their stored path, then keeps only the unselected
     * rows; for example, rows A, B*, C* delete files B and C and leave the list as [A].
     */
    private fun deleteSelected() {

        // Step 1: delete selected from filesystem
        for (item in recordings) {
            if (item.isSelected) {
                val file = File(item.path)
                // A selected row whose file is already gone is skipped here but is still dropped
                // from the list in the next step.
                if (!file.exists()) continue

                if (file.isFile) file.delete()
            }
        }

        // Step 2: build new filtered list
        val filtered = recordings.filterNot { it.isSelected }

        // Step 3: replace shared list contents
        recordings.clear()
        // Refilling instead of reassigning keeps the same list object the adapter was built with.
        recordings.addAll(filtered)

        // Step 4: notify adapter
        resetSelection()
        adapter?.setPlayingPosition(-1)
        adapter?.setControlsPosition(-1)
        adapter?.handleAction(-1,2)

    }


    /**
     * Sets the title and icon images; resetSelection hides the share, delete and select-all icons
     * until a selection begins.
     */
    private fun setUpToolbar() {
        binding.titleText.text = getString(R.string.recording_list)
        binding.titleText.visibility = View.VISIBLE
        binding.settingsIcon.visibility = View.VISIBLE
        resetSelection()
        binding.deleteIcon.setImageResource(R.drawable.ic_delete)
        binding.shareIcon.setImageResource(R.drawable.ic_share_white)
    }


    /**
     * Clears every row's selected flag and hides the selection icons, but leaves allSelected as it
     * was; callers set that themselves.
     */
    private fun resetSelection() {
        for (item in recordings) item.isSelected = false
        binding.shareIcon.visibility  =View.GONE
        binding.deleteIcon.visibility  =View.GONE
        binding.selectAllIcon.visibility = View.GONE
        actionsVisible = false
    }

    override fun onComplete() {
    }

    /**
     * Releasing here means returning to the screen never resumes old playback; a new play request
     * is needed.
     */
    override fun onStop() {
        super.onStop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Gives back the audio focus taken at creation.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        else
            audioManager?.abandonAudioFocus(focusListener)
    }

    /**
     * Playback pauses whenever the activity leaves the foreground, and the adapter is sent code 4,
     * as with a focus change.
     */
    override fun onPause() {
        super.onPause()
        pausePlayback()
        adapter?.handleAction(-1,4)

    }

    /**
     * While the selection icons are showing, the first back press only leaves selection mode; the
     * next one runs the back transition and finishes.
     */
    override fun onBackPressed() {
        if (actionsVisible) {
            resetSelection()
            adapter?.handleAction(-1,2)
        } else {
            ActivityHelper.applyBackTransition(this)
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // ivSettings acts as back, ivRateHome opens the delete-selected dialog with request type
        // 2, ivInApp shares the selected rows, and ivSelectAll toggles selection of every row.
        when (v?.id) {
            R.id.ivSettings -> onBackPressed()
            R.id.ivRateHome -> showRenameDeleteDialog(2,this,-1,"")
            R.id.ivInApp -> {
                val selectedItems = recordings.filter { it.isSelected }.toMutableList()
                shareRecordings(selectedItems)
            }

            R.id.ivSelectAll -> {
                // Clearing sends adapter code 5, as after sharing, while selecting all marks every
                // row and sends code 3.
                if (allSelected) {
                    binding.selectAllIcon.setImageResource(R.drawable.drawble_cureve_all_with_stroke_w)
                    allSelected = false
                    resetSelection()
                    adapter?.handleAction(-1,5)

                }else{
                    binding.selectAllIcon.setImageResource(R.drawable.drawble_curve_all_white)
                    allSelected = true
                    for (model in recordings) {
                        model.isSelected = true
                    }
                    adapter?.handleAction(-1,3)

                }

            }

        }

    }

}
