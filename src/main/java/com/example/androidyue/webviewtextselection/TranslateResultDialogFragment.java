/*
 * Builds a dialog that shows a title and a body of text handed in through the fragment arguments.
 * Callers get an instance from the static factory, which stores both strings in a Bundle. When the
 * fragment system asks for the dialog, it reads them back and shows them in an AlertDialog with
 * one OK button.
 */
package com.example.androidyue.webviewtextselection;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the translation of the text selected in a web view: its title and the translated content.
 */
public class TranslateResultDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by the factory that writes the strings and onCreateDialog that reads them
     * back.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    /**
     * Use this instead of the constructor so the strings go into the arguments, which a fragment
     * keeps when it is recreated.
     */
    public static TranslateResultDialogFragment newInstance(String title, String content) {
        TranslateResultDialogFragment fragment = new TranslateResultDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was built without the factory, since then no arguments were set.
        Bundle args = requireArguments();
        // The OK button has no listener of its own; an AlertDialog closes itself when any of its
        // buttons is clicked.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
