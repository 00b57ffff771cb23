/*
 * Shows the media of one album in a grid and lets the user check items into the shared
 * CheckedManager, subject to a count limit, a format check and image dimension rules. The album
 * comes in through the fragment arguments written by newInstance. onActivityCreated reads it back,
 * sets up the grid and buttons, registers AlbumCallbacks with the AlbumMediaCollection and then
 * starts loading. Each loaded cursor row becomes an Item in the adapter's list, and ids
 * preselected in SelectionSpec are checked as rows arrive. Close, album and complete taps go to
 * the host activity only when it is a MyMatisseVideoCoverActivity.
 */
package matisse.model.mymatisse.fragment

import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.util.ActivityUtil
import matisse.MyMatisseVideoCoverActivity
import matisse.model.mymatisse.adapter.GridLayoutManagerWithScrollTop
import matisse.model.mymatisse.adapter.MyAlbumVideoCoverAdapter
import matisse.model.mymatisse.utils.CheckedManager
import matisse.mymatisse.entity.Album
import matisse.mymatisse.entity.Item
import matisse.mymatisse.internal.entity.SelectionSpec
import matisse.mymatisse.model.AlbumCallbacks
import matisse.mymatisse.model.AlbumMediaCollection
import matisse.mymatisse.widget.MediaGridInset

class MyVideoCoverSelectionFragment : Fragment() {

