/*
 * Pairs a display aspect ratio, 1.33 by default, with the promoted items.
 */
package flipboard.model

import java.util.ArrayList

data class Carousel(
    var aspectRatio: Float = 1.33f,
    var promotedList: ArrayList<CarouselItem>
) {
    fun isValid() = promotedList != null
}
