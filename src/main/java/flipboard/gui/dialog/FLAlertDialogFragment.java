/*
 * A dialog fragment that turns its public fields into an FLAlertDialog when the dialog is created.
 * onCreateDialog forwards each set field to an FLAlertDialog.Builder: title, message, gravity,
 * custom view, list source and button texts. It reports every tap to the response inherited from
 * FLDialogFragment, with null checks because the response may be unset. Null texts and arrays, a
 * layoutRes of zero, and a null view or adapter each leave that part out. The inherited
 * canceledOnTouchOutside is applied to the dialog after it is built.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;

/**
 * 显示alert dialog，对{@link FLDialogFragment}的封装，并且提供
 * {@link FLAlertDialog.Builder 在FLDialogFragment}加入message
 * items(单选列表）
 * confirm按钮
 * cancel按钮
 * 自定义view
 */
public class FLAlertDialogFragment extends FLDialogFragment {
    public String title;
    public String positiveText;
    public String negativeText;
    public String neutralText;
    /**
     * Shown as a single-choice list, with selectedIndex marking the checked row.
     */
    public String[] items;
    public int selectedIndex;
    /**
     * Only the text of each adapter item reaches the dialog, read once when the dialog is built.
     */
    public ListAdapter adapter;
    public CharSequence[] charSequenceItems;
    /**
     * A layout resource id that takes priority over customView when it is positive.
     */
    public int layoutRes;
    /**
     * When set, the view it creates replaces customView every time the dialog is created.
     */
    public ViewProvider viewProvider;
    public View customView;
    /**
     * Default is {@link Gravity#START}
     */
    public int gravity = Gravity.START;

    /**
     * Passed to the builder's setCancelable when the dialog is built (cancel by back key or by a
     * touch outside). Cancelling by a touch outside alone is the inherited canceledOnTouchOutside.
     */
    public boolean dialogCancelable = true;

    /**
     * Shows the items as a single-choice list with the given item selected.
     */
    public void setItems(String[] items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(getActivity());

        String title = this.title;
        if (title != null) {
            builder.setTitle(title);
        }

        // Always passed. START is the default, and values the mapping cannot handle are dealt with
        // in toGravityEnum.
        builder.setGravity(gravity);
        String message = this.message;
        if (message != null) {
            builder.setMessage(message);
        }

        if (viewProvider != null) {
            // Runs before the view choice below, so the provided view is used unless layoutRes is
            // also set. A new view is created for each dialog, which matters because onDestroyView
            // clears customView.
            setCustomView(viewProvider.createView(getActivity()));
        }

        // For example, if both layoutRes and customView are set, only the inflated layout is
        // shown.
        if (layoutRes > 0) {
            builder.setViewRes(layoutRes);
        } else if (customView != null) {
            builder.setView(customView);
        }
        // dialogCancelable sets whether the dialog can be cancelled at all. The inherited
        // canceledOnTouchOutside is applied separately after the dialog is built.
        builder.setCancelable(dialogCancelable);
        // Items, adapter and charSequenceItems all report the chosen index through
        // response.onItemClicked. The response may be null, so each listener checks it.
        if (items != null) {
            builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    // The tap is reported to the applog Tracker before the response sees it; every
                    // listener below does the same.
                    Tracker.onClick(dialog, which);
                    if (response != null) {
                        response.onItemClicked(FLAlertDialogFragment.this, which);
                    }
                }
            });
        }
        // If more than one list source is set, each later builder call replaces the earlier item
        // texts, so charSequenceItems is applied last.
        if (adapter != null) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    if (response != null) {
                        response.onItemClicked(FLAlertDialogFragment.this, which);
                    }
                }
            });
        }
        if (charSequenceItems != null) {
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int i) {
                    Tracker.onClick(dialog, i);
                    if (response != null) {
                        response.onItemClicked(FLAlertDialogFragment.this, i);
                    }
                }
            });
        }
        // Each button reports through its own callback: positive, neutral, negative.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    if (response != null) {
                        response.onPositiveClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    if (response != null) {
                        response.onNeutralClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    if (response != null) {
                        response.onNegativeClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }

        // create only builds the dialog; showing it is left to the DialogFragment.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the fragment lets go of the view. A dialog created again after
        // this needs viewProvider, layoutRes or a new setCustomView.
        customView = null;
        super.onDestroyView();
    }

    /**
     * Shows the items as a plain list; a tap reports the item's index.
     */
    public void setItems(CharSequence[] items) {
        this.charSequenceItems = items;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDialogCancelable(boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
    }

    public void setCustomView(View view) {
        customView = view;
    }

    public void setCharSequenceItems(CharSequence[] charSequenceItems) {
        // Writes the same field as setItems(CharSequence[]).
        this.charSequenceItems = charSequenceItems;
    }

    public void setNegativeTextRes(@StringRes int id) {
        // Resolved right away through the application instance, so this works before the fragment
        // is attached; the other Res setters do the same.
        negativeText = FlipboardApplication.instance.getString(id);
    }

    /**
     * set negative button text
     *
     * @param text null, no negative button shown
     */
    public void setNegativeText(String text) {
        negativeText = text;
    }

    public void setNeutralTextRes(@StringRes int id) {
        neutralText = FlipboardApplication.instance.getString(id);
    }

    public void setPositiveTextRes(@StringRes int id) {
        positiveText = FlipboardApplication.instance.getString(id);
    }

    /**
     * set confirm button text
     *
     * @param text null, no confirm button shown
     */
    public void setPositiveText(String text) {
        positiveText = text;
    }

    /**
     * An alias of setPositiveText, and the int overload below goes through setPositiveTextRes.
     */
    public void setPositiveButton(String text) {
        setPositiveText(text);
    }

    public void setPositiveButton(@StringRes int id) {
        setPositiveTextRes(id);
    }

    public void setNegativeButton(String text) {
        setNegativeText(text);
    }

    public void setNegativeButton(@StringRes int id) {
        setNegativeTextRes(id);
    }

    public void setNeutralButton(String text) {
        // Sets the field directly; null means no neutral button.
        neutralText = text;
    }

    public void setNeutralButton(@StringRes int id) {
        setNeutralTextRes(id);
    }

    public void setTitleRes(int id) {
        title = FlipboardApplication.instance.getString(id);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds the custom view on demand from the activity the fragment passes in onCreateDialog.
     */
    public interface ViewProvider {
        View createView(Context context);
    }
}
