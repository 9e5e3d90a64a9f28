package m1

/**
 * Ads are always on; there is no switch at run time.
 */
object AdConfig {

    /**
     * Ads are on: the countdown screen shows one when its revealed button is tapped.
     */
    fun isEnabled(): Boolean = true
}
