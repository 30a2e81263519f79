/*
 * Asks the user to claim a rebate, showing the given text with close, know and claim buttons. The
 * views exist only after onCreate has set the layout, and only then are the listeners bound. Close
 * and know dismiss the dialog and re-enable taps on the RebateFloatView. Claim sends a request
 * built from getTk and getType through OkHttpAsyncTask and shows its message in a custom centred
 * toast. A success that has a next target swaps the text and shows the know button; a success
 * without one closes the dialog. A static list can collect instances so that disRedBateDialogs can
 * dismiss them all at once.
 */
package com.valrovan.sdk.view;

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

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.RedBateGetResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class RedBateGetDialog extends AlertDialog {
    private Context mContext;
    private String content;
    private  String getTk;
    private  String getType;
    private TextView dialog_content;
    private Button close_btn;
    private Button get_btn;
    private Button know_btn;
    private Toast toast;
    private View toastView;
    private TextView toast_content;
    private RebateFloatView mRebateFloatView;
    /**
     * Shared by all instances; it holds references until disRedBateDialogs clears it, and it is
     * filled only through redBateGetDialogList.
     */
    private static List<RedBateGetDialog> redBateGetDialogs=new ArrayList<RedBateGetDialog>();




    /**
     * Only stores the arguments; no view lookups happen until onCreate.
     */
    public RedBateGetDialog(Context context,String content,RebateFloatView floatView,String getTk,String getType,int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.getTk=getTk;
        this.getType=getType;
        this.mRebateFloatView=floatView;
    }

    /**
     * Leaves content, getTk, getType and mRebateFloatView unset.
     */
    protected RedBateGetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    private void initView() {

        // findViewById searches the content set in onCreate, so this must run after
        // setContentView.
        close_btn = findViewById(ResourcesUtil.get().getId("redBate_get_close"));
        dialog_content = findViewById(ResourcesUtil.get().getId("dialog_content"));
        get_btn = findViewById(ResourcesUtil.get().getId("get_redBate_btn"));
        know_btn = findViewById(ResourcesUtil.get().getId("get_redBate_know_btn"));
        // One toast view is inflated here and reused for every message, with only its text
        // changed.
        toastView = LayoutInflater.from(mContext).inflate(ResourcesUtil.get().getLayout("ln_fusion_redbate_toast"), null);
        toast = new Toast(mContext);
        toast_content = toastView.findViewById(ResourcesUtil.get().getId("toast_content"));
        setClickAndDate();
    }
    //弹窗亮点击监听并传输弹窗文字内容
    private void setClickAndDate() {
        dialog_content.setText(content);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Dismisses, then re-enables taps so that the float view can open its web dialog.
                 dismiss();
                mRebateFloatView.setIsCanClick(true);
            }
        });
        know_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mRebateFloatView.setIsCanClick(true);

            }
        });
        get_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领取红包按钮逻辑
                OkHttpAsyncTask<RedBateGetResponse> task=new OkHttpAsyncTask<>(new IResponse<RedBateGetResponse>() {
                    @Override
                    public void onError(ValroVanFusionException e) {
                        // On a request error the exception message is shown and the dialog stays
                        // open with the claim button visible.
                        Log.e("lnsdk",e.getMessage());
                            toast.setView(toastView);
                            toast_content.setText(e.getMessage());
                            toast.setGravity(Gravity.CENTER, 0,0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(toastView);
                            toast.show();
                    }

                    @Override
                    public void onStart() {
                        Log.e("lnsdk","onStart");
                    }

                    @Override
                    public void onComplete(RedBateGetResponse response) {
                        Log.e("lnsdk",response.data.getMsg());
                        // Code "0" means the claim succeeded; any other code falls through to the
                        // failure toast.
                        if (response.data.getCode().equals("0")){
                            //领取成功
                            toast.setView(toastView);
                            toast_content.setText(response.data.getMsg());
                            toast.setGravity(Gravity.CENTER, 0,0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(toastView);
                            toast.show();
                            // Next target text present: it replaces the dialog text, and the claim
                            // button is swapped for know, which dismisses on its next tap.
                            if (response.data.getNext_target()!=null&&!response.data.getNext_target().equals("")&&!response.data.getNext_target().isEmpty()&&!response.data.getNext_target().equals(null)){
                                //领取成功，初始化文字与按钮
                                Log.e("lnsdk","领取-getNext_target-no-null"+response.data.getNext_target());
                                dialog_content.setText(response.data.getNext_target());
                                get_btn.setVisibility(View.GONE);
                                know_btn.setVisibility(View.VISIBLE);
                            }else{
                                //领取成功，关闭弹窗
                                Log.e("lnsdk","领取-getNext_target-null"+response.data.getNext_target());
                                // No follow-up text, so the dialog closes and float view taps are
                                // re-enabled.
                                dismiss();
                                mRebateFloatView.setIsCanClick(true);
                            }
                        }else{
                            //领取失败
                            toast.setView(toastView);
                            toast_content.setText(response.data.getMsg());
                            toast.setGravity(Gravity.CENTER, 0,0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(toastView);
                            toast.show();
                        }

                    }
                },RedBateGetResponse.class,mContext,false);
                task.setCancelAble(false);
                // The request carries the token and type passed in at construction.
                task.execute(NetMsgHandler.createRedBateGetRequest(getTk,getType));
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first, then initView, whose lookups depend on it.
        setContentView(ResourcesUtil.get().getLayout("ln_fusion_rebate_get_dialog"));
        initView();

    }

    //放进静态容器
    public static void redBateGetDialogList(RedBateGetDialog redBateGetDialog){
        // There is no duplicate check, so adding the same dialog twice gives two entries and two
        // dismiss calls.
        redBateGetDialogs.add(redBateGetDialog);
        Log.e("lnsdk","新增显示实例"+redBateGetDialog);
    }

    public static void disRedBateDialogs(){
        if (redBateGetDialogs!=null){
            // Dismisses each entry in insertion order; the list is cleared only after the loop has
            // finished.
            for (int i=0;i<redBateGetDialogs.size();i++){
                 redBateGetDialogs.get(i).dismiss();
                Log.e("lnsdk","关闭已显示的弹窗-"+i+String.valueOf(redBateGetDialogs.get(i)));
            }
        }
        Log.e("lnsdk","红包弹窗关闭完毕，清空红包数组");
        redBateGetDialogs.clear();
    }
}
