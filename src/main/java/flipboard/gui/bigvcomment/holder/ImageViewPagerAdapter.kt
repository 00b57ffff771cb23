package flipboard.gui.bigvcomment.holder

import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.sina.weibo.sdk.utils.UIUtils

import flipboard.cn.R
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.setSpacing

class ImageViewPagerAdapter(private val context: Context) : PagerAdapter() {
    var imageUrls: List<String> = emptyList()
    var pictureType: String=""
    var source:String=""

    /**
     * Each page's key object is its own view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_big_image, container, false)
        val ivPicture = view.findViewById(R.id.iv_big_image) as ImageView
        val ivType=view.findViewById(R.id.iv_picture_type) as ImageView
        val imageFragmnet=view.findViewById(R.id.ryt_image) as RelativeLayout
        // For any valid position this equals imageUrls[position]. It is only called when the count
        // is non-zero, so the modulo never divides by zero.
        val url = getImageUrlAt(position)

        // pictureType applies to every page, not to each image separately.
        when(pictureType){
            "panoramaPicture"-> {
                ivPicture.scaleType=ImageView.ScaleType.CENTER_CROP
                ivType.setImageResource(R.drawable.panorama_picture_icon)
            }
            "longPicture"-> {
                ivPicture.scaleType=ImageView.ScaleType.MATRIX
                ivType.setImageResource(R.drawable.long_picture_icon)
            }
            else->{
                ivPicture.scaleType=ImageView.ScaleType.CENTER_CROP
                ivType.setImageResource(R.drawable.preview_picture_icon)
            }
        }

        // The last page gets 0dp spacing and every other page gets 2dp.
        if(position==(imageUrls.size-1)){
            setSpacing(imageFragmnet,UIUtils.dip2px(0,context))
        }else{
            setSpacing(imageFragmnet,UIUtils.dip2px(2,context))
        }


        Load.with(context)
                .load(url)
                .placeholder(R.color.lightgray_background)
                .into(ivPicture)
        view.setOnClickListener {
            val clickImageUrl = imageUrls[position]
            val imageUrls = imageUrls.toTypedArray()
            // The whole list is passed, so the preview can page on from the clicked image.
            ActivityUtil.startImagePreview(context, clickImageUrl, imageUrls, true, "post",source,"post")
        }

        // destroyItem removes this same view, so it must be added here.
        container.addView(view)
        return view
    }

    private fun getImageUrlAt(i: Int): String {
        return imageUrls[i % imageUrls.size]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
