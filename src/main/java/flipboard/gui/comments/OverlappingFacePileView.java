/*
 * Draws a row of round, overlapping avatars, one per author, and can put the signed-in user's
 * avatar in the leftmost slot. init reads the avatar size and overlap from dimension resources.
 * Their difference, faceStep, is the distance between the left edges of neighbouring avatars.
 * setFacePileList stores the authors and requests a layout. onMeasure then works out how many
 * faces fit, creates face views lazily, loads their images and sizes the view to the visible pile,
 * and onLayout places them. Face views are reused across measures and hidden, not removed, when
 * fewer are needed.
 */
package flipboard.gui.comments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.Author;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which displays a list of user avatars in an overlapping fashion
 */
public class OverlappingFacePileView extends FLViewGroup {
    /**
     * Looked up in the constructor before init runs, because init loads this account's icon into
     * the user avatar view.
     */
    @Nullable
    public final Account currentAccount; //the user's avatar is shown in front of the pile when displayUserAvatar is set

    public List<Author> authors;
    public int avatarSize;
    /**
     * Stays 0 until init sets it to avatarSize minus overlapSize.
     */
    public int faceStep = 0;
    public int overlapSize;
    /**
     * This list only grows. Entries beyond the current author count are kept with visibility GONE
     * so they can be reused.
     */
    public final List<FLMediaView> faceViews = new ArrayList<>();
    public boolean displayUserAvatar = false;
    public FLMediaView userAvatarView;

    public OverlappingFacePileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        currentAccount = FlipboardManager.instance.getUser().getAccount("flipboard");

        init(context);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the user avatar is shown it takes the first slot, so author faces start one step
        // further right.
        int x = getPaddingLeft();
        if (displayUserAvatar) {
            x += faceStep;
        }
        int y = getPaddingTop();
        int parentHeight = bottom - top - getPaddingBottom();

        // Lay out the face icons in a row, each one overlapping the previous one.
        int fivecnt = faceViews.size();
        for (int i = 0; i < fivecnt; i++) {
            FLMediaView face = faceViews.get(i);
            layoutLeftAligned(face, x, y, parentHeight, Gravity.CENTER);
            x += faceStep;
        }

        // Placed at the top-left corner of the view, ignoring padding, so with zero padding it
        // fills the slot the faces were shifted away from.
        userAvatarView.layout(0, 0, avatarSize, avatarSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate how many face icons we can show, up to a max of 20.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = Math.max(widthSize - getPaddingLeft() - getPaddingRight(), 0);
        availableWidth -= overlapSize;
        // With width 300, no padding, avatar 40 and overlap 10 (step 30), (300 - 10) / 30 = 9
        // avatars fit; minus 1 leaves 8 faces plus the user slot. A narrow width can make this
        // zero or negative, and then no face is enabled.
        int maxNumFaces = (availableWidth / faceStep) - 1;
        maxNumFaces = Math.min(maxNumFaces, 20);
        // When authors is null, the faces keep the visibility set on the previous measure.
        if (authors != null) {
            int count = Math.min(authors.size(), maxNumFaces);

            // Add face icon views, if we need more than we have.
            int faceCount = faceViews.size();
            int numToAdd = count - faceCount;
            for (int i = 0; i < numToAdd; i++) {
                FLMediaView faceView = new FLMediaView(getContext());
                faceView.setLayoutParams(new MarginLayoutParams(avatarSize, avatarSize));
                faceViews.add(faceView);
                // New faces are inserted at child index 0, so they draw beneath existing ones.
                // Earlier faces end up above later ones, and the user avatar, added last in init,
                // stays on top of all of them.
                addView(faceView, 0);
            }

            // Measure the face icon children.
            int faceViewsCount = faceViews.size();
            for (int i = 0; i < faceViewsCount; i++) {
                FLMediaView face = faceViews.get(i);
                boolean isEnabled = i < count;
                if (isEnabled) {
                    face.setVisibility(VISIBLE);
                    Author author = authors.get(i);
                    if (author != null) {
                        // Uses the smallest image URL when the author has an image, else the
                        // author URL. loadAvatar draws a default when that string is empty.
                        loadAvatar(author.authorDisplayName, author.authorImage == null ? author.authorURL : author.authorImage.getSmallestAvailableUrl(), face);
                    }
                    measureChildNoMargins(face, widthMeasureSpec, heightMeasureSpec);

                    // Display the user's avatar only if requested
                    if (displayUserAvatar) {
                        userAvatarView.setVisibility(VISIBLE);
                    } else {
                        userAvatarView.setVisibility(GONE);
                    }
                } else {
                    face.setVisibility(GONE);
                }
            }
        }

        measureChildNoMargins(userAvatarView, widthMeasureSpec, heightMeasureSpec);

        // Counts only the visible face views, so the width matches the visible pile.
        int totalAuthors = 0;
        for (FLMediaView face : faceViews) {
            if (face.getVisibility() != GONE) {
                totalAuthors++;
            }
        }
        // n visible faces need (n - 1) * faceStep + avatarSize; the user avatar adds one more
        // step, giving n * faceStep + avatarSize.
        if (!displayUserAvatar) {
            totalAuthors--;
        }
        // With step 30 and avatar 40: 8 faces without the user avatar give 7 * 30 + 40 = 250, and
        // 280 with it. No faces and no user avatar give -1, so the width is 0.
        int contentWidth = totalAuthors < 0 ? 0 : totalAuthors * faceStep + avatarSize;
        setMeasuredDimension(contentWidth + getPaddingLeft() + getPaddingRight(), avatarSize + getPaddingTop() + getPaddingBottom());
    }

    public void setDisplayUserAvatar(boolean displayUserAvatar) {
        this.displayUserAvatar = displayUserAvatar;
        // Takes effect at once; onMeasure sets the same visibility again whenever a face is
        // enabled.
        userAvatarView.setVisibility(displayUserAvatar ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets a list of Authors, the avatars of which will be displayed
     */
    public void setFacePileList(List<Author> authors) {
        this.authors = authors;
        // Face views are created and images loaded in the next measure, not here.
        requestLayout();
    }

    public final void init(Context context) {
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.facepile_avatar_size);
        overlapSize = context.getResources().getDimensionPixelSize(R.dimen.facepile_overlap);
        // For example, avatar 40 and overlap 10 give a step of 30.
        faceStep = avatarSize - overlapSize;

        userAvatarView = new FLMediaView(context);
        userAvatarView.setLayoutParams(new MarginLayoutParams(avatarSize, avatarSize));

        if (currentAccount != null) {
            loadAvatar(currentAccount.getName(), currentAccount.getIcon(), userAvatarView);
        } else {
            // Without an account, load the default avatar
            loadAvatar(null, null, userAvatarView);
        }
        addView(userAvatarView);
        // Stays hidden until setDisplayUserAvatar(true) is called, or until a measure with
        // displayUserAvatar set enables at least one face.
        userAvatarView.setVisibility(View.GONE);
    }

    public final void loadAvatar(@Nullable String userName, @Nullable String imageUrl, FLMediaView view) {
        // Built on every call. It is shown directly when there is no URL, and otherwise serves as
        // the placeholder while the remote image loads with a circular crop.
        Drawable defaultAvatarDrawable = ItemDisplayUtil.createDefaultAvatarDrawable(getContext(), userName, avatarSize);
        if (TextUtils.isEmpty(imageUrl)) {
            view.setDrawable(defaultAvatarDrawable);
        } else {
            Load.with(getContext()).load(imageUrl).placeholder(defaultAvatarDrawable).circleCrop().into(view);
        }
    }
}
