package matisse

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.ralrafen.utils.PathUtils

import flipboard.activities.FlipboardActivity
import flipboard.cn.R

import matisse.model.mymatisse.fragment.MyMediaSelectionFragment
import matisse.model.mymatisse.utils.CheckedManager
import matisse.mymatisse.entity.Album
import matisse.mymatisse.internal.entity.SelectionSpec
import matisse.mymatisse.model.AlbumCollection

/**
 * The picture picker: shows one album's grid at a time (all media first), keeps the checked
 * items in [CheckedManager] and returns them to the caller in the extras Matisse.obtain* read.
 */
open class MyMatisseActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = SelectionSpec.getInstance().orientation
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        if (savedInstanceState == null) {
            // A new picker starts with nothing checked; the spec's preselected items are checked
            // again as the grid loads them.
            CheckedManager.clear()
            showAlbum(Album(Album.ALBUM_ID_ALL, null, Album.ALBUM_NAME_ALL, 0))
        }
    }

    /**
     * The grid fragment for [album].
     */
    protected open fun newFragment(album: Album): Fragment {
        return MyMediaSelectionFragment.newInstance(album, SelectionSpec.getInstance().supportGif)
    }

    private fun showAlbum(album: Album) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, newFragment(album))
            .commitAllowingStateLoss()
    }

    /**
     * Lets the user pick another album; [currentName] is the album shown now.
     */
    fun showAlbumList(currentName: String) {
        val albums = AlbumCollection().load(this)
        val current = albums.indexOfFirst { it.displayName == currentName }
        val names = albums.map { "${it.displayName} (${it.count})" }.toTypedArray()
        AlertDialog.Builder(this)
            .setSingleChoiceItems(names, current) { dialog, which ->
                dialog.dismiss()
                if (which != current) {
                    showAlbum(albums[which])
                }
            }
            .show()
    }

    /**
     * Returns the checked items, in the order they were checked, and closes the picker. Nothing
     * happens while no item is checked.
     */
    fun confirmSelection(original: Boolean = false) {
        val items = CheckedManager.getItems()
        if (items.isEmpty()) {
            return
        }
        val paths = ArrayList(items.map { it.getPath(this) })
        val data = Intent()
        data.putParcelableArrayListExtra("extra_result_selection", ArrayList<Uri>(items.map { it.getContentUri() }))
        data.putStringArrayListExtra("extra_result_selection_path", paths)
        data.putStringArrayListExtra("extra_result_selection_id", ArrayList(items.map { it.id.toString() }))
        if (SelectionSpec.getInstance().isCompress()) {
            data.putStringArrayListExtra(
                "extra_result_selection_compress",
                ArrayList(paths.map { PathUtils.compressPath(this, it) })
            )
        }
        data.putExtra("extra_result_original_enable", original)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Closes the picker without a result.
     */
    fun onSelectionFinished() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
