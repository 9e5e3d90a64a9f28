package g1

import android.content.Context
import android.media.SoundPool

/**
 * Plays the app's raw sounds through one SoundPool, and pauses and resumes them by raw id.
 */
class SoundManager private constructor(private val context: Context) {
    /**
     * At most four streams play at once.
     */
    private val soundPool = SoundPool.Builder().setMaxStreams(4).build()
    /**
     * Maps raw resource id to SoundPool sample id, so each raw sound is loaded only once.
     */
    private val soundIds = HashMap<Int, Int>()
    /**
     * Maps raw id to its latest stream id; 0 means play failed because the sample wasn't loaded
     * yet.
     */
    private val streamIds = HashMap<Int, Int>()
    /**
     * Maps sample id to the start function waiting for that sample to load.
     */
    private val waiting = HashMap<Int, () -> Unit>()
    private val paused = HashSet<Int>()

    init {
        // A sound asked for before its sample was ready starts once it has loaded.
        soundPool.setOnLoadCompleteListener { _, soundId, status ->
            val start = waiting.remove(soundId)
            // Status 0 means the sample loaded; after a failed load, the waiting start is dropped.
            if (status == 0 && start != null) {
                start()
            }
        }
    }

    fun playSound(rawId: Int, loop: Boolean, volume: Float = 1f) {
        val soundId = soundIds.getOrPut(rawId) { soundPool.load(context, rawId, 1) }
        val start = {
            streamIds[rawId] = soundPool.play(soundId, volume, volume, 1, if (loop) -1 else 0, 1f)
            paused.remove(rawId)
            Unit
        }
        // play returns 0 while the sample is still loading; the same start then runs again once
        // loading completes.
        start()
        if (streamIds[rawId] == 0) {
            waiting[soundId] = start
        }
    }

    fun pause(rawId: Int) {
        // Does nothing for a sound that was never played.
        val streamId = streamIds[rawId] ?: return
        soundPool.pause(streamId)
        paused.add(rawId)
    }

    /**
     * Resumes a sound that pause paused; any other sound is left as it is.
     */
    fun play(rawId: Int) {
        val streamId = streamIds[rawId] ?: return
        // Resumes only sounds that pause marked; playSound clears the mark.
        if (paused.remove(rawId)) {
            soundPool.resume(streamId)
        }
    }

    companion object {
        @JvmStatic
        fun from(context: Context): SoundManager = SoundManager(context.applicationContext)
    }
}
