/*
 * A MaterialDialog subclass with two builders that give it an interface shaped like the platform
 * AlertDialog.Builder. Builder is the API callers use: each setter forwards to a wrapped
 * MaterialDialogBuilder, and the button setters also store DialogInterface.OnClickListener
 * callbacks on it. create calls buildAlertDialog, which turns those listeners into one library
 * ButtonCallback and constructs the dialog, and show also displays it. toGravityEnum maps Android
 * Gravity constants to the library's enum for content alignment.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;

/**
 * The dialog adds only its onCreate window settings; everything else comes from the builder passed
 * to the constructor.
 */
@SuppressWarnings("PMD")
public class FLAlertDialog extends MaterialDialog {
    /**
     * Only START, END, CENTER and CENTER_HORIZONTAL are mapped. Any other value, such as
     * Gravity.LEFT or CENTER_VERTICAL|START, throws when FlipboardManager.instance.trackRunnables
     * is true, and otherwise logs an error and falls back to START.
     */
    public static GravityEnum toGravityEnum(int gravity) {
        switch (gravity) {
            case Gravity.START:
                return GravityEnum.START;
            case Gravity.END:
                return GravityEnum.END;
            case Gravity.CENTER:
            case Gravity.CENTER_HORIZONTAL:
                return GravityEnum.CENTER;
            default:
                if (FlipboardManager.instance.trackRunnables) {
                    throw new RuntimeException("Invalid gravity");
                } else {
                    Log.e("FLAlertDialog", "Invalid gravity param");
                    return GravityEnum.START;
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dialog.onCreate runs when the dialog is first shown, so these window settings take
        // effect after construction.
        super.onCreate(savedInstanceState);
        // 设置可取消
        setCancelable(true);
        // 让dialog可以获取焦点并弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * The library reads every setting from the builder here.
     */
    public FLAlertDialog(MaterialDialogBuilder builder) {
        super(builder);
    }

    /**
     * Extends the library builder with three platform-style listeners, and on creation applies the
     * app typefaces and link_blue to the positive and negative buttons.
     */
    public static class MaterialDialogBuilder extends MaterialDialog.Builder {
        /**
         * A null listener means the button has none, and then the dismissal rule in
         * buildAlertDialog applies.
         */
        public DialogInterface.OnClickListener positiveListener = null;

        public DialogInterface.OnClickListener negativeListener = null;

        public DialogInterface.OnClickListener neutralListener = null;

        public MaterialDialogBuilder(@NonNull Context context) {
            super(context);
            FlipboardManager instance = FlipboardManager.instance;
            // The medium typeface goes first and the normal one second, in the order the library's
            // typeface method takes them.
            typeface(instance.mediumTypeface, instance.normalTypeface);
            // The resource is resolved to a color value at construction time.
            positiveColor(context.getResources().getColor(R.color.link_blue));
            negativeColor(context.getResources().getColor(R.color.link_blue));
        }

        /**
         * The button callback is installed only if at least one listener is set. A button
         * without a listener dismisses the dialog here unless autoDismiss is set, in which case the
         * library dismisses it.
         */
        public FLAlertDialog buildAlertDialog() {
            if (positiveListener != null || negativeListener != null || neutralListener != null) {
                // One callback serves all three buttons, so each button that has no listener still
                // gets the dismissal branch.
                callback(new ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (negativeListener != null) {
                            // which is DialogInterface's BUTTON_NEGATIVE, which FLAlertDialog
                            // inherits through Dialog, so listeners see the same values as with a
                            // platform alert dialog.
                            negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                        } else {
                            if (!MaterialDialogBuilder.this.autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        if (neutralListener != null) {
                            neutralListener.onClick(dialog, BUTTON_NEUTRAL);
                        } else {
                            if (!MaterialDialogBuilder.this.autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, BUTTON_POSITIVE);
                        } else {
                            if (!MaterialDialogBuilder.this.autoDismiss) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }

            // Built from this builder after any callback has been installed, so the callback is
            // part of the dialog.
            return new FLAlertDialog(this);
        }
    }

    /**
     * The API callers use; context is kept for looking up strings, colors and layouts.
     */
    public static class Builder {
        public final MaterialDialogBuilder materialBuilder;
        public final Context context;

        public Builder(@NonNull Context context) {
            // The MaterialDialogBuilder constructor already sets the typefaces and the positive
            // and negative colors; they are set again here by resource id, along with the neutral
            // color.
            materialBuilder = new MaterialDialogBuilder(context);
            this.context = context;
            FlipboardManager instance = FlipboardManager.instance;
            materialBuilder.typeface(instance.mediumTypeface, instance.normalTypeface);
            materialBuilder.positiveColorRes(R.color.link_blue);
            materialBuilder.negativeColorRes(R.color.link_blue);
            materialBuilder.neutralColorRes(R.color.link_blue);
        }

        public Builder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            // The served library lists plain items, so each row shows its adapter item's text.
            CharSequence[] items = new CharSequence[adapter.getCount()];
            for (int i = 0; i < items.length; i++) {
                // String.valueOf renders each item through toString, or as "null" for a null item.
                // The adapter is read once here, so later changes to it do not reach the dialog.
                items[i] = String.valueOf(adapter.getItem(i));
            }
            materialBuilder.items(items);
            materialBuilder.itemsCallback(new ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Dismisses before calling the listener; setItems below calls its listener
                    // without dismissing here.
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                }
            });
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            materialBuilder.autoDismiss(autoDismiss);
            return this;
        }

        @NonNull
        public Builder setButtonColor(int whichButton, int color) {
            switch (whichButton) {
                case BUTTON_POSITIVE:
                    materialBuilder.positiveColor(color);
                    break;
                case BUTTON_NEGATIVE:
                    materialBuilder.negativeColor(color);
                    break;
                case BUTTON_NEUTRAL:
                    materialBuilder.neutralColor(color);
                    break;
                default:
                    throw new RuntimeException("Invalid button");
            }
            return this;
        }

        @NonNull
        public Builder setButtonColorRes(int whichButton, @ColorRes int color) {
            // The color resource is resolved with the builder's context when this method is
            // called.
            return setButtonColor(whichButton, context.getResources().getColor(color));
        }

        public Builder setCancelable(boolean cancelable) {
            materialBuilder.cancelable(cancelable);
            return this;
        }

        public Builder setGravity(int gravity) {
            // Goes through toGravityEnum, so an unsupported gravity may throw here.
            materialBuilder.contentGravity(toGravityEnum(gravity));
            return this;
        }

        public Builder setIcon(Drawable icon) {
            materialBuilder.icon(icon);
            return this;
        }

        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            materialBuilder.items(items);
            materialBuilder.itemsCallback(new ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    listener.onClick(dialog, which);
                }
            });
            return this;
        }

        public Builder setMessage(CharSequence charSequence) {
            materialBuilder.content(charSequence);
            return this;
        }

        public Builder setMessageRes(@StringRes int charSequenceRes) {
            materialBuilder.content(charSequenceRes);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            materialBuilder.negativeText(text);
            // Stored for buildAlertDialog to wire up when create is called.
            materialBuilder.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonRes(@StringRes int textRes, DialogInterface.OnClickListener listener) {
            // The string resource is resolved right away with the builder's context; the neutral
            // and positive variants do the same.
            return setNegativeButton(context.getString(textRes), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            materialBuilder.neutralText(text);
            materialBuilder.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButtonRes(@StringRes int textRes, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getString(textRes), listener);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            materialBuilder.cancelListener(listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            materialBuilder.dismissListener(listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            materialBuilder.positiveText(text);
            materialBuilder.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonRes(@StringRes int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, final int selectedIndex, final DialogInterface.OnClickListener listener) {
            materialBuilder.items(items);
            // Makes the library call back on every tap instead of only when the positive button is
            // pressed.
            materialBuilder.alwaysCallSingleChoiceCallback();
            materialBuilder.itemsCallbackSingleChoice(selectedIndex, new ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    listener.onClick(dialog, which);
                    // Returning true accepts the tap, so the selection moves to the tapped item.
                    return true;
                }
            });
            return this;
        }

        public Builder setTitle(CharSequence charSequence) {
            materialBuilder.title(charSequence);
            return this;
        }

        public Builder setTitleRes(@StringRes int charSequenceRes) {
            materialBuilder.title(charSequenceRes);
            return this;
        }

        public Builder setView(View view) {
            // Views that scroll on their own are not wrapped in another scroll view
            boolean wrapInScrollView = !((view instanceof ScrollView) || (view instanceof AdapterView) || (view instanceof WebView));
            // For example, a ListView passed here gets false and keeps its own scrolling, while a
            // LinearLayout gets true and is wrapped.
            materialBuilder.customView(view, wrapInScrollView);
            return this;
        }

        public Builder setViewRes(@LayoutRes int layoutRes) {
            // Inflated with the builder's context and no parent, then handled by the same scroll
            // rule as setView.
            return setView(View.inflate(context, layoutRes, null));
        }

        public FLAlertDialog create() {
            // Each call builds a new dialog from the builder's current settings.
            return materialBuilder.buildAlertDialog();
        }

        public FLAlertDialog show() {
            FLAlertDialog dialog = create();
            // The shown dialog is returned so the caller can dismiss it later.
            dialog.show();
            return dialog;
        }
    }
}
