/*
 * Shows a gift picker whose personas come from a static JSON file fetched in the background.
 * Creation logs an enter event and bumps a stored display counter. Picking an app target records
 * its package and clears the view's selection. Leaving logs an exit event carrying the picked
 * persona title, the package and a success flag. Fetch or parse failures show an error toast and
 * close the host activity.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.flipboard.bottomsheet.commons.IntentPickerSheetView;

import flipboard.cn.R;
import flipboard.gui.GiftPickerView;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.GiftOfFlipboardPersonas;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GiftPickerFragment extends FlipboardFragment {
    public String navFrom;
    public GiftPickerView pickerView;
    /**
     * Set by the picker listener and read only in onDestroy, for the exit event.
     */
    public boolean intentPicked;
    public String selectedPackage;

    /**
     * Stores navFrom under the key that onCreate reads back. onCreate calls getArguments()
     * directly, so the fragment should be built through this method.
     */
    public static GiftPickerFragment newInstance(String navFrom) {
        GiftPickerFragment f = new GiftPickerFragment();
        Bundle args = new Bundle(1);
        args.putString("argument_nav_from", navFrom);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navFrom = getArguments().getString("argument_nav_from");

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.gift_picker)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();

        FlipboardManager flipboardManager = FlipboardManager.instance;
        SharedPreferences settingsPrefs = flipboardManager.settingsPrefs;

        // Read, increment and write of the display count: a stored 2 becomes 3. apply() writes
        // asynchronously.
        int times = settingsPrefs.getInt("pref_num_times_gift_picker_displayed", 0);
        settingsPrefs.edit().putInt("pref_num_times_gift_picker_displayed", times + 1).apply();
    }

    @Nullable
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener remembers that an app was picked and which package it belongs to, then
        // clears the view's selection.
        pickerView = new GiftPickerView(getContext(), new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                intentPicked = true;
                selectedPackage = activityInfo.componentName.getPackageName();
                pickerView.clearSelection();
            }
        });

        // Bound to the fragment so that delivery follows its lifecycle. The request runs on the IO
        // scheduler and results arrive on the main thread, where the view and the toasts are
        // touched.
        FlapClient.fetchStaticFile2("gift-of-flipboard-personas.json", null, null)
                .compose(BindTransformer.bindFragment(this))
                .subscribeOn(Schedulers.io()) // don't block UI
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<Response<ResponseBody>>() {
                    // Shows the message and finishes the host activity; does nothing if the
                    // fragment no longer has an activity.
                    public final void showErrorToast(int errorMessageId) {
                        FlipboardActivity activity = getFlipboardActivity();
                        if (activity != null) {
                            String errorMessage = activity.getString(errorMessageId);
                            activity.getToaster().showErrorMessage(errorMessage);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A maintenance outage gets its own message; every other failure gets the
                        // generic error string.
                        if (e instanceof Flap.ServiceDownForMaintenanceException) {
                            showErrorToast(R.string.under_construction_msg);
                        } else {
                            showErrorToast(R.string.compose_url_shorten_error);
                        }
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        try {
                            // Any parse failure, including a missing body, lands in the catch and
                            // closes the screen through the error toast. The stack trace prints
                            // only when trackRunnables is on.
                            GiftOfFlipboardPersonas personas = JsonSerializationWrapper.readFromStream(response.body().byteStream(), GiftOfFlipboardPersonas.class);
                            pickerView.setPersonas(personas.personas);
                        } catch (Exception e) {
                            if (FlipboardManager.instance.trackRunnables) {
                                e.printStackTrace();
                            }
                            showErrorToast(R.string.compose_url_shorten_error);
                        }
                    }
                });

        return pickerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pickerView is null if no view was ever created, and then no exit event is sent. success
        // is 1 only when an app was picked.
        if(pickerView != null) {
            UsageEvent fragmentExitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.gift_picker);
            if (intentPicked) {
                fragmentExitEvent.set(UsageEvent.CommonEventData.method, pickerView.selectedMagazine.title);
            }
            if (selectedPackage != null) {
                fragmentExitEvent.set(UsageEvent.CommonEventData.target_id, selectedPackage);
            }
            fragmentExitEvent.set(UsageEvent.CommonEventData.success, intentPicked ? 1 : 0).submit();
        }
    }
}
