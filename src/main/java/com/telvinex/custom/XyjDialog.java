package com.telvinex.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog in the app's own theme, laid out by its caller with setContentView.
 */
public class XyjDialog extends Dialog {
    public XyjDialog(Context context, int theme) {
        super(context, theme);
    }
}
