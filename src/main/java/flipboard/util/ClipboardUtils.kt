/*
 * Returns the text of the first item on the system clipboard, or null when there is no clipboard
 * service, no clip, no items, or the first item has no text.
 */
package flipboard.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ClipboardUtils {

    companion object {
        /**
         * 文本粘贴内容获取
         */
        fun getClipboardText(context: Context): String? {
            val clipboardManager: ClipboardManager? = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clipData = clipboardManager?.primaryClip
            if (clipData != null) {
                val count = clipData.itemCount
                if (count > 0) {
                    val item: ClipData.Item? = clipData.getItemAt(0)
                    if (item != null) {
                        // getText is null for items that hold only a URI or an Intent, and these
                        // are not converted to text, so the method returns null for them.
                        val txt = item.text
                        if (txt != null) {
                            return txt.toString()
                        }
                    }
                }
            }
            return null
        }
    }
}
