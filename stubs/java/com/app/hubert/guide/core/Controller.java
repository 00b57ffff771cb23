// Stand-in for NewbieGuide (com.app.hubert.guide, not on Maven Central): shows a guide's pages one
// after another over the activity's content (a dimmed layer with the highlighted views cut out and
// the guide layouts beside them), unless the guide's label has already been shown as often as
// allowed (counted in shared preferences). A tap on a highlight runs its click listener; a tap
// elsewhere moves to the next page when the page allows it.
package com.app.hubert.guide.core;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Builder builder;
    private final SharedPreferences sp;
    private final FrameLayout parent;
    private GuideLayout currentLayout;
    private int current;

    Controller(Builder builder) {
        this.builder = builder;
        this.sp = builder.activity.getSharedPreferences(PREFS, 0);
        this.parent = (FrameLayout) builder.activity.getWindow().getDecorView();
    }

    /**
     * Unlike the library, which keeps a showing flag and returns early from a second show() while
     * a guide is already up, this stub has no such guard, so each call that passes the count check
     * posts another first page on top.
     */
    public void show() {
        int shown = sp.getInt(builder.label, 0);
        if (!builder.alwaysShow && shown >= builder.showCounts) return;
        if (builder.guidePages.isEmpty()) return;
        parent.post(() -> {
            current = 0;
            showPage(builder.guidePages.get(0));
            if (builder.onGuideChangedListener != null) builder.onGuideChangedListener.onShowed(this);
            sp.edit().putInt(builder.label, shown + 1).apply();
        });
    }

    private void showPage(GuidePage page) {
        currentLayout = new GuideLayout(page);
        parent.addView(currentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showNextOrRemove() {
        if (current < builder.guidePages.size() - 1) {
            parent.removeView(currentLayout);
            current++;
            showPage(builder.guidePages.get(current));
        } else {
            remove();
        }
    }

    public void resetLabel(String label) {
        sp.edit().putInt(label, 0).apply();
    }

    public void remove() {
        if (currentLayout == null) return;
        parent.removeView(currentLayout);
        currentLayout = null;
        if (builder.onGuideChangedListener != null) builder.onGuideChangedListener.onRemoved(this);
    }

    private class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(GuidePage page) {
            super(builder.activity);
            this.page = page;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setClickable(true);
            if (page.getLayoutResId() != 0) {
                View view = LayoutInflater.from(getContext()).inflate(page.getLayoutResId(), this, false);
                addView(view);
                if (page.getOnLayoutInflatedListener() != null) page.getOnLayoutInflatedListener().onLayoutInflated(view, Controller.this);
            }
            post(() -> {
                for (HighLight highLight : page.getHighLights()) {
                    if (highLight.getOptions() != null && highLight.getOptions().relativeGuide != null) {
                        highLight.getOptions().relativeGuide.addTo(this, highLight.getRectF(this));
                    }
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(page.getBackgroundColor());
            for (HighLight highLight : page.getHighLights()) {
                RectF rect = highLight.getRectF(this);
                switch (highLight.getShape()) {
                    case CIRCLE:
                        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clearPaint);
                        break;
                    case OVAL:
                        canvas.drawOval(rect, clearPaint);
                        break;
                    case ROUND_RECTANGLE:
                        canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clearPaint);
                        break;
                    default:
                        canvas.drawRect(rect, clearPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            for (HighLight highLight : page.getHighLights()) {
                if (highLight.getRectF(this).contains(event.getX(), event.getY())
                        && highLight.getOptions() != null && highLight.getOptions().onClickListener != null) {
                    highLight.getOptions().onClickListener.onClick(this);
                    return true;
                }
            }
            if (page.isEverywhereCancelable()) showNextOrRemove();
            return true;
        }
    }
}
