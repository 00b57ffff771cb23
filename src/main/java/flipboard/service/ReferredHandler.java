/*
 * Handles the install-referrer broadcast. It reads the "referrer" extra as a URL query string and,
 * if a "flipit" parameter is present, asks FlapClient to lengthen it on the io scheduler. A
 * successful response is saved to shared preferences and published once on the static replay
 * subject, which then completes. An error is passed to the subject instead. For any parseable
 * referrer, an install_attribution usage event is built from the utm_* parameters and submitted
 * without waiting for the lengthen call.
 */
package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import flipboard.model.LengthenURLResponse;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class ReferredHandler extends BroadcastReceiver {

    public static final Long TIMEOUT_MS = 2000L;

    /**
     * Replays the lengthened flip-it URL response from the install referrer to subscribers.
     */
    public static Subject<LengthenURLResponse, LengthenURLResponse> lengthenResponses
            = ReplaySubject.<LengthenURLResponse>create().toSerialized();

    @Override
    public void onReceive(@NonNull final Context context, @NonNull Intent intent) {
        String queryString = intent.getStringExtra("referrer");
        Log.main.info("ReferredHandler.onReceive");
        if (!TextUtils.isEmpty(queryString)) {
            Log.main.info(Format.format("ReferredHandler queryString: %s", queryString));
            // The store URL is only a shell that lets HttpUrl parse the referrer as a query and
            // decode its parameters. For example, "utm_source=x&flipit=..." becomes readable
            // through queryParameter. parse returns null when the result is not a valid URL.
            HttpUrl fakePlayStoreUrl = HttpUrl.parse("https://play.google.com/store/apps/details?" + queryString);
            if (fakePlayStoreUrl != null) {
                Log.main.info(Format.format("ReferredHandler url: %s", fakePlayStoreUrl));
                String flipitUrl = fakePlayStoreUrl.queryParameter("flipit");
                if (!TextUtils.isEmpty(flipitUrl)) {
                    Log.main.info(Format.format("ReferredHandler flipitURL: %s", flipitUrl));
                    FlapClient.lengthenUrl(flipitUrl)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(new ObserverAdapter<LengthenURLResponse>() {
                                @Override
                                public void onNext(LengthenURLResponse lengthenURLResponse) {
                                    Log.main.info(Format.format("ReferredHandler lengthenURLResponse: %s", lengthenURLResponse));
                                    context.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("key_playstore_flipit_redirect", lengthenURLResponse.toString())
                                            .apply();
                                    // Completing right after the single value ends the subject, so
                                    // a later response from another broadcast is not delivered.
                                    lengthenResponses.onNext(lengthenURLResponse);
                                    lengthenResponses.onCompleted();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An error also terminates the subject, so subscribers see
                                    // either one response or one error.
                                    lengthenResponses.onError(e);
                                }
                            });
                }
                // The source field holds a one-element list of maps keyed "id". Its value is null
                // when utm_source is absent.
                List<Map<String, String>> source = new ArrayList<Map<String, String>>();
                Map<String, String> fromSource = new HashMap<String, String>();
                fromSource.put("id", fakePlayStoreUrl.queryParameter("utm_source"));
                source.add(fromSource);

                UsageEvent.create(UsageEvent.EventAction.install_attribution, UsageEvent.EventCategory.app)
                        .set(UsageEvent.CommonEventData.target_id, fakePlayStoreUrl.queryParameter("utm_campaign"))
                        .set(UsageEvent.CommonEventData.type, fakePlayStoreUrl.queryParameter("utm_content"))
                        .set(UsageEvent.CommonEventData.item_type, fakePlayStoreUrl.queryParameter("utm_term"))
                        .set(UsageEvent.CommonEventData.source, source)
                        .set(UsageEvent.CommonEventData.method, fakePlayStoreUrl.queryParameter("utm_medium"))
                        .set(UsageEvent.CommonEventData.url, flipitUrl)
                        .submit();
            }
        }
    }
}
