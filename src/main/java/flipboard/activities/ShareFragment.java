/*
 * A fragment where the user adds a shared item to one of their magazines, optionally cross-posting
 * to linked services with a comment. onCreate works out what is being shared from the arguments, a
 * shared text file or a shared file path, starts loading the reference link, and subscribes to
 * user events so the magazine list stays current. onViewCreated builds the magazine pager and one
 * toggle per subscribed service; selectMagazine, addCrossShare and removeCrossShare then set the
 * state that addToMagazine turns into a share request and usage record. The view must exist before
 * addToMagazine, saveState or selectMagazine run, and a magazine must be selected before
 * addToMagazine.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.Dimens;
import flipboard.app.FlipboardApplication;
import flipboard.app.Ids;
import flipboard.app.Layouts;
import flipboard.app.Strings;
import flipboard.data.NotificationSettings;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLImageView;
import flipboard.gui.ImageScaleType;
import flipboard.gui.MagazineThumbView;
import flipboard.gui.MessageToast;
import flipboard.model.Magazine;
import flipboard.model.ServiceInfo;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceSubscription;
import flipboard.service.ShareRequest;
import flipboard.util.AndroidUtil;
import flipboard.util.AudioObserver;
import flipboard.util.Log;
import flipboard.util.ShareUtil;
import flipboard.util.StringUtil;
import flipboard.util.UrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ShareFragment extends BaseFragment implements AudioObserver {
    public static final Log LOG = ShareActivity.log;
    final FlipboardManager service = FlipboardManager.INSTANCE;

    /**
     * Null until onViewCreated; setMagazines checks it to tell whether a pager already needs
     * refreshing.
     */
    MagazinePagerAdapter pagerAdapter;
    List<Magazine> magazines;
    private ViewPager pager;
    FLImageView coverImage;
    View loadingView;

    private PagerTabStrip tabStrip;
    private FLButton shareButton;
    private ViewGroup crossShareContainer;
    private FLEditText commentField;

    Magazine selectedMagazine;
    private MagazineThumbView selectedThumb;
    private List<ServiceSubscription> services;
    /**
     * The subscriptions the user currently wants to cross-post to, filled from the saved share
     * targets in onViewCreated and changed through addCrossShare and removeCrossShare.
     */
    private List<ServiceSubscription> crossShareServices = new ArrayList<ServiceSubscription>();
    /**
     * Held until onViewCreated hands it to the pager adapter, so setInitialMagazine has effect
     * only when called before the view is created.
     */
    private Magazine initialMagazine;

    Section section;
    private String sharedText;
    String referenceId;
    String referenceLink;
    private Bundle arguments;
    /**
     * When non-empty, addToMagazine shares through the services path with a result callback
     * instead of the magazine-only path.
     */
    Map<String, String> shareParams;

    @Override
    public final void onEvent(Object instance, Object event, Object message) {
        // Only a magazine change is acted on; the user's current list is reloaded, which also
        // re-adds the trailing new-magazine entry.
        if ((FlipboardEvent) event == FlipboardEvent.MAGAZINES_CHANGED) {
            this.setMagazines(service.getUser().getMagazines());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            // Values from the arguments are only a starting point: the shared text read below can
            // replace the link.
            referenceId = arguments.getString("flipboard.extra.reference");
            referenceLink = arguments.getString("flipboard.extra.reference.link");
            String sectionId = arguments.getString("extra_section_id");
            if (sectionId != null) {
                section = FlipboardManager.INSTANCE.getUser().getSection(sectionId);
            }
        }
        if (arguments != null) {
            sharedText = arguments.getString(Intent.EXTRA_TEXT);
        }
        // Runs before the URL scan so text taken from a shared stream is scanned too.
        loadSharedContent();
        if (sharedText != null) {
            Set<String> urls = UrlUtil.extractUrls(sharedText, 0);
            if (urls.size() > 0) {
                // The first extracted URL wins over any link passed in the arguments.
                referenceLink = urls.iterator().next();
            }
        }
        if (referenceLink != null) {
            service.loadReference(service.getUser(), referenceLink, new ReferenceLoadCallback(this));
        }
        // The observer is added before the refresh call, and removed again in onDestroy.
        service.getUser().addObserver(this);
        this.setMagazines(service.getUser().getMagazines());
        service.getUser().refresh();
    }

    /**
     * Decides what a shared stream holds. A web URL becomes the shared text, a plain-text file is
     * read into the shared text, another file path is resolved and handed to SharedUrlCallback off
     * the UI thread, and a missing path shows an error toast. Paths inside the app's own data
     * directory are cleared first, so they end in the error toast too.
     */
    private void loadSharedContent() {
        Uri uri = null;
        if (this.arguments != null) {
            uri = (Uri) arguments.get(Intent.EXTRA_STREAM);
        }
        if (uri != null) {
            String filePath = AndroidUtil.getImagePath(uri, this.getActivity());
            if (filePath != null && !filePath.startsWith("http://") && !filePath.startsWith("https://")
                    && isInAppDataDir(filePath)) {
                filePath = null;
            }
            if (filePath != null && (filePath.startsWith("http://") || filePath.startsWith("https://"))) {
                sharedText = filePath;
            } else {
                File file = filePath != null ? new File(filePath) : null;
                String mimeType = file != null ? StringUtil.getMimeType(file) : null;
                if (mimeType != null && mimeType.equalsIgnoreCase("text/plain")) {
                    try {
                        FileReader input = new FileReader(file);
                        BufferedReader br = new BufferedReader(input);
                        try {
                            // Read at most 10000 characters, ending a cut-off text with "..."
                            StringBuilder builder = new StringBuilder();
                            String line = br.readLine();
                            // Example: 9990 characters held and a 20-character line read; 9990 +
                            // 20 exceeds 10000, so 7 characters of the line are kept, then "..."
                            // brings the text to 10000 and the loop stops.
                            while (builder.length() < 10000 && line != null) {
                                if (builder.length() + line.length() > 10000) {
                                    builder.setLength(Math.min(builder.length(), 9997));
                                    builder.append(line.substring(0, 9997 - builder.length()));
                                    builder.append("...");
                                } else {
                                    builder.append(line);
                                }
                                line = br.readLine();
                                if (line != null) {
                                    builder.append("\n");
                                }
                            }
                            sharedText = builder.toString();
                        } catch (IOException ex) {
                            // A read failure is logged and leaves the shared text unchanged.
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                            return;
                        } finally {
                            // Closing runs after both success and failure; a failure to close is
                            // logged by the outer catch.
                            input.close();
                            br.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    if (filePath != null) {
                        String path = ShareUtil.resolveSharedFile(getActivity(), filePath);
                        service.runAsync(new SharedUrlCallback(this, path));
                    } else {
                        FlipboardActivity mobileActivity = (FlipboardActivity) getActivity();
                        if (mobileActivity != null) {
                            MessageToast.show(mobileActivity, mobileActivity.getString(Strings.share_file_error));
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so links and ".." segments cannot hide where a file really is.
     * Example: with data dir /data/data/app, /data/data/app/files/a.txt matches but
     * /data/data/app2/a.txt does not, since a separator must follow the directory. If a path
     * cannot be resolved the file counts as inside, and the caller then drops it.
     */
    private boolean isInAppDataDir(String filePath) {
        if (getActivity() == null) {
            return false;
        }
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(filePath).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException ex) {
            return true;
        }
    }

    private void setMagazines(List<Magazine> value) {
        this.magazines = value;
        // The new-magazine entry is always the last page, after the user's own magazines.
        this.magazines.add(new NewMagazineItem());
        if (this.pagerAdapter != null) {
            // Before the view exists the list is just stored, and onViewCreated gives it to the
            // new adapter; afterwards the pager is updated on the UI thread.
            service.runOnUiThread(new MagazinesUpdate(this));
        }
    }

    @Override
    public final void onDestroy() {
        service.getUser().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so on tablets the fixed width and centering are set by hand
        // on new layout parameters.
        ShareFragment$KeyBoardDetectorLinearLayout layout = (ShareFragment$KeyBoardDetectorLinearLayout) inflater.inflate(Layouts.share_fragment, null);
        if (FlipboardApplication.INSTANCE.isTablet()) {
            int width = getResources().getDimensionPixelSize(Dimens.share_fragment_width);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams);
        }
        layout.addListener(new KeyboardVisibilityAdapter(this));
        return layout;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(Ids.magazine_pager);
        shareButton = (FLButton) view.findViewById(Ids.share_button);
        commentField = (FLEditText) view.findViewById(Ids.comment_field);
        loadingView = view.findViewById(Ids.loading_view);
        coverImage = (FLImageView) view.findViewById(Ids.cover_image);
        crossShareContainer = (ViewGroup) view.findViewById(Ids.cross_share_container);
        tabStrip = (PagerTabStrip) view.findViewById(Ids.pager_tab_strip);
        // Only TextView children of the tab strip get the app typeface and text smoothing; other
        // children are skipped.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView childText = (TextView) child;
            AndroidUtil.enableTextSmoothing(childText.getPaint());
            childText.setTypeface(service.typeface);
        }
        coverImage.setScaleType(ImageScaleType.FILL);
        pagerAdapter = new MagazinePagerAdapter(getActivity());
        pagerAdapter.setMagazines(magazines);
        pager.a(pagerAdapter);
        pager.c();

        // A copy of the subscribed list, built once per view.
        services = new ArrayList<ServiceSubscription>(getSubscribedServices());
        List<String> targets = service.getUser().getShareTargetIds();
        for (ServiceSubscription subscription : services) {
            ServiceInfo info = FlipboardManager.INSTANCE.getServiceInfo(subscription.getServiceId());
            // A service starts selected only if its id is among the user's saved share targets,
            // and selected ones go straight into the cross-share list.
            boolean selected = targets != null && targets.contains(info.id);
            if (selected) {
                crossShareServices.add(subscription);
            }
            ServiceToggleView serviceToggle = new ServiceToggleView(getActivity(), info, selected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getActivity().getResources().getDimensionPixelSize(Dimens.service_toggle_size),
                    getActivity().getResources().getDimensionPixelSize(Dimens.service_toggle_size)
            );
            params.setMargins(0, 0,
                    getActivity().getResources().getDimensionPixelSize(Dimens.service_toggle_margin), 0
            );
            serviceToggle.setLayoutParams(params);
            crossShareContainer.addView(serviceToggle, params);
            // A subscription lacking a user id or access token gets a ServiceSubscribeCallback
            // scheduled to run later.
            if (subscription.userId == null || subscription.accessToken == null) {
                service.runLater(new ServiceSubscribeCallback(this, info, subscription));
            }
            ShareUtil.updateServiceSubscription(info, subscription);
        }
        if (initialMagazine != null) {
            pagerAdapter.setInitialMagazine(initialMagazine);
        }
    }

    public final void showFirstPage() {
        if (pager != null) {
            pager.b(0);
        }
    }

    /**
     * Keeps only enabled services the user has a subscription for, then reverses their order, so
     * toggles appear in the opposite order of the service list.
     */
    private List<ServiceSubscription> getSubscribedServices() {
        List<ServiceSubscription> serviceList = new ArrayList<ServiceSubscription>();
        for (ServiceInfo info : service.getServices()) {
            ServiceSubscription subscription = service.getUser().getServiceSubscription(info.id);
            if (subscription != null && info.enabled) {
                serviceList.add(subscription);
            }
        }
        Collections.reverse(serviceList);
        return serviceList;
    }

    public final void setInitialMagazine(Magazine mag) {
        this.initialMagazine = mag;
    }

    /**
     * Builds the share targets with the selected magazine's target first, followed by every target
     * key of each cross-share service. The service id is recorded once per target, so a service
     * with two targets appears twice in the saved ids.
     */
    public final void addToMagazine() {
        String comment = String.valueOf(commentField.getText());
        List<String> shareTargets = new ArrayList<String>();
        shareTargets.add(selectedMagazine.shareTarget);
        List<String> crossShareServiceIds = new ArrayList<String>();
        for (ServiceSubscription service : this.crossShareServices) {
            if (service.getServiceTargets() != null) {
                for (Map.Entry<String, Object> target : service.getServiceTargets().entrySet()) {
                    shareTargets.add(target.getKey());
                    crossShareServiceIds.add(service.getServiceId());
                }
            }
        }
        service.getUser().setShareServiceIds(crossShareServiceIds);
        // The chosen magazine's target is stored in preferences, and the cross-share ids are saved
        // on the user.
        AndroidUtil.applyPreferences(FlipboardManager.INSTANCE.prefs.edit().
                putString("pref_magazine_share_target", selectedMagazine.shareTarget));
        NotificationSettings usageParams = new NotificationSettings();
        // A leading "auth/" is dropped from the id, so "auth/abc" is recorded as "abc"; other ids,
        // including null, are recorded as they are.
        usageParams.put("magazineId", selectedMagazine.magazineId != null &&
                selectedMagazine.magazineId.startsWith("auth/") ?
                selectedMagazine.magazineId.substring(5) : selectedMagazine.magazineId);
        usageParams.put("magazineName", selectedMagazine.title);
        usageParams.put("magazinePrivacy", selectedMagazine.privacy);
        usageParams.put("magazineCategory", selectedMagazine.category != null ? selectedMagazine.category : "");
        usageParams.put("itemSourceURL", referenceLink);
        // Records only whether a comment was typed, not its text.
        usageParams.put("bodyText", comment != null && comment.length() > 0);
        if (section != null) {
            usageParams.put("sectionPartnerID", section.getPartnerId());
        }
        StringBuffer shareString = new StringBuffer();
        // Joins the cross-share service ids, for example "a" and "b" become "a, b"; nothing is
        // recorded when no service is selected.
        for (ServiceSubscription service : crossShareServices) {
            if (shareString.length() == 0) {
                shareString.append(service.getServiceId());
            } else {
                shareString.append(", ").append(service.getServiceId());
            }
        }
        if (shareString.length() > 0) {
            usageParams.put("crossSharedTo", shareString.toString());
        }
        if (arguments != null) {
            String containerId = arguments.getString("flipboard.extra.magazine.share.item.section.id");
            if (containerId != null) {
                usageParams.put("sectionIdentifier", containerId);
            }
            String partnerId = arguments.getString("flipboard.extra.magazine.share.item.partner.id");
            if (partnerId != null) {
                usageParams.put("itemPartnerId", partnerId);
            }
        }
        ShareRequest request = ShareUtil.createShareRequest(usageParams);
        if (shareParams != null && shareParams.size() > 0) {
            ShareUtil.shareToServices(new ShareResultCallback(this, request, shareTargets, comment), request, shareParams, shareTargets, comment, referenceId, selectedMagazine.feedUrl, referenceLink, section, (FlipboardActivity) getActivity());
        } else {
            ShareUtil.shareToMagazine(request, shareTargets, comment, referenceId, selectedMagazine.feedUrl, referenceLink, section);
        }
        // Posted right after the share call on both paths, without waiting for the result
        // callback.
        service.runOnUiThread(new ShareCompleteCallback(this));
    }

    public final void saveState(Bundle outState) {
        outState.putString("flipboard.extra.share.comment", String.valueOf(commentField.getText()));
    }

    public final boolean hasNoView() {
        return false;
    }

    /**
     * Only magazine thumbnails are handled. The previous thumbnail is deselected first so one
     * stays selected, and the magazine comes from the view's tag.
     */
    public final void selectMagazine(View view) {
        if (view instanceof MagazineThumbView) {
            if (selectedThumb != null) {
                selectedThumb.setSelected(false);
            }
            selectedThumb = (MagazineThumbView) view;
            selectedThumb.setSelected(true);
            selectedMagazine = (Magazine) view.getTag();
            shareButton.setEnabled(selectedMagazine != null);
            boolean shouldShowCrossShare = selectedMagazine.isCrossShareAllowed();
            if (crossShareContainer != null) {
                // INVISIBLE rather than GONE keeps the row's space, so the layout does not jump
                // when switching magazines.
                AndroidUtil.setVisibilityIfChanged(crossShareContainer, shouldShowCrossShare ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public final void addCrossShare(ServiceInfo info) {
        // Looks up the user's subscription by service id; the list may then hold the same
        // subscription more than once if this is called twice.
        this.crossShareServices.add(service.getUser().getServiceSubscription(info.id));
    }

    public final void removeCrossShare(ServiceInfo info) {
        // Removes one matching entry from the list addToMagazine reads.
        this.crossShareServices.remove(service.getUser().getServiceSubscription(info.id));
    }
}
