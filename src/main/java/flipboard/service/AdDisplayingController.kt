/*
 * Holds the latest ad display rule, parsed from a watched JSON file and stored on the main thread.
 */
package flipboard.service

import flipboard.json.JsonSerializationWrapper
import flipboard.model.AdDisplayingRule
import flipboard.util.FlipboardUtil
import flipboard.util.Log

import rx.android.schedulers.AndroidSchedulers

object AdDisplayingController {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    private val log = Log.getLog("AdDisplayingController", FlipboardUtil.isDebug())

    /**
     * Stays null until the first successful parse and is replaced by each later emission that
     * parses.
     */
    private var currentRule:AdDisplayingRule?=null

     fun loadData(): Unit {
         var file = FlipboardManager.instance.getWatchedFile("ad_display_rules.json")
         file.asObservable()
             .map{it ->(JsonSerializationWrapper.readFromBytes(it.second,AdDisplayingRule::class.java))  }
             .filter { rule -> rule != null }
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(
                 { rule -> currentRule = rule },
                 { it -> it.printStackTrace() }
             )

    }

}
