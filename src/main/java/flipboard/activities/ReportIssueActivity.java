/*
 * Collects a bug report from a form and submits it, then offers the created issue's link. onCreate
 * reads optional extras from the launching intent: a screenshot File and AML context strings. It
 * fills the e-mail field from stored addresses and the signed-in account, and builds four spinners
 * of SpinnerOption entries, each pairing a shown name with a submitted value. It also prebuilds
 * the progress, send-failure, discard and confirmation dialogs, which the small listener classes
 * tie back to the activity. sendIssue checks the e-mail, shows progress and starts
 * JiraClient.reportIssue with a SendCallback, then saves the used address first in a delimited
 * preference string. SendCallback closes progress and opens either the link dialog from
 * showIssueLinkDialog or the retry dialog.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLButton;
import flipboard.gui.Toaster;
import flipboard.gui.dialog.CancelableDialog;
import flipboard.gui.dialog.FlipDialogBuilder;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.JiraClient;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReportIssueActivity extends FlipboardActivity {
	static final Log log = Log.create("report issue");
	/**
	 * Prefilled with the signed-in account's address, with previousEmails as its suggestion list.
	 */
	AutoCompleteTextView emailField;
	EditText summaryField;
	private EditText descriptionField;
	private Spinner priorityOrTypeSpinner, platformSpinner, reproducibilitySpinner, localeSpinner;
	/**
	 * Built once in onCreate and shown by SendCallback on failure; its retry button calls
	 * sendIssue again.
	 */
	AlertDialog sendErrorDialog;
	/**
	 * Shown by sendIssue and closed by SendCallback on either outcome; it is not cancelable, but a
	 * cancel would finish the activity through ProgressCancelListener.
	 */
	CancelableDialog progressDialog;
	/**
	 * Read from the intent extra under screenshotExtraKey; null when absent, which skips both the
	 * preview and the temp copy.
	 */
	private File screenshotFile;
	/**
	 * Extra key under which a caller passes the screenshot; onCreate casts the extra to File, so
	 * it must hold a File.
	 */
	public static String screenshotExtraKey = "screenshot_file";
	/**
	 * Suggestions for the e-mail field; sendIssue keeps the latest address at index 0 and persists
	 * the whole list.
	 */
	private List<String> previousEmails;

	// project aml
	private String flipmagPartnerId, amlUrl, feedId, feedData, itemData;

	/**
	 * Copy of the screenshot that sendIssue writes into the external cache directory.
	 */
	File tempScreenshotFile;
	/**
	 * A builder rather than a dialog: showIssueLinkDialog adds the copy and e-mail buttons for
	 * each created issue.
	 */
	FlipDialogBuilder confirmDialog;
	/**
	 * When true, sendIssue finishes the activity right after starting the send and saving the
	 * addresses.
	 */
	boolean finishOnSend;
	private AlertDialog backDialog;

	/**
	 * Joined with an issue key to form the link that is copied or e-mailed.
	 */
	public final String jiraBaseUrl = "https://issues.tracker.example/browse/";
	/**
	 * Source of fresh view ids; every form row shares the same child ids (row_input, row_spinner),
	 * so each input is given its own id from here, counting up.
	 */
	private int nextViewId = 234239;

	@Override
	protected final void useUserOrientation() {
		// Lets the screen follow the user's orientation setting.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	// Shows the dialog offering to copy or e-mail the link of a created issue
	static void showIssueLinkDialog(ReportIssueActivity activity, FlipDialogBuilder builder, String issueKey) {
		// The dialog is created before the listeners are attached because the e-mail listener must
		// hold that dialog to dismiss it. Both the builder's container, which may be null, and the
		// new layout get the dialog background colour.
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup container = builder.getContainer();
		if (container != null) {
			container.setBackgroundColor(activity.getResources().getColor(flipboard.cn.R.color.dialog_background));
		}
		layout.setBackgroundColor(activity.getResources().getColor(flipboard.cn.R.color.dialog_background));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		FLButton copyButton = new FLButton(activity, null);
		copyButton.setTextSize(20.0F);
		copyButton.setText("Copy Link");
		FLButton emailButton = new FLButton(activity, null);
		emailButton.setTextSize(20.0F);
		emailButton.setText("Email");
		layout.addView(copyButton);
		layout.addView(emailButton);
		builder.setView(layout);
		AlertDialog dialog = builder.create();
		copyButton.setOnClickListener(new CopyLinkClickListener(activity, issueKey));
		emailButton.setOnClickListener(new EmailLinkClickListener(activity, issueKey, dialog));
		// Shows only while the activity is active; an exception from show is logged and not
		// rethrown.
		if (activity.isActive()) {
			try {
				dialog.show();
			} catch (Exception e) {
				Log.main.error(e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView if the activity is already finishing, so none of the view
		// lookups below run.
		if (isFinishing()) {
			return;
		}

		setContentView(LayoutIds.report_issue);
		boolean projectIsAml = false;
		// Every extra is optional; without them projectIsAml stays false and the AML context
		// fields stay null, and they are still passed to reportIssue.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			screenshotFile = (File) extras.get(screenshotExtraKey);
			// Only an exact "AML" project_type preselects the AML platform option below.
			projectIsAml = "AML".equals(extras.getString("project_type"));
			flipmagPartnerId = extras.getString("flipmag_partner_id");
			amlUrl = extras.getString("aml_url");
			feedId = extras.getString("feed_id");
			feedData = extras.getString("feed_data");
			itemData = extras.getString("item_data");
		}
		FLActionBar actionBar = (FLActionBar) findViewById(ViewIds.action_bar);
		actionBar.showUpButton(true, true);

		View email = findViewById(ViewIds.report_issue_email);
		TextView label = (TextView) email.findViewById(ViewIds.row_label);
		emailField = (AutoCompleteTextView) email.findViewById(ViewIds.row_input);
		emailField.setHint(StringIds.report_issue_email_hint);

		previousEmails = new ArrayList<String>();
		// Stored addresses are joined by a delimiter and split back here. For example,
		// "a@xe-maildelimiterb@ye-maildelimiter" gives [a@x, b@y], because split drops trailing
		// empty pieces. An empty preference gives [""], and that element is removed further down.
		previousEmails.addAll(Arrays
			.asList(flipboardManager.prefs.getString("reporting_issue_previously_used_email_addresses", "").split(("e-maildelimiter"))));

		// The account's address prefills the field and is appended to the suggestions if it is not
		// already there; a null address is cleared by the removal below.
		Account sub = flipboardManager.getUser().getAccountForService("flipboard");
		if (sub != null) {
			emailField.setText(sub.getEmail());
			if (!previousEmails.contains(sub.getEmail())) {
				previousEmails.add(sub.getEmail());
			}
		}
		// Removes every null element, such as a missing account address.
		previousEmails.removeAll(Collections.singleton(null));

		// Only index 0 is checked because an empty stored preference yields exactly one empty
		// element at the front, ahead of any appended account address.
		if (previousEmails.size() > 0 && previousEmails.get(0).length() == 0) {
			previousEmails.remove(0);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutIds.email_dropdown_item, previousEmails);
		emailField.setAdapter(adapter);
		emailField.setThreshold(0);
		emailField.setId(nextViewId++);
		// Each tap on the field reopens the suggestion list.
		emailField.setOnClickListener(new EmailFieldClickListener(this));
		label.setText(StringIds.report_issue_email);

		View summary = findViewById(ViewIds.report_issue_summary);
		summaryField = (EditText) summary.findViewById(ViewIds.row_input);
		summaryField.setId(nextViewId++);

		View desc = findViewById(ViewIds.report_issue_description);
		descriptionField = (EditText) desc.findViewById(ViewIds.row_input);
		descriptionField.setId(nextViewId++);

		View platform = findViewById(ViewIds.report_issue_project);
		TextView platformLabel = (TextView) platform.findViewById(ViewIds.row_label);
		platformLabel.setText(StringIds.report_issue_project);
		platformSpinner = (Spinner) platform.findViewById(ViewIds.row_spinner);
		platformSpinner.setId(nextViewId++);
		// The order matters: index 1 is the AML entry that projectIsAml selects, and each option
		// shows its name through toString and submits its value.
		ArrayAdapter<SpinnerOption> platformAdapter = new ArrayAdapter<SpinnerOption>(this, LayoutIds.spinner_item,
			new SpinnerOption[]{
				new SpinnerOption(this, "Android", "AND"),
				new SpinnerOption(this, "Article Markup (AML)", "AML"),
				new SpinnerOption(this, "Flipmag templates (FLM)", "FLM"),
				new SpinnerOption(this, "Localization (LOC)", "LOC")
			});
		platformAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		platformSpinner.setAdapter(platformAdapter);
		if (projectIsAml) {
			platformSpinner.setSelection(1);
		}

		View priority = findViewById(ViewIds.report_issue_type);
		TextView priorityLabel = (TextView) priority.findViewById(ViewIds.row_label);
		priorityLabel.setText(StringIds.report_issue_type);
		priorityOrTypeSpinner = (Spinner) priority.findViewById(ViewIds.row_spinner);
		priorityOrTypeSpinner.setId(nextViewId++);
		// The chosen entry's value is sent as the priority argument of reportIssue.
		ArrayAdapter<SpinnerOption> priorityAdapter = new ArrayAdapter<SpinnerOption>(this, LayoutIds.spinner_item,
			new SpinnerOption[]{
				new SpinnerOption(this, "Bug", "1"),
				new SpinnerOption(this, "Improvement", "4")
			});
		priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priorityOrTypeSpinner.setAdapter(priorityAdapter);

		View repro = findViewById(ViewIds.report_issue_reproducibility);
		TextView reproLabel = (TextView) repro.findViewById(ViewIds.row_label);
		reproLabel.setText(StringIds.report_issue_reproducibility);
		reproducibilitySpinner = (Spinner) repro.findViewById(ViewIds.row_spinner);
		reproducibilitySpinner.setId(nextViewId++);
		// The chosen entry's value is sent unchanged as the reproducibility argument.
		ArrayAdapter<SpinnerOption> reproducibilityAdapter = new ArrayAdapter<SpinnerOption>(this, LayoutIds.spinner_item,
			new SpinnerOption[]{
				new SpinnerOption(this, "I didn't try", "10920"),
				new SpinnerOption(this, "Always", "10921"),
				new SpinnerOption(this, "Sometimes", "10922"),
				new SpinnerOption(this, "Rarely", "10923")
			});
		reproducibilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reproducibilitySpinner.setAdapter(reproducibilityAdapter);

		View locale = findViewById(ViewIds.report_issue_locale);
		TextView localeLabel = (TextView) locale.findViewById(ViewIds.row_label);
		localeLabel.setText(StringIds.report_issue_locale);
		localeSpinner = (Spinner) locale.findViewById(ViewIds.row_spinner);
		localeSpinner.setId(nextViewId++);
		Locale currentLocale = getResources().getConfiguration().locale;
		List<SpinnerOption> localesAdapter = new ArrayList<SpinnerOption>();
		// Every locale the runtime knows is listed, all with the same value, so sendIssue submits
		// the chosen option's name instead.
		Locale[] availableLocales = Locale.getAvailableLocales();
		int index = 0, currentLocaleIndex = 0;
		for (Locale availableLocale : availableLocales) {
			localesAdapter.add(new SpinnerOption(this, availableLocale.getDisplayName(), "10532"));
			// Matching is by display name. When nothing matches, index 0 stays selected; when
			// several match, the last one wins.
			if (currentLocale.getDisplayName().equals(availableLocale.getDisplayName())) {
				currentLocaleIndex = index;
			}
			index++;
		}
		ArrayAdapter<SpinnerOption> localesAdapter2 = new ArrayAdapter<SpinnerOption>(this, LayoutIds.spinner_item, localesAdapter);
		localesAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		localeSpinner.setAdapter(localesAdapter2);
		localeSpinner.setSelection(currentLocaleIndex);

		if (screenshotFile != null) {
			ImageView image = (ImageView) findViewById(ViewIds.report_issue_screenshot);
			image.setImageURI(Uri.fromFile(screenshotFile));
		}
		// These dialogs are built once here and reused by sendIssue, onBackPressed and
		// SendCallback, so they must exist before any send starts.
		progressDialog = new CancelableDialog(this, StringIds.report_issue_sending);
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressDialog.setCancelable(false);

		FlipDialogBuilder builder = new FlipDialogBuilder(this);
		builder.setTitle(StringIds.report_issue_send_failed);
		builder.setCancelable(false);
		// Retry runs sendIssue again with the form's current values; cancel only closes the
		// dialog.
		builder.setPositiveButton(StringIds.retry, new IssueConfirmListener(this));
		builder.setNegativeButton(StringIds.cancel, null);
		sendErrorDialog = builder.create();

		FlipDialogBuilder builder2 = new FlipDialogBuilder(this);
		builder2.setTitle(StringIds.report_issue_discard_title);
		builder2.setMessage(StringIds.report_issue_discard_message);
		builder2.setCancelable(false);
		// Discard finishes the activity; continue editing only closes the dialog.
		builder2.setPositiveButton(StringIds.discard, new IssueCancelListener(this));
		builder2.setNegativeButton(StringIds.continue_editing, null);
		backDialog = builder2.create();

		// Kept as a builder so that showIssueLinkDialog can add the issue-specific buttons once
		// the key is known.
		confirmDialog = new FlipDialogBuilder(this);
		confirmDialog.setTitle(StringIds.report_issue_sent_title);
		confirmDialog.setCancelable(false);
		confirmDialog.setPositiveButton(StringIds.ok_button, new NoticeListener(this));
	}

	/**
	 * Called by the form's send button and, with a null view, by the retry dialog; the view is
	 * never read.
	 */
	public void sendIssue(View v) {
		// The screenshot is copied to a temp .jpg in the external cache only when external storage
		// is mounted and a screenshot exists. An IOException is printed and the send continues.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && screenshotFile != null) {
			File dir = getExternalCacheDir();
			try {
				tempScreenshotFile = File.createTempFile("flip_screenshot", ".jpg", dir);
				FileInputStream in = new FileInputStream(screenshotFile);
				FileOutputStream out = new FileOutputStream(tempScreenshotFile);
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns no bytes.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String priority = ((SpinnerOption) priorityOrTypeSpinner.getSelectedItem()).getValue();
		String email = String.valueOf(emailField.getText());
		// An empty address stops the send with a toast, before the progress dialog is shown.
		if (email == null || email.length() == 0) {
			Toaster.show(this, getString(StringIds.report_issue_email_required));
			return;
		}

		showCancelable(progressDialog);

		String summary = String.valueOf(summaryField.getText());
		String description = String.valueOf(descriptionField.getText());
		String platform = ((SpinnerOption) platformSpinner.getSelectedItem()).getValue();
		String reproducibility = ((SpinnerOption) reproducibilitySpinner.getSelectedItem()).getValue();
		// The locale is sent by its display name, since every locale option carries the same
		// value.
		String locale = ((SpinnerOption) localeSpinner.getSelectedItem()).name;
		// The report runs asynchronously; the code below runs right away, without waiting for the
		// SendCallback result.
		JiraClient.reportIssue(platform, summary, priority, email, description, locale, reproducibility,
			flipmagPartnerId, amlUrl, feedId, feedData, itemData, screenshotFile, new SendCallback(this, email));

		// Removing the address before inserting it keeps it from appearing twice. For example, [b,
		// a] after sending a becomes [a, b].
		if (email.length() != 0) {
			previousEmails.remove(email);
			previousEmails.add(0, email);
		}

		// Each address is followed by the delimiter, so the saved string ends with one, and
		// onCreate's split discards the trailing empty piece.
		StringBuilder emailsString = new StringBuilder();
		for (String previousEmail : previousEmails) {
			emailsString.append(previousEmail);
			emailsString.append("e-maildelimiter");
		}

		SharedPreferences.Editor editor = flipboardManager.prefs.edit();
		editor.putString("reporting_issue_previously_used_email_addresses", emailsString.toString());
		// commit writes synchronously, so the list is saved before the activity may finish below.
		editor.commit();

		if (finishOnSend) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves at once; the discard dialog decides.
		showCancelable(backDialog);
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// by default show email auto complete list
		if (emailField.length() == 0) {
			emailField.showDropDown();
		}
	}

	/** A spinner entry: shown by its name, reported by its value. */
	static class SpinnerOption {
		final String name;
		final String value;

		SpinnerOption(ReportIssueActivity activity, String name, String value) {
			this.name = name;
			this.value = value;
		}

		String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Opens the address suggestions on each tap, even when the field already holds text.
	 */
	static class EmailFieldClickListener implements View.OnClickListener {
		final ReportIssueActivity activity;

		EmailFieldClickListener(ReportIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.emailField.showDropDown();
		}
	}

	/** Puts the issue's link on the clipboard. */
	static class CopyLinkClickListener implements View.OnClickListener {
		final ReportIssueActivity activity;
		final String issueKey;

		CopyLinkClickListener(ReportIssueActivity activity, String issueKey) {
			this.activity = activity;
			this.issueKey = issueKey;
		}

		@Override
		public void onClick(View v) {
			// The clip's label is the issue key and its text is the full link; the toast shows the
			// same link.
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(issueKey, activity.jiraBaseUrl + issueKey));
			Toaster.show(activity, activity.jiraBaseUrl + issueKey);
		}
	}

	/** Opens an e-mail with the issue's link, and closes the link dialog. */
	static class EmailLinkClickListener implements View.OnClickListener {
		final ReportIssueActivity activity;
		final String issueKey;
		final AlertDialog dialog;

		EmailLinkClickListener(ReportIssueActivity activity, String issueKey, AlertDialog dialog) {
			this.activity = activity;
			this.issueKey = issueKey;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type asks for apps that send e-mail, with the key as subject and
			// the link as body. The link dialog is dismissed once the chooser has been started.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, issueKey);
			intent.putExtra(Intent.EXTRA_TEXT, activity.jiraBaseUrl + issueKey);
			activity.startActivity(Intent.createChooser(intent, issueKey));
			dialog.dismiss();
		}
	}

	/** The sending dialog goes away only with the screen. */
	static class ProgressCancelListener implements DialogInterface.OnCancelListener {
		final ReportIssueActivity activity;

		ProgressCancelListener(ReportIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
	}

	/** Retry of the failed send. */
	static class IssueConfirmListener implements DialogInterface.OnClickListener {
		final ReportIssueActivity activity;

		IssueConfirmListener(ReportIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passes null because sendIssue never reads its view argument.
			activity.sendIssue(null);
		}
	}

	/** Discarding the report leaves the screen. */
	static class IssueCancelListener implements DialogInterface.OnClickListener {
		final ReportIssueActivity activity;

		IssueCancelListener(ReportIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/** OK on the "sent" notice leaves the screen. */
	static class NoticeListener implements DialogInterface.OnClickListener {
		final ReportIssueActivity activity;

		NoticeListener(ReportIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/** Ends the sending dialog; a filed issue is announced with its link, a failure offers a retry. */
	static class SendCallback implements Flap.TypedResultObserver<String> {
		final ReportIssueActivity activity;
		final String email;

		SendCallback(ReportIssueActivity activity, String email) {
			this.activity = activity;
			this.email = email;
		}

		@Override
		public void notifySuccess(String issueKey) {
			// Logs the key with the reporter's address, then swaps the progress dialog for the
			// link dialog. That dialog's OK button finishes the activity through NoticeListener.
			log.info("issue %s reported by %s", issueKey, email);
			activity.closeCancelable(activity.progressDialog);
			showIssueLinkDialog(activity, activity.confirmDialog, issueKey);
		}

		@Override
		public void notifyFailure(String message) {
			log.warning("report failed: %s", message);
			// Progress must be closed before the retry dialog appears, since both are shown
			// through the same showCancelable mechanism.
			activity.closeCancelable(activity.progressDialog);
			activity.showCancelable(activity.sendErrorDialog);
		}
	}
}
