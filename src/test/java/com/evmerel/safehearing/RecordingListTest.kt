/*
 * Checks the recordings list screen. It covers which files in the external files directory are
 * listed and in what order, and the time shown on each row. It also covers one-at-a-time playback
 * with its progress ticker and audio focus, and the rename, delete, share and long-press selection
 * actions. rec writes a file with a chosen modification time and registers its duration with both
 * media shadows so the screen can read it. row() returns the binding of a laid-out view holder,
 * and titles() reads every title in adapter order. dialog() is the latest dialog, whose btnSave
 * confirms the pending action.
 */
package com.evmerel.safehearing

import android.app.Dialog
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.evmerel.safehearing.activities.AudioRecordingListViewActivity
import com.evmerel.safehearing.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ui.adapter.AudioListAdapter
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordingListTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every file is written here, the directory the list screen reads.
     */
    private val dir = app.getExternalFilesDir(null)!!

    /** A file [age] s old; the host's retriever and player know its duration [ms] (none when null). */
    private fun rec(name: String, ms: Long?, age: Long, bytes: Int = 1) = File(dir, name).apply {
        writeBytes(ByteArray(bytes))
        // Times count back from one fixed instant, so a larger age means an older file, and the
        // list is ordered by this time.
        setLastModified(1_700_000_000_000 - age * 1000)
        if (ms != null) {
            // Metadata is registered under a data source built from the file's absolute path, for
            // both the retriever and the player.
            val src = DataSource.toDataSource(app, Uri.parse(absolutePath))
            ShadowMediaMetadataRetriever.addMetadata(src, MediaMetadataRetriever.METADATA_KEY_DURATION, "$ms")
            ShadowMediaPlayer.addMediaInfo(src, ShadowMediaPlayer.MediaInfo(ms.toInt(), 0))
        }
    }

    private fun open(intent: Intent? = null) =
        Robolectric.buildActivity(AudioRecordingListViewActivity::class.java, intent).setup().get()

    /**
     * Rows are looked up after idle(). A row that is not laid out gives null, and the cast then
     * throws.
     */
    private fun AudioRecordingListViewActivity.row(i: Int) = idle().let {
        (binding.recordingListView.findViewHolderForAdapterPosition(i) as AudioListAdapter.AudioViewHolder).binding
    }
    private fun AudioRecordingListViewActivity.titles() =
        (0 until binding.recordingListView.adapter!!.itemCount).map { row(it).titleText.text.toString() }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.save() = findViewById<View>(R.id.btnSave).performClick()

    @Test
    fun j6_listOpensFromMainScreenShowsDurationsAndPlaysOneRowAtATime() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        rec("older.aac", 2_000, 20)
        rec("newer.aac", 3_725_000, 10)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.includeMain.ivRecordList.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AudioRecordingListViewActivity::class.java.name, next.component!!.className)
        val list = open(next)
        assertEquals(listOf("newer.aac", "older.aac"), list.titles())
        // 3,725,000 ms is 1 h 2 min 5 s, shown as 1:2:05 with the minutes unpadded; 2,000 ms shows
        // as 0:02.
        assertEquals(listOf("1:2:05", "0:02"), (0..1).map { list.row(it).timeText.text.toString() })

        val players = ArrayList<MediaPlayer>()
        // Collects every player the screen creates, in creation order.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val first = list.row(0)
        first.playPauseIcon.performClick()
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(players.single().isPlaying)
        assertEquals(2, first.progressBar.progress)
        // Pausing and resuming reuse the same player, so players still holds exactly one.
        first.playPauseIcon.performClick()
        assertFalse(players.single().isPlaying)
        first.playPauseIcon.performClick()
        assertTrue(players.single().isPlaying)

        list.row(1).playPauseIcon.performClick()
        // Playing another row releases the first row's player (END) and creates a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
        assertTrue(players[1].isPlaying)
    }

    @Test
    fun playerTickerAndFocusAreReleasedOnCompletionDeleteAndClose() {
        rec("a.aac", 2_000, 1)
        rec("b.aac", 5_000, 2)
        val list = open()
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // Completes with its options open, so the list is not told; the next play releases it.
        list.row(0).run { playPauseIcon.performClick(); moreIcon.performClick() }
        // Four seconds outlasts the 2,000 ms recording, so the first player completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        list.row(1).playPauseIcon.performClick()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
        // Deleting the playing row stops its ticker: the next play counts once a second.
        list.row(1).run { moreIcon.performClick(); deleteIcon.performClick() }
        dialog().save()
        click(list.row(0).playPauseIcon)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, list.row(0).progressBar.progress)
        val focus = shadowOf(app.getSystemService(AudioManager::class.java))
        // When a list screen is destroyed, it must abandon the same focus request that was last
        // requested.
        Robolectric.buildActivity(AudioRecordingListViewActivity::class.java).setup().pause().stop().destroy()
        assertSame(focus.lastAudioFocusRequest.audioFocusRequest, focus.lastAbandonedAudioFocusRequest)
    }

    @Test
    fun scrolledOffPlayingRowLeavesRecycledRowsTheirOwnTimes() {
        // Twenty files named 10.aac to 29.aac; file i is i seconds long and i seconds old. So
        // 10.aac comes first, and each title's first two characters give its seconds.
        for (i in 10..29) rec("$i.aac", i * 1000L, i.toLong())
        val list = open()
        click(list.row(0).playPauseIcon)
        val view = list.binding.recordingListView
        // Scrolls six times, each followed by a second of playback. Every visible row, recycled or
        // not, must still show 0: plus the seconds from its own title.
        repeat(6) {
            view.scrollBy(0, 150)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            for (i in 0 until view.childCount) {
                val row = (view.getChildViewHolder(view.getChildAt(i)) as AudioListAdapter.AudioViewHolder).binding
                assertEquals("0:" + row.titleText.text.take(2), row.timeText.text.toString())
            }
        }
    }

    @Test
    fun listKeepsNonEmptyAacOfAtLeastOneSecondNewestFirstElseShowsEmptyView() {
        // Each file is excluded for a different reason: under 1,000 ms, no duration metadata, zero
        // bytes, or the .acc extension.
        rec("short.aac", 999, 1)
        rec("nometa.aac", null, 2)
        rec("empty.aac", 5_000, 3, bytes = 0)
        rec("other.acc", 5_000, 4)
        val empty = open().binding.emptyLayout.llEmptyViewMain
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.no_recording_list), empty.findViewById<TextView>(R.id.tvEmptyTitle).text)
        val image = empty.findViewById<ImageView>(R.id.ivEmptyImage)
        assertEquals(R.drawable.ic_no_data_found, shadowOf(image.drawable).createdFromResId)
        assertEquals(View.VISIBLE, image.visibility)

        // c.aac, at exactly 1,000 ms, is kept, so the one-second bound is inclusive. The order
        // follows age, newest first, not name or duration.
        rec("c.aac", 1_000, 30)
        rec("b.aac", 60_000, 10)
        rec("a.aac", 1_500, 20)
        assertEquals(listOf("b.aac", "a.aac", "c.aac"), open().titles())
    }

    @Test
    fun j7_renameIconRenamesFileAndRow() {
        val old = rec("talk.aac", 5_000, 1)
        val list = open()
        list.row(0).run { moreIcon.performClick(); renameIcon.performClick() }
        val edit = dialog().findViewById<EditText>(R.id.edtRename)
        // The field shows the name without .aac; saving "meeting" produces meeting.aac.
        assertEquals("talk", edit.text.toString())
        edit.setText("meeting")
        dialog().save()
        assertFalse(dialog().isShowing)
        assertFalse(old.exists())
        assertTrue(File(dir, "meeting.aac").exists())
        assertEquals(listOf("meeting.aac"), list.titles())
    }

    @Test
    fun renameDialogRefusesBlankForbiddenAndExistingNames() {
        rec("talk.aac", 5_000, 1)
        rec("taken.aac", 5_000, 2)
        open().row(0).run { moreIcon.performClick(); renameIcon.performClick() }
        val edit = dialog().findViewById<EditText>(R.id.edtRename)
        val forbidden = app.getString(R.string.file_name_can_not_contain, "\\ / : * ? \" < > |")
        // The cases are a blank name, an existing name, and each of nine forbidden characters
        // placed between a and b. Each one must set its own error and leave the dialog open.
        val cases = listOf(" " to app.getString(R.string.space_not_allow), "taken" to app.getString(R.string.file_name_exist)) +
            "\\/:*?\"<>|".map { "a${it}b" to forbidden }
        for ((name, error) in cases) {
            edit.setText(name)
            // Clears the error before each save so the previous case's message cannot satisfy the
            // check.
            edit.error = null
            dialog().save()
            assertEquals(name, error, edit.error?.toString())
            assertTrue(dialog().isShowing)
        }
        // No refused name renamed or created any file.
        assertEquals(setOf("talk.aac", "taken.aac"), dir.list()!!.toSet())
    }

    @Test
    fun j8_deleteIconAsksThenRemovesFileAndRow() {
        val keep = rec("keep.aac", 5_000, 2)
        val gone = rec("gone.aac", 5_000, 1)
        val list = open()
        // Row 0 is gone.aac, newer than keep.aac by one second.
        list.row(0).run { moreIcon.performClick(); deleteIcon.performClick() }
        // The delete icon only asks; the file stays until btnSave confirms.
        assertTrue(gone.exists())
        dialog().save()
        assertFalse(gone.exists())
        assertTrue(keep.exists())
        assertEquals(listOf("keep.aac"), list.titles())
    }

    @Test
    fun j9_longPressSelectionSelectAllShareDeleteAndBack() {
        rec("a.aac", 5_000, 1)
        rec("b.aac", 5_000, 2)
        rec("c.aac", 5_000, 3)
        val list = open()
        val bar = list.binding
        val icons = listOf(bar.shareIcon, bar.deleteIcon, bar.selectAllIcon)
        fun selected() = (0 until 3).filter { list.row(it).longPressSelectionView.visibility == View.VISIBLE }
        // The expected share URIs use the app's provider authority, a recordings path and the file
        // name.
        val uri = { n: String -> Uri.parse("content://com.evmerel.safehearing.provider/recordings/$n") }

        // Row 2 is c.aac, the oldest file. A single share wraps an ACTION_SEND inside a chooser.
        list.row(2).run { moreIcon.performClick(); shareIcon.performClick() }
        val chooser = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val one = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, one.action)
        assertEquals(uri("c.aac"), one.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // A long press starts selection mode with that row selected and shows the bar's share,
        // delete and select-all icons.
        list.row(0).root.performLongClick()
        assertEquals(listOf(0), selected())
        icons.forEach { assertEquals(View.VISIBLE, it.visibility) }
        bar.selectAllIcon.performClick()
        assertEquals(listOf(0, 1, 2), selected())
        // Select all toggles: the second press clears every selection and leaves selection mode,
        // hiding the icons.
        bar.selectAllIcon.performClick()
        assertEquals(listOf<Int>(), selected())
        icons.forEach { assertEquals(View.GONE, it.visibility) }

        list.row(0).root.performLongClick()
        // In selection mode, a plain click adds the row to the selection.
        list.row(1).root.performClick()
        bar.shareIcon.performClick()
        val many = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.action)
        // Sharing several files sends ACTION_SEND_MULTIPLE directly, not through a chooser, with
        // the URIs in list order.
        assertEquals(listOf(uri("a.aac"), uri("b.aac")), many.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))

        list.row(0).root.performLongClick()
        list.row(1).root.performClick()
        bar.deleteIcon.performClick()
        // Deleting the selection asks first; all three files remain until btnSave confirms.
        assertEquals(3, dir.list()!!.size)
        dialog().save()
        assertEquals(listOf("c.aac"), dir.list()!!.toList())
        assertEquals(listOf("c.aac"), list.titles())

        list.row(0).root.performLongClick()
        // The first back press only leaves selection mode; the second one finishes the screen.
        list.onBackPressed()
        icons.forEach { assertEquals(View.GONE, it.visibility) }
        assertFalse(list.isFinishing)
        list.onBackPressed()
        assertTrue(list.isFinishing)
    }
}
