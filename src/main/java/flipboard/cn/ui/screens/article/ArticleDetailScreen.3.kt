package flipboard.cn.ui.screens.article
