/*
 * Carries the settings for a dialog: title, message, button texts, icon, custom view, style,
 * cancel flag and a listener for its three outcomes. A config is created only through the nested
 * Builder, which requires a Context, because the constructor is private. build() passes the
 * builder to that constructor, which copies every field, and the resulting fields stay public and
 * changeable.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogConfig {
    
    /**
     * The true default does not survive construction, because the constructor copies the builder's
     * cancelable, which is false unless setCancelable(true) was called.
     */
    public boolean cancelable = true;
    public DialogListener listener;
    public Context context;
    public String title;
    private DialogConfig(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.message = builder.message;
        this.positiveText = builder.positiveText;
        this.negativeText = builder.negativeText;
        this.cancelable = builder.cancelable;
        this.icon = builder.icon;
        this.listener = builder.listener;
        this.view = builder.view;
        this.style = builder.style;
    }
    public String message;
    public String positiveText;
    public String negativeText;
    public Drawable icon;
    public View view;
    public int style;
    /**
     * Receives the positive, negative and cancel outcomes, and each method is handed a
     * DialogInterface.
     */
    public interface DialogListener {
        void onPositive(DialogInterface d);
        void onNegative(DialogInterface d);
        void onCancel(DialogInterface d);

    }

    public static final class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean cancelable;
        private Drawable icon;
        /**
         * view has no setter, so it reaches the config only if code assigns this public field
         * before build(), while style can also be set through setStyle.
         */
        public View view;
        public int style;
        private DialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(String  positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * Fields that were never set arrive as null, false or 0, and only context is guaranteed to
         * have been supplied.
         */
        public DialogConfig build() {
            return new DialogConfig(this);
        }
    }
}
