/*
 * Shows a full-page partner road block: a background image, a partner logo, read-count and
 * explanation texts, and underlined sign-in and subscribe links. onFinishInflate finds the child
 * views, so it must run before setService, which fills them from the partner's config service.
 * onFlipStateChanged marks the page as seen, setExitPath records how the user left, and
 * onDetachedFromWindow reports both in one display usage event.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Load;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;

public class RoadBlock extends FrameLayout implements FLViewIntf, MeterView {
    public FLMediaView backgroundImage;
    public FLStaticTextView readCountText;
    public FLStaticTextView explanationText;
    public ImageView serviceLogo;
    public FLTextView signInLink;
    public String service;
    /**
     * Stays cancel unless setExitPath is called before the view is detached.
     */
    public MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    /**
     * Set once the page has been fully shown; gates the usage event on detach.
     */
    public boolean hasDisplayed;

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pages that were never fully shown produce no display event.
        if (hasDisplayed) {
            UsageEvent.create(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner)
                    .set(UsageEvent.CommonEventData.target_id, service)
                    .set(UsageEvent.CommonEventData.display_style, MeteringHelper.MeteringViewUsageType.roadblockPage)
                    .set(UsageEvent.CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        backgroundImage = findViewById(R.id.background_image);
        readCountText = findViewById(R.id.read_count);
        explanationText = findViewById(R.id.explanation);
        signInLink = findViewById(R.id.sign_in_link);
        signInLink.setPaintFlags(signInLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both links are tagged with this view so their click handling can reach the road block.
        signInLink.setTag(this);
        FLTextView subscribeLink = findViewById(R.id.subscribe_link);
        subscribeLink.setPaintFlags(subscribeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subscribeLink.setTag(this);
        // Fills serviceLogo through the generated binder, after the manual lookups above.
        ButterKnife.bind(this);
    }

    public void setService(String service) {
        // Kept for the usage event and getService.
        this.service = service;

        ConfigService configService = FlipboardManager.instance.getConfigService(service);
        Load.with(getContext()).load(configService.meteringRoadblockBackgroundUrl).intoMediaView(backgroundImage);
        String fmt = Format.format(getResources().getString(R.string.sign_in_link_format), configService.displayName());
        signInLink.setText(fmt);
        String text = MeteringHelper.getStatusText(configService);
        // With no status text the read-count view keeps whatever text it already had; the same
        // holds for the explanation below.
        if (text != null) {
            // The max article count is passed twice, so the format string can use it in two
            // places.
            readCountText.setText(Format.format(text, configService.meteringMaxArticleCountPerSession, configService.meteringMaxArticleCountPerSession,
                    configService.displayName()));
        }

        String explanation = MeteringHelper.getExplanationText(configService);
        if (explanation != null) {
            explanationText.setText(Format.format(explanation, configService.meteringMaxArticleCountPerSession));
        }
        Load.with(getContext()).loadLogo(configService.meteringPartnerLogo).into(serviceLogo);
        // Tagging the logo with the service id lets code that gets the logo view know which
        // partner it belongs to.
        serviceLogo.setTag(service);
    }

    @Override
    public void onFlipStateChanged(boolean showing, int animatingDirection) {
        // A direction of zero means the flip has finished, so partially animated pages are not
        // counted as displayed.
        if (showing && animatingDirection == 0) {
            hasDisplayed = true;
        }
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.roadblockPage;
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }
}
