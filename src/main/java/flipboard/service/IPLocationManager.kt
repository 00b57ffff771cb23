/*
 * Looks up the device's public IP from a statistics endpoint and then its geographic location from
 * a second service. Both lookups are RxJava Observables that do their blocking fetchJson calls on
 * the io scheduler.
 */
package flipboard.service

import android.text.TextUtils
import flipboard.model.GeoLocationInfoResponse
import flipboard.model.IPInfoResponse
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.fetchJson
import java.net.URL
import rx.Observable
import rx.schedulers.Schedulers

object IPLocationManager {
    private var ipInfoUrl: String = "https://web-service.example/api/statistic/ip"
    private var geoLocationUrl: String = "http://ip.taobao.com//service/getIpInfo.php?ip="
    private val log = Log.create("IPLocationManager", FlipboardUtil.isDebug())



    fun getLog(): Log {
        return log
    }



    //// my ip information
    fun getIpInfo(): Observable<IPInfoResponse?> {

        // Observable.just(null) only provides one emission to map over, so the request runs when
        // the Observable is subscribed rather than when this method is called.
        return Observable.just<Void>(null).map { fetchJson(URL(ipInfoUrl), IPInfoResponse::class.java) }
                .subscribeOn(Schedulers.io())
    }

    //geo location
    fun getGeoLocationInfo(): Observable<GeoLocationInfoResponse?> {
        return getIpInfo()
                .map {
                    getLog().debug("getGeoLocationInfo ip=$it")
                    val ip = it?.ip
                    var geoLocationInfoResponse: GeoLocationInfoResponse? = null
                    // With a null or empty IP, the second request is skipped and the Observable
                    // emits null; otherwise the composed URL is trimmed and sent with a
                    // desktop-browser User-Agent header.
                    if (!TextUtils.isEmpty(ip)) {
                        geoLocationInfoResponse = fetchJson(URL("$geoLocationUrl$ip".trim()), GeoLocationInfoResponse::class.java) {
                            it.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36")
                        }
                    }
                    geoLocationInfoResponse
                }

                .subscribeOn(Schedulers.io())
    }

}
