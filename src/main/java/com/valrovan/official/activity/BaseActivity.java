/*
 * Base for every SDK screen. All resource ids, strings and the Resources object are resolved by
 * name through ResourcesUtil, and the locale is reapplied on create and on configuration change.
 * Each instance registers with ActivitysHelper in onCreate and unregisters in onDestroy, which is
 * what lets close() shut all SDK screens after login. It also implements the IBaseView progress
 * dialog and error toast. Static helpers finish a login, either at once or through a timed success
 * view, and save a view snapshot to a file or to the gallery.
 */
package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ActivitysHelper;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.IBaseView;
import com.valrovan.official.logic.LoginSuccessViewManger;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.FileUtils;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.view.LoginSuccessView;
import com.valrovan.official.view.ProgressDialogUI;
import com.valrovan.official.vo.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础页面类
 * 
 */
public class BaseActivity extends Activity implements IBaseView {

	/**
	 * Static main-looper handler, replaced each time any subclass runs onCreate.
	 */
	public static Handler mainHandler;
	public static final int MESSAGE_WHAT = 0;
	// 切换账号时传递的标记
	public static final String IS_SWITCH = "isSwitch";

	/**
	 * Created in onCreate, so showProgressDialog must not be called before that.
	 */
	private ProgressDialogUI mProgressDialogUI;

