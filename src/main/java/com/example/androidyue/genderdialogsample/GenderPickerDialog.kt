/*
 * Shows a dialog that lets the user pick one of two gender labels and returns its integer code
 * when confirmed. The companion maps codes to labels: 1 and 2 give the first and second label, and
 * any other code gives an empty string. Unknown labels map back to 0. onCreate fills a
 * GenderAdapter with both labels, preselects the label for selectedGender, and updates
 * selectedGender whenever a row is tapped. Only the OK button passes that code to the listener,
 * while Cancel dismisses without reporting.
 */
package com.example.androidyue.genderdialogsample

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Window
import android.widget.TextView
import butterknife.bindView
import flipboard.cn.R

class GenderPickerDialog(private val mContext: Context,
                         private var selectedGender: Int,
                         private var listener: OnGenderSelectListener?) : Dialog(mContext) {
    private val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    private val okView: TextView by bindView(R.id.ok)
    private val cancelView: TextView by bindView(R.id.cancel)

    interface OnGenderSelectListener {
        fun onGenderSelect(gender: Int)
    }

    companion object {
        fun toGenderString(gender: Int): String {
            var str = ""
            when (gender) {
                1 -> str = "\u7537"
                2 -> str = "\u5973"
            }

            return str
        }

        fun toGenderCode(genderString: String): Int {
            return when (genderString) {
                "\u7537" -> 1
                "\u5973" -> 2
                else -> 0
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.gender_picker_dialog)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setItemViewCacheSize(2)
        val adapter = GenderAdapter(mContext)

        val items = arrayListOf<String>()
        items.add("\u7537")
        items.add("\u5973")

        // item选中样式，未选性别默认首位
        val selectedValue = when (selectedGender) {
            // A code of 0 highlights the first label, but selectedGender stays 0, so pressing OK
            // without tapping a row reports 0.
            0 -> "\u7537"
            else -> toGenderString(selectedGender)
        }

        // The adapter's list is cleared and then refilled, so its order matches the code mapping:
        // the first label at position 0 is code 1, and the second is code 2.
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.selectedValue = selectedValue
        adapter.itemClickCallBack = object : GenderAdapter.ItemClickCallBack {
            override fun onItemClick(value: String) {
                selectedGender = toGenderCode(value)
            }
        }
        recyclerView.adapter = adapter

        cancelView.setOnClickListener({ this.dismiss() })
        okView.setOnClickListener({
            listener?.onGenderSelect(selectedGender)
            this.dismiss()
        })
    }
}
