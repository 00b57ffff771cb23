package flipboard.gui.firstrun

import android.content.Context

import flipboard.cn.R

/**
 * Maps 1 to 10 to their localized number words; zero, negatives and anything above 10 fall back to
 * the "more" string.
 */
fun getNumberString(i:Int, context:Context) : String{
    val result = when(i){
        1->context.getString(R.string.one)
        2->context.getString(R.string.two)
        3->context.getString(R.string.three)
        4->context.getString(R.string.four)
        5->context.getString(R.string.five)
        6->context.getString(R.string.six)
        7->context.getString(R.string.seven)
        8->context.getString(R.string.eight)
        9->context.getString(R.string.nine)
        10->context.getString(R.string.ten)
        else->context.getString(R.string.more)
    }
    return result
}
