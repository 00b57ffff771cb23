/*
 * Lays out an audio card. A header band is reserved at the top, and any remaining children are
 * stacked below it. A square cover sits under the header, centred horizontally, with a same-size
 * reflection view directly beneath it and a controls view flush with the cover's bottom at the
 * right edge. onMeasure sizes the stacked children first, then the controls, and gives the cover
 * whatever width and height remain. onLayout uses those measured sizes. bindViews must run before
 * measuring, because until then the three special fields are null and every child is treated as an
 * ordinary stacked child.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.ViewIds;
import flipboard.gui.HeaderLayout;

class AudioItemView$Container extends FrameLayout {
        /**
         * Supplies the header height reserved above all content in both passes; when null, no
         * space is reserved.
         */
        HeaderLayout headerLayout;
        View coverView;
        View iconView;
        View extraView;
        
        public AudioItemView$Container(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AudioItemView$Container(Context context) {
            super(context);
        }
        
        /**
         * Caches the cover, reflection and controls views by id so both passes can single them
         * out; a child missing from the layout leaves its field null, and that part is then
         * skipped.
         */
        final void bindViews(HeaderLayout header) {
            this.headerLayout = header;
            this.coverView = findViewById(ViewIds.cover);
            this.iconView = findViewById(ViewIds.coverReflection);
            this.extraView = findViewById(ViewIds.controls);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec) + 0;
            int height = MeasureSpec.getSize(heightMeasureSpec);
            
            // Starts as the header height and grows into a running total of the vertical space
            // already claimed, so later measurements only get what is left.
            int headerHeight = 0;
            if (this.headerLayout != null) {
                headerHeight = headerHeight + this.headerLayout.getHeaderHeight();
            }
            
            // measure the stacked children; the cover, its reflection and the extra view are measured below
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                // These three are sized separately after the stack, because the cover's size
                // depends on both the stack height and the controls width.
                if (child == this.coverView || child == this.iconView || child == this.extraView) {
                    continue;
                }
                
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // Passing the running total as heightUsed shrinks each stacked child's available
                // height by everything measured before it. The child's own height plus its
                // vertical margins is then added to the total.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, headerHeight);
                
                int measuredHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                
                headerHeight += measuredHeight;
            }

            // Stays 0 when the controls view is missing or GONE, so the cover can then use the
            // full content width.
            int extraViewWidth = 0;
            if (this.extraView != null) {
                if (this.extraView.getVisibility() != View.GONE) {
                    MarginLayoutParams params = (MarginLayoutParams) extraView.getLayoutParams();
                    // The controls get the height left under the header and stack. Their width,
                    // including horizontal margins, is kept to narrow the cover.
                    measureChildWithMargins(this.extraView, widthMeasureSpec, 0, heightMeasureSpec, headerHeight);
                    extraViewWidth = this.extraView.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                }
            }
            
            // cover
            if (this.coverView != null) {
                if (this.coverView.getVisibility() != View.GONE) {
                    MarginLayoutParams params = (MarginLayoutParams) this.coverView.getLayoutParams();
                    int w = width - getPaddingLeft() - getPaddingRight();
                    // The controls width is subtracted twice, reserving it on both sides so the
                    // centred cover never overlaps the right-aligned controls. For example, with
                    // width 600, no padding or margins and controls 100 wide, w becomes 400.
                    w -= extraViewWidth*2;
                    w -= (params.leftMargin + params.rightMargin);

                    int h = height - headerHeight - getPaddingTop() - getPaddingBottom() - params.topMargin - params.bottomMargin;
                    
                    // Keeps the smaller side, so the cover is square. Continuing the example, with
                    // height 800 and 300 already used, h is 500, so both become 400.
                    if (h > w) {
                        h = w;
                    } else {
                        w = h;
                    }
                    
                    // AT_MOST lets the cover come out smaller than the square limit. Later steps
                    // read its measured size, not w and h.
                    int measuredWidth = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
                    int measuredHeight = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
                    this.coverView.measure(measuredWidth, measuredHeight);
                    
                    if (iconView != null && iconView.getVisibility() != View.GONE) {
                        MarginLayoutParams iconParams = (MarginLayoutParams) iconView.getLayoutParams();
                        
                        int y = getPaddingTop() + headerHeight + params.topMargin + params.bottomMargin + this.coverView.getMeasuredHeight() + iconParams.topMargin + getPaddingBottom() + iconParams.bottomMargin;
                        
                        w = this.coverView.getMeasuredWidth();
                        h = this.coverView.getMeasuredHeight();
                        // The reflection is forced to exactly the cover's measured size so it
                        // mirrors the cover pixel for pixel.
                        measuredWidth = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                        measuredHeight = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                        iconView.measure(measuredWidth, measuredHeight);
                    }
                }
            }
            
            // Reports the full spec sizes whatever their mode, bounded below by the suggested
            // minimums, so the container fills the space offered, not its content.
            setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
                                 Math.max(height, getSuggestedMinimumHeight()));
        }
        
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // layout children that vertically layout from the bottom up
            int left = getPaddingLeft();
            // Stacked children are placed upward from the bottom padding edge, last child first,
            // so the final child ends up lowest.
            int bottom = (b-t) - getPaddingBottom();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                
                if (child == this.coverView || child == this.iconView || child == this.extraView) {
                    continue;
                }
                
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // Each child is left-aligned at padding plus its left margin and sits on the
                // current bottom line, raised by its bottom margin.
                child.layout(params.leftMargin + left, bottom - params.bottomMargin - h, params.leftMargin + left + w, bottom - params.bottomMargin);
                // Moves the bottom line up past this child and both its vertical margins, so the
                // next earlier child sits directly above.
                bottom -= h + params.bottomMargin + params.topMargin;
            }

            // layout children that vertically layout from the top down
            int top = getPaddingTop();
            // The cover starts just below the padding and the header band, matching the space
            // reserved during measuring.
            if (this.headerLayout != null) {
                top += this.headerLayout.getHeaderHeight();
            }

            // cover
            if (this.coverView != null) {
                if (this.coverView.getVisibility() != View.GONE) { 
                     MarginLayoutParams params = (MarginLayoutParams) coverView.getLayoutParams();

                     int w = this.coverView.getMeasuredWidth();
                     int h = this.coverView.getMeasuredHeight();
                     
                     // Centres the cover within the padded width. For example, with width 600,
                     // padding 20 on each side and a 400-wide cover, the left edge is 20 + 560/2 -
                     // 200 = 100.
                     int leftCoverPosition = getPaddingLeft() + ((r-l) - getPaddingLeft() - getPaddingRight())/2 - w/2;
                     
                     int topCoverPosition = top + params.topMargin;
                     int bottomCoverPosition = top + params.topMargin + h;
                     
                     coverView.layout(leftCoverPosition, topCoverPosition, leftCoverPosition + w, bottomCoverPosition);

                     // align the extra view to the right edge, level with the bottom of the cover
                     if (extraView != null) {
                         if (extraView.getVisibility() != View.GONE) {
                             MarginLayoutParams extraParams = (MarginLayoutParams) extraView.getLayoutParams();
                             int extraWidth = extraView.getMeasuredWidth();
                             int extraHeight = extraView.getMeasuredHeight();
                             // Placed against the container's right edge minus its right margin,
                             // not the padding, with its bottom level with the cover's bottom.
                             extraView.layout(r-l-extraParams.rightMargin-extraWidth, bottomCoverPosition-extraHeight, r-l-extraParams.rightMargin, bottomCoverPosition);
                         }
                     }
                     
                     if (iconView != null) {
                         if (iconView.getVisibility() != View.GONE) {
                             MarginLayoutParams iconParams = (MarginLayoutParams) iconView.getLayoutParams();
                             // Placed under the cover after its own top margin, sharing the
                             // cover's left edge so the two line up.
                             iconView.layout(leftCoverPosition, bottomCoverPosition + iconParams.topMargin, leftCoverPosition + iconView.getMeasuredWidth(), bottomCoverPosition + iconParams.topMargin +               iconView.getMeasuredHeight());
                         }
                     }
                     
                }
            }
        }
        
    }
