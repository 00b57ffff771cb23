package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.cn.R;

/**
 * Base view for education screens.
 * Subclasses render a model of type <E>.
 */
public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {
    /**
     * These fields are null until initViews binds them from the inflated layout; subclasses must
     * not touch them before the constructor finishes.
     */
    public FLTextView titleTextView;
    public FLTextView bodyTextView;
    public FLMediaView backgroundImageView;
    public FLButton buttonView;
    public ImageView headerIconView;

    public E model;

    public GenericEducationView(Context context) {
        this(context, null);
    }

    public GenericEducationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in every constructor path, so binding and click listeners are in place before any
        // setModel call.
        initViews();
    }

    /**
     * Inflate view and bind to class view properties
     */
    private void initViews() {
        ButterKnife.bind(inflate(getContext(), R.layout.generic_education_view, this));
        // Both the background and the button route clicks to this view's onClick, which subclasses
        // must supply.
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    /**
     * Set a model object to be rendered
     */
    public void setModel(E item) {
        model = item;
        // The model is stored first so updateViews always reads the new value.
        updateViews();
    }
    /**
     * subclasses must implement and update UI with <code>model</code>
     */
    public abstract void updateViews();
}
