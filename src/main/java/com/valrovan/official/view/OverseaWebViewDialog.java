/*
 * Dialog that shows a web page in a panel sized by screen orientation, with the page set up
 * entirely by the bound listener. onCreate inflates the layout, calls the listener so it can find
 * the web view, wire its controls and start loading, then initDialog makes the window background
 * see-through, applies the outside-touch flag and sizes and anchors the window. show() lets page
 * inputs raise the soft keyboard. A listener must be set before show(), because onCreate calls it
 * without a null check.
 */
package com.valrovan.official.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valrovan.official.jsbridge.logic.SdkApiAdapter;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;

public class OverseaWebViewDialog extends AlertDialog {
    public static final int REBATE_WEB_DEFAULT_WIDTH = 840;
    public static final int REBATE_WEB_DEFAULT_HEIGHT = 1008;
    private Context mContext;
    private String mUrl;
    private DialogViewListener mDialogListener;
    private boolean mCancel = true;
    private ProgressBar mProgressBar;
    private SdkApiAdapter msdkApiAdapter;

    /**
     * No URL is taken here; the listener given to setDialogViewListener loads the page itself.
     */
    public OverseaWebViewDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Runs after the listener in onCreate, so the window is sized after the page load has already
     * been started.
     */
    private void initDialog() {
        //设置弹框背景透明
        getWindow().setBackgroundDrawableResource(ResourcesUtil.get().getDrawable("ln5_bg_translate"));
        setCanceledOnTouchOutside(mCancel);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // Landscape: a panel 52% of the screen width at full height, anchored top-left, e.g. 1248
        // px on a 2400 px wide screen. Portrait: full width and half the height at the bottom,
        // e.g. 1080 × 1200 on a 1080 × 2400 screen. Other orientation values keep the default
        // size.
        int screenOrientation = mContext.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.width = (int) (AndroidUtil.getScreenPixWidth(mContext) * 0.52);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            lp.width = AndroidUtil.getScreenPixWidth(mContext);
            lp.height = (int) (AndroidUtil.getScreenPixHeight(mContext) * 0.5);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().setAttributes(lp);
        // Looked up here, after the content view is set, so it is null until onCreate has run.
        mProgressBar = findViewById(ResourcesUtil.get().getId("ln_ovs_webview_progress"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mContext).inflate(ResourcesUtil.get().getLayout("ln_ovs_float_webview"), null);
        setContentView(contentView);
        // The listener sees the inflated views before initDialog sizes the window.
        mDialogListener.bindViewListener(this);
        initDialog();
    }

    /**
     * Applies the flag now and stores it so initDialog sets it again on create; OverseaFloatView
     * passes false, so outside taps do not close the panel.
     */
    public OverseaWebViewDialog setCancel(boolean cancel) {
        mCancel = cancel;
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public OverseaWebViewDialog setDialogViewListener(DialogViewListener listener) {
        this.mDialogListener = listener;
        return this;
    }

    public interface DialogViewListener {
        void bindViewListener(OverseaWebViewDialog dialog);
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show() so the window exists; clearing these flags lets the page's text
        // fields take focus and raise the soft keyboard, which STATE_VISIBLE then requests.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //显示页面加载进度
    class LnWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Feeds load progress to the dialog's bar and hides the bar once a load reaches 100;
            // the null check covers calls made before initDialog has found the bar.
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
