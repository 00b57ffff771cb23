package matisse.mymatisse.model

import android.database.Cursor

/**
 * Receives the media rows of an album loaded by [AlbumMediaCollection].
 */
interface AlbumCallbacks {
    /**
     * The album's rows, newest first; each row reads into an
     * [matisse.mymatisse.entity.Item] with Item.valueOf.
     */
    fun onAlbumMediaLoad(cursor: Cursor)

    /**
     * The rows delivered before are closed and must no longer be used.
     */
    fun onAlbumMediaReset()
}
