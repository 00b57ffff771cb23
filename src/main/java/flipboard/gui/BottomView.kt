/*
 * Builds a bottom action menu whose entries depend on the item kind and on a set of permission and
 * state flags. Field initialization creates dataList and an adapter that holds that same list.
 * After that, init runs populateList, which inflates the layout, fills dataList for the chosen
 * ViewItemType and attaches the adapter. The adapter routes each entry to the callback passed in
 * for its enum type. The flags are read only during construction, so a changed state needs a new
 * BottomView.
 */
package flipboard.gui

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R

class BottomView(
    context: Context,
    private val itemType: ViewItemType = ViewItemType.COMMENT,
    private val isOwner: Boolean = true,
    private val isLiked: Boolean = true,
    private val isFlagged: Boolean = false,
    private val canStickyAsOwner: Boolean = false,
    private val isSticky: Boolean = false,
    private val canDeleteAsOwner: Boolean = false,
    private val canDeleteOthers: Boolean = false,
    private val canStickyAsAdmin: Boolean = false,
    private val isPromoted: Boolean = false,
    private val canPromote: Boolean = false,
    private val canMoveHashTag: Boolean = false,
    private val isNoComment: Boolean = false,
    private val isNoPost: Boolean = false,
    private val isStickyForUser: Boolean = false,
    private val canSuperApplaud: Boolean = false,
    private val canShare: Boolean = false,
    private val isShareAllowed: Boolean? = false,
    onCommentClick: ((BottomViewCommentType) -> Unit)? = null,
    onReportClick: ((BottomViewReportType) -> Unit)? = null,
    onSortClick: ((BottomViewSortType) -> Unit)? = null,
    onProfileClick: ((BottomViewProfileType) -> Unit)? = null
) : FrameLayout(context) {
    /**
     * Holds entry enums of different kinds; the order in which items are added is the order they
     * are shown, top to bottom.
     */
    val dataList: MutableList<BaseBottomData> = mutableListOf()

    /**
     * This is created before init fills dataList, yet it shows the filled entries, because it
     * keeps a reference to the same list object.
     */
    val bottomCommentViewAdapter = BottomViewAdapter(
        dataList, onCommentClick, onReportClick, onSortClick, onProfileClick
    )

    init {
        populateList(context)
    }

    private fun populateList(context: Context) {
        val recyclerView =
            View.inflate(context, R.layout.view_bottem_comment, this).findViewById<RecyclerView>(
                R.id.recyclerView
            )
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // With only the defaults (COMMENT, with isOwner and isLiked true and everything else
        // false), the menu is LIKE, REPLY, DELETE, REPORT.
        when (itemType) {
            ViewItemType.COMMENT -> {
                // isShareAllowed is nullable, and a null value counts as not allowed here.
                if (isShareAllowed == true) {
                    dataList.add(BottomViewCommentType.SHARE)
                }
                if (canSuperApplaud) {
                    dataList.add(BottomViewCommentType.SUPER_APPLAUD)
                }
                // Either sticky permission adds exactly one of the two sticky entries, chosen by
                // isSticky.
                if (canStickyAsOwner || canStickyAsAdmin) {
                    if (isSticky) {
                        dataList.add(BottomViewCommentType.STICKY)
                    } else {
                        dataList.add(BottomViewCommentType.UN_STICKY)
                    }
                }

                if (isLiked) {
                    dataList.add(BottomViewCommentType.LIKE)
                } else {
                    dataList.add(BottomViewCommentType.UNLIKE)
                }

                dataList.add(BottomViewCommentType.REPLY)

                // canDeleteAsOwner lets a non-owner see DELETE, while REPORT follows for everyone,
                // owner included.
                if (isOwner || canDeleteAsOwner) {
                    dataList.add(BottomViewCommentType.DELETE)
                }

                dataList.add(BottomViewCommentType.REPORT)
            }
            ViewItemType.BODY -> {
                if (isOwner) {
                    if (isStickyForUser) {
                        dataList.add(BottomViewCommentType.UN_STICKY_POST_FOR_USER)
                    }else{
                        dataList.add(BottomViewCommentType.STICKY_POST_FOR_USER)
                    }
                }

                if (canPromote) {
                    if(isPromoted){
                        dataList.add(BottomViewCommentType.UN_PROMOTE)
                    }else{
                        dataList.add(BottomViewCommentType.PROMOTE)
                    }
                }

                if (canMoveHashTag) {
                    dataList.add(BottomViewCommentType.MOVE_HASH_TAG)
                }

                // Owners always get DELETE, get SHARE only with canShare, and get no REPORT.
                // Others always get SHARE and REPORT, and get DELETE only with canDeleteOthers.
                // For example, a non-owner with no flags set sees SHARE, REPORT.
                if (isOwner) {
                    if (canShare) {
                        dataList.add(BottomViewCommentType.SHARE)
                    }
                    dataList.add(BottomViewCommentType.DELETE)
                } else {
                    dataList.add(BottomViewCommentType.SHARE)
                    if (canDeleteOthers) {
                        dataList.add(BottomViewCommentType.DELETE)
                    }
                    dataList.add(BottomViewCommentType.REPORT)
                }
            }
            // The report and sort menus ignore every flag and list fixed entries.
            ViewItemType.REPORT -> {
                dataList.add(BottomViewReportType.AD)
                dataList.add(BottomViewReportType.SEX)
                dataList.add(BottomViewReportType.ABUSE)
                dataList.add(BottomViewReportType.CHILD)
                dataList.add(BottomViewReportType.OTHER)
            }
            ViewItemType.SORT -> {
                dataList.add(BottomViewSortType.HOT)
                dataList.add(BottomViewSortType.NEW)
                dataList.add(BottomViewSortType.CANCEL)
            }
            ViewItemType.PROFILE -> {
                // REPORT is always last, and the two restriction entries appear only when their
                // flags are set.
                if (isNoComment) {
                    dataList.add(BottomViewProfileType.NO_COMMENT)
                }
                if (isNoPost) {
                    dataList.add(BottomViewProfileType.NO_POST)
                }

                dataList.add(BottomViewProfileType.REPORT)
            }
        }
        recyclerView.adapter = bottomCommentViewAdapter
    }
}
