/*
 * Adapter that picks a card layout for each entry of a list of PublicationBaseData.
 * getItemViewType maps a PublicationItem to the big or normal style according to isBigStyle,
 * TailData to the tail type, and anything else to the normal style. onCreateViewHolder inflates
 * the matching holder. onBindViewHolder binds only the two publication holders: big cards get
 * circleName and the share callback, and normal cards get the position and the item-click
 * callback. setCircleName should be called before binding, or big cards receive an empty name.
 */
package flipboard.gui.circle

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.bigvprofile.holder.PublicationBigLayoutHolder
import flipboard.gui.bigvprofile.holder.PublicationNormalLayoutHolder
import flipboard.gui.bigvprofile.holder.TailHolder
import flipboard.gui.circle.holder.CircleUnKnownItemHolder
import flipboard.model.PublicationBaseData
import flipboard.model.PublicationItem
import flipboard.model.ShareInfo
import flipboard.model.TailData

/**
 * 杂志列表Adapter
 */
class PublicationListAdapter(
    private val dataList: List<PublicationBaseData>,
    private val onItemClick: ((Int) -> Unit),
    private val onShareClick: ((shareInfo: ShareInfo) -> Unit)
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Empty until setCircleName is called, and it is passed as-is to every big card that gets
     * bound.
     */
    private var circleName = ""

    companion object {
        const val VIEW_TYPE_BIG_STYLE = 1
        const val VIEW_TYPE_NORMAL_STYLE = 2
        const val VIEW_TYPE_TAIL = 3
    }

    /**
     * Only stores the value and issues no notify call, so big cards already on screen keep the old
     * name until they are rebound.
     */
    fun setCircleName(circleName: String){
        this.circleName = circleName
    }

    // 重写方法 getItemViewType 根据返回值不同显示不同布局
    override fun getItemViewType(position: Int): Int {
        // For example, a PublicationItem with isBigStyle true gives 1, one with false gives 2, and
        // TailData gives 3.
        val publicationBaseData = dataList[position]

        // 再判断具体类型
        return when (publicationBaseData) {
            is PublicationItem -> {
                if (publicationBaseData.isBigStyle) {
                    // 大卡片
                    VIEW_TYPE_BIG_STYLE
                } else {
                    // 小卡片
                    VIEW_TYPE_NORMAL_STYLE
                }
            }

            is TailData -> {
                // 底部
                VIEW_TYPE_TAIL
            }

            else -> {
                // 未知（默认）
                VIEW_TYPE_NORMAL_STYLE
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val publicationBaseData = dataList[position]
        // TailHolder and CircleUnKnownItemHolder fall through without binding. The data checks
        // matter because an entry of an unrecognised type is mapped to the normal style, so it
        // gets a PublicationNormalLayoutHolder but is skipped here and shows an unbound normal
        // card.
        when (holder) {
            is PublicationBigLayoutHolder -> {
                if (publicationBaseData is PublicationItem) {
                    holder.onBindViewHolder(publicationBaseData, circleName, onShareClick)
                }
            }
            is PublicationNormalLayoutHolder -> {
                if (publicationBaseData is PublicationItem) {
                    // Normal cards receive the adapter position, so onItemClick gets an index into
                    // dataList.
                    holder.onBindViewHolder(publicationBaseData, position, onItemClick)
                }
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_BIG_STYLE -> {
                // Each holder is inflated with a null parent, so the layout params on its XML root
                // are dropped.
                PublicationBigLayoutHolder(
                    View.inflate(
                        viewGroup.context,
                        PublicationBigLayoutHolder.layoutId,
                        null
                    )
                )
            }

            VIEW_TYPE_NORMAL_STYLE -> {
                PublicationNormalLayoutHolder(
                    View.inflate(
                        viewGroup.context,
                        R.layout.holder_normal_layout_publication,
                        null
                    )
                )
            }

            VIEW_TYPE_TAIL -> {
                TailHolder(
                    View.inflate(
                        viewGroup.context,
                        R.layout.holder_tail,
                        null
                    )
                )
            }
            else -> {
                CircleUnKnownItemHolder(
                    View.inflate(
                        viewGroup.context,
                        R.layout.circle_unknown_holder,
                        null
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // One row per list entry, including the tail entry.
        return dataList.size
    }
}
