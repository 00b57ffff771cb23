package flipboard.util

/**
 * Pattern checks on text: web and deep-link URLs, hex colours, and tags typed by the user.
 */
object RegexUtil {
    private val httpUrl = Regex("^https?://\\S+$", RegexOption.IGNORE_CASE)
    private val deepLinkUrl = Regex("^flipboardcn://\\S+$", RegexOption.IGNORE_CASE)
    private val hexColor = Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")
    private val whitespace = Regex("\\s+")

    @JvmStatic
    fun isHttpUrl(url: String?): Boolean = url != null && httpUrl.matches(url.trim())

    /** A link into the app itself, with its own scheme. */
    @JvmStatic
    fun isDeepLinkUrl(url: String?): Boolean = url != null && deepLinkUrl.matches(url.trim())

    /** "#RRGGBB" or "#AARRGGBB", the forms Color.parseColor takes. */
    @JvmStatic
    fun isHexColor(color: String?): Boolean = color != null && hexColor.matches(color)

    /** The tag with every white space removed, or null when nothing is left. */
    @JvmStatic
    fun removeWhitespace(tag: String?): String? = tag?.replace(whitespace, "")?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun filterTag(tag: String?): String? = removeWhitespace(tag)

    @JvmStatic
    fun getFirstTag(tag: String?): String? = removeWhitespace(tag)
}
