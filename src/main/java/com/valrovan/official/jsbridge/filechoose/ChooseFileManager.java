/*
 * Answers a WebView's file-chooser requests by letting the user pick a gallery image, take a photo
 * or pick a file, then handing the chosen Uri back to the page. Requests arrive through
 * openFileChooserCallBack or openFileChooserCallBackAndroid5, which store the pending callback and
 * either show the picture/camera dialog or launch the file picker. When a permission is missing,
 * the launch waits for onRequestPermissionsResult, and launched activities report back through
 * onActivityResult, so the hosting Activity must forward both results here. Cancel and failure
 * paths answer null through restoreUploadMsg.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 选择文件管理类
 */
public class ChooseFileManager implements ReWebChromeClient.WebChromeClientCallBack {


	private static final String TAG = "ImageUtil";

	// 请求图库权限
	private static final int REQUEST_PERMISSIONS_ALBUM = 0x101;

	// 请求相机权限
	private static final int REQUEST_PERMISSIONS_CAMERA = 0x102;
	/**
	 * Permission request code for the multi-select file path; the three permission codes must
	 * differ because onRequestPermissionsResult tells the deferred actions apart only by this
	 * value.
	 */
	private static final int REQUEST_PERMISSIONS_FILE = 0x103;


	// 拍照意图
	private static final int REQUEST_CODE_TAKE_PHOTO = 2;
	// 选择图片意图
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * Activity request codes are matched in onActivityResult to decide how the returned Intent is
	 * read.
	 */
	private static final int REQUEST_CODE_PICK_FILE = 3;

	// 上下文
	private Activity mActivity;
	/**
	 * Kept between launch and result because ImageUtil.getPickImageUri receives this launching
	 * Intent together with the returned data.
	 */
	private Intent pickImageIntent;
	private Uri imageUri;
	/**
	 * 拍照后生成的照片的uri
	 */
	private Uri captureImageUri;
	/**
	 * Single-Uri callback set by openFileChooserCallBack; onActivityResult serves
	 * mUploadMsgForAndroid5 first, so this one is used only when that field is null.
	 */
	private ValueCallback<Uri> mUploadMsg;
	/**
	 * Array callback set by openFileChooserCallBackAndroid5; it is cleared after each answer so a
	 * later request starts from an empty state.
	 */
	private ValueCallback<Uri[]> mUploadMsgForAndroid5;
	private Intent mSourceIntent;

	/**
	 * The Activity is used to show dialogs, start pickers and request permissions, so it must be
	 * the same Activity that forwards its results to this object.
	 */
	public ChooseFileManager(Activity activity) {
		this.mActivity = activity;
	}



	/**
	 * Completes whichever callbacks are pending with null, so the page's chooser request ends as
	 * cancelled rather than staying open; calling it again does nothing because both fields are
	 * cleared.
	 */
	private void restoreUploadMsg() {
		if (mUploadMsg != null) {
			mUploadMsg.onReceiveValue(null);
			mUploadMsg = null;
		}
		if (mUploadMsgForAndroid5 != null) {
			mUploadMsgForAndroid5.onReceiveValue(null);
			mUploadMsgForAndroid5 = null;
		}
	}


