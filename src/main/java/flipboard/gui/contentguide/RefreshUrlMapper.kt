/*
 * Turns a refresh URL into a CollectionGroup, or null, using the fromJson extension on URL.
 */
package flipboard.gui.contentguide

import flipboard.model.CollectionGroup
import flipboard.util.fromJson
import java.net.URL
import rx.functions.Func1

internal object RefreshUrlMapper : Func1<URL, CollectionGroup?> {
    override fun call(url: URL): CollectionGroup? = url.fromJson(CollectionGroup::class.java)
}
