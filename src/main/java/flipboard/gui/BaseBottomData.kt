package flipboard.gui

/**
 * 底部弹窗数据基类
 * */
interface BaseBottomData
