/*
 * Shows a list of audio recordings as rows and keeps playback and selection state in adapter
 * fields: which row has its option icons open, which row is playing, whether playback is paused,
 * and whether multi-select mode is on. Row taps change that state, redraw the affected rows and
 * report each event to the listener as a numbered action. The screen drives the adapter back
 * through handleAction with its own numbers. Progress is not read from a player: a main-thread
 * runnable counts whole seconds into progress and writes them to progressBinding until
 * onTrackCompleted sees the count pass duration.
 */
package ui.adapter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemAudioRecordBinding
import com.evmerel.safehearing.R
import model.AudioItem
import ui.listener.AudioItemClickListener

class AudioListAdapter(
    private val items: ArrayList<AudioItem>,
    private val listener: AudioItemClickListener,
    private val context: Activity
) : RecyclerView.Adapter<AudioListAdapter.AudioViewHolder>() {
    /**
     * Index of the row whose rename, delete and share icons are open, or -1 for none.
     */
    private var controlsPosition = -1
    /**
     * Index of the item being played, or -1; startPlayback sets it only after it has reported
     * action 4.
     */
    private var playingPosition = -1
    private var isPlaying = false
    /**
     * Only has meaning while isPlaying is true; set by pausePlayback and cleared on resume, stop
     * or completion.
     */
    private var isPaused = false
    /**
     * Set by handleAction action 4 and consumed in onBindViewHolder, so the reset runs only once
     * the playing row is rebound.
     */
    private var pendingReset = false
    private var selectionMode = false
    private var allSelected = false
    /**
     * Length of the current item in whole seconds, truncated from its milliseconds; it is also the
     * progress bar maximum.
     */
    private var duration = 0
    /**
     * Seconds counted by the ticker since playback started; it survives a pause so resume can
     * continue from it.
     */
    private var progress = 0
    /**
     * Created fresh in each startPlayback and set to null when a track completes.
     */
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    /** The row that shows the playing item, which the ticker writes to; null while it is off screen. */
    private var progressBinding: ItemAudioRecordBinding? = null

    fun setControlsPosition(position: Int) {
        controlsPosition = position
    }

    fun setPlayingPosition(position: Int) {
        playingPosition = position
    }
    /**
     * Applies a numbered command from the screen; a number with no branch does nothing.
     */
    fun handleAction(position: Int, action: Int){
        when(action){
            // Redraws the given row, then stops playback, which also redraws the playing row and
            // reports action 5 for it.
            0->{
                notifyItemChanged(position)
                stopPlayback()
            }
            1->{
                // The screen releases the player before a delete, so the ticker stops too.
                progressRunnable?.let { progressHandler?.removeCallbacks(it) }
                isPlaying = false
                isPaused = false
                // The range change rebinds the rows after the removed one so their click handlers
                // capture their new, shifted positions.
                items.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, itemCount)
                // Both indices are cleared because after the removal they could point at a
                // different item.
                playingPosition = -1
                controlsPosition = -1
            }
            2->{
                // The full rebind with selectionMode false sets every item's isSelected to false.
                selectionMode = false
                notifyDataSetChanged()
            }
            3->{
                // Enters selection mode with allSelected set; it does not change any item's
                // isSelected flag itself.
                allSelected = true
                selectionMode = true
                notifyDataSetChanged()
            }
            4->{
                // Consumed when the playing row binds again.
                if (playingPosition != -1) {
                    pendingReset = true
                    notifyItemChanged(playingPosition)
                }
            }
            5->{
                // Clears the selection and playback flags, but leaves playingPosition and
                // controlsPosition unchanged.
                allSelected = false
                selectionMode = false
                isPaused = false
                isPlaying = false
                notifyDataSetChanged()
            }

        }

    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val binding = ItemAudioRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AudioViewHolder(binding)
    }

    /**
     * Every view state is set on each bind, because a recycled holder still shows whatever the
     * previous item left.
     */
    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        val item = items[position]
        holder.binding.titleText.text = item.name
        holder.binding.timeText.text = item.duration?.let { formatTime(it) }
        hideControls(holder.binding)
        holder.binding.progressBar.progress = 0
        // A recycled row stops showing the ticker; the row that shows the playing item takes it.
        if (progressBinding === holder.binding) progressBinding = null
        if (position == playingPosition && isPlaying) progressBinding = holder.binding
        // Puts the playing row back to its idle look with the full duration, and reports action 5
        // for that index; playingPosition itself is kept.
        if (pendingReset && position == playingPosition) {
            pendingReset = false
            // Reset state and UI
            holder.binding.progressBar.progress = 0
            holder.binding.timeText.text = items[playingPosition].duration?.let { formatTime(it) }
            holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
            isPlaying = false
            isPaused = false
            progress = 0
            progressRunnable?.let { progressHandler?.removeCallbacks(it) }
            listener.onAction(playingPosition, 5)
        }
        if(items[position].isSelected){
            holder.binding.moreIcon.visibility = View.INVISIBLE
            holder.binding.playPauseIcon.setImageResource(R.drawable.ic_right_sign)
            holder.binding.longPressSelectionView.visibility = View.VISIBLE
            holder.binding.mainLayout.setBackgroundResource(R.drawable.drawable_curve_bg_stroke_orange)
        }else{
            holder.binding.moreIcon.visibility = View.VISIBLE
            holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
            holder.binding.longPressSelectionView.visibility = View.GONE
            holder.binding.mainLayout.setBackgroundResource(R.drawable.drawble_curve_light_gray_bg)
        }

        // Outside selection mode this overrides the look set above and clears the flag, so leaving
        // selection mode and rebinding deselects all items.
        if (selectionMode) {
            holder.binding.moreIcon.visibility = View.INVISIBLE
            hideControls(holder.binding)
        } else {
            holder.binding.moreIcon.visibility = View.VISIBLE
            items[position].isSelected = false
            holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
            holder.binding.longPressSelectionView.visibility = View.GONE
            holder.binding.mainLayout.setBackgroundResource(R.drawable.drawble_curve_light_gray_bg)
        }

        // While playing, opening another row's options stops playback of the playing row.
        // Otherwise the row that had its options open is redrawn, which closes them, so at most
        // one row shows its controls.
        holder.binding.moreIcon.setOnClickListener {
            if (isPlaying) {
                if (playingPosition != -1 && playingPosition != position) {
                    holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)

                    stopPlayback()
                }
            } else if (controlsPosition != position && controlsPosition != -1) {
                notifyItemChanged(controlsPosition)
            }

            controlsPosition = position
            holder.binding.moreOptionView.visibility = View.VISIBLE
            holder.binding.closeIcon.visibility = View.VISIBLE
            holder.binding.deleteIcon.visibility = View.VISIBLE
            holder.binding.renameIcon.visibility = View.VISIBLE
            holder.binding.shareIcon.visibility = View.VISIBLE
        }

        // Tapping the options area or the close icon both close the controls and forget the open
        // row.
        holder.binding.moreOptionView.setOnClickListener {
            controlsPosition = -1
            hideControls(holder.binding)
        }
        holder.binding.closeIcon.setOnClickListener {
            controlsPosition = -1
            hideControls(holder.binding)
        }

        // Stops any playback and enters selection mode. performClick then runs the tap handler
        // below, which now sees selectionMode true and selects this row. The full rebind then
        // updates every row.
        holder.itemView.setOnLongClickListener {
            if (playingPosition != -1) {
                holder.binding.timeText.text = items[playingPosition].duration?.let { formatTime(it) }
                holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
                stopPlayback()
                playingPosition = -1
                controlsPosition = -1
            }
            selectionMode = true
            holder.binding.moreIcon.visibility = View.VISIBLE
            holder.itemView.performClick()
            notifyDataSetChanged()
            true
        }
        // Taps only act in selection mode; they toggle this row and report actions 6, 7 or 8.
        holder.itemView.setOnClickListener {
            if (selectionMode) {
                if (items[position].isSelected) {
                    // The count is taken before this item is cleared, so a size of 1 means it was
                    // the last selected item; selection mode then ends and action 7 is sent.
                    val selectedItems = items.filter { it.isSelected }
                    allSelected = false
                    items[position].isSelected = false
                    holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
                    holder.binding.longPressSelectionView.visibility = View.GONE
                    holder.binding.mainLayout.setBackgroundResource(
                        R.drawable.drawble_curve_light_gray_bg
                    )
                    if(selectedItems.size==1){
                        selectionMode = false
                        listener.onAction(position, 7)
                        notifyDataSetChanged()
                        return@setOnClickListener
                    }
                } else {
                    if (playingPosition != -1) {
                        stopPlayback()
                        holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
                    }
                    items[position].isSelected = true
                    // The count is taken after this item is marked. For example, with 3 items the
                    // third selection gives a size of 3, so action 8 is sent instead of action 6.
                    val selectedItems = items.filter { it.isSelected }
                    holder.binding.playPauseIcon.setImageResource(R.drawable.ic_right_sign)
                    holder.binding.longPressSelectionView.visibility = View.VISIBLE
                    holder.binding.mainLayout.setBackgroundResource(
                        R.drawable.drawable_curve_bg_stroke_orange
                    )
                    if(selectedItems.size== items.size ){
                        allSelected = true
                        selectionMode = true
                        listener.onAction(position, 8)
                        notifyDataSetChanged()
                        return@setOnClickListener
                    }
                }
                listener.onAction(position, 6)
            }

        }

        holder.binding.titleText.isFocusable = false
        // Rename, delete and share only report actions 1, 2 and 3 with this row's position; the
        // adapter changes no data here.
        holder.binding.renameIcon.setOnClickListener {
            listener.onAction(position, 1)
        }
        holder.binding.deleteIcon.setOnClickListener {
            listener.onAction(position, 2)
        }
        holder.binding.shareIcon.setOnClickListener {
            listener.onAction(position, 3)
        }

        holder.binding.playPauseIcon.setOnClickListener {
            // In selection mode the icon acts as a tap on the row.
            if (selectionMode) {
                holder.itemView.performClick()
                return@setOnClickListener
            }

            if (controlsPosition != -1 && controlsPosition != position) {
                notifyItemChanged(controlsPosition)
            }
            controlsPosition = -1

            // When nothing is playing, the controls are hidden and this row starts.
            if (!isPlaying) {
                hideControls(holder.binding)
                isPlaying = true
            } else {
                // A tap on the playing row toggles it: resume restarts the ticker from the stored
                // progress and sends action 10, and pause sends action 9.
                if (playingPosition == position) {
                    if (isPaused) {
                        holder.binding.playPauseIcon.setImageResource(R.drawable.ic_pause)
                        isPaused = false
                        holder.binding.progressBar.progress = progress
                        startProgressUpdates(holder.binding, playingPosition)
                        listener.onAction(playingPosition, 10)
                        return@setOnClickListener
                    }else{
                        pausePlayback(holder.binding)
                        return@setOnClickListener
                    }
                } else {
                    // A tap on a different row stops the previous playback and then starts this
                    // row.
                    if (playingPosition != -1) {
                        holder.binding.timeText.text = items[playingPosition].duration?.let { formatTime(it) }
                        holder.binding.playPauseIcon.setImageResource(R.drawable.ic_play)
                        stopPlayback()
                    }
                }
            }

            startPlayback(holder.binding, position)

        }
    }

    /**
     * Removing the callback freezes progress. The time text shows elapsed time; for example,
     * progress 42 becomes 42000 ms, which shows as "0:42".
     */
    private fun pausePlayback(binding: ItemAudioRecordBinding) {
        isPaused = true
        binding.progressBar.progress = progress
        binding.progressBar.max = duration
        binding.timeText.text = formatTime((progress * 1000).toLong())
        binding.playPauseIcon.setImageResource(R.drawable.ic_play)
        progressRunnable?.let { progressHandler?.removeCallbacks(it) }
        if (playingPosition != -1) {
            listener.onAction(playingPosition, 9)
        }
    }

    private fun startPlayback(binding: ItemAudioRecordBinding, position: Int) {
        progressHandler = Handler(Looper.getMainLooper())
        // Converts milliseconds to whole seconds; for example, 65500 ms becomes 65.5 and then 65.
        // A null duration gives 0.
        duration = (items[position].duration?.div(1000.0) ?: 0).toInt()
        binding.playPauseIcon.setImageResource(R.drawable.ic_pause)

        isPlaying = true
        isPaused = false
        progress = 0
        binding.progressBar.progress = 0
        binding.progressBar.max = duration
        startProgressUpdates(binding, position)
        // The listener is told before playingPosition is updated, so during that call
        // playingPosition still holds the previous index.
        listener.onAction(position, 4)
        playingPosition = position
    }

    /**
     * Does nothing when no item is playing. It leaves playingPosition as it is, so callers that
     * need -1 reset it themselves.
     */
    private fun stopPlayback() {
        if (playingPosition != -1) {
            isPlaying = false
            isPaused = false
            progress = 0
            progressRunnable?.let { progressHandler?.removeCallbacks(it) }
            notifyItemChanged(playingPosition)
            listener.onAction(playingPosition, 5)
        }
    }

    private fun hideControls(binding: ItemAudioRecordBinding) {
        binding.moreOptionView.visibility = View.GONE
        binding.closeIcon.visibility = View.GONE
        binding.deleteIcon.visibility = View.GONE
        binding.renameIcon.visibility = View.GONE
        binding.shareIcon.visibility = View.GONE
    }

    /**
     * Example: 3725000 ms gives 1 hour, then 125000 ms remains, which gives 2 minutes and 5
     * seconds, so the text is "1:2:05". Minutes are not zero-padded.
     */
    private fun formatTime(milliseconds: Long): String {
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val remainingMillis = milliseconds % (1000 * 60 * 60)
        val minutes = (remainingMillis / (1000 * 60)).toInt()
        val seconds = ((remainingMillis % (1000 * 60)) / 1000).toInt()

        val hourString = if (hours > 0) "$hours:" else ""
        val secondString = if (seconds < 10) "0$seconds" else "$seconds"

        return "$hourString$minutes:$secondString"
    }

    /**
     * The first tick is posted with no delay, so progress reaches 1 at once and then rises by 1
     * each second. Each tick writes to progressBinding rather than to the binding passed in, so it
     * follows row recycling and skips drawing while the row is off screen.
     */
    private fun startProgressUpdates(binding: ItemAudioRecordBinding, position: Int) {
        progressBinding = binding
        progressRunnable = object : Runnable {
            override fun run() {
                progress++
                progressBinding?.timeText?.text = formatTime((progress * 1000).toLong())
                progressBinding?.progressBar?.progress = progress
                onTrackCompleted(progressBinding, position)
                progressHandler?.postDelayed(this, 1000)
            }
        }
        progressHandler?.postDelayed(progressRunnable!!, 0)
    }

    private fun onTrackCompleted(binding: ItemAudioRecordBinding?, position: Int) {
        // Completion happens one tick after progress reaches duration; for example, with a
        // duration of 65 it happens on tick 66. The index check covers a row that has since been
        // removed.
        if (progress >= duration+1 && position in items.indices) {
            duration = 0
            isPlaying = false
            isPaused = false
            binding?.progressBar?.progress = 0
            binding?.timeText?.text = items[position].duration?.let { formatTime(it) }
            binding?.playPauseIcon?.setImageResource(R.drawable.ic_play)
            progress = 0
            progressRunnable?.let { progressHandler?.removeCallbacks(it) }
            // Cleared so that the next startPlayback creates a new handler.
            progressHandler = null
            // If this row's controls are open, no action 5 is sent and the row is not redrawn.
            if (controlsPosition != position) {
                listener.onAction(position, 5)
                notifyItemChanged(position)
            }
        }
    }

    class AudioViewHolder(val binding: ItemAudioRecordBinding) : RecyclerView.ViewHolder(binding.root)
}
