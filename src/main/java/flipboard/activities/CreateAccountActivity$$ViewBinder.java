/*
 * Connects a CreateAccountActivity to its layout. bind finds the create button and the password,
 * email and full-name fields in the source and stores them in the activity's fields. It wires the
 * button's click to onButtonClicked and each field's focus change to editTextFocusChanged. The
 * returned InnerUnbinder keeps the same four views so that unbind can later clear the fields and
 * detach those listeners.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

@SuppressWarnings("unchecked")
/**
 * binder class for {@link CreateAccountActivity}
 */
public class CreateAccountActivity$$ViewBinder<T extends CreateAccountActivity> implements ViewBinder {

    /**
     * Each lookup uses findRequiredView, so a layout that lacks any of the four ids fails here
     * instead of leaving a null field. The description strings only feed that error message.
     */
    @Override
    public final Unbinder bind(final Finder finder, Object target, Object source) {
        final T activity = (T) target;

        InnerUnbinder unbinder = new InnerUnbinder<T>(activity);

        View viewCreateButton = finder.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onButtonClicked'");
        activity.createButton = finder.castView(viewCreateButton, R.id.create_button, "field 'createButton'");
        unbinder.createButtonView = viewCreateButton;
        // A debouncing listener, so rapid repeat taps on the create button do not each reach
        // onButtonClicked.
        viewCreateButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onButtonClicked();
            }
        });

        View viewEditPassword = finder.findRequiredView(source, R.id.create_account_edit_password, "field 'editPassword' and method 'editTextFocusChanged'");
        activity.editPassword = finder.castView(viewEditPassword, R.id.create_account_edit_password, "field 'editPassword'");
        unbinder.editPasswordView = viewEditPassword;
        // All three fields share the same handler. castParam converts the View argument to the
        // parameter type editTextFocusChanged expects, and that method tells the fields apart by
        // id.
        viewEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                activity.editTextFocusChanged(finder.castParam(view, "onFocusChange", 0, "editTextFocusChanged", 0), hasFocus);
            }
        });

        View viewEditEmail = finder.findRequiredView(source, R.id.create_account_edit_email, "field 'editEmail' and method 'editTextFocusChanged'");
        activity.editEmail = finder.castView(viewEditEmail, R.id.create_account_edit_email, "field 'editEmail'");
        unbinder.editEmailView = viewEditEmail;
        viewEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                activity.editTextFocusChanged(finder.castParam(view, "onFocusChange", 0, "editTextFocusChanged", 0), hasFocus);
            }
        });

        View viewEditFullname = finder.findRequiredView(source, R.id.create_account_edit_fullname, "field 'editFullname' and method 'editTextFocusChanged'");
        activity.editFullname = finder.castView(viewEditFullname, R.id.create_account_edit_fullname, "field 'editFullname'");
        unbinder.editFullnameView = viewEditFullname;
        viewEditFullname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                activity.editTextFocusChanged(finder.castParam(view, "onFocusChange", 0, "editTextFocusChanged", 0), hasFocus);
            }
        });

        return unbinder;
    }

    /**
     * Holds the bound activity and the four views while the binding lasts. A null target marks
     * that unbind has already run.
     */
    protected static class InnerUnbinder<T extends CreateAccountActivity> implements Unbinder {

        private T target;

        View createButtonView;
        View editPasswordView;
        View editEmailView;
        View editFullnameView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call finds target null and throws instead of working on cleared
            // views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.createButton = null;
            target.editPassword = null;
            target.editEmail = null;
            target.editFullname = null;

            createButtonView.setOnClickListener(null);
            createButtonView = null;
            editPasswordView.setOnFocusChangeListener(null);
            editPasswordView = null;
            editEmailView.setOnFocusChangeListener(null);
            editEmailView = null;
            editFullnameView.setOnFocusChangeListener(null);
            editFullnameView = null;

            // Cleared last, so any later unbind call fails the check above.
            target = null;
        }
    }
}
