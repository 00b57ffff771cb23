/*
 * Signs a regular user in with email and password through FlDataRecovery, then builds a summary of
 * that account and hands it to RegularUserFlowFragment. A login success saves the email and user
 * id to FlDataRecovery's preferences, requests the profile through activityInfoObserver and starts
 * loadUserData. Profile success reads the first item's metrics and then requests the user state.
 * The state callback swaps in the flow fragment. The progress dialog opens on the positive click,
 * and the failure callbacks and the user-state callbacks dismiss it. activityInfoObserver.userInfo
 * is lateinit, so it must be assigned before the profile request is sent.
 */
package flipboard.gui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import flipboard.FlDataRecovery
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardFragment
import flipboard.activities.RegularUser
import flipboard.cn.R
import flipboard.io.NetworkManager
import flipboard.model.CommentaryResult
import flipboard.model.UserInfo
import flipboard.model.UserState
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log

class RegularUserLoginFragment : FlipboardFragment() {
    internal val log = Log.getLog("RegularUserLoginFragment", FlipboardUtil.isDebug())

    private val title: FLTextView by bindView(R.id.title)
    private val subtitle: FLTextView by bindView(R.id.subtitle)
    internal val loginEmail: EditText by bindView(R.id.login_email)
    internal val loginPassword: EditText by bindView(R.id.login_password)
    private val loginNegative: TextView by bindView(R.id.login_negative)
    private val loginPositive: TextView by bindView(R.id.login_positive)
    private val userAvatar: ImageView by bindView(R.id.user_avatar)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.regular_user_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.typeface = FlipboardManager.instance.titleTypeface
        subtitle.typeface = FlipboardManager.instance.titleTypeface

        // Uses the "flipboard" account's avatar; with no such account the URL is null and the
        // default avatar placeholder stays.
        val account = FlipboardManager.instance.getUser().getAccount("flipboard")
        Load.with(context).circle().placeholder(R.drawable.avatar_default).load(account?.getAvatarUrl()).into(userAvatar)

