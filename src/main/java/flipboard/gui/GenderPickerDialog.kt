/*
 * Shows a two-item gender picker dialog that maps integer codes to the labels 男 and 女 (1 and 2,
 * with 0 for any other label). onCreate inflates the layout, makes the window background
 * transparent and builds the list. Tapping an item stores its code through the adapter callback.
 * OK passes the code to the listener and dismisses, while Cancel only dismisses.
 */
package flipboard.gui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R

class GenderPickerDialog(
    private val mContext: Context,
    private var gender: Int,
    private var listener: OnGenderSelectListener?
) : Dialog(mContext) {
    val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    val okView: TextView by bindView(R.id.ok)
    val cancelView: TextView by bindView(R.id.cancel)

    interface OnGenderSelectListener {
        fun onGenderSelected(gender: Int)
    }

    /**
     * Code 0 (unset) preselects 男 in the list; gender stays 0 until an item is tapped, and OK then
     * reports the preselected 男.
     */
    val genderText: String
        get() = if (gender == 0) "男" else formatGender(gender)

    fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setItemViewCacheSize(2)
        GenderAdapter(mContext).apply {
            setData(listOf("男", "女"), genderText)
            setCallBack(object : GenderAdapter.ItemClickCallBack{
                override fun onItemClick(genderString: String) {
                    // An unrecognized label parses to 0, which OK then turns into 1.
                    gender = parseGender(genderString)
                }

            })
            recyclerView.adapter = this
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.gender_picker_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Runs after setContentView because the bindView properties look their views up in the
        // inflated layout.
        setupRecyclerView()
        cancelView.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        okView.setOnClickListener {
            Tracker.onClick(it)
            // Trace for an untouched picker: gender 0, genderText gives "男", parseGender gives 1,
            // and the listener receives 1. A stored code such as 3 is passed on unchanged.
            listener?.onGenderSelected(if (gender == 0) parseGender(genderText) else gender)
            dismiss()
        }
    }

    companion object{
        fun parseGender(genderString: String) = when(genderString){
            "男" -> 1
            "女" -> 2
            else -> 0
        }
        /**
         * Codes other than 1 and 2 give an empty string, which matches neither list label.
         */
        fun formatGender(gender: Int) = when(gender){
            1 -> "男"
            2 -> "女"
            else -> ""
        }
    }
}
