/*
 * Shows suggested users to follow in a ViewPager with a sliding tab strip, one tab per source.
 * newInstance stores the user id and navigation origin as arguments, and onCreate reads them back.
 * onCreateView picks the tab sources from the build type and the contacts permission. Its adapter
 * lazily builds a UserListFragment for each tab and caches it by position. The show event is
 * logged only the first time this instance creates its view.
 */
package flipboard.gui.section;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import flipboard.activities.FlipboardFragment;
import flipboard.cn.R;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.Arrays;
import java.util.List;

public class SuggestedUsersFragment extends FlipboardFragment {

    /**
     * Cache of tab fragments keyed by tab position, rebuilt empty on each onCreateView.
     */
    public SparseArray<Fragment> fragments;
    public String userId;
    public String navFrom;
    /**
     * Tab order here sets both the page order and the icons.
     */
    public List<String> tabSources;
    public long lastShownTime = 0L;

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static SuggestedUsersFragment newInstance(String userId, String navFrom) {
        SuggestedUsersFragment fragment = new SuggestedUsersFragment();
        Bundle args = new Bundle();
        args.putString("argument_user_id", userId);
        args.putString("argument_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        userId = args.getString("argument_user_id");
        navFrom = args.getString("argument_nav_from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The contacts tab is added only when READ_CONTACTS is granted; China builds show weibo
        // instead of the facebook, twitter and googleplus tabs.
        if (FlipboardManager.isChinaBuild) {
            boolean hasContactsPermission =
                    getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS,
                            getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (hasContactsPermission) {
                tabSources = Arrays.asList("flipboard", "weibo", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
            } else {
                tabSources = Arrays.asList("flipboard", "weibo");
            }
        } else {
            boolean hasContactsPermission =
                    getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS,
                            getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;

            if (hasContactsPermission) {
                tabSources = Arrays.asList("flipboard", "facebook", "twitter", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name(), "googleplus");
            } else {
                tabSources = Arrays.asList("flipboard", "facebook", "twitter", "googleplus");
            }
        }

        fragments = new SparseArray<>();

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.suggested_users, null);
        final ViewPager pager = (ViewPager) root.findViewById(R.id.suggested_users_pager);
        FragmentPagerAdapterWithIcon adapter = new FragmentPagerAdapterWithIcon<Fragment>(getFragmentManager()) {
            @Override
            public int getPageIconResId(int position) {
                String tab = tabSources.get(position);
                if ("flipboard".equals(tab)) {
                    return R.drawable.find_friends_flipboard;
                } else if ("facebook".equals(tab)) {
                    return R.drawable.find_friends_fb;
                } else if ("twitter".equals(tab)) {
                    return R.drawable.find_friends_twitter;
                } else if (Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(tab)) {
                    return R.drawable.find_friends_contacts;
                } else if ("googleplus".equals(tab)) {
                    return R.drawable.find_friends_google;
                } else if ("weibo".equals(tab)) {
                    return R.drawable.find_friends_weibo;
                }
                // An unknown tab source gets 0, meaning no icon resource.
                return 0;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = fragments.get(position);
                if (fragment == null) {
                    fragment = new UserListFragment();
                    Bundle args = new Bundle();
                    args.putString("uid", userId);
                    String type = tabSources.get(position);
                    // The contacts tab asks for the email-based list and sets no serviceId; every
                    // other tab asks for suggested followers and passes its source name as
                    // serviceId.
                    if (type.equals(Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                        args.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
                    } else {
                        args.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS.name());
                        args.putString("serviceId", type);
                    }
                    fragment.setArguments(args);
                    fragments.put(position, fragment);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return tabSources.size();
            }
        };
        pager.setAdapter(adapter);

        SlidingTabLayout tabStrip = (SlidingTabLayout) root.findViewById(R.id.suggested_users_tab_strip);
        tabStrip.setViewPager(0, pager, adapter);

        // lastShownTime is 0 only before this instance's first view creation, so a view created
        // again, for example on return from the back stack, logs no second show event.
        if (lastShownTime == 0L) {
            UsageEvent.create(UsageEvent.EventAction.show_find_friends, UsageEvent.EventCategory.social)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit();
        }
        lastShownTime = SystemClock.elapsedRealtime();

        return root;
    }
}
