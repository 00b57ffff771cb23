package flipboard.app.flipping

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.util.Patterns

/**
 * The web addresses in this text, in order (a repeated address is listed each time).
 */
fun String.tagContent(): List<String> {
    val urls = ArrayList<String>()
    val matcher = Patterns.WEB_URL.matcher(this)
    while (matcher.find()) {
        urls.add(matcher.group())
    }
    return urls
}

/**
 * Parses HTML into styled text; an <img> whose src names a drawable resource is shown inline at
 * imageWidth x imageHeight dp.
 */
fun Context.fromHtmlWithImage(html: String, imageWidth: Float, imageHeight: Float): Spanned {
    val density = resources.displayMetrics.density
    val imageGetter = Html.ImageGetter { source ->
        val id = resources.getIdentifier(source, "drawable", packageName)
        val drawable: Drawable? = if (id != 0) resources.getDrawable(id, theme) else null
        drawable?.apply { setBounds(0, 0, (imageWidth * density).toInt(), (imageHeight * density).toInt()) }
    }
    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
}
