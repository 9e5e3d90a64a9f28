package data

/**
 * The phrase chosen for the postcards in this process; the first phrase until one is chosen.
 */
object PhraseStore {
    /**
     * Held only in memory, so a new process starts again from the first phrase.
     */
    private var selectedPhrase: String? = null

    @JvmStatic
    fun getSelectedPhrase(): String = selectedPhrase ?: Postcards.getPhrases()[0]

    @JvmStatic
    fun saveSelectedPhrase(text: String) {
        selectedPhrase = text
    }
}
