/*
 * No-op, open observer of nullable string results; subclasses may override either callback.
 */
package flipboard.model

import flipboard.service.Flap

open class SectionStateActionListener : Flap.TypedResultObserver<String?> {

    override fun notifySuccess(result: String?) {
    }

    override fun notifyFailure(s: String?) {
    }
}
