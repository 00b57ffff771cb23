/*
 * A settings row made of a label and an on/off switch, where the switch view's selected flag is
 * the checked state. On creation it reads the label text and starting value from XML attributes,
 * inflates its layout into this frame and wires a click handler. That handler flips the flag and
 * reports the new value through onCheckedCallBack. The text setters style the label, and
 * setChecked and isChecked write and read the flag. A tap is reported only if onCheckedCallBack is
 * set before it.
 */
package flipboard.settings

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.app.R.styleable
import flipboard.cn.R

class SimpleSwichPreferenceView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet){
    private var textView: View? = null
    private var switchView: View? = null
    var onCheckedCallBack: ((Boolean)->Unit)? = null
   /**
    * Read by initViews and setChecked. While it is false, the whole row takes the tap and
    * setChecked also fires the callback.
    */
   private var switchClickable= false

    init {
        initViews(attributeSet)
    }

    fun initViews(attributeSet: AttributeSet?){
        var prefText = ""
        var prefValue = false
        attributeSet?.let {
            val typedArray = context.theme.obtainStyledAttributes(it, styleable.SimpleSwitchPreferenceView, 0, 0)
            prefText = typedArray.getString(1)!!
            prefValue = typedArray.getBoolean(0, false)
            typedArray.recycle()
        }
        View.inflate(context, R.layout.simple_switch_preference_view, this).let {
            textView = it.findViewById<TextView>(R.id.pref_text)
            switchView = it.findViewById<View>(R.id.pref_switch)
            (textView as TextView).text= prefText  //text
            (switchView)?.isSelected = prefValue   //重置switch
            // Both branches flip the same flag and pass on the new value. They differ only in
            // whether the switch alone or the whole row is the tap target.
            if (switchClickable) {
                (switchView)?.isClickable = true
                (switchView)?.setOnClickListener {
                    (switchView)?.isSelected = !((switchView)?.isSelected?:false)
                    onCheckedCallBack?.invoke((switchView)?.isSelected?:false)
                }
            }else{
                (switchView)?.isClickable = false
                this.setOnClickListener {
                    (switchView)?.isSelected = !((switchView)?.isSelected?:false)
                    onCheckedCallBack?.invoke((switchView)?.isSelected?:false)
                }
            }
        }
    }

    //TextView
    fun resetTypeface() {
        (textView as TextView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
    }

    fun setText(text: String) {
        (textView as TextView).text =text
    }

    fun setTextColor(color: Int) {
        (textView as TextView).setTextColor(color)
    }

    fun setTextGravity(gravity: Int) {
        (textView as TextView).gravity = gravity
    }

    fun setTextLetterSpacing(letterSpacing: Float){
        (textView as TextView).setLetterSpacing(letterSpacing)
    }

    fun setTextSize(textSize: Float){
        (textView as TextView).setTextSize(textSize)
    }


    //switch
    fun setChecked(flag: Boolean){
        (switchView)?.isSelected = flag
        // In row-click mode the callback fires here even when the value does not change, so
        // setChecked(true) on a checked row still reports true.
        if(!switchClickable){
            onCheckedCallBack?.invoke((switchView)?.isSelected?:false)
        }
    }

    fun isChecked(): Boolean {
       // Returns false when no switch view was found.
       return (switchView)?.isSelected?:false
    }

}
