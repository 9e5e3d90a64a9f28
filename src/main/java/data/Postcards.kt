/*
 * Both lists are fixed; the phrase at index 0 is what PhraseStore returns until another is chosen.
 */
package data

import com.fensatro.campanadas.R

/**
 * The postcard images and the greetings offered for them.
 */
object Postcards {
    /**
     * Three drawable resource ids, in a fixed order.
     */
    private val imageIds = listOf(R.drawable.postcard_1, R.drawable.postcard_2, R.drawable.postcard_3)

    private val phrases = listOf(
        "¡Feliz Año Nuevo!",
        "Que el año que empieza te traiga salud, amor y prosperidad.",
        "Doce uvas, doce deseos: que se cumplan todos.",
        "Brindemos por un año lleno de alegrías."
    )

    @JvmStatic
    fun getImageIds(): List<Int> = imageIds

    @JvmStatic
    fun getPhrases(): List<String> = phrases
}
