/*
 * Binds a publication item into a compact card. The cover is loaded, and the issue number, author,
 * title and first slide's title are set. Only the issue number takes the theme's primary text
 * colour. A card click passes the adapter position, captured at bind time, to the caller's
 * callback.
 */
package flipboard.gui.bigvprofile.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.PublicationItem
import flipboard.util.Load
import flipboard.util.isNotEmpty

class PublicationNormalLayoutHolder(itemView: View) : ViewHolder(itemView) {
   val bgLayout = itemView.findViewById<RelativeLayout>(R.id.ryt_bg)
   val coverImage = itemView.findViewById<ImageView>(R.id.iv_cover)
   val authorText = itemView.findViewById<TextView>(R.id.tv_author)
   val numberText = itemView.findViewById<TextView>(R.id.tv_number)
   val titleText = itemView.findViewById<TextView>(R.id.tv_title)
   val postTitle = itemView.findViewById<TextView>(R.id.tv_post_title)

   /**
    * primaryTextColor must be a string that Color.parseColor accepts, or binding throws; issue
    * numbers below 10 get a leading zero, so 5 shows as "05".
    */
   fun onBindViewHolder(item:PublicationItem,position:Int, function: ((position: Int) -> Unit)?) {
       val color = item.theme.primaryTextColor
       numberText.setTextColor(Color.parseColor(color))
       itemView?.let {
           Load.with(it.context).load(item.cover).placeholder(R.color.lightgray_background).into(coverImage)
       }

       numberText.text = if (item.issueNumber >= 10) "${item.issueNumber}" else "0${item.issueNumber}"
       authorText.text = item.author.displayName
       titleText.text = item.title

       val slides = item.slides
       // With no slides the post title is cleared.
       if (isNotEmpty(item.slides)) {
           // Uses displayText when the first slide's title is null or blank.
           if (!slides[0].title.isNullOrBlank()){
               postTitle.text = slides[0].title
           }else
               postTitle.text = slides[0].displayText
       } else {
           postTitle.text = ""
       }
       bgLayout.setOnClickListener {
           Tracker.onClick(it)
           // Passes the position from this bind; if items move without a rebind, the callback
           // receives the old index.
           function?.invoke(position)
       }
   }

   companion object
}
