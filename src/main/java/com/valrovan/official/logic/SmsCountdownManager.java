/*
 * Keeps one 60-second resend countdown as an end time on the elapsedRealtime clock, so changing
 * the wall clock does not move it. start sets the end time and posts mTick. mTick reports the time
 * left and re-posts itself until getTimeLeft reaches 0, then calls finishNow. finishNow removes
 * pending ticks, clears mEndTime and sends onFinish only if a countdown was running, so a second
 * finish stays silent.
 */
package com.valrovan.official.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 验证码重发倒计时。全局只有一个，所有验证码页面（短信、邮件）共用，
 * 所以同一时间只有一个验证码在等待；谁最后 setCountdownListener 谁收到回调。
 * Ticks run on the main looper once a second, like android.os.CountDownTimer.
 */
public class SmsCountdownManager {

    // 倒计时总长，毫秒
    public static final long COUNTDOWN_MILLIS = 60 * 1000L;
    // 刷新间隔，毫秒
    public static final long TICK_MILLIS = 1000L;

    private static SmsCountdownManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CountdownListener mListener;
    // 结束时刻(SystemClock.elapsedRealtime)；0 表示没有倒计时
    private long mEndTime = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = getTimeLeft();
            if (left <= 0) {
                finishNow();
                return;
            }
            if (mListener != null) {
                mListener.onTick(left);
            }
            // The delay is capped by the time left. With 400 ms left, the next tick comes after
            // 400 ms and ends the countdown instead of arriving one second late.
            mHandler.postDelayed(this, Math.min(TICK_MILLIS, left));
        }
    };

    private SmsCountdownManager() {
    }

    public static synchronized SmsCountdownManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmsCountdownManager();
        }
        return sInstance;
    }

    /**
     * 没有正在进行的倒计时
     */
    public synchronized boolean isFinished() {
        // 到时而最后一次刷新还没来得及执行时，也算结束
        if (mEndTime != 0 && SystemClock.elapsedRealtime() >= mEndTime) {
            finishNow();
        }
        return mEndTime == 0;
    }

    /**
     * 剩余毫秒数，没有倒计时为0
     */
    public synchronized long getTimeLeft() {
        if (mEndTime == 0) {
            return 0;
        }
        return Math.max(0, mEndTime - SystemClock.elapsedRealtime());
    }

    /**
     * 替换回调对象（页面切换时由新页面接管）
     */
    public synchronized void setCountdownListener(CountdownListener listener) {
        mListener = listener;
    }

    /**
     * 开始（或重新开始）倒计时，验证码发送成功后调用
     */
    public synchronized void start() {
        // Removing the pending tick first means a restart during a countdown leaves one tick chain
        // running, not two.
        mHandler.removeCallbacks(mTick);
        mEndTime = SystemClock.elapsedRealtime() + COUNTDOWN_MILLIS;
        mHandler.post(mTick);
    }

    /**
     * 提前结束倒计时，之后可以立刻再请求验证码；当前的回调对象收到 onFinish
     */
    public synchronized void reset() {
        finishNow();
    }

    private synchronized void finishNow() {
        mHandler.removeCallbacks(mTick);
        // This is read before mEndTime is cleared, so calling reset or isFinished when no
        // countdown is running sends no onFinish.
        boolean wasRunning = mEndTime != 0;
        mEndTime = 0;
        if (wasRunning && mListener != null) {
            mListener.onFinish();
        }
    }

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
