/*
 * Lays out an email subscription form, horizontally centered. An icon, title and body come first,
 * then an email field, a subscribe button and terms text. onFinishInflate binds the children and
 * hides the soft keyboard when the email field loses focus. onMeasure measures each child against
 * the parent's specs. onLayout then picks one of two vertical arrangements, depending on whether
 * the content height reaches 514 dp.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.toolbox.AndroidUtil;

public class EmailSubscriptionView extends FLViewGroup {

    ImageView iconImageView;
    TextView titleTextView;
    TextView bodyTextView;
    EditText emailInputEditText;
    TextView subscribeButton;
    TextView termsOfAgreement;

    public EmailSubscriptionView(Context context) {
        super(context);
    }

    public EmailSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailSubscriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because emailInputEditText is null until ButterKnife assigns
        // it.
        ButterKnife.bind(this);
        emailInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the window token of the field that lost focus, so the keyboard closes
                    // as soon as the user leaves the input.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildNoMargins(iconImageView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(titleTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(bodyTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(emailInputEditText, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(subscribeButton, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(termsOfAgreement, widthMeasureSpec, heightMeasureSpec);

        // Takes exactly the sizes from the specs and ignores the children's measured sizes.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        // Holds the x-coordinate of the content area's right edge, measured from this view's left.
        int paddingRight = r - l - getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int alignment = Gravity.CENTER_HORIZONTAL;

        int y = paddingTop;
        // The icon sits at the top in both arrangements. The value each layoutTopAligned call
        // returns advances y.
        y += layoutTopAligned(iconImageView, y, paddingLeft, paddingRight, alignment);

        boolean regularLayout = b - t - getPaddingTop() - getPaddingBottom() >= AndroidUtil.dpToPx(getContext(), 514);
        if (regularLayout) {
            // Enough room: stack from the top and center the email form in the remaining space
            y += layoutTopAligned(titleTextView, y, paddingLeft, paddingRight, alignment);
            y += layoutTopAligned(bodyTextView, y, paddingLeft, paddingRight, alignment);

            int emailInputHeight = sumHeightsWithMargins(emailInputEditText, subscribeButton, termsOfAgreement);
            // Splits the leftover space evenly above and below the form. For example, content
            // bottom 1000, y 400 and form height 300 give an offset of 150. A negative leftover is
            // clamped to 0.
            y += Math.max(0, (b - t - getPaddingBottom() - y - emailInputHeight) / 2);

            y += layoutTopAligned(emailInputEditText, y, paddingLeft, paddingRight, alignment);
            y += layoutTopAligned(subscribeButton, y, paddingLeft, paddingRight, alignment);
            y += layoutTopAligned(termsOfAgreement, y, paddingLeft, paddingRight, alignment);
        } else {
            // Not enough room: stack the remaining views upwards from the bottom
            y = b - t - paddingBottom;
            // Placed in reverse order, so the terms sit lowest and the title highest. Each call's
            // result moves y upward.
            y -= layoutBottomAligned(termsOfAgreement, y, paddingLeft, paddingRight, alignment);
            y -= layoutBottomAligned(subscribeButton, y, paddingLeft, paddingRight, alignment);
            y -= layoutBottomAligned(emailInputEditText, y, paddingLeft, paddingRight, alignment);
            y -= layoutBottomAligned(bodyTextView, y, paddingLeft, paddingRight, alignment);
            y -= layoutBottomAligned(titleTextView, y, paddingLeft, paddingRight, alignment);
        }
    }
}