    companion object {
        /**
         * Stores the album under the same key that onActivityCreated reads back, which throws if
         * the argument is missing.
         */
        fun newInstance(album: Album): MyVideoCoverSelectionFragment {
            val fragment = MyVideoCoverSelectionFragment()
            val args = Bundle()
            args.putParcelable("extra_album", album)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onActivityCreated from the arguments, so reading it before then throws.
     */
    private lateinit var album: Album
    private val mediaCollection = AlbumMediaCollection()
    /**
     * Holds every item of the loaded album, not only the checked ones; it is the list the adapter
     * displays, refilled on each load and emptied on reset.
     */
    private val checkedItems = ArrayList<Item>()
    /**
     * The first callback previews the tapped item's file on its own with saving turned off; the
     * second handles check toggles.
     */
    private val adapter = MyAlbumVideoCoverAdapter(
        checkedItems,
        { _, item ->
            // onMediaClick
            ActivityUtil.startImagePreview(
                activity!!,
                item.getPath(activity!!),
                arrayOf(item.getPath(activity!!)),
                false,
                "select_photo",
                isShowSave = false
            )
        },
        { _, item, isChecked ->
            if (isChecked) {
                // Checks run in this order: count limit, .dng extension, then image dimensions.
                // Any failure returns before the item is added, so the adapter is not refreshed
                // and the complete button keeps its state.
                if (CheckedManager.getCount() >= SelectionSpec.getInstance().maxSelectable) {
                    (activity as? FlipboardActivity)?.apply {
                        FLToast.showFailureToast(
                            this,
                            "最多只能选择${SelectionSpec.getInstance().maxSelectable}张图片"
                        )
                    }
                    return@MyAlbumVideoCoverAdapter
                }
                if (item.getPath(activity!!).endsWith(".dng")) {
                    (activity as? FlipboardActivity)?.apply {
                        FLToast.showFailureToast(this, "暂不支持该格式")
                    }
                    return@MyAlbumVideoCoverAdapter
                }

                if (isInvalidImage(item)) {
                    return@MyAlbumVideoCoverAdapter
                }

                CheckedManager.add(item)
            } else {
                CheckedManager.remove(item)
            }
            // Runs after both add and remove so that check marks and the complete button follow
            // CheckedManager.
            refreshAdapter()

            val completed: TextView = requireView().findViewById(R.id.tv_complete)
            completed.isSelected = !CheckedManager.isEmpty()
        }
    )

    // Shows a toast and returns true when the image's size or aspect ratio is not allowed
    private fun isInvalidImage(item: Item): Boolean {
        val opt = BitmapFactory.Options().apply {
            // Only the bounds are decoded, so outWidth and outHeight are filled without loading
            // the pixels.
            inJustDecodeBounds = true
        }
        val path = item.getPath(context!!)
        BitmapFactory.decodeFile(path, opt)
        val width = opt.outWidth
        val height = opt.outHeight
        // When neither size can be read, the file is let through rather than rejected.
        if (height <= 0 && width <= 0) {
            // 未知
            return false
        }
        // Example: 2300x1000 gives 2.3 and is rejected, while 2200x1000 gives exactly 2.2 and
        // passes.
        if (width.toFloat() / height > 2.2f) {
            (activity as? FlipboardActivity)?.apply {
                FLToast.showFailureToast(this, "图片不符合规范，不能选择此图片")
            }
            return true
        }
        // A 399-pixel-wide PNG is rejected here, while a GIF of the same width passes this check.
        if (!path.endsWith(".gif") && width < 400) {
            (activity as? FlipboardActivity)?.apply {
                FLToast.showFailureToast(this, "图片过小，不能选择此图片")
            }
            return true
        }
        // Example: a GIF of 500x16001 passes the ratio and width checks but is rejected here for
        // its height.
        if (width > 16000 || height > 16000) {
            (activity as? FlipboardActivity)?.apply {
                FLToast.showFailureToast(this, "图片过大，不能选择此图片")
            }
            return true
        }
        return false
    }

    // Checks the item if it matches a preselected id or uri; a matched entry is cleared so it is used once
    private fun restorePreselected(item: Item) {
        val preselectedItemIDs = SelectionSpec.getInstance()
            .preselectedItemIds
            ?: return
        // Blank entries are skipped, which is how earlier matches are marked as used. The array
        // belongs to SelectionSpec, so the clearing lasts across reloads.
        loop@ for ((index, s) in preselectedItemIDs.withIndex()) {
            if (s.isNullOrBlank()) {
                continue@loop
            }

            // Matches either the numeric id or the uri string.
            if (s == item.id.toString() || s == item.uri.toString()) {
                CheckedManager.add(item)
                preselectedItemIDs[index] = ""
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The !! throws if the fragment was not created through newInstance.
        album = arguments?.getParcelable("extra_album")!!

        val spec = SelectionSpec.getInstance()
        val spanCount = spec.spanCount
        val rv: RecyclerView = requireView().findViewById(R.id.recyclerview)
        rv.layoutManager = GridLayoutManagerWithScrollTop(context!!, spanCount)
        val spacing = resources.getDimensionPixelSize(flipboard.cn.R.dimen.media_grid_spacing)
        // Span count and spacing both come from the spec, so the insets line up with the grid
        // columns.
        rv.addItemDecoration(MediaGridInset(spanCount, spacing, false))
        rv.adapter = adapter

        requireView().findViewById<FrameLayout>(R.id.fl_close).setOnClickListener {
            Tracker.onClick(it)
            // 关闭
            notifyActivityFinish()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_album).setOnClickListener {
            Tracker.onClick(it)
            val activity = activity
            // The tap is ignored unless the host is this activity and is not finishing.
            if (activity is MyMatisseVideoCoverActivity && !activity.isFinishing) {
                val tvAlbum = requireView().findViewById<TextView>(R.id.tv_album)
                activity.showAlbumList(tvAlbum.text.toString())
            }
        }

        val completed: TextView = requireView().findViewById(R.id.tv_complete)
        completed.setOnClickListener {
            Tracker.onClick(it)
            // 完成
            val activity = activity
            if (activity is MyMatisseVideoCoverActivity && !activity.isFinishing) {
                activity.completeSelection()
            }
        }

        val tvAlbum = requireView().findViewById<TextView>(R.id.tv_album)
        tvAlbum.text = album.displayName

        // The callbacks must be registered before load is called below.
        mediaCollection.onCreate(
            activity!!,
            object : AlbumCallbacks {
                override fun onAlbumMediaReset() {
                    checkedItems.clear()
                    adapter.notifyDataSetChanged()
                }

                override fun onAlbumMediaLoad(cursor: Cursor) {
                    // A closed cursor counts as zero rows, which leaves the grid empty.
                    val count = if (isCursorOpen(cursor)) cursor.count else 0
                    checkedItems.clear()
                    for (i in 0 until count) {
                        cursor.moveToPosition(i)
                        val item = Item.valueOf(cursor)
                        // Runs before the item is added, so preselected items are already checked
                        // when the adapter redraws.
                        restorePreselected(item)
                        checkedItems.add(item)
                    }

                    val completed: TextView = requireView().findViewById(R.id.tv_complete)
                    // Preselection can check items during loading, so the complete button state is
                    // updated here as well.
                    completed.isSelected = !CheckedManager.isEmpty()

                    adapter.notifyDataSetChanged()
                }
            })

        mediaCollection.load(album, spec.capture)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with onCreate and releases the collection when the view is destroyed.
        mediaCollection.onDestroy()
    }

    private fun isCursorOpen(cursor: Cursor?): Boolean {
        return cursor != null && !cursor.isClosed
    }

    private fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(flipboard.cn.R.layout.model_matisse_fragment_my_media_selection, container, false)
    }

    private fun notifyActivityFinish() {
        val activity = activity
        // Host activities of any other type are not closed by this fragment.
        if (activity is MyMatisseVideoCoverActivity) {
            activity.closeSelection()
        }
    }

}
