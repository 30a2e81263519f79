/*
 * A dialog that lets the player claim a rebate red packet, built by RebateFloatView with the role,
 * server and token data. onCreate sets the layout, initView finds the widgets and prepares one
 * reusable custom toast, and setClickAndDate fills in the text and wires the buttons. The claim
 * button sends an async request built by NetMsgHandler. A code of "0" shows the message, replaces
 * the text with the next target and swaps the claim button for the "know" button; any other code,
 * or an error, shows the message only. The close and "know" buttons both dismiss the dialog and
 * re-enable taps on the float view.
 */
package com.valrovan.official.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.dto.RedBateGetResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

/**
 * @description 领取返利红包对话框
 */
public class RedBateGetDialog extends AlertDialog {
	// 关闭按钮
	private Button close_btn;
	// 内含的文字，应该根据服务器返回的状态做出动态的改变
	private TextView dialog_content;
	// 领取按钮,分享的内容还在，只不过将隐藏掉，只有当点击领取的时候会隐藏，那个隐藏的界面会随之出现，根据服务器的返回做出相应的改变
	private Button get_btn;
	// 点击之后的知道了按钮
	private Button know_btn;

	// 一次性的Toast布局
	private View view;
	/**
	 * One Toast and its inflated view are reused for every message; each result only sets
	 * toast_content's text before showing it.
	 */
	private Toast toast;
	private TextView toast_content;

	// 上下文
	private Context mContext;

	// fusion_token,点击领取红包的时候需要的参数
	private String fusion_token;
	// 内容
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

	// 悬浮球view的对象
	private RebateFloatView mRebateFloatView;

	/**
	 * The view argument is the float view whose taps are re-enabled on dismiss. The theme is a
	 * style id from ResourcesUtil.
	 */
	protected RedBateGetDialog(Context context, String fusion_token,
			String content, RebateFloatView view, String roleId,
			String roleName, String serverNo, String serverName,
			String roleLevel, String getTk, int theme) {
		super(context, theme);
		this.mContext = context;
		this.fusion_token = fusion_token;
		this.content = content;
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverNo = serverNo;
		this.serverName = serverName;
		this.roleLevel = roleLevel;
		this.getTk = getTk;
		this.mRebateFloatView = view;
	}

	protected RedBateGetDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void initView() {
		close_btn = findViewById(ResourcesUtil.get().getId(
				"redBate_get_close"));

		dialog_content = findViewById(ResourcesUtil.get().getId(
				"dialog_content"));

		get_btn = findViewById(ResourcesUtil.get().getId(
				"get_redBate_btn"));

		know_btn = findViewById(ResourcesUtil.get().getId(
				"get_redBate_know_btn"));
		// 一个Toast View的布局，只需要改变内容
		view = LayoutInflater.from(mContext).inflate(
				ResourcesUtil.get().getLayout("ln4_redbate_toast"), null);
		// A Toast built with new Toast has no view until setView is called, which each result
		// handler does before show.
		toast = new Toast(mContext);
		toast_content = view.findViewById(ResourcesUtil.get()
				.getId("toast_content"));

		// Must run after all widgets are found, since it sets text and listeners on them.
		setClickAndDate();
	}

	private void setClickAndDate() {
		dialog_content.setText(content);

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RedBateGetDialog.this.dismiss();
				// Without this call the float view would keep ignoring taps after the dialog
				// closes.
				mRebateFloatView.setIsCanClick(true);
			}
		});

		know_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedBateGetDialog.this.dismiss();
				mRebateFloatView.setIsCanClick(true);
			}
		});

		// 点击之后领取红包信息
		get_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送请求
				OkHttpAsyncTask<RedBateGetResponse> redBateGetTask = new OkHttpAsyncTask(
						new IResponse<RedBateGetResponse>() {
							@Override
							public void onError(ValroVanException e) {
								Log.e("lnsdk", e.getMessage());

								// 提示领取失败
								toast.setView(view);
								// The error's message is shown to the player as the failure text.
								toast_content.setText(e.getMessage());
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.setDuration(Toast.LENGTH_LONG);
								toast.setView(view);
								toast.show();
							}

							@Override
							public void onStart() {
								Log.e("lnsdk", "onStart");
							}

							@Override
							public void onComplete(
									RedBateGetResponse redBateGetResponse) {
								Log.e("lnsdk", redBateGetResponse.data.getMsg());

								// Only the string "0" counts as success; every other code goes to
								// the failure toast.
								if (redBateGetResponse.data.getCode().equals(
										"0")) {
									toast.setView(view);
									toast_content.setText(redBateGetResponse.data
											.getMsg());
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setDuration(Toast.LENGTH_LONG);
									toast.setView(view);
									toast.show();
									// 成功,当返回是0代表成功
									dialog_content.setText(redBateGetResponse.data
											.getNext_target());
									// 将领取红包的消失，将知道了按钮显示出来
									get_btn.setVisibility(View.GONE);
									// After a success the claim button is gone, so the only way
									// forward is "know", which closes the dialog.
									know_btn.setVisibility(View.VISIBLE);
								} else {
									// 失败,当code返回不是0的时候
									toast.setView(view);
									toast_content.setText(redBateGetResponse.data
											.getMsg());
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setDuration(Toast.LENGTH_LONG);
									toast.setView(view);
									toast.show();
								}

							}

						}, RedBateGetResponse.class, mContext, false);
				// The request cannot be cancelled once started.
				redBateGetTask.setCancelAble(false);
				// The request is built from the fields the constructor stored, including the token
				// and the getTk value.
				redBateGetTask.execute(NetMsgHandler
						.createRedBateGetRequest(fusion_token, roleLevel,
								roleId, roleName, serverNo, serverName, getTk));

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before initView, because findViewById searches the content set here.
		setContentView(ResourcesUtil.get().getLayout("ln4_rebate_get_dialog"));
		initView();
	}

}
