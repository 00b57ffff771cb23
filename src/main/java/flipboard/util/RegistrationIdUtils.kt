package flipboard.util

import android.content.Context
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * Keeps the push registration id the push SDK hands out and reports it to the server once per
 * id, so the server can address pushes to this device.
 */
class RegistrationIdUtils {
    companion object {
        private const val KEY_REGISTRATION_ID = "key_registration_id"
        private const val KEY_REPORTED = "key_is_reported_registration_id"

        /** Called when push starts: reports the known id if it was not reported yet. */
        @JvmStatic
        fun register(context: Context) {
            reportRegistrationId(context)
        }

        /** Stores a new id from the push SDK and reports it. */
        @JvmStatic
        fun updateRegistrationId(context: Context, registrationId: String?) {
            if (registrationId.isNullOrEmpty()) return
            if (registrationId != SharePreferencesUtils.getString2(context, KEY_REGISTRATION_ID, null)) {
                SharePreferencesUtils.putString(context, KEY_REGISTRATION_ID, registrationId)
                SharePreferencesUtils.putBoolean(context, KEY_REPORTED, false)
            }
            reportRegistrationId(context)
        }

        /** Sends the stored id to the server unless it was sent already. */
        @JvmStatic
        fun reportRegistrationId(context: Context) {
            val registrationId = SharePreferencesUtils.getString2(context, KEY_REGISTRATION_ID, null)
            if (registrationId.isNullOrEmpty() || SharePreferencesUtils.getBoolean2(context, KEY_REPORTED, false)) return
            FlapClient.upsertJpushRegistrationId2(registrationId).subscribe(object : ObserverAdapter<FlipboardBaseResponse>() {
                override fun onNext(response: FlipboardBaseResponse) {
                    SharePreferencesUtils.putBoolean(context, KEY_REPORTED, true)
                }
            })
        }
    }
}
