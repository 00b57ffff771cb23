package flipboard.gui.contentguide

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.FeedSectionLink
import flipboard.model.Section
import flipboard.util.Load

/**
 * Lists the sections of one category; each row shows an icon, title, description and a follow
 * button.
 */
class CategoryAdapter : RecyclerView.Adapter<SectionItemViewHolder>() {
    /**
     * Must be set before the adapter is attached, or getItemCount throws.
     */
    lateinit var sections: List<Section>

    override fun onBindViewHolder(holder: SectionItemViewHolder, position: Int) {
        val section = sections[position]

        holder?.let {
            Load.with(it.itemView.context).load(section.imageURL)
                    .prepare()
                    .into(it.iconView)

            it.titleView.text = section.title
            it.subtitleView.text = section.description

            // The follow button only needs the remote id and title, so a minimal link is built
            // from the section.
            it.followButton.setSectionLink(FeedSectionLink().apply {
                remoteid = section.remoteid
                title = section.title
            })

            it.itemView.setOnClickListener {
                // Row taps go through deep link routing with "cg_category" as the source.
                DeepLinkRouter.open(DeepLinkRouter.sectionLink(section.remoteid), "cg_category")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionItemViewHolder {
        return SectionItemViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.category_section_item, parent, false))
    }

    override fun getItemCount(): Int {
        return sections.size
    }
}
