package matisse.mymatisse.model

import android.content.Context
import android.net.Uri

import matisse.mymatisse.entity.Album
import matisse.mymatisse.entity.Item

/**
 * Lists the albums of the device's MediaStore that hold media the current spec shows: first
 * the album of all media, then one per bucket (folder) in the order of their newest item.
 */
class AlbumCollection {

    fun load(context: Context): ArrayList<Album> {
        val buckets = LinkedHashMap<String, Album>()
        var allCover: Uri? = null
        var allCount = 0L
        AlbumMediaCollection.query(context, null).use { cursor ->
            while (cursor.moveToNext()) {
                val item = Item.valueOf(cursor)
                if (allCover == null) {
                    allCover = item.uri
                }
                allCount++
                val bucketId = cursor.getString(cursor.getColumnIndexOrThrow("bucket_id")) ?: continue
                val old = buckets[bucketId]
                buckets[bucketId] = if (old == null) {
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")) ?: ""
                    Album(bucketId, item.uri, name, 1)
                } else {
                    Album(bucketId, old.coverUri, old.displayName, old.count + 1)
                }
            }
        }
        val albums = ArrayList<Album>()
        albums.add(Album(Album.ALBUM_ID_ALL, allCover, Album.ALBUM_NAME_ALL, allCount))
        albums.addAll(buckets.values)
        return albums
    }
}
