/*
 * Shows a draggable floating rebate icon in a window owned by the WindowManager, and opens a web
 * dialog when it is tapped. Touch handling moves the window while the finger drags, then snaps it
 * to the nearer left or right edge on release. Two seconds after release the icon shrinks to a
 * small side image and its animation stops, unless a new touch cancels the timer first. Every
 * position change edits the shared mWmParams and then pushes it with updateViewLayout. When
 * is_show is "1", taps are blocked until RedBateGetDialog calls setIsCanClick(true).
 */
package com.valrovan.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RebateFloatView extends LinearLayout implements View.OnTouchListener,View.OnClickListener
{

	public static final int REBATE_ICON_SMALL_WIDTH=85;
	public static final int REBATE_ICON_SMALL_HEIGHT=135;
	public static final int REBATE_ICON_DEFAULT_WIDTH=165;
	public static final int REBATE_ICON_DEFAULT_HEIGHT=176;
	/**
	 * Replaced on each autoHide call, so only the latest timer can be cancelled by the next touch.
	 */
	public  Timer timer;
	/**
	 * Side the icon snaps to, decided on release by whether the finger passed half the screen
	 * width.
	 */
	private boolean mIsRight;
	private  TextView red_tips;

	/**
	 * 开关状态记录
	 */
	private boolean mIsSmallIcon;
	/**
	 * Set by every drag move and cleared on release; the delayed hide only shrinks the icon while
	 * this is false.
	 */
	private boolean mIsSlide;

	/**
	 * 父窗口
	 */
	private WindowManager.LayoutParams mWmParams;
	private WindowManager wm;
	private Context mContext;

	private float x;
	private float y;
	/**
	 * Finger offset inside the view at ACTION_DOWN; the landscape y formula uses mTouchStartY, and
	 * both are reset to 0 on release.
	 */
	private float mTouchStartX, mTouchStartY;
	private int mStatusBarHeight;
	/**
	 * Raw down position, compared with the release position to tell a drag from a tap.
	 */
	private float downx=0,downy=0;
	private RedBateGetDialog redBateGetDialog;
	/**
	 * Gates showWebView; false while the claim dialog is open, so a tap then does nothing.
	 */
	private boolean isCanClick=true;
	private  String mUrl;
	private  String is_show;
	private String content;
	private String getTk;
	private ImageView rebateImg;
	private AnimationDrawable animationDrawable;
	private String getType;
    public TimerTask timerTask;
    private int orientation;

	/**
	 * Fields are stored before init runs, because init reads is_show.
	 */
	public RebateFloatView(Context context, WindowManager.LayoutParams wmParams,
						   String mUrl,String content,String is_show,String getTk,String getType) {
		super(context, null);
		wm=(WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		this.mUrl=mUrl;
		this.is_show=is_show;
		this.content=content;
		this.getTk=getTk;
		this.getType=getType;
		init(context, wmParams);
	}

	private void init(Context context, WindowManager.LayoutParams wmParams) {
		mWmParams = wmParams;
		mContext = context;
		mStatusBarHeight = AndroidUtil.getStatusBarHeight(context);
		LinearLayout.inflate(context, ResourcesUtil.get().getLayout("lnfusion_rebate"), this);
		red_tips=findViewById(ResourcesUtil.get().getId("redbate_red_tips"));
		rebateImg=findViewById(ResourcesUtil.get().getId("img_rebate"));
		// The named drawable must be an AnimationDrawable or this cast throws; it keeps playing
		// until setHidePosition(true) stops it.
		animationDrawable= (AnimationDrawable) context.getResources().getDrawable(ResourcesUtil.get().getDrawable("ln_fusion_rebate_gif"));
		animationDrawable.start();
		rebateImg.setImageDrawable(animationDrawable);
		if (is_show!=null&&is_show.equals("1")){
			red_tips.setVisibility(VISIBLE);
			// The dialog gets this view so that its close, know and success paths can call
			// setIsCanClick(true) again.
			showGetRedBateDialog();
			isCanClick=false;
		}else {
			red_tips.setVisibility(GONE);
		}
	   setOnTouchListener(this);
	   setOnClickListener(this);
        orientation = mContext.getResources().getConfiguration().orientation;//获取屏幕方向
	}

	/**
	 * Snaps x to the screen edge on the side in mIsRight. When changeImage is true it also swaps in the
	 * small side icon and stops the animation; it does not call updateViewLayout, so callers must
	 * do that themselves.
	 */
	private void setHidePosition(boolean changeImage) {
		// On the right side x becomes the full screen width, on the left 0; y is left as it is.
		mWmParams.x = mIsRight ? AndroidUtil.getScreenPixWidth(mContext) : 0;

        if (changeImage) {
            rebateImg.setImageResource(ResourcesUtil.get().getDrawable(mIsRight?"ln_fusion_rebate_small_right":"ln_fusion_rebate_small_left"));
            mIsSmallIcon = true;
            /**
             * 把动画停掉
             */
            animationDrawable.stop();
        }
	}

	private void showGetRedBateDialog(){
		redBateGetDialog = new RedBateGetDialog(mContext, content,RebateFloatView.this, getTk,getType,
				ResourcesUtil.get().getStyle("MyDialogStyle"));
		redBateGetDialog.show();
		// Not cancelable, so only the dialog's own buttons or a successful claim close it and
		// re-enable taps.
		redBateGetDialog.setCancelable(false);
		Log.e("lnsdk",""+AndroidUtil.getStatusBarHeight(mContext));
	}



	//松手后贴边，并按屏幕方向更新位置
	private void updateViewDefaultPosition(MotionEvent event) {

		// Example: on a screen 1080 px wide, release at raw x 600 gives 600 > 540, so the icon
		// snaps right.
		mIsRight = event.getRawX() > AndroidUtil.getScreenPixWidth(mContext) / 2;
		setHidePosition(false);

		// The current orientation, as updateViewPosition reads it while dragging.
		orientation = mContext.getResources().getConfiguration().orientation;
		// y is measured from the screen centre. Landscape example: screen height 1080, raw y 700,
		// touch offset 20, view height 176 gives 700 - 20 - 540 + 88 = 228. Portrait example:
		// height 2340, raw y 1500 gives 1500 - 1170 = 330. Any other orientation leaves y
		// unchanged.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏幕
			mWmParams.y = (int) (event.getRawY() - (mTouchStartY) - AndroidUtil.getScreenPixHeight(mContext) / 2 + getHeight() / 2);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏幕
			mWmParams.y = (int) (event.getRawY() - AndroidUtil.getScreenPixHeight(mContext) / 2);
		}
		wm.updateViewLayout(this, mWmParams); // 刷新

		// Cleared before autoHide so that the scheduled task is allowed to shrink the icon.
		mIsSlide = false;

        autoHide();

	}

	/**
	 * 更新view坐标
	 *
	 * @param event
	 */
	private void updateViewPosition(MotionEvent event) {

		mIsSlide = true;
		int currentOrientation = mContext.getResources().getConfiguration().orientation;//获取屏幕方向
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏幕
			mWmParams.x = (int) (event.getRawX() - getWidth());
			mWmParams.y = (int) (event.getRawY() - (mTouchStartY) - AndroidUtil.getScreenPixHeight(mContext) / 2 + getHeight() / 2);
		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏幕
			mWmParams.x = (int) (event.getRawX() - getWidth());
			mWmParams.y = (int) (event.getRawY() - AndroidUtil.getScreenPixHeight(mContext) / 2);
		}
		wm.updateViewLayout(this, mWmParams); // 刷新

	}



	 /**
	  * Each call creates a new Timer, which the next touch cancels (onTouch, ACTION_DOWN). The task
	  * runs once after 2000 ms.
	  */
	 public void autoHide(){
		 timer = new Timer();
		  timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so the view change is posted to the main
				// looper, where view updates must run.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
							if (!mIsSlide) {
								// setHidePosition(true) does not refresh the window, so
								// updateViewLayout follows it here.
								setHidePosition(true);
								wm.updateViewLayout(RebateFloatView.this, mWmParams);
							}
					}
				});
			}
		};
		timer.schedule(timerTask, 2000);
	}


	@Override
	public void onClick(View v) {

		if (isCanClick){
			showWebView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A null event is not consumed.
		if (event == null)
			return false;

		//touch事件
		boolean isClick=false;
		x = event.getRawX();
		y = event.getRawY() - mStatusBarHeight;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				//记录手指按下的位置
				downx=event.getRawX();
				downy=event.getRawY();
				// Cancels a pending hide so that the icon does not shrink during this touch.
				if (timer != null) {
					timer.cancel();
				}
				// Restores the large animated icon at the same edge x before the drag starts.
				if (mIsSmallIcon) {
					setHidePosition(false);
					rebateImg.setImageDrawable(animationDrawable);
					wm.updateViewLayout(this, mWmParams);
					mIsSmallIcon=false;
					animationDrawable.start();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition(event);
				break;
			case MotionEvent.ACTION_UP:
				// The view snaps to an edge on every release, taps included.
				updateViewDefaultPosition(event);
                float upx=event.getRawX();
                float upy=event.getRawY();
                mTouchStartX = 0;
                mTouchStartY = 0;
                // Threshold is 5 px on either axis: down x 100 and up x 104 returns false, so the
                // click still fires; up x 110 returns true, which consumes the event and blocks
                // the click.
                if (Math.abs(downx-upx)>5||Math.abs(downy-upy)>5){
                    //发生了移动，消费事件，不触发点击
                    isClick=true;
                }
                break;
		}
		return isClick;
	}

	public void setIsCanClick(boolean isClick){
		this.isCanClick=isClick;
	}
	public void showWebView() {
		// Checked again because this method is public and can be called outside onClick; opening
		// it also hides the red tip for good.
		if(isCanClick){
			red_tips.setVisibility(GONE);
			LnWebViewDialog webViewDialog = new LnWebViewDialog(mContext, mUrl);
			webViewDialog.setCancel(false).setDialogViewListener(new LnWebViewDialog.DialogViewListener() {
				@Override
				public void bindViewListener(LnWebViewDialog mDialog) {

				}
			}).show();
		}
	}

	public RebateFloatView getRebateFloatView(){
		return  RebateFloatView.this;
	}
}
