/*
 * Shows the logged-in account in a layout hosted by the WindowManager, using the layout params the
 * caller supplies. The constructor builds a one-shot task and initView schedules it after
 * mWaitTime milliseconds; when it fires it calls the listener's closeListener unless the switch
 * button was pressed first. A button press sets that flag and calls btnClickListener instead.
 * destroyTask stops the pending close, and backUp and dropDown move the window vertically.
 */
package com.valrovan.official.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.Timer;
import java.util.TimerTask;

public class LoginSuccessView extends LinearLayout {
    /**
     * This field initializer runs after super(context), so getContext() is already set when the
     * WindowManager is fetched.
     */
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams mWmParams;
    private TimerTask mTimeTask;
    private Timer timer;
    private boolean mIsClickBtn;
    private Context mContext;
    private UserBean mUserBean;
    private Listener mListener;
    private long mWaitTime;

    public LoginSuccessView(Context context, UserBean userBean, boolean isLittle, long waitTime, WindowManager.LayoutParams params, Listener listener) {
        super(context, null);
        mWmParams = params;
        mContext = context;
        mWaitTime = waitTime;
        mListener = listener;
        mUserBean = userBean;

        // Runs on the Timer's own thread, not the UI thread, so closeListener is called off the
        // main thread; a press on the switch button beforehand suppresses it.
        mTimeTask = new TimerTask() {
            @Override
            public void run() {
                if (!mIsClickBtn) mListener.closeListener();
            }
        };

        View.inflate(context, ResourcesUtil.get().getLayout("ln5_login_success_dialog"), this);
        initView();
    }

    private void backUp() {
        mWmParams.y = 0;
        wm.updateViewLayout(this, mWmParams);
    }

    private void dropDown() {
        // Offsets the window by one two-hundredth of the screen height, e.g. 2400 px gives y = 12;
        // backUp sets it back to 0.
        mWmParams.y = AndroidUtil.getScreenPixHeight(mContext) / 200;
        wm.updateViewLayout(this, mWmParams);
    }

    private void initView() {
        Button mLoginSwitch = findViewById(ResourcesUtil.get().getId("ln5_btn_login_success_switch"));
        TextView mAccount = findViewById(ResourcesUtil.get().getId("ln5_tv_login_success_account"));
        mAccount.setText(mUserBean.getAccount());

        mLoginSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsClickBtn = true;
                mListener.btnClickListener();
            }
        });

        timer = new Timer();
        // A TimerTask can be scheduled only once, so this single schedule call is the view's only
        // close timer. A zero wait fires at once; a negative one makes schedule throw
        // IllegalArgumentException.
        timer.schedule(mTimeTask, mWaitTime);
    }

    /**
     * Call when the view is removed, so the close callback cannot fire afterwards on a view that
     * is gone.
     */
    public void destroyTask() {
        // The Timer thread ends with the task.
        mTimeTask.cancel();
        timer.cancel();
    }

    public interface Listener {
        public void closeListener();

        public void btnClickListener();
    }
}
