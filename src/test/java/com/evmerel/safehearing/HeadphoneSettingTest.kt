/*
 * Checks the headphone settings screen. Choosing a microphone row and turning on the noise filter
 * are saved to AppPref, and each change restarts capture with the matching audio source. Reopening
 * the screen shows the choice again, along with the row colours, the filter icon and the volume.
 * Each instance gets the main screen and a second controller from startServiceFromToggle, and
 * stop() destroys both after the test. openSettings reaches the settings screen through the main
 * screen's icon and opens the microphone list before returning it.
 */
package com.evmerel.safehearing

import android.media.AudioManager
import android.media.MediaRecorder.AudioSource
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.common.module.storage.AppPref
import com.evmerel.safehearing.activities.HeadphoneSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NativeAudioTrack::class])
class HeadphoneSettingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built when the test class is instantiated, so every test starts with the toggle already
     * switched on.
     */
    private val started = startServiceFromToggle()
    private val main = started.first.get()

    @After
    fun stop() { started.first.destroy(); started.second.destroy() }

    private fun openSettings(): HeadphoneSettingActivity {
        click(main.binding.includeMain.ivHeadphoneSetting)
        // Built from the intent the main screen actually started, so it carries whatever that
        // navigation put in it.
        val screen = Robolectric.buildActivity(HeadphoneSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        click(screen.binding.tvMicrophoneSpinner)
        // Lets the list lay out its rows; without this, findViewHolderForAdapterPosition in row()
        // can return null and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return screen
    }

    private fun row(screen: HeadphoneSettingActivity, i: Int) =
        screen.binding.rvMicrophone.findViewHolderForAdapterPosition(i)!!.itemView as TextView

    @Test
    fun chosenSourceAndFilterAreStoredShownAndRestartTheService() {
        var screen = openSettings()
        assertEquals(app.getString(R.string.built_in_microphone), screen.binding.tvMicrophoneSpinner.text.toString())
        assertEquals(View.GONE, screen.binding.sbVolume.visibility)
        // Row 2 is stored as index 2 under keyVoiceRecognise, closes the list, and restarts
        // capture with VOICE_RECOGNITION.
        click(row(screen, 2))
        assertEquals(2, AppPref.instance.getValue("keyVoiceRecognise", -1))
        assertEquals(View.GONE, screen.binding.rvMicrophone.visibility)
        waitFor { lastSource == AudioSource.VOICE_RECOGNITION }
        click(screen.binding.tvFilterNoise)
        assertTrue(AppPref.instance.getValue("keyFilterNoiseVoiceRecognise", false))
        // With the filter on, capture switches to UNPROCESSED even though row 2 is still the
        // stored choice.
        waitFor { lastSource == AudioSource.UNPROCESSED }

        screen.binding.sbVolume.progress = 7
        // Progress 7 plus one volume-up press gives a music stream volume of 8, which the reopened
        // screen shows as the seek bar progress.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(8, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        screen.finish()

        screen = openSettings()
        assertEquals(app.getString(R.string.telephony), screen.binding.tvMicrophoneSpinner.text.toString())
        // Only the stored row is drawn light orange; the other rows stay white.
        assertEquals(app.getColor(R.color.light_orange), row(screen, 2).currentTextColor)
        assertEquals(app.getColor(R.color.white), row(screen, 1).currentTextColor)
        assertEquals(R.drawable.drawble_toggle_play, shadowOf(screen.binding.ivFilterNoise.drawable).createdFromResId)
        assertEquals(8, screen.binding.sbVolume.progress)
    }

    @Test
    fun backClosesTheOpenListBeforeLeaving() {
        val screen = openSettings()
        assertEquals(View.VISIBLE, screen.binding.rvMicrophone.visibility)
        // The first back press only hides the open list and brings back the volume bar; the second
        // one finishes the screen.
        screen.onBackPressed()
        assertEquals(View.GONE, screen.binding.rvMicrophone.visibility)
        assertEquals(View.VISIBLE, screen.binding.sbVolume.visibility)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
