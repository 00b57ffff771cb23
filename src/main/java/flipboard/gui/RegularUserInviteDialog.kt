package flipboard.gui

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import butterknife.bindView

import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.service.RegularUserFlow
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.screenWidth

/**
 * Blocking invite dialog: it can only be closed through one of its two buttons, and both record
 * the invite as shown.
 */
class RegularUserInviteDialog : DialogFragment() {

    private val title: FLTextView by bindView(R.id.title)

    var positiveAction: Runnable? = null

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Width is 85% of the screen, e.g. 1080 px gives 918 px; height follows the content.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back press and outside taps are both disabled, so no dismissal path skips
        // markInviteShown.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.migration).submit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before the content view is attached, which is why it sits in onCreateView
        // rather than onStart.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_regular_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.typeface = FlipboardManager.instance.titleTypeface

        view.findViewById(R.id.invite_negative).setOnClickListener {
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration)
                    .set(UsageEvent.CommonEventData.type, "next").submit()
            dismiss()
            RegularUserFlow.markInviteShown()
        }

        view.findViewById(R.id.invite_positive).setOnClickListener {
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration)
                    .set(UsageEvent.CommonEventData.type, "now").submit()
            dismiss()
            RegularUserFlow.markInviteShown()
            // Runs after dismiss, so the callback never sees this dialog on screen; null means the
            // positive button only closes it.
            positiveAction?.run()
        }
    }

}
