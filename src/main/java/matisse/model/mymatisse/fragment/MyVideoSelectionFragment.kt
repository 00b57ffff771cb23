/*
 * Shows the videos of one album as a grid and passes a tapped video to the hosting
 * MyMatisseVideoActivity. The fragment must be built through newInstance so that onActivityCreated
 * finds the album in its arguments. That method wires the grid and buttons, registers callbacks
 * with AlbumMediaCollection and then starts the load. Each load result refills the items list that
 * the adapter reads, and a tap checks the file size before the item is recorded in CheckedManager
 * and the activity is notified.
 */
package matisse.model.mymatisse.fragment

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.ralrafen.utils.PathUtils

import flipboard.activities.FlipboardActivity
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.publishdynamic.VideoData
import flipboard.util.getAppContext

import java.io.File

import matisse.MyMatisseVideoActivity
import matisse.model.mymatisse.adapter.GridLayoutManagerWithScrollTop
import matisse.model.mymatisse.adapter.MyAlbumVideoAdapter
import matisse.model.mymatisse.utils.CheckedManager
import matisse.mymatisse.entity.Album
import matisse.mymatisse.entity.Item
import matisse.mymatisse.internal.entity.SelectionSpec
import matisse.mymatisse.model.AlbumCallbacks
import matisse.mymatisse.model.AlbumMediaCollection
import matisse.mymatisse.widget.MediaGridInset

class MyVideoSelectionFragment : Fragment() {
    private lateinit var album: Album
    private val mediaCollection = AlbumMediaCollection()
    /**
     * Shared by reference with the adapter. The load callbacks clear and refill it in place and
     * then notify the adapter, so it must not be swapped for another list.
     */
    private val items = ArrayList<Item>()
    /**
     * Resolves the tapped item's content URI to a file path and measures the file in bytes. Only a
     * file under the limit is added to CheckedManager and sent on, and only to a host that is a
     * MyMatisseVideoActivity and is not finishing.
     */
    private val adapter = MyAlbumVideoAdapter(items) { _, item ->
        //视频的文件大小 单位:byte
        val filePath = PathUtils.getPath(context!!, item.getContentUri())
        val file = File(filePath)
        if (isSizeAllowed(file.length())) {
            CheckedManager.add(item)
            if (activity is MyMatisseVideoActivity) {
                if (activity != null && activity!!.isFinishing.not()) {
                    (activity as MyMatisseVideoActivity).onVideoSelected(
                        VideoData(
                            item.getPath(getAppContext()),
                            item.getId().toString(),
                            "",
                            ""
                        )
                    )
                }
            }
        } else {
            if (activity is FlipboardActivity) {
                FLToast.showFailureToast(activity as FlipboardActivity, "最多只能上传300M的视频哦~")
            }
        }
    }

    /**
     * Strict bound of 300 × 1024 × 1024 = 314,572,800 bytes, so a file of exactly that size is
     * rejected.
     */
    private fun isSizeAllowed(size: Long): Boolean {
        return size < 1024 * 1024 * 300
    }

    /**
     * A null or closed cursor counts as having no rows, so that load leaves the grid empty.
     */
    private fun isCursorOpen(cursor: Cursor?): Boolean {
        return cursor != null && cursor.isClosed.not()
    }

    companion object {

        fun newInstance(album: Album): MyVideoSelectionFragment {
            val fragment = MyVideoSelectionFragment()
            // Stored under the key that onActivityCreated reads back with a non-null assertion.
            fragment.arguments = Bundle().apply {
                this.putParcelable("extra_album", album)
            }
            return fragment
        }
    }

    private fun finishSelection() {
        if (activity is MyMatisseVideoActivity) {
            (activity as MyMatisseVideoActivity).finishSelection()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            R.layout.model_matisse_fragment_my_media_selection,
            container,
            false
        )
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fails when the fragment was not created through newInstance.
        album = arguments?.getParcelable<Album>("extra_album")!!
        val completeView = requireView().findViewById<TextView>(AppR.id.tv_complete)
        completeView.visibility = View.GONE
        val spec = SelectionSpec.getInstance()
        val spanCount: Int
        // The holders use the same span count to size each cell, so cell widths match the grid
        // columns.
        spanCount = spec.getSpanCount()
        val recyclerView = requireView().findViewById<RecyclerView>(AppR.id.recyclerview)
        recyclerView.layoutManager = GridLayoutManagerWithScrollTop(
            context!!, spanCount
        )
        val spacing = resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
        recyclerView.addItemDecoration(MediaGridInset(spanCount, spacing, false))
        recyclerView.adapter = adapter


        requireView().findViewById<FrameLayout>(AppR.id.fl_finish).setOnClickListener {
            finishSelection()
        }

        //选择图库
        requireView().findViewById<LinearLayout>(AppR.id.ll_album).setOnClickListener {
            if (activity is MyMatisseVideoActivity) {
                if (activity != null && activity!!.isFinishing.not()) {
                    (activity as MyMatisseVideoActivity).showAlbumList(
                        requireView().findViewById<TextView>(AppR.id.tv_album).text.toString()
                    )
                }
            }
        }

        requireView().findViewById<TextView>(AppR.id.tv_complete).setOnClickListener {
            if (activity is MyMatisseVideoActivity) {
                if (activity != null && activity!!.isFinishing.not()) {
                    (activity as MyMatisseVideoActivity).confirmSelection()
                }
            }
        }
        requireView().findViewById<TextView>(AppR.id.tv_album).text = album.getDisplayName()

        // Callbacks are registered before load so that the first result can be delivered. Without
        // a host activity the code throws instead.
        if (activity != null) {
            mediaCollection.onCreate(
                activity!!,
                object : AlbumCallbacks {
                    override fun onAlbumMediaReset() {
                        items.clear()
                        adapter.notifyDataSetChanged()
                    }

                    override fun onAlbumMediaLoad(cursor: Cursor) {
                        // Clearing first keeps a reload from appending duplicates of rows already
                        // shown.
                        items.clear()
                        val itemCount: Int
                        itemCount = if (isCursorOpen(cursor)) {
                            cursor.count
                        } else {
                            0
                        }
                        // Reads rows by absolute position in cursor order; a cursor of 3 rows
                        // yields positions 0, 1 and 2.
                        for (i in 0 until itemCount) {
                            cursor.moveToPosition(i)
                            val item = Item.valueOf(cursor)
                            items.add(item)
                        }
                        val completeView = requireView().findViewById<TextView>(AppR.id.tv_complete)
                        // Marks the complete button selected whenever CheckedManager holds at
                        // least one item.
                        completeView.isSelected = !CheckedManager.isEmpty()
                        adapter.notifyDataSetChanged()
                    }
                })
            mediaCollection.load(album, spec.capture)
        } else {
            throw NullPointerException()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the loader started in onActivityCreated together with the view.
        mediaCollection.onDestroy()
    }
}
