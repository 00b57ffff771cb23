/*
 * Sealed set of singleton actions that a debate entry can offer: applaud, reply, report, delete
 * and share.
 */
package flipboard.cn.ui.screens.debate

// ── 条目可执行的操作 ──────────────────────────────────────────────────────────

sealed class ActionItem {
    data object Applaud : ActionItem()
    data object Reply : ActionItem()
    data object Report : ActionItem()
    data object Delete : ActionItem()
    data object Share : ActionItem()
}
