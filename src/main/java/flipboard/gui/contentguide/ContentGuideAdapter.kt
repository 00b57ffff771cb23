/*
 * Lays out the content guide as a carousel at position 0, a search box at position 1, and one row
 * for each collection group after those. Group rows choose their holder from the group's type
 * string, and getCollectionGroup shifts positions back past the two header rows. The adapter also
 * tracks the carousel's edit mode and keeps the last bound carousel holder, so editing can be
 * switched off without a rebind.
 */
package flipboard.gui.contentguide

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.CollectionGroup
import flipboard.model.ContentGuide

class ContentGuideAdapter : RecyclerView.Adapter<ContentGuideBaseViewHolder>() {
    /**
     * View type ids run from 0 to 5. baseType also serves as the carousel type, because
     * onCreateViewHolder sends any unmatched id to CarouselViewHolder.
     */
    private val baseType = 0
    private val searchBoxType = baseType + 1
    private val hotMixType = searchBoxType + 1
    private val promotedType = hotMixType + 1
    private val listType = promotedType + 1
    private val topicType = listType + 1
    // search box, carousel
    private val headerCount = 2
    private var isCarouselEditing = false

    private var carouselHolder : CarouselViewHolder? = null
    var contentGuide: ContentGuide? = null
    override fun onBindViewHolder(holder: ContentGuideBaseViewHolder, i: Int) {
        if (holder is CarouselViewHolder) {
            carouselHolder = holder
            // Throws if the guide or its carousel is null, so contentGuide must be set before
            // position 0 is bound.
            holder.bind(contentGuide?.carousel!!)
            if (isCarouselEditing) {
                holder.enterEditMode()
            } else {
                holder.exitEditMode()
            }
        } else if (holder is SearchBoxViewHolder) {
            holder.bind(holder::EMPTY_DATA)
        } else if (holder is PromotedSectionViewHolder) {
            holder.bind(getCollectionGroup(i)!!)
        } else {
            holder.bind(getCollectionGroup(i)!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ContentGuideBaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (i) {
            searchBoxType ->  {
                SearchBoxViewHolder(inflater.inflate(R.layout.content_guide_searchbox, parent, false))
            }
            hotMixType -> HotMixSectionViewHolder(inflater.inflate(R.layout.content_guide_hotmix, parent, false))
            promotedType -> PromotedSectionViewHolder(inflater.inflate(R.layout.content_guide_promoted, parent, false))
            listType -> ItemListSectionViewHolder(inflater.inflate(R.layout.content_guide_item_list, parent, false))
            topicType -> TopicSectionViewHolder(inflater.inflate(R.layout.content_guide_topic_section, parent, false))
            else -> CarouselViewHolder(inflater.inflate(R.layout.content_guide_carousel, parent, false), parent.context)
        }
    }

    /**
     * For example, position 3 holding a "list" group reads group index 1 and gets listType.
     * Unknown or null types fall back to searchBoxType.
     */
    override fun getItemViewType(i: Int) = when (i) {
        0 -> baseType
        1 -> searchBoxType
        else -> {
            when (getCollectionGroup(i)?.type) {
                "hotmix" -> hotMixType
                "promoted" -> promotedType
                "sudoku" -> topicType
                "list" -> listType
                else -> searchBoxType
            }
        }
    }

    /**
     * Turning editing on only sets the flag, which takes effect at the carousel's next bind.
     * Turning it off also exits edit mode on the stored holder right away.
     */
    fun setCarouselEditing(editing: Boolean) {
        isCarouselEditing = editing
        if (!editing) {
            carouselHolder?.exitEditMode()
        }
    }

    /**
     * Valid only for positions of at least headerCount; for example, position 2 maps to group 0.
     */
    fun getCollectionGroup(i: Int): CollectionGroup? = contentGuide?.collectionGroups?.get(i - headerCount)
    fun isPromotedItem(i: Int) = getItemViewType(i) == promotedType
    /**
     * A null guide or group list gives 0 rows, and five groups give 7.
     */
    override fun getItemCount() = contentGuide?.collectionGroups?.size?.plus(headerCount) ?: 0
}
