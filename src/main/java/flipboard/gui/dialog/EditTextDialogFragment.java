/*
 * An alert dialog fragment whose custom view is a single edit text, set up from fields that must
 * be assigned before the dialog is created. onCreateDialog inflates the layout, hands it to the
 * parent as the custom view, and lets the parent build the dialog. It then applies each option
 * that was set; a value of -1, null or an empty validator list leaves the edit text's default.
 * getEditText returns the edit text only between onCreateDialog and onDestroyView, and null
 * otherwise.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.cn.R;
import flipboard.gui.FLEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑界面去编辑text的dialog
 */
public class EditTextDialogFragment extends FLAlertDialogFragment {
    public FLEditText editText = null;
    /**
     * 设置输入类型，默认-1，它类似TextView的inputType
     */
    public int inputType = -1;

    /**
     * -1 means no limit is applied, and maxLines below follows the same rule.
     */
    public int maxCharacters = -1;
    public boolean singleLine = false;
    /**
     * 设置默认输入的文本
     */
    public CharSequence text = null;

    public CharSequence hint = null;

    public List<METValidator> validators = new ArrayList<>();
    public int maxLines = -1;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        editText = view.findViewById(R.id.edit_text);
        // This has to come before super.onCreateDialog, which reads customView when it builds the
        // dialog.
        setCustomView(view);

        // The cast holds because the parent returns what FLAlertDialog.Builder.create builds,
        // which is an FLAlertDialog.
        FLAlertDialog dialog = (FLAlertDialog) super.onCreateDialog(bundle);

        if (inputType != -1) {
            // setRawInputType changes the keyboard type without changing how the text is
            // displayed.
            editText.setRawInputType(inputType);
        }
        if (maxCharacters != -1) {
            editText.setMaxCharacters(maxCharacters);
        }
        // Always applied, so the default of false forces multi-line entry unless
        // setSingleLine(true) was called.
        editText.setSingleLine(singleLine);
        if (hint != null) {
            editText.setHint(hint);
        }
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the preset text. For example, a preset of "abc" gives a
            // selection at 3.
            editText.setSelection(text.length());
        }
        if (!validators.isEmpty()) {
            for (METValidator validator : validators) {
                editText.addValidator(validator);
            }
        }
        if (maxLines != -1) {
            editText.setMaxLines(maxLines);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not hold on to the destroyed view, which means getEditText
        // returns null from here on.
        editText = null;
    }

    public void addValidator(METValidator validator) {
        validators.add(validator);
    }

    /**
     * show之后获取里面的textview拿到输入框的文本
     * do stuff with editText.getText();
     */
    @Nullable
    public FLEditText getEditText() {
        return editText;
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setHintRes(int id) {
        // Resolved right away through the application instance, so this works before the fragment
        // is attached.
        hint = flipboard.app.FlipboardApplication.instance.getString(id);
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
