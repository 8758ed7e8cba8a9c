/*
 * Holds Compose-observed state for a record-and-play screen. Button clicks call into
 * AudioRecorder, and the recorder's EventBus events set the flags the UI reads. The click handlers
 * never set recBtnState or playState themselves; only events do. A countdown fills timerText while
 * recording, and release() is needed to leave the bus and stop it.
 */
package pl.telraria.fragment.compose

import android.os.CountDownTimer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pl.telraria.manager.AudioRecorder

class AudioRecordViewModel constructor(
    private val audioRecorder: AudioRecorder
) {
    /**
     * Follows the recorder. It is set by the started event and cleared by the stopped or error
     * events, not by the click.
     */
    var recBtnState by mutableStateOf(false)
        private set
    var playState by mutableStateOf(false)
        private set
    /**
     * True only after a stop event without error. Each record click clears it, so play is ignored
     * until a new take finishes.
     */
    var recordExists by mutableStateOf(false)
        private set
    var isError by mutableStateOf(false)
        private set
    var errorText by mutableStateOf("")
        private set
    var timerText by mutableStateOf("")
        private set

    /**
     * Ticks every second across 11 s and shows the whole seconds left. onFinish clears the label.
     */
    val recordingTimer = object : CountDownTimer(11000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // A tick with nothing left cancels the timer and clears the label instead of showing
            // "0 [s]".
            if(millisUntilFinished == 0L) {
                cancel()
                onFinish()
            } else {
                timerText = formatTime(millisUntilFinished)
            }
        }

        override fun onFinish() {
            timerText = ""
        }
    }

    // Registered after the timer exists, since events may use it
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Leaves the bus and stops the countdown, for a screen that is closed.
     */
    fun release() {
        EventBus.getDefault().unregister(this)
        recordingTimer.cancel()
    }

    /**
     * Truncates to whole seconds, so 4500 ms gives "4 [s]".
     */
    private fun formatTime(timeInMillis: Long): String = "${timeInMillis / 1000L} [s]"

    fun onRecBtnClicked(isRecordingStarted: Boolean) {
        isError = false
        errorText = ""
        recordExists = false
        // Playback is stopped before recording starts or stops, and the old take counts as gone.
        audioRecorder.cancelPlayback()
        if(isRecordingStarted)
            audioRecorder.startRecording()
        else
            audioRecorder.stopRecording()
    }

    fun onPlayBtnClicked(isPlaying: Boolean) {
        // Does nothing when isPlaying is false or no finished take exists, so a false value does
        // not stop playback here.
        if(isPlaying && recordExists) {
            isError = false
            errorText = ""
            audioRecorder.play()
        }
    }

    @Subscribe
    fun onEvent(event: AudioRecorder.AudioRecordingStarted) {
        recBtnState = true
        recordingTimer.start()
    }

    @Subscribe
    fun onEvent(event: AudioRecorder.AudioRecordingStopped) {
        recBtnState = false
        if(!event.error)
            recordExists = true
        // cancel() alone does not run onFinish, so it is called directly to clear the label.
        recordingTimer.cancel()
        recordingTimer.onFinish()
    }

    @Subscribe
    fun onEvent(event: AudioRecorder.AudioPlayBackStarted) {
        playState = true
    }

    @Subscribe
    fun onEvent(event: AudioRecorder.AudioPlayBackStopped) {
        playState = false
    }

    @Subscribe
    fun onEvent(event: AudioRecorder.AudioRecorderError) {
        // Both buttons return to idle, and recordExists keeps its value.
        isError = true
        errorText =event.text
        recBtnState = false
        playState = false
    }
}
