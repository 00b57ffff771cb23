/*
 * Fills a MetricBar with metrics from either a commentary fetch or a section's sidebar groups, and
 * routes clicks on bound metrics to a click listener. Commentary results reach the shared observer
 * and are posted to the main thread before the metric listener and the bar see them. showMetrics
 * filters each list: table-of-contents counts are dropped, article counts go to the article-count
 * listener when one is set, and the rest are bound up to maxMetrics.
 */
package flipboard.gui.section.component;

import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.MetricBar;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class MetricBarComponent implements View.OnClickListener {
    public interface ArticleCountMetricListener {
        void onArticleCounted(String type, String displayValue, String numerValue);
    }

    public interface MetricListener {
        void onMetricsLoaded(List<Metric> metrics);
    }

    public final Flap.CommentaryObserver commentaryObserver = new Flap.CommentaryObserver() {
        @Override
        public void notifySuccess(final CommentaryResult x) {
            final List<Metric> profileMetrics = x.getProfileMetrics();
            if (profileMetrics != null) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // metricListener is called without a null check, so it must be set before
                        // any commentary result arrives; results without profile metrics are
                        // dropped.
                        MetricBarComponent.this.metricListener.onMetricsLoaded(profileMetrics);
                        MetricBarComponent.this.showMetrics(profileMetrics);
                    }
                });
            }
        }

        @Override
        public void notifyFailure(String errorMessage) {

        }
    };

    public interface OnMetricClickListener {
        void onMetricClicked(Metric metric);

        List getClickableMetricTypes();
    }

    public MetricBarComponent(MetricBar metricBar, int maxMetrics) {
        this.metricBar = metricBar;
        this.maxMetrics = maxMetrics;
    }

    /**
     * Leaves metricBar null and maxMetrics 0, so showMetrics binds nothing and only forwards
     * article counts.
     */
    public MetricBarComponent() {
    }

    public void loadPostMetrics(String remoteId) {
        // Wraps the post id in a fixed prefix and suffix to form the single commentary id
        // requested.
        List<String> remoteIds = Collections.singletonList("flipboard-_posts_:m:" + remoteId + "-0");
        FlipboardManager.instance.fetchCommentaryForIds(remoteIds, commentaryObserver);
    }

    public void fetchCommentary(FeedItem item, ArticleCountMetricListener listener) {
        // The article-count listener stays set after this call, so it also takes article counts
        // from later showMetrics calls, sidebar loads included.
        articleCountListener = listener;
        List<FeedItem> items = Collections.singletonList(item);
        FlipboardManager.instance.fetchActivityForItems(items, commentaryObserver);
    }

    public void setMetricListener(MetricListener metricListener) {
        this.metricListener = metricListener;
    }

    public void loadSidebarMetrics(Section section) {
        if (metricBar != null) {
            metricBar.clearItems();
        }
        section.getSidebarGroups().subscribe(new Action1<List<SidebarGroup>>() {
            @Override
            public void call(List<SidebarGroup> list) {
                if (list != null) {
                    for (SidebarGroup group : list) {
                        if (group.metrics != null) {
                            // showMetrics clears the bar on each call, so only the last group with
                            // metrics stays visible.
                            MetricBarComponent.this.showMetrics(group.metrics);
                        }
                    }
                }
            }
        });
    }

    public void showMetrics(List<Metric> metrics) {
        if (metricBar != null) {
            metricBar.clearItems();
        }
        // The cap uses the full list size, skipped entries included: with maxMetrics 3 and six
        // metrics, maxItemNum is 3 and the first three ordinary metrics are bound; later ones are
        // ignored, though an articles metric further down still reaches its listener.
        int maxItemNum = Math.min(maxMetrics, metrics.size());
        int count = 0;
        for (Metric metric : metrics) {
            if ("tocCount".equals(metric.type)) {
                //目录 avoid
            } else if (this.articleCountListener != null && "articles".equals(metric.type)) {
                this.articleCountListener.onArticleCounted(metric.type, metric.displayName, metric.value);
            } else if (count < maxItemNum) {
                if (metricBar != null) {
                    metricBar.bindMetric(metric, this);
                }
                count++;
            }
        }
    }

    public void setClickListener(OnMetricClickListener clickListener) {
        if (metricBar != null) {
            metricBar.setClickableMetricTypes(clickListener == null ? null : clickListener.getClickableMetricTypes());
        }
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Reports the click to the app-log tracker before dispatching; the clicked view's tag is
        // expected to hold its Metric.
        Tracker.onClick(view);
        if (this.clickListener != null) {
            this.clickListener.onMetricClicked((Metric) view.getTag());
        }
    }

    public MetricBar metricBar;
    public ArticleCountMetricListener articleCountListener;
    public MetricListener metricListener;
    public int maxMetrics = 0;
    public OnMetricClickListener clickListener;
}
