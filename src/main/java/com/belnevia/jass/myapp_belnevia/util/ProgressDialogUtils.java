/*
 * Keeps one ProgressDialog, and the Context it was built with, in static fields, so the whole app
 * shares a single dialog. showProgressDialog reuses the dialog only for the same context. ShowText
 * changes the message of an existing dialog, and dismissProgressDialog always clears both fields.
 */
package com.belnevia.jass.myapp_belnevia.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
    private static ProgressDialog mProgressDialog;
    private static Context mcontext;

    public static void showProgressDialog(Context context, CharSequence message) {
        // A new dialog is built when there is none or the context differs. Otherwise the existing
        // one is shown again with its old message.
        if (mProgressDialog == null || mcontext != context) {
            mcontext = context;
            mProgressDialog = ProgressDialog.show(mcontext, "", message);
            mProgressDialog.setCancelable(true);
        } else {
            mProgressDialog.show();
        }
    }

    public static void ShowText(Context context, CharSequence message) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public static boolean isShowing() {
        return mProgressDialog == null ? false : mProgressDialog.isShowing();
    }

    public static void dismissProgressDialog() {
        try {

            if (mProgressDialog != null && mProgressDialog.isShowing() && mcontext != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            // Cleared even if dismiss throws, so the next show builds a fresh dialog.
            mProgressDialog = null;
            mcontext = null;
        }
    }
}
