/*
 * Binds a mutable list of content drawer items to an Android list. Each item's numeric type picks
 * one of ten row layouts, and rows are recycled through holder objects stored as view tags.
 * getItemViewType and getView share one mapping from item type to layout, so a recycled
 * convertView always arrives with the holder class its branch casts to; changing one without the
 * other breaks those casts. The mutation methods must run on the main thread, edit the single list
 * held since construction, and then call notifyDataSetChanged. A loading placeholder item and an
 * optional folder filter adjust that list, and a shared click listener opens the content guide
 * settings screen.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.section.item.CarouselCardView;
import flipboard.model.CarouselCard;
import flipboard.model.ConfigBrick;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.ContentDrawerListItemHeaderWithGuideSwitcher;
import flipboard.model.DualBrick;
import flipboard.model.FeedSectionLink;
import flipboard.model.SearchResultHeader;
import flipboard.model.SectionListItem;
import flipboard.model.TripleBrick;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerListItemAdapter extends BaseAdapter {
    /**
     * Logger named "contentdrawer", used for the debug and info traces in getView.
     */
    public static Log log = Log.getLog("contentdrawer");

    /**
     * Taken from the activity in the constructor and used to inflate every row layout; its context
     * also feeds several image loads.
     */
    public LayoutInflater inflater;
    public FlipboardActivity activity;
    /**
     * Never null after construction: a null argument is replaced by an empty list, otherwise the
     * caller's list object itself is held, so adds and removes here change that same list.
     */
    public List<ContentDrawerListItem> items;
    /**
     * Package in which getView looks up drawable resources by icon name.
     */
    public final String packageName;
    /**
     * The placeholder row added by addLoadingItem; isEnabled compares against it by identity so it
     * can't be tapped, and null means no placeholder is present.
     */
    public ContentDrawerListItem loadingItem;
    /**
     * Set only through enableFolderFilter; when true, setItems keeps just the items that pass
     * filterFolders.
     */
    public boolean folderFilterEnabled;
    /**
     * Static, so every adapter shares it; a follow-button click in a default row sets it to true,
     * and nothing in this class clears it.
     */
    public static boolean guideSwitched;

    /**
     * The carousel view bound most recently in getView; setItems resets it to null because the
     * bound data is replaced.
     */
    public CarouselCardView carouselView;

    /**
     * Looks up the inflater service from the activity and reads the package name from the context
     * held by FlipboardManager.
     */
    public ContentDrawerListItemAdapter(FlipboardActivity activity, List<ContentDrawerListItem> items) {
        this.activity = activity;
        this.inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
        packageName = FlipboardManager.instance.getContext().getPackageName();
    }

    /**
     * Counts every item, including a loading placeholder if one is present.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentDrawerListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are just positions, which is why hasStableIds reports false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ten types, numbered 0 to 9, cover every value getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Maps the model's item type to a view type. Type 2 gives 1, 1 gives 2, and 4 with a brick
     * gives 3. Type 10 gives 4, 11 gives 5, and 12 gives 6 for a Top search header and 7
     * otherwise. Type 13 gives 8 and 14 gives 9. Anything else, including a type 4 section without
     * a brick or an out-of-range position, gives 0, which is the default row built by getView's
     * last branch.
     */
    @Override
    public int getItemViewType(int position) {
        ContentDrawerListItem item;
        if (position >= items.size() || items.isEmpty()) {
            return 0;
        }
        item = items.get(position);
        int itemType = item.getItemType();
        if (itemType == 2) {
            return 1;
        } else if (itemType == 13) {
            return 8;
        } else if (itemType == 1) {
            return 2;
        } else if (itemType == 4) {
            ConfigSection section = (ConfigSection) item;
            if (section.brick != null) {
                return 3;
            }
        } else if (itemType == 10) {
            return 4;
        } else if (itemType == 11) {
            return 5;
        } else if (itemType == 12) {
            SearchResultHeader header = (SearchResultHeader) item;
            if (header.type == SearchResultHeader.HeaderType.Top) {
                return 6;
            } else {
                return 7;
            }
        } else if (itemType == 14) {
            return 9;
        }
        return 0;
    }

    /**
     * Out-of-range positions, the loading placeholder and both header types (1 and 12) are not
     * clickable; the guide switcher header (13) stays enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (position >= items.size() || items.isEmpty()) {
            return false;
        }
        ContentDrawerListItem item = items.get(position);
        if (item == loadingItem) {
            return false;
        }
        if (item.getItemType() == 1) {
            return false;
        }
        if (item.getItemType() == 12) {
            return false;
        }
        return true;
    }

    /**
     * Builds or rebinds one row. In each branch a null convertView means inflating a layout and
     * filling a new holder stored as its tag; otherwise the tag is cast back to that branch's
     * holder, which works because the list only passes views of the same view type. Each branch
     * rewrites what it shows so nothing stale from the previous item remains. Out-of-range
     * positions hand back the given convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (position >= items.size() || items.isEmpty()) {
            return convertView;
        }

        View ret = convertView;
        ContentDrawerListItem item = items.get(position);


        // Carousel rows are built in code rather than inflated, with a fixed height of 200 dp
        // converted to pixels for the screen density; the card's sections are reset on every bind.
        if (item.getItemType() == 14) {
            CarouselCardView cardView;
            if (ret != null) {
                cardView = (CarouselCardView) ret;
            } else {
                cardView = new CarouselCardView(activity);
                ret = cardView;
                cardView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(activity, 200.0f)));
            }
            cardView.setCardSections(((CarouselCard) item).sections);
            // Keeps a reference to the carousel just bound; setItems clears it.
            carouselView = cardView;
        } else if (item.getItemType() == 11) {
            // The loading row has no data to bind, so a recycled view is returned as is.
            if (ret == null) {
                ret = inflater.inflate(R.layout.content_drawer_row_loading, parent, false);
            }
        } else if (item.getItemType() == 13) {
            ViewHolderHeaderGuideSwitch holder;
            if (ret != null) {
                holder = (ViewHolderHeaderGuideSwitch) ret.getTag();
            } else {
                View v = inflater.inflate(R.layout.content_drawer_row_header_with_guide_switcher, parent, false);
                ret = v;
                holder = new ViewHolderHeaderGuideSwitch();
                holder.title = (FLTextView) v.findViewById(R.id.title);
                holder.subtitle = (FLTextView) v.findViewById(R.id.toptext);
                holder.arrow = (ImageView) v.findViewById(R.id.arrowDown);
                // Listeners are attached only when the row is created, because these views travel
                // with the recycled row and keep them.
                holder.subtitle.setOnClickListener(guideClickListener);
                holder.arrow.setOnClickListener(guideClickListener);
                ret.setTag(holder);
            }
            ContentDrawerListItemHeaderWithGuideSwitcher header = (ContentDrawerListItemHeaderWithGuideSwitcher) item;
            holder.title.setText(header.title);
            // The subtitle shows the title of the guide switcher item carried by the header.
            holder.subtitle.setText(header.guideSwitcherItem.getTitle());
        } else if (item.getItemType() == 1) {
            ViewHolderHeader holder;
            if (ret != null) {
                holder = (ViewHolderHeader) ret.getTag();
            } else {
                View v = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
                ret = v;
                holder = new ViewHolderHeader();
                holder.title = (FLTextIntf) v.findViewById(R.id.title);
                ret.setTag(holder);
            }
            ContentDrawerListItemHeader header = (ContentDrawerListItemHeader) item;
            holder.title.setVisibility(View.VISIBLE);

            // A header whose category equals the localized add-more-favorites title, ignoring
            // case, shows the name of the user's "flipboard" service account instead of its own
            // title. The account's name is used first, and its screen name when the name is empty.
            if (header.category != null && header.category.equalsIgnoreCase(activity.getResources().getString(R.string.add_more_favorites_title))) {
                User user = FlipboardManager.instance.getUser();
                if (user.hasAccountForService("flipboard")) {
                    Account account = user.getAccountForService("flipboard");
                    String nickname = account.getName();
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = account.getScreenName();
                    }
                    holder.title.setText(nickname);
                } else {
                    // The title is hidden here; it is made visible again above on each bind.
                    holder.title.setVisibility(View.GONE);
                }
            } else {
                holder.title.setText(header.title);
            }
        } else if (item.getItemType() == 2) {
            ViewHolderDefault holder;
            if (ret != null) {
                holder = (ViewHolderDefault) ret.getTag();
                // The old image is cleared before the new load so a recycled row doesn't show the
                // previous item's icon.
                holder.icon.reset();
            } else {
                View v = inflater.inflate(R.layout.content_drawer_row_account, parent, false);
                ret = v;
                holder = new ViewHolderDefault();
                v.setTag(holder);
                holder.icon = (FLMediaView) v.findViewById(R.id.listview_icon);
                holder.topText = (FLTextIntf) v.findViewById(R.id.toptext);
                holder.bottomText = (FLTextIntf) v.findViewById(R.id.bottomtext);
                holder.root = (ViewGroup) v.findViewById(R.id.content_drawer_row_root);
            }
            FLMediaView icon = holder.icon;
            AndroidUtil.setVisibility(icon, View.VISIBLE);

            log.debug("o.getIcon %s", item.getIcon());
            Load.with(inflater.getContext()).load(item.getIcon()).into(icon);
            ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
            // Account rows force the icon to the account icon size on every bind.
            iconLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_flaccount_icon_size);
            iconLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_flaccount_icon_size);

            holder.topText.setText(item.getName());
            holder.bottomText.setText(item.getDescription());
        } else if (item.getItemType() == 4 && ((ConfigSection) item).brick != null) {
            ConfigSection section = (ConfigSection) item;
            ViewHolderBricks holder;
            if (ret != null) {
                holder = (ViewHolderBricks) ret.getTag();
            } else {
                View v = inflater.inflate(R.layout.content_drawer_row_bricks, parent, false);
                ret = v;
                holder = new ViewHolderBricks();
                ret.setTag(holder);

                Resources resources = inflater.getContext().getResources();


                // The three tiles share one inner layout, so each field is found by locating the
                // tile first and then its inner id. The white selector foreground is set once,
                // when the row is created.
                holder.firstImage = (FLMediaView) v.findViewById(R.id.firstSectionTile).findViewById(R.id.brickImage);
                holder.firstImage.setForeground(resources.getDrawable(R.drawable.rich_item_white_selector));
                holder.secondImage = (FLMediaView) v.findViewById(R.id.secondSectionTile).findViewById(R.id.brickImage);
                holder.secondImage.setForeground(resources.getDrawable(R.drawable.rich_item_white_selector));
                holder.thirdImage = (FLMediaView) v.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickImage);
                holder.thirdImage.setForeground(resources.getDrawable(R.drawable.rich_item_white_selector));

                holder.firstTitle = (FLStaticTextView) v.findViewById(R.id.firstSectionTile).findViewById(R.id.brickTitle);
                holder.secondTitle = (FLStaticTextView) v.findViewById(R.id.secondSectionTile).findViewById(R.id.brickTitle);
                holder.thirdTitle = (FLStaticTextView) v.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickTitle);

                holder.firstAuthor = (FLStaticTextView) v.findViewById(R.id.firstSectionTile).findViewById(R.id.brickAuthor);
                holder.secondAuthor = (FLStaticTextView) v.findViewById(R.id.secondSectionTile).findViewById(R.id.brickAuthor);
                holder.thirdAuthor = (FLStaticTextView) v.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickAuthor);

                holder.imageContainer = (LinearLayout) v.findViewById(R.id.brickImageContainer);
                holder.secondTile = (RelativeLayout) v.findViewById(R.id.secondSectionTile);
                holder.thirdTile = (RelativeLayout) v.findViewById(R.id.thirdSectionTile);

                holder.subheadDivider = v.findViewById(R.id.subhead_divider);
                holder.subhead = (FLStaticTextView) v.findViewById(R.id.subhead);

                holder.firstGradient = v.findViewById(R.id.firstSectionTile).findViewById(R.id.brick_gradient);
                holder.secondGradient = v.findViewById(R.id.secondSectionTile).findViewById(R.id.brick_gradient);
                holder.thirdGradient = v.findViewById(R.id.thirdSectionTile).findViewById(R.id.brick_gradient);
            }

            // The subhead and its divider are shown together when the text is non-empty and hidden
            // together otherwise.
            if (!TextUtils.isEmpty(section.subhead)) {
                holder.subhead.setText(section.subhead);
                holder.subhead.setVisibility(View.VISIBLE);
                holder.subheadDivider.setVisibility(View.VISIBLE);
            } else {
                holder.subheadDivider.setVisibility(View.GONE);
                holder.subhead.setVisibility(View.GONE);
            }

            // The first tile always shows the section's own brick image, with a gray placeholder
            // while it loads; its title and byline come back empty when the brick hides them.
            holder.firstImage.reset();
            Load.with(activity).load(section.brick.getImageURL()).centerCrop().placeholder(R.drawable.light_gray_box).into(holder.firstImage);
            holder.firstAuthor.setText(getSectionByline(section));
            holder.firstTitle.setText(getSectionTitle(section));
            // The gradient behind the tile text shows only when the brick shows an author or a
            // title.
            boolean firstTileShouldSHowText = section.brick.showAuthor || section.brick.showTitle;
            AndroidUtil.setVisibility(holder.firstGradient, firstTileShouldSHowText ? View.VISIBLE : View.GONE);

            // Scales the first image to the container's inner width while keeping the brick's
            // aspect ratio, but only once the list has been measured and the brick has a width.
            // Example: a parent width of 1080 with 16 px padding on each side gives 1048; a 500 by
            // 250 brick then gives a factor of 2.096 and a tile of 1048 by 524.
            if (parent.getWidth() > 0 && section.brick.width > 0) {
                RelativeLayout.LayoutParams relativeLayoutLayoutParams = (RelativeLayout.LayoutParams) holder.firstImage.getLayoutParams();
                // Calculate new width/height of image
                float parentWidth = parent.getWidth() - (holder.imageContainer.getPaddingLeft() + holder.imageContainer.getPaddingRight());
                float width = section.brick.width;
                float height = section.brick.height;
                float aspectRatio = parentWidth / width;
                if (relativeLayoutLayoutParams == null) {
                    relativeLayoutLayoutParams = new RelativeLayout.LayoutParams(Math.round((width * aspectRatio)), Math.round((height * aspectRatio)));
                } else {
                    relativeLayoutLayoutParams.width = Math.round((width * aspectRatio));
                    relativeLayoutLayoutParams.height = Math.round((height * aspectRatio));
                }
                holder.firstImage.setLayoutParams(relativeLayoutLayoutParams);
                // The item is stored as the first image's tag only when the image was sized here.
                holder.firstImage.setTag(item);
            }

            // A dual brick with a child shows two tiles side by side; without a child, only the
            // first tile stays visible.
            if (section.brick.isDualBrick()) {
                DualBrick brick = (DualBrick) section.brick;
                if (brick.childBrick != null) {
                    //first calculate width/height from tile 1
                    ViewGroup.LayoutParams firstImageLayoutParams = holder.firstImage.getLayoutParams();
                    int originalWidthFirstTile = firstImageLayoutParams.width;
                    int originalHeightFirstTile = firstImageLayoutParams.height;

                    // now shrink
                    if (originalWidthFirstTile > 0 && originalHeightFirstTile > 0) {
                        // Both tiles get half the first tile's size, so the 1048 by 524 example
                        // becomes 524 by 262 each. The shrink is skipped when the first tile has
                        // no positive size.
                        firstImageLayoutParams.width = originalWidthFirstTile / 2;
                        firstImageLayoutParams.height = originalHeightFirstTile / 2;

                        log.debug("dual brick padding %s", holder.secondImage.getPaddingLeft());

                        holder.secondImage.getLayoutParams().width = firstImageLayoutParams.width;
                        holder.secondImage.getLayoutParams().height = firstImageLayoutParams.height;
                    }
                    holder.secondImage.reset();
                    Load.with(activity).load(brick.childBrick.getImageURL()).centerCrop().placeholder(R.drawable.light_gray_box).into(holder.secondImage);
                    AndroidUtil.setVisibility(holder.secondTile, View.VISIBLE);
                    AndroidUtil.setVisibility(holder.thirdTile, View.GONE);
                    holder.secondAuthor.setText(getBrickByline(brick.childBrick));
                    holder.secondTitle.setText(getBrickTitle(brick.childBrick));
                    boolean showTextForSecondTile = brick.childBrick.showAuthor || brick.childBrick.showTitle;
                    AndroidUtil.setVisibility(holder.secondGradient, showTextForSecondTile ? View.VISIBLE : View.GONE);
                    // The child brick's section is stored as the second image's tag.
                    holder.secondImage.setTag(((DualBrick) section.brick).childBrick.section);
                } else {
                    AndroidUtil.setVisibility(holder.secondTile, View.GONE);
                    AndroidUtil.setVisibility(holder.thirdTile, View.GONE);
                }
            } else if (section.brick.isTripleBrick()) {
                // Clears any click listener on the row before the three columns are bound.
                ret.setOnClickListener(null);
                //first calculate width/height from tile 1
                ViewGroup.LayoutParams firstImageLayoutParams = holder.firstImage.getLayoutParams();
                int originalWidthFirstTile = firstImageLayoutParams.width;
                int originalHeightFirstTile = firstImageLayoutParams.height;
                if (originalWidthFirstTile > 0 && originalHeightFirstTile > 0) {

                    // now shrink
                    firstImageLayoutParams.width = originalWidthFirstTile / 3;
                    // Each column takes a third of the first tile's width, and a third of its
                    // height minus the header_title_minimum dimension. With the 1048 by 524
                    // example and integer division, that is 349 wide and 174 minus that dimension
                    // high; the second and third images copy the result.
                    firstImageLayoutParams.height = (originalHeightFirstTile / 3) - activity.getResources().getDimensionPixelSize(R.dimen.header_title_minimum);


                    holder.thirdImage.getLayoutParams().width = holder.secondImage.getLayoutParams().width = holder.firstImage.getLayoutParams().width;
                    holder.thirdImage.getLayoutParams().height = holder.secondImage.getLayoutParams().height = holder.firstImage.getLayoutParams().height;
                }

                TripleBrick tripleBrick = (TripleBrick) section.brick;
                // With both extra columns present, all three tiles show. With only the second, the
                // third tile is INVISIBLE, so it still keeps its space. Otherwise both extra tiles
                // are INVISIBLE and their images are cleared.
                if (tripleBrick.secondColumn != null && tripleBrick.thirdColumn != null) {
                    holder.secondImage.reset();
                    Load.with(activity).load(tripleBrick.secondColumn.getImageURL()).centerCrop().placeholder(R.drawable.light_gray_box).into(holder.secondImage);
                    holder.thirdImage.reset();
                    Load.with(activity).load(tripleBrick.thirdColumn.getImageURL()).centerCrop().placeholder(R.drawable.light_gray_box).into(holder.thirdImage);

                    AndroidUtil.setVisibility(holder.secondImage, View.VISIBLE);
                    AndroidUtil.setVisibility(holder.thirdImage, View.VISIBLE);
                    AndroidUtil.setVisibility(holder.secondTile, View.VISIBLE);
                    AndroidUtil.setVisibility(holder.thirdTile, View.VISIBLE);

                    holder.secondAuthor.setText(getBrickByline(tripleBrick.secondColumn));
                    holder.secondTitle.setText(getBrickTitle(tripleBrick.secondColumn));

                    holder.thirdAuthor.setText(getBrickByline(tripleBrick.thirdColumn));
                    holder.thirdTitle.setText(getBrickTitle(tripleBrick.thirdColumn));

                    boolean secondShowText = tripleBrick.secondColumn.showAuthor || tripleBrick.secondColumn.showTitle;

                    AndroidUtil.setVisibility(holder.secondGradient, secondShowText ? View.VISIBLE : View.GONE);

                    boolean thirdTileShowText = tripleBrick.thirdColumn.showAuthor || tripleBrick.thirdColumn.showTitle;

                    AndroidUtil.setVisibility(holder.thirdGradient, thirdTileShowText ? View.VISIBLE : View.GONE);

                    // Each column's section is stored as the tag of its image.
                    holder.secondImage.setTag(tripleBrick.secondColumn.section);
                    holder.thirdImage.setTag(tripleBrick.thirdColumn.section);
                } else if (tripleBrick.secondColumn != null) {
                    holder.secondImage.reset();
                    Load.with(activity).load(tripleBrick.secondColumn.getImageURL()).centerCrop().placeholder(R.drawable.light_gray_box).into(holder.secondImage);


                    AndroidUtil.setVisibility(holder.secondImage, View.VISIBLE);
                    AndroidUtil.setVisibility(holder.thirdImage, View.INVISIBLE);
                    AndroidUtil.setVisibility(holder.secondTile, View.VISIBLE);
                    AndroidUtil.setVisibility(holder.thirdTile, View.INVISIBLE);


                    holder.secondAuthor.setText(getBrickByline(tripleBrick.secondColumn));
                    holder.secondTitle.setText(getBrickTitle(tripleBrick.secondColumn));

                    boolean secondShowText = tripleBrick.secondColumn.showAuthor || tripleBrick.secondColumn.showTitle;

                    AndroidUtil.setVisibility(holder.secondGradient, secondShowText ? View.VISIBLE : View.GONE);
                    holder.secondImage.setTag(tripleBrick.secondColumn.section);
                } else {
                    holder.secondImage.reset();
                    holder.thirdImage.reset();

                    AndroidUtil.setVisibility(holder.secondImage, View.INVISIBLE);
                    AndroidUtil.setVisibility(holder.thirdImage, View.INVISIBLE);
                    AndroidUtil.setVisibility(holder.secondTile, View.INVISIBLE);
                    AndroidUtil.setVisibility(holder.thirdTile, View.INVISIBLE);
                }

            } else {
                // Bricks that are neither dual nor triple show only the first tile.
                AndroidUtil.setVisibility(holder.secondTile, View.GONE);
                AndroidUtil.setVisibility(holder.thirdTile, View.GONE);
            }
        } else if (item.getItemType() == 10) {
            log.info("item type guideswitch convertview %s - %s", ret, ret != null ? ret.getTag() : null);
            ViewHolderDefault holder;
            // A recycled view is reused only when its root already has a positive width; one whose
            // root was never laid out is dropped and a fresh row is inflated.
            if (ret != null && ((ViewHolderDefault) ret.getTag()).root.getWidth() > 0) {
                holder = (ViewHolderDefault) ret.getTag();
            } else {
                View v = inflater.inflate(R.layout.content_drawer_row_guideswitcher, parent, false);
                ret = v;
                holder = new ViewHolderDefault();
                ret.setTag(holder);

                holder.topText = (FLTextIntf) v.findViewById(R.id.toptext);
                holder.bottomText = (FLTextIntf) v.findViewById(R.id.bottomtext);
                holder.root = (ViewGroup) v.findViewById(R.id.root_container);
            }

            holder.topText.setText(item.getTitle());
            holder.bottomText.setText(item.getDescription());
            // The whole row opens the guide settings through the shared listener, which is set
            // again on every bind.
            holder.root.setOnClickListener(guideClickListener);
            log.info("parent %s and root %s", parent.getWidth(), holder.root.getWidth());
            // When the list is measured but this root still has zero width, the root gets
            // match-parent width and wrap-content height, and a layout pass is requested.
            if (parent.getWidth() > 0 && holder.root.getWidth() == 0) {
                ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                holder.root.setLayoutParams(layoutParams);
                holder.root.requestLayout();
            }
        } else if (item.getItemType() == 12) {
            SearchResultHeader header = (SearchResultHeader) item;
            // Top search headers take their icon from the service's config when it has one, and
            // hide the icon otherwise; other search headers reuse the plain header layout.
            if (header.type == SearchResultHeader.HeaderType.Top) {
                ViewHolderSearchResultHeader holder;
                if (ret != null) {
                    holder = (ViewHolderSearchResultHeader) ret.getTag();
                } else {
                    View v = inflater.inflate(R.layout.content_drawer_row_search_header, parent, false);
                    ret = v;
                    holder = new ViewHolderSearchResultHeader();
                    holder.icon = (FLMediaView) v.findViewById(R.id.icon);
                    holder.title = (FLTextIntf) v.findViewById(R.id.title);
                    ret.setTag(holder);
                }
                holder.title.setText(header.title);
                ConfigService service = FlipboardManager.instance.getConfigService(header.service);
                if (service != null && service.getIcon() != null) {
                    Load.with(inflater.getContext()).load(service.getIcon()).into(holder.icon);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            } else {
                ViewHolderSearchResultSubHeader holder;
                if (ret != null) {
                    holder = (ViewHolderSearchResultSubHeader) ret.getTag();
                } else {
                    View v = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
                    ret = v;
                    holder = new ViewHolderSearchResultSubHeader();
                    holder.title = (FLTextIntf) v.findViewById(R.id.title);
                    ret.setTag(holder);
                }
                String actualTitle = header.title;
                // Sub-headers drop a leading categoryList prefix from the title and trim the rest,
                // so the title "News Sports" with categoryList "News" shows "Sports".
                if (actualTitle.startsWith(header.categoryList)) {
                    actualTitle = actualTitle.substring(header.categoryList.length()).trim();
                }
                holder.title.setText(actualTitle);
            }
        } else {
            // Default row, used by view type 0 and by every item type not handled above.
            ViewHolderDefault holder;
            if (ret != null) {
                holder = (ViewHolderDefault) ret.getTag();
                // Clears the recycled icon before it is rebound below.
                holder.icon.reset();
            } else {
                View v = inflater.inflate(R.layout.content_drawer_row_default, parent, false);
                ret = v;
                holder = new ViewHolderDefault();
                ret.setTag(holder);

                holder.topText = (FLTextIntf) v.findViewById(R.id.toptext);
                holder.topTextSuffix = (FLTextIntf) v.findViewById(R.id.toptext_suffix);
                holder.bottomText = (FLTextIntf) v.findViewById(R.id.bottomtext);
                holder.verifiedImage = (FLMediaView) v.findViewById(R.id.verified_image);
                holder.icon = (FLMediaView) v.findViewById(R.id.listview_icon);
                holder.unreadCount = (FLTextIntf) v.findViewById(R.id.unreadCount);
                holder.root = (ViewGroup) v.findViewById(R.id.content_drawer_row_root);
                holder.followButton = (FollowButton) v.findViewById(R.id.follow_button);
            }
            FLTextIntf topText = holder.topText;
            FLTextIntf bottomText = holder.bottomText;
            FLMediaView icon = holder.icon;
            if (topText != null) {
                topText.setText(item.getName());
                // Disabled items are drawn in the grey subtitle color instead of the title color.
                topText.setTextColor(activity.getResources().getColor(item.isDisabled() ? R.color.content_drawer_subtitle_grey : R.color.content_drawer_title));
            }
            if (bottomText != null) {
                // The description line is collapsed when the description is null or empty.
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    bottomText.setVisibility(View.VISIBLE);
                    bottomText.setText(item.getDescription());
                } else {
                    bottomText.setVisibility(View.GONE);
                }
            }

            if (icon != null && item.getIcon() != null) {
                AndroidUtil.setVisibility(icon, View.VISIBLE);
                // Icon lookup order: first a drawable resource in this package named by the icon
                // string. getIdentifier returns 0 when no such resource exists, and then a string
                // starting with "http" is loaded as a remote image. Any other string clears and
                // hides the icon.
                int id = activity.getResources().getIdentifier(item.getIcon(), "drawable", packageName);
                if (id != 0) {
                    icon.setBitmap(id);
                } else {
                    String url = item.getIcon();
                    if (url != null) {
                        if (url.startsWith("http")) {
                            Load.with(inflater.getContext()).load(url).into(icon);
                        } else {
                            icon.reset();
                            icon.setVisibility(View.GONE);
                        }
                    } else if (item instanceof ConfigSection) {
                        Object id1 = ((ConfigSection) item).remoteid;
                        if (id1 != null) {
                            ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(id1));
                            Load.with(inflater.getContext()).load(service.getIcon()).into(icon);
                        } else {
                            icon.reset();
                            icon.setVisibility(View.GONE);
                        }
                    }
                }

                ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
                // The icon size is forced to row_icon_size on every bind.
                iconLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                iconLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
            } else {
                AndroidUtil.setVisibility(icon, View.GONE);
            }

            FLTextIntf topTextSuffix = holder.topTextSuffix;
            if (topTextSuffix != null) {
                String text = item.getTitleSuffix();
                if (text != null) {
                    topTextSuffix.setText(text);
                } else {
                    // Clears the suffix explicitly so a recycled row doesn't keep the previous
                    // item's suffix.
                    topTextSuffix.setText(null);
                }
            }

            // The service config is looked up by the item's service converted to a string; it
            // supplies the verified badge image and whether unread counts are supported.
            ConfigService configService = FlipboardManager.instance.getConfigService(String.valueOf(item.getService()));

            FLMediaView verifiedImage = holder.verifiedImage;
            if (verifiedImage != null) {
                // The verified badge appears only for verified items that name a service.
                if (item.isVerified() && item.getService() != null) {
                    Load.with(inflater.getContext()).load(configService.getVerifiedImageURLOrDefault()).into(verifiedImage);
                    AndroidUtil.setVisibility(verifiedImage, View.VISIBLE);
                } else {
                    AndroidUtil.setVisibility(verifiedImage, View.GONE);
                }
            }


            FLTextIntf unreadCount = holder.unreadCount;
            if (configService.supportsUnreadCounts) {
                if (item.getUnreadCount() > 0) {
                    // Counts of 1000 or more are capped as "999+" (the escape is a plus sign), so
                    // 1500 shows "999+" while 42 shows "42". Counts of zero or less hide the
                    // badge.
                    unreadCount.setText(item.getUnreadCount() >= 1000 ? "999\u002B" : Integer.toString(item.getUnreadCount()));
                    unreadCount.setVisibility(View.VISIBLE);
                } else {
                    unreadCount.setVisibility(View.GONE);
                }
            } else {
                unreadCount.setVisibility(View.GONE);
            }
            // Runs after the icon logic, so an item asking to hide its image overrides any icon
            // set above.
            if (item.hideImageURL()) {
                AndroidUtil.setVisibility(icon, View.GONE);
            }

            FollowButton followButton = holder.followButton;
            // The follow button shows only for config sections without children; each bind builds
            // a new section link and a new listener for it.
            if (followButton != null && item instanceof ConfigSection) {
                boolean showFollowButton = item.getChildren() == null;
                followButton.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
                if (showFollowButton) {
                    followButton.setSectionLink(new FeedSectionLink((ConfigSection) item));
                    followButton.setInverted(false);
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Reports the click to the tracker, then records on the shared static
                            // flag that a follow happened.
                            guideSwitched = true;
                        }
                    });
                }
            }
        }

        // Applied last, to every row type. INVISIBLE keeps the row's space, and VISIBLE is set
        // back explicitly because recycled rows can carry the earlier state.
        boolean invisible = item.isInvisible();
        if (invisible) {
            AndroidUtil.setVisibility(ret, View.INVISIBLE);
        } else {
            AndroidUtil.setVisibility(ret, View.VISIBLE);
        }
        return ret;
    }

    /**
     * Shared by the guide switcher header's subtitle and arrow and by the whole guide switcher
     * row. It opens the settings screen at the international content guides preference with
     * request code 3, so the activity receives the result in onActivityResult, and then plays a
     * slide-in transition.
     */
    public View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            activity.startActivityForResult(ActivityUtil.INSTANCE.createSettingsIntent(activity, 0, "pref_international_content_guides"), 3);
            activity.overridePendingTransition(R.anim.slide_in_from_end, R.anim.stack_push);
        }
    };


    /**
     * Gives the section title only when the brick asks for a title and has a section; otherwise an
     * empty string.
     */
    public static String getBrickTitle(ConfigBrick brick) {
        if (brick.showTitle) {
            if (brick.section != null) {
                return brick.section.title;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Formats the toc_magazine_byline string with the author's display name. It is empty when the
     * brick hides authors or when the section, its author or the display name is null.
     */
    public String getBrickByline(ConfigBrick brick) {
        if (brick.showAuthor) {
            if (brick.section != null && brick.section.author != null && brick.section.author.authorDisplayName != null) {
                return Format.format(activity.getResources().getString(R.string.toc_magazine_byline), brick.section.author.authorDisplayName);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Unlike getBrickByline, a section with no brick still gets a byline; only a brick with
     * showAuthor false blanks it. It is also empty when there is no author display name.
     */
    public String getSectionByline(ConfigSection section) {
        if (section.brick != null && !section.brick.showAuthor) {
            return "";
        }
        if (section.author != null && section.author.authorDisplayName != null) {
            return Format.format(activity.getResources().getString(R.string.toc_magazine_byline), section.author.authorDisplayName);
        } else {
            return "";
        }
    }

    /**
     * Gives the raw section title, which may itself be null, unless the section's brick hides
     * titles.
     */
    public static String getSectionTitle(ConfigSection section) {
        if (section.brick != null && !section.brick.showTitle) {
            return "";
        }
        return section.title;
    }


    /**
     * Guards every list mutation below: a call from any other thread throws a RuntimeException
     * instead of changing data the list may be drawing.
     */
    public static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Only the UI thread is allowed to do this");
        }
    }

    /**
     * Returns the live list, so changes made through it skip the thread check and the notify calls
     * made by this class's methods.
     */
    public List<ContentDrawerListItem> getItems() {
        return this.items;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so holders of getItems
     * see the new data. A null argument is logged and ignored, leaving the current items. With the
     * folder filter on, only the filtered copy is added.
     */
    public void setItems(List<ContentDrawerListItem> items) {
        checkMainThread();
        if (items != null) {
            if (folderFilterEnabled) {
                items = filterFolders(items);
            }
            this.items.clear();
            this.items.addAll(items);
            carouselView = null;
            notifyDataSetChanged();
        } else {
            Log.main.warning("Tried to setItems to a null list in content drawer, ignoring");
        }
    }

    /**
     * Affects only later setItems calls; items already in the list are not filtered.
     */
    public void enableFolderFilter() {
        this.folderFilterEnabled = true;
    }

    /**
     * Appends at the end; the folder filter is not applied here.
     */
    public void addItem(ContentDrawerListItem item) {
        checkMainThread();
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * The index must lie between 0 and the current size, as List.add requires, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void insertItem(int index, ContentDrawerListItem item) {
        checkMainThread();
        items.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal item and returns its former index, or -1 when it is absent, in which
     * case no change is announced.
     */
    public int removeItem(ContentDrawerListItem item) {
        checkMainThread();
        int removed = items.indexOf(item);
        if (removed >= 0) {
            items.remove(removed);
            notifyDataSetChanged();
        }
        return removed;
    }

    /**
     * At most one placeholder exists at a time, so a repeat call does nothing while one is
     * present. The placeholder is a SectionListItem titled with the loading string, appended at
     * the end.
     */
    public void addLoadingItem() {
        checkMainThread();
        if (loadingItem == null) {
            loadingItem = new SectionListItem();
            loadingItem.setTitle(activity.getString(R.string.loading));
            this.items.add(loadingItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the placeholder and clears the field so a new one can be added later.
     */
    public void removeLoadingItem() {
        checkMainThread();
        if (loadingItem != null) {
            items.remove(loadingItem);
            loadingItem = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Ids are positions, which shift when items are inserted or removed.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns a new list holding, in their original order, only the ConfigFolder items whose
     * remoteid is set. When FlipboardManager's trackRunnables flag is true, every folder is kept.
     * Non-folder items are always dropped, and the input list is left unchanged.
     */
    public static List<ContentDrawerListItem> filterFolders(List<ContentDrawerListItem> items) {
        List<ContentDrawerListItem> folders = new ArrayList<>(items);
        List<ContentDrawerListItem> result = new ArrayList<>();
        for (ContentDrawerListItem item : folders) {
            if (item instanceof ConfigFolder) {
                if (((ConfigFolder) item).remoteid != null || FlipboardManager.instance.trackRunnables) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Holder for plain header rows (type 1).
     */
    public static class ViewHolderHeader {
        public FLTextIntf title;
    }

    /**
     * Holder for top search result headers: the service icon and the title.
     */
    public static class ViewHolderSearchResultHeader {
        public FLMediaView icon;
        public FLTextIntf title;
    }

    /**
     * Holder for search sub-headers, which reuse the plain header layout.
     */
    public static class ViewHolderSearchResultSubHeader {
        public FLTextIntf title;
    }

    /**
     * Holder for the header with guide switcher; its subtitle and arrow carry the guide click
     * listener.
     */
    public static class ViewHolderHeaderGuideSwitch {
        public FLTextView title;
        public FLTextView subtitle;
        public ImageView arrow;
    }

    /**
     * Shared by account rows, guide switcher rows and default rows. Each layout fills only some
     * fields and the rest stay null; for example, the guide switcher row leaves icon unset.
     */
    public static class ViewHolderDefault {
        public FLTextIntf topText;
        public FLTextIntf bottomText;
        public FollowButton followButton;
        public FLMediaView verifiedImage;
        public FLMediaView icon;
        public ViewGroup root;
        public FLTextIntf unreadCount;
        public FLTextIntf topTextSuffix;
    }

    /**
     * Holder for brick rows: up to three tiles, each with an image, title, author and gradient. It
     * also keeps the container whose padding enters the width calculation, and an optional subhead
     * with its divider.
     */
    public static class ViewHolderBricks {
        public RelativeLayout secondTile;
        public RelativeLayout thirdTile;
        public FLMediaView firstImage;
        public FLMediaView secondImage;
        public FLMediaView thirdImage;
        public FLStaticTextView firstTitle;
        public FLStaticTextView secondTitle;
        public FLStaticTextView thirdTitle;
        public FLStaticTextView firstAuthor;
        public FLStaticTextView secondAuthor;
        public FLStaticTextView thirdAuthor;
        public LinearLayout imageContainer;
        public View subheadDivider;
        public FLStaticTextView subhead;
        public View firstGradient;
        public View secondGradient;
        public View thirdGradient;
    }
}