	/**
	 * Snapshots the view's drawing cache and writes it as a quality-100 JPEG into a new MediaStore
	 * image row named pictureName. Any exception, such as a null URI or bitmap, is caught and
	 * shown as the failure toast on ApiAgent.curActivity.
	 */
	protected static void addPictureToAlbum(Context context, final String pictureName, View ltMainShareView) {
		// 开启Drawing Cache后，后续 getDrawingCache() 获取到的是Cache对象
		ltMainShareView.setDrawingCacheEnabled(true);
		ltMainShareView.buildDrawingCache();
		// 获取截图
		Bitmap bitmap = ltMainShareView.getDrawingCache();

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
		values.put(MediaStore.Images.Media.DESCRIPTION, pictureName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// URI 全局唯一ID
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		try {
			OutputStream outStream = context.getContentResolver().openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
			Log.e("保存截图-", "成功-" + outStream.toString());
			Toast.makeText(ApiAgent.curActivity,ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnovs_bind_notice_screen_done")),Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(ApiAgent.curActivity,ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnovs_bind_notice_screen_fail")),Toast.LENGTH_SHORT).show();
			Log.e("保存截图-", "失败-" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Finishes a login: it passes the account, union uid and token to the login callback, closes
	 * all tracked activities and sets the logged-in flag.
	 */
	public static void checkCert(UserBean user) {
		CallbackHelper.onLoginSuccess(user.getAccount(), user.getUnion_uid(), user.getLogin_token());
		ActivitysHelper.getInstance().close();
		ValroVanContext.isLogin = true;
	}

	/**
	 * With hideInput false, the login finishes at once. With true, the tracked activities are
	 * closed and a success view shows for 5*1000 = 5000 ms. Its switch button opens
	 * OverSeaLoginActivity with IS_SWITCH true and skips checkCert, while closing the view runs
	 * checkCert.
	 */
	public static void loginSuccess(final Activity activity, final UserBean user, boolean hideInput) {
		if (!hideInput) {
			checkCert(user);
			return;
		}
		ActivitysHelper.getInstance().close();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any earlier success view is removed first, so only one is attached.
				LoginSuccessViewManger.getInstance().removeLoginSuccessView(activity);
				LoginSuccessViewManger.getInstance().showLoginSuccessView(activity, user, true, 5*1000, new LoginSuccessView.Listener() {

					@Override
					public void btnClickListener() {
						LoginSuccessViewManger.getInstance().removeLoginSuccessView(activity);
						Intent intent = new Intent(activity, OverSeaLoginActivity.class);
						intent.putExtra(BaseActivity.IS_SWITCH, true);
						activity.startActivity(intent);
					}

					@Override
					public void closeListener() {
						LoginSuccessViewManger.getInstance().removeLoginSuccessView(activity);
						checkCert(user);
					}
				});
			}
		});
	}

	/**
	 * Saves a PNG snapshot of the view to picFile. When the drawing cache yields no bitmap,
	 * nothing is written and no toast appears.
	 */
	protected static void systemScreenshot(File picFile, View ltMainShareView) {
		FileUtils.makeDirs(picFile.getAbsolutePath());
		// 开启Drawing Cache后，后续 getDrawingCache() 获取到的是Cache对象
		ltMainShareView.setDrawingCacheEnabled(true);
		ltMainShareView.buildDrawingCache();
		// 获取截图
		Bitmap bitmap = ltMainShareView.getDrawingCache();

		Log.e("保存截图-",""+ bitmap);

		if (bitmap != null) {
			try {
				// The stream writes to picFile itself, not to a file inside it.
				FileOutputStream fos = new FileOutputStream(picFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				Log.e("保存截图-", "成功-" + fos.toString());
				Toast.makeText(ApiAgent.curActivity,ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnovs_bind_notice_screen_done")),Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(ApiAgent.curActivity,ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnovs_bind_notice_screen_fail")),Toast.LENGTH_SHORT).show();
				Log.e("保存截图-", "失败-" + e.toString());
				e.printStackTrace();
			}
		}
	}

	protected int anim(String name) {
		return ResourcesUtil.get().getAnim(name);
	}

	protected int color(String name) {
		return ResourcesUtil.get().getColor(name);
	}

	protected int drawable(String name) {
		return ResourcesUtil.get().getDrawable(name);
	}

	/**
	 * Gives the platform's own Resources, since getResources below is overridden.
	 */
	public Resources getOriginResources() {
		return super.getResources();
	}

	/**
	 * Every resource lookup on this activity, including getString in string(), goes through
	 * ResourcesUtil's Resources.
	 */
	@Override
	public Resources getResources() {
		return ResourcesUtil.get().getResources();
	}

	/**
	 * Does nothing when the dialog is not showing.
	 */
	@Override
	public void hideProgressDialog() {
		if (mProgressDialogUI != null && mProgressDialogUI.isShowing()) {
			mProgressDialogUI.dismiss();
		}
	}

	protected int id(String name) {
		return ResourcesUtil.get().getId(name);
	}

	protected int layout(String name) {
		return ResourcesUtil.get().getLayout(name);
	}

	/**
	 * 系统配置（如语系）变更时重新设置语言
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the SDK locale after a system change such as a language switch.
		super.onConfigurationChanged(newConfig);
		ResourcesUtil.get().setupLocale();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this runs before any
		// subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		BaseActivity.mainHandler = new Handler(Looper.getMainLooper());
		// Registering here is what lets ActivitysHelper close this screen later.
		ActivitysHelper.getInstance().addActivity(this);
		ResourcesUtil.get().setupLocale();
		mProgressDialogUI = new ProgressDialogUI(this);
		mProgressDialogUI.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// The theme is picked by the skin style name from the init result.
		setTheme(ResourcesUtil.get().getStyle(ValroVanContext.initResultBean.skin));

		
		// Debug only: logs the launch extras under the class name. The early returns end onCreate,
		// which is safe because this block is last.
		if(LogUtil.Data.DEBUG) {
			Map<String, String> infoMap = new HashMap<String, String>();
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}
			Bundle intentBundle = intent.getExtras();
			if (intentBundle == null) {
				return;
			}
			for (String key : intentBundle.keySet()) {
				Object value = intentBundle.get(key);
				// Null extra values are logged as empty strings.
				infoMap.put(key, value == null ? "" : value.toString());
			}
			LogUtil.Data.iMap(getClass().getSimpleName(), "Extras", infoMap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so ActivitysHelper no longer holds a finished activity.
		ActivitysHelper.getInstance().removeActivity(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//在4.4以上隐藏状态栏和导航栏（沉浸模式）
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Hides the status and navigation bars on API 19 and up, and reapplies this each time
			// the window regains focus, for example after a dialog closes.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void quit() {
		finish();
	}

	@Override
	public void showError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showProgressDialog() {
		mProgressDialogUI.show();
	}

	/**
	 * Turns a resource name into an id and then into its localized text.
	 */
	public String string(String name) {
		return getString(ResourcesUtil.get().getString(name));
	}

	protected int style(String name) {
		return ResourcesUtil.get().getStyle(name);
	}

	protected void systemCall(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected void systemCopy(String clipText) {
		ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the clipboard with plain text under the label "text".
		clip.setPrimaryClip(ClipData.newPlainText("text", clipText));
	}

	public Context getContext() {
		return this;
	}
}
