package com.valrovan.sdk.view;

import android.content.Context;

/**
 * Fusion-layer web dialog (used by the fusion RebateFloatView). It is the official
 * com.valrovan.official.view.LnWebViewDialog (layout ln_webview, JS name "valrovanJS") with the
 * chained setters and the listener typed to this class.
 */
public class LnWebViewDialog extends com.valrovan.official.view.LnWebViewDialog {

    public LnWebViewDialog(Context context, String url) {
        super(context, url);
        // the official dialog calls its listener in onCreate without a null check
        setDialogViewListener((DialogViewListener) null);
    }

    @Override
    public LnWebViewDialog setCancel(boolean cancel) {
        // Returns this so chained calls keep the fusion type.
        super.setCancel(cancel);
        return this;
    }

    /**
     * The listener gets this dialog once its content view is set, before the page loads; it must
     * be set before show().
     */
    public LnWebViewDialog setDialogViewListener(final DialogViewListener listener) {
        // A null listener is still wrapped, so the official dialog always gets a non-null
        // listener.
        super.setDialogViewListener(new com.valrovan.official.view.LnWebViewDialog.DialogViewListener() {
            @Override
            public void bindViewListener(com.valrovan.official.view.LnWebViewDialog dialog) {
                if (listener != null) {
                    // Passes this subclass rather than the official dialog, so the listener gets
                    // the chained type.
                    listener.bindViewListener(LnWebViewDialog.this);
                }
            }
        });
        return this;
    }

    public interface DialogViewListener {
        void bindViewListener(LnWebViewDialog dialog);
    }
}
