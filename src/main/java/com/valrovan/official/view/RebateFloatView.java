/*
 * A floating rebate icon, shown in its own window through WindowManager, that the user can drag
 * and that opens a web page when tapped. The constructor stores the role and server fields, and
 * init inflates the layout. If the red-dot flag is "1", init shows the red dot and opens
 * RedBateGetDialog at once, and taps stay blocked until that dialog calls setIsCanClick(true). On
 * touch, ACTION_DOWN cancels the hide timer and restores the large icon, and ACTION_MOVE makes the
 * window follow the finger. ACTION_UP snaps the window to the nearer side edge and starts
 * autoHide, which swaps in a small edge image after two seconds.
 */
package com.valrovan.official.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RebateFloatView extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {
	// 返利红包图标宽度
	public static final int REBATE_ICON_DEFAULT_WIDTH = 165;
	// 返利红包图标高度
	public static final int REBATE_ICON_DEFAULT_HEIGHT = 176;

	// 小图标宽度
	public static final int REBATE_ICON_SMALL_WIDTH = 85 ;
	// 小图标高度
	public static final int REBATE_ICON_SMALL_HEIGHT = 135 ;

	/**
	 * Raw screen coordinates saved at ACTION_DOWN; ACTION_UP compares against them for the 5-pixel
	 * move threshold.
	 */
	private float downx = 0.0f;
	private float downy = 0.0f;
	private WindowManager wm;
	private float x;
	private float y;
	// 是否可以被点击，默认可以
	private boolean isCanClick = true;
	// 点击之后弹出的web链接
	private String mUrl;
	// 控制是否显示红点
	private String is_show;
	// fusiontoken
	private String fusion_token;
	// 领取红包通知栏上的content
	private String content;
	// 游戏角色等级
	private String roleLevel;
	// 游戏角色id，角色名称
	private String roleId;
	private String roleName;
	// 游戏服务器编号、名称
	private String serverNo;
	private String serverName;
	// 服务器返回的获取红包的tk
	private String getTk;

	/**
	 * Layout params shared with the window manager: every position change edits x or y here, then
	 * calls updateViewLayout.
	 */
	private WindowManager.LayoutParams mWmParams;
	private int mStatusBarHeight;
	/**
	 * Touch point inside the view at ACTION_DOWN; only the Y value enters the landscape y formula.
	 * Both are reset to 0 on release.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Set on release from the half of the screen the finger is in; it picks the edge x and the
	 * left or right small image.
	 */
	private boolean mIsRight;
	/**
	 * True from the first ACTION_MOVE until release; the auto-hide task does nothing while it is
	 * set.
	 */
	private boolean mIsSlide;
	/**
	 * Set when the auto-hide swapped in the small image, so the next ACTION_DOWN knows to restore
	 * the large one.
	 */
	private boolean mIsSmallIcon;

	// 自动隐藏的定时器
	public Timer timer;
	public TimerTask timerTask;

	private Context mContext;
	private TextView red_tips;

	/**
	 * 1 竖屏 2 横屏
	 */
	private int ori;

	// 领取红包的dialog
	private RedBateGetDialog redBateGetDialog;

	public RebateFloatView(Context context, String fusion_token,
			WindowManager.LayoutParams mParams, String url, String content,
			String showRedDot, String roleId, String roleName,
			String serverName, String serverNo, String roleLevel, String getTk) {
		super(context);

		this.mUrl = url;
		this.is_show = showRedDot;
		this.fusion_token = fusion_token;
		this.content = content;
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverNo = serverNo;
		this.serverName = serverName;
		this.roleLevel = roleLevel;
		this.getTk = getTk;

		init(context, mParams);
	}

	private void init(Context context, WindowManager.LayoutParams mParams) {
		mWmParams = mParams;
		mContext = context;

		mStatusBarHeight = AndroidUtil.getStatusBarHeight(context);
		wm = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		LinearLayout.inflate(context,
				ResourcesUtil.get().getLayout("ln4_rebate"), this);
		// 进行赋值
		red_tips = findViewById(ResourcesUtil.get().getId(
				"redbate_red_tips"));
		// 进行判断，当红点的参数为1的时候，显示出红点的图标
		if (is_show.equals("1")) {
			red_tips.setVisibility(VISIBLE);
			showGetRedBateDialog();
			// Taps stay ignored while the dialog is open; its close and "know" buttons turn them
			// back on.
			isCanClick = false;
		} else {
			red_tips.setVisibility(GONE);
		}

		setOnTouchListener(this);
		setOnClickListener(this);

		// Configuration uses 1 for portrait and 2 for landscape; updateViewDefaultPosition reads it
		// again, since the screen may turn.
		ori = mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * 初始化图片位置
	 * 
	 * @param changeImage
	 */
	private void setHidePosition(boolean changeImage) {
		ImageView imageView = findViewById(ResourcesUtil.get()
				.getId("img_rebate"));

		// Only x is moved here: 0 pins the window to the left edge and the screen width pins it to
		// the right. Callers set y themselves.
		mWmParams.x = mIsRight ? AndroidUtil.getScreenPixWidth(mContext) : 0;

		if (changeImage) {
			imageView
					.setImageResource((mIsRight) ? ResourcesUtil.get()
							.getDrawable("ln_rebate_small_right")
							: ResourcesUtil.get().getDrawable(
									"ln_rebate_small_left"));
		}
	}

	private void showGetRedBateDialog() {
		redBateGetDialog = new RedBateGetDialog(mContext, fusion_token,
				content, this, roleId, roleName, serverNo, serverName,
				roleLevel, getTk, ResourcesUtil.get().getStyle(
						"MyDialogStyle"));
		redBateGetDialog.show();
		redBateGetDialog.setCancelable(false);
		Log.e("lnsdk", "" + AndroidUtil.getStatusBarHeight(mContext));
	}

	private void updateViewDefaultPosition(MotionEvent event) {
		// Example: on a 1080-pixel-wide screen, a release at rawX 600 is past 540, so the icon
		// goes to the right edge.
		mIsRight = (event.getRawX() > AndroidUtil.getScreenPixWidth(mContext) / 2);
		// 贴到左右边缘
		setHidePosition(false);

		ori = mContext.getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// Example in landscape with screen height 1080, view height 176, rawY 500 and touch
			// offset 40: y = 500 - 40 - 540 + 88 = 8.
			mWmParams.y = (int) ((event.getRawY() - mTouchStartY
							- AndroidUtil.getScreenPixHeight(mContext) / 2 + getHeight() / 2));
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// Example in portrait with screen height 1920 and rawY 1200: y = 1200 - 960 = 240.
			mWmParams.y = (int) (event.getRawY() - AndroidUtil
					.getScreenPixHeight(mContext) / 2);
		}

		wm.updateViewLayout(this, mWmParams);
		mIsSlide = false;
		autoHide();
	}

	// 拖动时悬浮球跟随手指移动
	private void updateViewPosition(MotionEvent event) {
		mIsSlide = true;
		int oritention = mContext.getResources().getConfiguration().orientation;
		if (oritention == Configuration.ORIENTATION_LANDSCAPE) {
			// x = rawX minus the view width, so the view's right edge follows the finger.
			mWmParams.x = (int) (event.getRawX() - getWidth());
			mWmParams.y = (int) ((event.getRawY() - mTouchStartY
							- AndroidUtil.getScreenPixHeight(mContext) / 2 + getHeight() / 2));
		} else if (oritention == Configuration.ORIENTATION_PORTRAIT) {
			mWmParams.x = (int) (event.getRawX() - getWidth());
			mWmParams.y = (int) (event.getRawY() - AndroidUtil
					.getScreenPixHeight(mContext) / 2);
		}

		wm.updateViewLayout(this, mWmParams);
	}

	/**
	 * Each call creates a new Timer, which the next touch cancels (onTouch, ACTION_DOWN). The task
	 * runs after 2000 ms and hands its work to the main thread, because view and window updates
	 * must run there.
	 */
	public void autoHide() {
		timer = new Timer();

		timerTask = new TimerTask() {

			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A drag that started before the task ran keeps the large icon where the
						// finger put it.
						if (!mIsSlide) {
							setHidePosition(true);

							wm.updateViewLayout(RebateFloatView.this, mWmParams);
							mIsSmallIcon = true;
						}
					}
				});
			}
		};
		timer.schedule(timerTask, 2000);
	}

	@Override
	public void onClick(View view) {
		// False while the rebate dialog is open, so a tap then does nothing.
		if (isCanClick == true) {
			// 将红点图标消失掉
			red_tips.setVisibility(GONE);
			// 点击之后会弹出WebViewDialog 打开网页
			new LnWebViewDialog(mContext, mUrl).setCancel(false)
					.setDialogViewListener(
							new LnWebViewDialog.DialogViewListener() {
								@Override
								public void bindViewListener(
										LnWebViewDialog dialog) {

								}
							}).show();
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event == null) {
			return false;
		}

		boolean isMove = false;
		x = event.getRawX();
		y = event.getRawY() - mStatusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX/getY are relative to the view, unlike getRawX/getRawY, which are screen
			// coordinates.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			downx = event.getRawX();
			downy = event.getRawY();
			// Null until the first release has called autoHide.
			if (timer != null) {
				timer.cancel();
			}

			// 小图片变大图片位置
			if (mIsSmallIcon) {
				// Re-pins x to the current edge before the large image replaces the small one.
				setHidePosition(false);
				((ImageView) findViewById(ResourcesUtil.get().getId(
						"img_rebate"))).setImageResource(ResourcesUtil.get()
						.getDrawable("ln_rebate"));
				wm.updateViewLayout(this, mWmParams);
				mIsSmallIcon = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition(event);
			break;
		case MotionEvent.ACTION_UP:
			// The window snaps to an edge first; only then does the move check decide whether the
			// tap counts.
			updateViewDefaultPosition(event);
			float x = event.getRawX();
			float y = event.getRawY();
			mTouchStartX = mTouchStartY = 0;
			// 与按下点的距离超过5视为移动，移动时不触发点击
			if (Math.abs(downx - x) > 5 || Math.abs(downy - y) > 5) {
				isMove = true;
			} else {
				isMove = false;
			}
			break;

		}

		// Returning true consumes the event, so the view's own click handling never runs and
		// onClick is skipped after a drag. False lets a short tap reach onClick.
		return isMove;
	}

	/**
	 * Called by RedBateGetDialog when it is closed.
	 */
	public void setIsCanClick(boolean isCanClick) {
		this.isCanClick = isCanClick;
	}

}