        loginNegative.setOnClickListener {
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration_1)
                    .set(UsageEvent.CommonEventData.type, "drop").submit()
            // Declining records a "drop" click and closes the whole hosting activity, not just
            // this fragment.
            activity?.finish()
        }

        loginPositive.setOnClickListener {
            showProgressDialog(this@RegularUserLoginFragment)
            // Both fields are trimmed before login, so surrounding spaces never reach the server.
            val email = loginEmail.text.toString().trim()
            val password = loginPassword.text.toString().trim()
            FlDataRecovery.login(email, password, object : Flap.AccountRequestObserver() {
                override fun notifySuccess(result: UserInfo?) {
                    log.info("notifySuccess result=$result")
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration_1)
                            .set(UsageEvent.CommonEventData.type, "authorize")
                            .set(UsageEvent.CommonEventData.method, email).submit()
                    if (result != null) {
                        // Must be assigned before requestProfile, because the profile callback
                        // reads the lateinit userInfo and would throw if it were unset.
                        activityInfoObserver.userInfo = result
                        val userId = result.userid.toString()
                        // apply() writes the preferences asynchronously; the profile and data
                        // requests below don't wait for it.
                        FlDataRecovery.getPreferences().edit().apply {
                            putString(FlDataRecovery.KEY_USER_NAME, email)
                            putString(FlDataRecovery.KEY_UID, userId)
                            apply()
                        }
                        FlDataRecovery.requestProfile(userId, activityInfoObserver)
                        FlDataRecovery.loadUserData(userId)
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    log.info("notifyFailure errorCode=$errorCode ;errorMessage=$errorMessage")
                    dismissProgressDialog(this@RegularUserLoginFragment)
                    handleLoginFailure(this@RegularUserLoginFragment, errorCode)
                }
            })
        }
    }

    internal val activityInfoObserver: ActivityInfoObserver = object : ActivityInfoObserver() {
        override fun notifySuccess(result: CommentaryResult?) {
            log.info("notifySuccess result=$result")
            if (result != null) {
                // Falls back to an empty string when there is no avatar or image.
                val image = FlDataRecovery.getAvatar(userInfo)?.image
                        ?: ""
                // With no items the flow stops here and the progress dialog is dismissed.
                val item = result.items?.firstOrNull() ?: run {
                    dismissProgressDialog(this@RegularUserLoginFragment)
                    return
                }
                var articles = 0
                var followings = 0
                var favorites = 0
                // Metrics of any other type are ignored, and counts whose metric is missing stay
                // 0; "magazineCount" fills followings.
                item.profileMetrics?.forEach {
                    when (it.type) {
                        "magazineCount" -> followings = it.raw
                        "articles" -> articles = it.raw
                        "favorite" -> favorites = it.raw
                    }
                }
                // Captured because inside the nested anonymous observer `this` refers to that
                // inner object, not to this one.
                val observer = this
                FlDataRecovery.requestUserState(userInfo.userid.toString(), object : Flap.TypedResultObserver<UserState> {
                    override fun notifySuccess(result: UserState?) {
                        dismissProgressDialog(this@RegularUserLoginFragment)
                        // times is the number of TOC sections in the user state, defaulting to 1
                        // when the state or its sections are missing.
                        showFlowFragment(this@RegularUserLoginFragment, image, observer.userInfo.name, articles, followings, result?.state?.data?.tocSections?.size
                                ?: 1, favorites)
                    }

                    // A user-state failure only closes the progress dialog and shows no error,
                    // leaving the login form on screen.
                    override fun notifyFailure(errorMessage: String?) {
                        dismissProgressDialog(this@RegularUserLoginFragment)
                    }
                })
            }
        }

        // Profile failure logs and dismisses the progress dialog.
        override fun notifyFailure(errorMessage: String?) {
            log.info("notifyFailure msg=$errorMessage")
            dismissProgressDialog(this@RegularUserLoginFragment)
        }

    }

    /**
     * Profile callbacks run on a shared instance, which carries the logged-in UserInfo between the
     * login and profile steps.
     */
    abstract class ActivityInfoObserver : Flap.CommentaryObserver {
        lateinit var userInfo: UserInfo
    }

    companion object {
        /**
         * Dismissal is posted to the UI thread so this can be called from request callbacks; hosts
         * that are not a FlipboardActivity are skipped.
         */
        fun dismissProgressDialog(fragment: RegularUserLoginFragment) {
            val activity = fragment.activity
            if (activity is FlipboardActivity) {
                activity.runOnUiThread { activity.dismissProgressDialog() }
            }
        }

        /**
         * Shown directly, without runOnUiThread, since it is called from the click listener.
         */
        fun showProgressDialog(fragment: RegularUserLoginFragment) {
            val activity = fragment.activity
            if (activity is FlipboardActivity) {
                activity.progressDialogBuilder().message(R.string.signing_in).build()
                        .show()
            }
        }

        fun handleLoginFailure(fragment: RegularUserLoginFragment, errorCode: Int) {
            val resources = fragment.context?.resources
            var failureMessage = ""

            // 1102 and 1107 show the unauthorized message, 2100 leaves the message empty
            when (errorCode) {
                1102, 1107 -> {
                    failureMessage = resources?.getString(R.string.generic_unauthorized_err_msg) ?: ""
                }
                2100 -> {}
                else -> {
                    // For unrecognized codes the message depends on connectivity: a "try again
                    // later" text when connected, an offline login message otherwise.
                    failureMessage = if (NetworkManager.instance.isConnected()) {
                        resources?.getString(R.string.please_try_again_later) ?: ""
                    } else {
                        resources?.getString(R.string.fl_account_login_failed_offline_message) ?: ""
                    }
                }
            }

            val activity = fragment.activity
            if (activity is FlipboardActivity) {
                // The toast is shown even when failureMessage is empty, as with code 2100 or a
                // detached fragment whose resources are null.
                activity.runOnUiThread { FLToast.showError(activity, failureMessage) }
            }
        }

        /**
         * The caller passes followings as subscripts and the TOC section count as times.
         */
        fun showFlowFragment(fragment: RegularUserLoginFragment, url: String, title: String, articles: Int, subscripts: Int, times: Int, favorites: Int) {
            val regularUser = RegularUser(url, title, articles, subscripts, times, favorites)
            val regularUserFragment = RegularUserFlowFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_user", regularUser)
            regularUserFragment.arguments = bundle
            // replace() on android.R.id.content swaps out the whole content area; without
            // addToBackStack, Back does not return to the login form.
            fragment.activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(android.R.id.content, regularUserFragment)
                    ?.commit()
        }
    }
}
