/*
 * A TextView that, once clicked, counts down one second at a time and then returns to its start
 * text. The internal click handler calls extraOnClickListener and starts countDown only when
 * clickChecker allows it and state is 0. countDown and mHandler pass the remaining seconds back
 * and forth as each message's what value. Detaching drops pending messages, and attaching again
 * resumes from currenCountDown.
 */
package flipboard.gui

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.R

class CountDownTextView(context: Context?, set: AttributeSet?) : TextView(context, set) {

    /**
     * Checked on each click; returning false blocks both the listener and the countdown.
     */
    private var clickChecker: (() -> Boolean) = { true }
    fun setClickChecker(value: (() -> Boolean)) {
        clickChecker = value
    }
    var extraOnClickListener: View.OnClickListener? = null
    /**
     * 0 when idle and 1 while counting; clicks are accepted only in state 0.
     */
    var state = 0
    private var startText = "获取验证码"
    private var countdownFormat = "重新获取%d秒后"
    private var defaultCountDown = 5
    var currenCountDown = defaultCountDown

    /**
     * Init blocks run in declaration order, so this block must stay below the fields it
     * overwrites, or their initializers would undo the loaded values.
     */
    init {
        loadAttributes(set)
    }

    private fun log(message: String) {
    }

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            text = countdownFormat.replace("%d", msg.what.toString())
            log("handleMessage updating text=${text}")
            // Trace with a count of 5: a click makes it 4, then messages 4, 3, 2 and 1 arrive a
            // second apart, and one second after 1 is shown the text resets.
            if (msg.what > 1) {
                countDown()
            } else {
                postDelayed({
                    log("countingDown reset ")
                    state = 0
                    setText(startText)
                    currenCountDown = defaultCountDown
                }, 1000)
            }
        }
    }

    private fun countDown() {
        currenCountDown--
        if (currenCountDown > 0) {
            log("countingDown sendDelayMessage=$currenCountDown")
            mHandler.sendEmptyMessageDelayed(currenCountDown, 1000)
        }
    }

    private fun loadAttributes(set: AttributeSet?) {
        if (set == null) return
        val typeSet = context.theme.obtainStyledAttributes(set, R.styleable.W, 0, 0)
        // Index 1 is the start text and index 0 the format, and both are required because !!
        // throws if either is missing; index 2 defaults to 60.
        startText = typeSet.getString(1)!!
        setText(startText)
        countdownFormat = typeSet.getString(0)!!
        defaultCountDown = typeSet.getInt(2, 60)
        currenCountDown = defaultCountDown
        typeSet.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (state == 1 && currenCountDown > 0) {
            mHandler.sendEmptyMessageDelayed(currenCountDown, 1000)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending ticks and the reset; onAttachedToWindow resumes a running countdown.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        super.setOnClickListener {
            Tracker.onClick(it)
            log("onFinishInflate onClick state=${state}")
            if (clickChecker.invoke() && state == 0) {
                extraOnClickListener?.onClick(it)
                state = 1
                countDown()
            }
        }
    }

    /**
     * Stores the caller's listener instead of replacing the internal one, which calls it on
     * accepted clicks.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        extraOnClickListener = l
    }


}
