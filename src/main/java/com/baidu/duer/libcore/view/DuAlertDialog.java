/*
 * Wraps the platform AlertDialog.Builder behind a smaller builder that takes string resource ids
 * for the message and both buttons, plus an optional key listener. create returns the platform
 * Dialog without showing it.
 */
package com.baidu.duer.libcore.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's alert dialog: a message with a positive and a negative button.
 */
public class DuAlertDialog {

    /**
     * An instance method, so callers first create a DuAlertDialog; the Builder constructor is
     * package-private.
     */
    public Builder createBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            builder.setOnKeyListener(listener);
            return this;
        }

        /**
         * Each call makes a new Dialog from the same settings; the caller shows it.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