	/**
	 * Any result other than RESULT_OK, such as the user backing out of the picker, is answered
	 * with null before the request code is examined.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode != Activity.RESULT_OK) {
				restoreUploadMsg();
				return;
			}

			Uri result;
			switch (requestCode) {
				case REQUEST_CODE_PICK_IMAGE:
					// The gallery Uri is resolved from both the returned data and the stored
					// pickImageIntent; a null result shows a toast and answers null.
					result = ImageUtil.getPickImageUri(data, pickImageIntent);
					if (result != null) {
						if (null != mUploadMsgForAndroid5) {
							Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
							mUploadMsgForAndroid5.onReceiveValue(new Uri[] { result });
							mUploadMsgForAndroid5 = null;
						} else if (null != mUploadMsg) {
							Log.i(TAG, "mUploadMsg.onReceiveValue");
							mUploadMsg.onReceiveValue(result);
							mUploadMsg = null;
						}
					} else {
						Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
						restoreUploadMsg();
					}
					break;
				// The camera returns no Uri for the array callback; it receives captureImageUri,
				// the location handed to ImageUtil.takePicture before launch.
				case REQUEST_CODE_TAKE_PHOTO:
					if (null != mUploadMsgForAndroid5) {
						Uri[] results = new Uri[] { captureImageUri };

						Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
						mUploadMsgForAndroid5.onReceiveValue(results);
						mUploadMsgForAndroid5 = null;
					} else if (null != mUploadMsg) {
						Log.i(TAG, "mUploadMsg.onReceiveValue");
						Uri resuleUri ;
						// The single-URI callback prefers data.getData() when an Intent with a Uri
						// comes back and uses captureImageUri otherwise.
						if (data == null || data.getData() == null) {
							resuleUri = captureImageUri;
						} else {
							resuleUri = data.getData();
						}

						mUploadMsg.onReceiveValue(resuleUri);
						mUploadMsg = null;
					}
					break;
				// Both a null Intent and an Intent without a Uri are treated as no selection and
				// answered with null.
				case REQUEST_CODE_PICK_FILE:
					if (data != null) {
						result = data.getData();
						if (result != null) {
							Log.i(TAG, "Uri path: " + result.getPath());
							if (null != mUploadMsgForAndroid5) {
								Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
								mUploadMsgForAndroid5.onReceiveValue(new Uri[] { result });
								mUploadMsgForAndroid5 = null;
							} else if (null != mUploadMsg) {
								Log.i(TAG, "mUploadMsg.onReceiveValue");
								mUploadMsg.onReceiveValue(result);
								mUploadMsg = null;
							}
						} else {
							restoreUploadMsg();
						}
					} else {
						restoreUploadMsg();
					}

					break;
				// Unknown request codes leave the pending callbacks untouched.
				default:
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes the action deferred when a permission was missing, but only if every grant result is
	 * PERMISSION_GRANTED. An empty grantResults array leaves the flag true and so counts as
	 * granted. The launch also needs a pending callback; if neither is set, nothing is started.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
			switch (requestCode) {
				case REQUEST_PERMISSIONS_ALBUM:
					Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
					boolean isAllGranted = true;
					// 判断是否所有的权限都已经授予了
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							isAllGranted = false;
							break;
						}
					}
					// 如果所有授权，进行跳转处理
					if (isAllGranted) {
						// 处理请求通过的结果
						if (null != mUploadMsgForAndroid5 || null != mUploadMsg) {

							try {
								pickImageIntent = ImageUtil.choosePicture();
								mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
							} catch (Exception e) {
								e.printStackTrace();
								Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
								Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
								restoreUploadMsg();
							}
						} else {
							Log.i(TAG, "requestPermissions null");
						}

					} else {
						Toast.makeText(mActivity, "Please go to \"Settings\" to enable the media file read permission of this app.", Toast.LENGTH_SHORT).show();

						restoreUploadMsg();
					}

					break;
				case REQUEST_PERMISSIONS_CAMERA:
					Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
					boolean isAllGranted1 = true;
					// 判断是否所有的权限都已经授予了
					for (int grantResult : grantResults) {
						Log.i(TAG, "requestPermissions grantResults: " + grantResult);
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							isAllGranted1 = false;
							break;
						}
					}
					if (isAllGranted1) {
						// 处理请求通过的结果
						if (null != mUploadMsgForAndroid5 || null != mUploadMsg) {
							try {
								// Same capture setup as the camera branch of showOptions: if the
								// cache directory neither exists nor can be created, the request
								// is answered with null.
								String imageCachePath = FileUtil.getImageCachePath(mActivity);
								File storageDirectory = new File(imageCachePath);
								if (!storageDirectory.exists() && !storageDirectory.mkdirs()) {
									restoreUploadMsg();
									return;
								}

								// The photo file is named from the current time in milliseconds
								// plus ".jpg" inside the image cache directory.
								File captureImageFile = new File(
										storageDirectory,
										System.currentTimeMillis() + ".jpg");
								Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity),
											captureImageFile);
								} else {
									captureImageUri = Uri.fromFile(captureImageFile);
								}

								ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
							} catch (Exception e) {
								e.printStackTrace();
								Log.i(TAG, String.valueOf(e.getLocalizedMessage()));

								restoreUploadMsg();
							}
						} else {
							Log.i(TAG, "requestPermissions null");
						}
					} else {
						Toast.makeText(mActivity, "Please go to \"Settings\" to enable the media file read and write permissions and camera permissions of this app.", Toast.LENGTH_SHORT).show();
						restoreUploadMsg();
					}
					break;
				case REQUEST_PERMISSIONS_FILE:
					Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
					boolean isAllGranted2 = true;
					// 判断是否所有的权限都已经授予了
					for (int grantResult : grantResults) {
						Log.i(TAG, "requestPermissions grantResults: " + grantResult);
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							isAllGranted2 = false;
							break;
						}
					}
					if (isAllGranted2) {
						// 处理请求通过的结果
						if (null != mUploadMsgForAndroid5 || null != mUploadMsg) {
							// Opens any openable content of any MIME type, the same Intent as the
							// multi-select path of openFileChooserCallBackAndroid5.
							Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
							filesIntent.setType("*/*");
							filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
							mActivity.startActivityForResult(filesIntent,  REQUEST_CODE_PICK_FILE);
						} else {
							Log.i(TAG, "requestPermissions null");
						}
					} else {
						Toast.makeText(mActivity, "Please go to \"Settings\" to enable the media file read permission of this app.", Toast.LENGTH_SHORT).show();
						restoreUploadMsg();
					}
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The alert has already been cancelled by ReWebChromeClient before this runs, so the message
	 * goes no further.
	 */
	@Override
	public void onJsAlert(String message) {
	}

	/**
	 * Stores the single-Uri callback and shows the picture/camera dialog; any Throwable from
	 * building the dialog is only printed.
	 */
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		mUploadMsg = uploadMsg;
		try {
			showOptions();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returning true tells the WebView that this object now owns filePathCallback. MODE_OPEN goes
	 * through the picture/camera dialog, while MODE_OPEN_MULTIPLE goes straight to the any-type
	 * file picker once READ_EXTERNAL_STORAGE is granted.
	 */
	@Override
	public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
		Log.i(TAG, "openFileChooserCallBackAndroid5");
		mUploadMsgForAndroid5 = filePathCallback;
		if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) {

			showOptions();
		} else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {

			// A single String argument resolves to the one-permission overload of
			// isPermissionValid, not the varargs one.
			if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
				filesIntent.setType("*/*");
				filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
				mActivity.startActivityForResult(filesIntent,  REQUEST_CODE_PICK_FILE);

			} else {
				// 没有读取权限，进行权限请求
				PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_FILE, Manifest.permission.READ_EXTERNAL_STORAGE);
			}
		}

		return true;
	}

	/**
	 * Item index 0 opens the gallery and any other index opens the camera. Dismissing the dialog
	 * without choosing fires DialogOnCancelListener, which answers null.
	 */
	public void showOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setOnCancelListener(new DialogOnCancelListener());
		builder.setTitle("please choose");
		builder.setItems(new String[] { "picture", "camera" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 图库
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// The read-permission check is made only from JELLY_BEAN, the API level
						// where READ_EXTERNAL_STORAGE was introduced; below it the gallery opens
						// directly.
						if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							try {
								pickImageIntent = ImageUtil.choosePicture();
								mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
							} catch (Exception e) {
								e.printStackTrace();
								Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
								restoreUploadMsg();
							}
						} else {
							// 没有读取权限，进行权限请求
							PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
						}
					} else {
						try {
							pickImageIntent = ImageUtil.choosePicture();
							mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
						} catch (Exception e) {
							e.printStackTrace();
							Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
							restoreUploadMsg();
						}
					}
				} else {
					// Two permissions resolve to the varargs overload, and it passes only when
					// both are granted; otherwise both are requested under
					// REQUEST_PERMISSIONS_CAMERA.
					if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
						try {
							String imageCachePath = FileUtil.getImageCachePath(mActivity);
							File storageDirectory = new File(imageCachePath);
							if (!storageDirectory.exists() && !storageDirectory.mkdirs()) {
								restoreUploadMsg();
								return;
							}

							File captureImageFile = new File(
									storageDirectory,
									System.currentTimeMillis() + ".jpg");
							Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity),
										captureImageFile);
							} else {
								captureImageUri = Uri.fromFile(captureImageFile);
							}

							ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
						} catch (Exception e) {
							e.printStackTrace();
							Log.i(TAG, String.valueOf(e.getLocalizedMessage()));

							restoreUploadMsg();
						}
					} else {
						// 没有权限，进行权限请求
						PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
					}
				}
			}
		}).show();
	}

	/**
	 * Runs on back-press or outside-touch dismissal, not on picking an item, so a dismissed dialog
	 * still completes the page's request with null.
	 */
	private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			restoreUploadMsg();
		}
	}

}
