/*
 * Shows one album's media as a grid and lets the user check items into the shared CheckedManager,
 * refusing items that break the count, format or size rules. newInstance packs the album and a GIF
 * flag into arguments, and onActivityCreated reads them back, wires the grid and buttons, and
 * starts AlbumMediaCollection, whose callbacks fill items and mark preselected entries as checked.
 * The adapter's check callback validates each item, adds it to CheckedManager and shows its
 * checked number. The complete button's selected state mirrors whether CheckedManager holds
 * anything. Finishing, album switching and confirmation are handed to MyMatisseActivity.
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
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.util.ActivityUtil
import flipboard.util.showView
import matisse.MyMatisseActivity
import matisse.model.mymatisse.adapter.GridLayoutManagerWithScrollTop
import matisse.model.mymatisse.adapter.MyAlbumMediaAdapter
import matisse.model.mymatisse.utils.CheckedManager
import matisse.mymatisse.entity.Album
import matisse.mymatisse.entity.Item
import matisse.mymatisse.internal.entity.SelectionSpec
import matisse.mymatisse.model.AlbumCallbacks
import matisse.mymatisse.model.AlbumMediaCollection
import matisse.mymatisse.widget.MediaGridInset

class MyMediaSelectionFragment : Fragment() {
    lateinit var album: Album
    private var supportGif = true
    /**
     * Loads the album's media and reports through AlbumCallbacks; it is started in
     * onActivityCreated and released in onDestroyView.
     */
    private val mediaCollection = AlbumMediaCollection()
    /**
     * Backing list handed to the adapter; it is filled only by onAlbumMediaLoad and emptied by
     * onAlbumMediaReset.
     */
    private val items: ArrayList<Item> = ArrayList()

    companion object {
        // Use this rather than the constructor, because onActivityCreated reads both arguments
        // with !! and fails without the album.
        fun newInstance(album: Album, isSupportGif: Boolean): MyMediaSelectionFragment {
            val fragment = MyMediaSelectionFragment()
            val args = Bundle()
            args.putParcelable("extra_album", album)
            args.putBoolean("extra_is_support_gif", isSupportGif)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(flipboard.cn.R.layout.model_matisse_fragment_my_media_selection, container, false)
    }

    /**
     * The first callback handles a cell click and opens a photo browser on that item's path alone.
     * The second handles a check toggle. Both read activity when they run, not when the adapter is
     * built.
     */
    private val adapter = MyAlbumMediaAdapter(items,
            {
                _,item ->
                    ActivityUtil.openPhotoBrowser(activity!!,item.getPath(activity!!), arrayOf(item.getPath(activity!!)),false,"select_photo", isShowSave = false)
            },
            { checkNumView,_,item,checked ->
                if (checked) {
                    val manager = CheckedManager
                    // With maxSelectable 9 and nine items already checked, the tenth is refused
                    // before any file is read.
                    if (manager.getCount() >= SelectionSpec.getInstance().maxSelectable) {
                        (activity as? FlipboardActivity)?.run{
                            FLToast.showFailureToast(this, "亲，您最多选取${SelectionSpec.getInstance().maxSelectable}张图片")
                        }
                        return@MyAlbumMediaAdapter
                    } else if(item.getPath(activity!!).endsWith(".dng")){
                        (activity as? FlipboardActivity)?.run{
                            FLToast.showFailureToast(this, "暂不支持该格式")
                        }
                        return@MyAlbumMediaAdapter
                    } else if(!supportGif) {
                        if(item.getPath(activity!!).endsWith(".gif")){
                            (activity as? FlipboardActivity)?.run{
                                FLToast.showFailureToast(this, "不支持GIF格式")
                            }
                            return@MyAlbumMediaAdapter
                        }
                    }
                    if(isImageRejected(item)){
                        return@MyAlbumMediaAdapter
                    }
                    manager.add(item)
                    // The number comes from CheckedManager after the add, so the cell shows the
                    // item's position in the selection.
                    checkNumView.setCheckedNum(manager.getCheckedNumber(item))
                } else {
                    val manager = CheckedManager
                    manager.remove(item)
                    // The whole grid is rebound, not just this cell, so every checked cell can
                    // show its number from CheckedManager afresh after the removal.
                    notifyAdapterChanged()
                }
                requireView().findViewById<TextView>(R.id.tv_complete).isSelected = !CheckedManager.isEmpty()
            }
    )

    /**
     * Reads only the image bounds, then applies three limits in order: width to height ratio above
     * 2.2, width under 400 for non-GIF files, and either side over 16000. It returns true, after a
     * toast, on the first limit broken.
     */
    private fun isImageRejected(item: Item):Boolean{
        val path = item.getPath(context!!)
        val opts = BitmapFactory.Options().apply {
            // 设置 inJustDecodeBounds 为 true 后，decodeFile 并不分配空间，此时计算原始图片的长度和宽度
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(path, opts)
        val outWidth = opts.outWidth
        val outHeight = opts.outHeight
        // When the bounds cannot be read, both sizes are non-positive, so this branch is skipped
        // and the item is accepted.
        if(outWidth > 0 || outHeight > 0) {
            // The float division gives the ratio. For example, 4400 by 1000 gives 4.4 and is
            // refused, while 2000 by 1000 gives 2.0 and passes. A positive width over a zero
            // height divides to infinity and is also refused.
            if(outWidth / outHeight.toFloat() > 2.2f) {
                (activity as? FlipboardActivity)?.run {
                    FLToast.showFailureToast(this, "图片不符合规范，不能选择此图片")
                }
                return true
            } else if(!path.endsWith(".gif") && outWidth < 400) {
                (activity as? FlipboardActivity)?.run {
                    FLToast.showFailureToast(this, "图片过小，不能选择此图片")
                }
                return true
            } else if(outWidth > 16000 || outHeight > 16000) {
                (activity as? FlipboardActivity)?.run {
                    FLToast.showFailureToast(this, "图片过大，不能选择此图片")
                }
                return true
            }
        }
        return false
    }
    /**
     * Marks an item as checked when one of the preselected ids equals its numeric id or its
     * content URI string.
     */
    private fun restoreCheckedState(item: Item) {
        if (SelectionSpec.getInstance().preselectedItemIds == null) {
            return
        }
        val forcePath = SelectionSpec.getInstance().preselectedItemIds
        forcePath?.forEachIndexed { index, path->

            if (path.isNullOrBlank()) {
                return@forEachIndexed
            }
            if((path == item.id.toString()) || (path == item.getContentUri().toString())){
                CheckedManager.add(item)
                // The matched entry is overwritten with a blank, which the isNullOrBlank check
                // then skips. Each preselected entry therefore checks at most one loaded item.
                SelectionSpec.getInstance().preselectedItemIds!!.set(index,"")
            }
        }
    }

    /**
     * Does nothing unless the host activity is a MyMatisseActivity.
     */
    private fun callActivityForCompletion() {

        (activity as? MyMatisseActivity)?.run {
           onSelectionFinished()
    }
}

    private fun notifyAdapterChanged(){
        adapter.notifyDataSetChanged()
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! on both reads means the fragment must be created through newInstance.
        album = arguments?.getParcelable<Album>("extra_album")!!
        supportGif = arguments?.getBoolean("extra_is_support_gif",true)!!

        val loading = requireView().findViewById<FrameLayout>(R.id.fyt_original_image)
        loading.showView()

        val selectionSpec = SelectionSpec.getInstance()
        // The same spanCount feeds both the layout manager and MediaGridInset, so columns and
        // spacing stay in step.
        var spanCount = selectionSpec.spanCount

        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = GridLayoutManagerWithScrollTop(this@MyMediaSelectionFragment.context!!, spanCount)
            val spacing = this@MyMediaSelectionFragment.resources.getDimensionPixelSize(flipboard.cn.R.dimen.media_grid_spacing)
            addItemDecoration(MediaGridInset(spanCount, spacing, false))
            adapter = this@MyMediaSelectionFragment.adapter
        }

        requireView().findViewById<FrameLayout>(R.id.fyt_finish).setOnClickListener {
            callActivityForCompletion()
        }

        requireView().findViewById<LinearLayout>(R.id.lyt_album).setOnClickListener {
            (activity as? MyMatisseActivity)?.run {
                if (!isFinishing) {
                    // Passes the current album title so the activity can show the album list
                    // against it.
                    showAlbumList(requireView().findViewById<TextView>(R.id.tv_album).text.toString())
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            (activity as? MyMatisseActivity)?.run {
                if (!isFinishing) {
                    // The original-image toggle's selected state is passed along as the flag for
                    // confirmSelection.
                    confirmSelection(requireView().findViewById<TextView>(R.id.tv_original_image).isSelected)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_original_image).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_original_image).isSelected = !requireView().findViewById<TextView>(R.id.tv_original_image).isSelected
        }
        requireView().findViewById<TextView>(R.id.tv_album).text = album.displayName
        mediaCollection.onCreate(activity!!, object : AlbumCallbacks {
            override fun onAlbumMediaReset() {
                items.clear()
                adapter.notifyDataSetChanged()
            }

            override fun onAlbumMediaLoad(cursor: Cursor) {

                // A null or closed cursor counts as zero rows, so the range 0..-1 is empty and
                // nothing is added.
                val count = if (isCursorUsable(cursor)) cursor.count else 0
                for (i in 0..count - 1) {
                    cursor.moveToPosition(i)
                    val temp = Item.valueOf(cursor)
                    // This runs before the add, so the grid already shows preselected items as
                    // checked on its first bind.
                    restoreCheckedState(temp)
                    items.add(temp)
                }
                // Updated after the loop, because restoreCheckedState may have filled
                // CheckedManager even though the user checked nothing.
                requireView().findViewById<TextView>(R.id.tv_complete).isSelected = !CheckedManager.isEmpty()
                adapter.notifyDataSetChanged()
            }
        })
        mediaCollection.load(album, selectionSpec.capture)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the onCreate in onActivityCreated, so loading stops once the view is gone.
        mediaCollection.onDestroy()
    }


    private fun isCursorUsable(cursor: Cursor?): Boolean {
        return cursor != null && !cursor.isClosed
    }

}
