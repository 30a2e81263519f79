package com.valrovan.official.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.valrovan.official.util.ResourcesUtil;

/**
 * 加载中对话框：每个官方 BaseActivity 在请求进行时显示它（showProgressDialog / hideProgressDialog）。
 * A spinner with "Loading…" on a dark card; back cancels it (BaseActivity sets the cancel
 * listener), a touch outside does not.
 */
public class ProgressDialogUI extends Dialog {

    public ProgressDialogUI(Context context) {
        // The style is looked up by name. When it is missing the id is 0 and the Dialog uses its
        // default theme.
        super(context, ResourcesUtil.get().getStyle("ln_progress_dialog_style"));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.get().getLayout("ln_progress_dialog"));
    }
}
