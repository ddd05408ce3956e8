/*
 * Shows a single advertisement in a modal dialog for a given app id, using only static methods and
 * state. loadSingleWall opens a loading dialog, stores the app id in ListData, builds the image
 * options and sends one GET to the single-ad URL. On rc "0" with saved rows, showDialog puts the
 * first entry's image in a non-cancelable dialog. Tapping the image opens that entry's apkUrl and
 * reports click index 0, while the close button clears ListData.dataList and calls the caller's
 * onClosed. Every other outcome ends with a toast or a log, and the loading dialog is cancelled.
 */
package com.valtaren.ad.ui;

import air.com.sanguo669.us.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.valtaren.ad.Icallback.IDispatcherCallback;
import com.valtaren.ad.data.ListData;
import com.valtaren.ad.http.JsonData;
import com.valtaren.ad.http.QhttpClient;
import com.valtaren.ad.http.UrlParams;
import com.valtaren.ad.ui.helper.DialogHelper;
import com.valtaren.ad.ui.helper.ResourceHelper;
import com.valtaren.ad.utils.ImageUtil;
import com.valtaren.ad.utils.MyLog;
import com.valtaren.ad.utils.NetUtils;
import com.valtaren.ad.utils.ToastUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Not an Activity: nothing is instantiated, and callers use loadSingleWall with the Context the
 * dialogs are built on.
 */
public class SingleImageActivity {
	
	/**
	 * Set by loadSingleWall and cancelled by showDialog and by each branch of the request
	 * handlers; being static, it holds only the most recent call's dialog.
	 */
	static ProgressDialog loadDialog;
	public static final String TAG = SingleImageActivity.class
			.getSimpleName();
	//展示图片以及加载动画
	public static DisplayImageOptions options;
	
	/**
	 * Order matters: loadDialog and options must be set before loadListData, whose handlers and
	 * showDialog use both.
	 */
	public static void loadSingleWall(final Context ctx,String appid,final IDispatcherCallback callback){
		loadDialog = DialogHelper.showProgressDialog(ctx,
				ctx.getString(ResourceHelper.getString(ctx, "dialog_loading")));
		loadDialog.show();
		// Stored before the request, because listP builds its parameters from ListData.AppID and
		// the click report reads it later.
		ListData.AppID = appid;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.com_facebook_button_check)
		.showImageOnFail(R.drawable.com_facebook_button_blue_normal)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		loadListData(ctx,callback);
	}
	
	private static void showDialog(final Context ctx, final IDispatcherCallback callback) {
			final AlertDialog dlg = new AlertDialog.Builder(ctx).create();
			// Not cancelable, so back or a touch outside cannot dismiss it; only the close button
			// does.
			dlg.setCancelable(false);
			// show() comes before setContentView, so the window exists and the custom layout
			// replaces the dialog's default content.
			dlg.show();
			Window window = dlg.getWindow();
			ImageView image_show;
			// With isLocationResource set, the layout, image id and placeholder come from fixed R
			// ids; otherwise they are resolved by name at runtime.
			if (UrlParams.isLocationResource) {
				window.setContentView(R.layout.com_facebook_picker_checkbox);
				image_show = (ImageView)window.findViewById(android.support.v7.appcompat.R.color.comments_name);
				image_show.setImageResource(R.drawable.com_facebook_button_blue_pressed);
			}else{
				window.setContentView(ResourceHelper.getLayout(ctx, "rk_adheader_layout"));
				image_show = (ImageView)window.findViewById(ResourceHelper.getId(ctx, "image_show"));
				image_show.setImageResource(ResourceHelper.getDrawable(ctx, "ic_launcher"));
			}
			
			ImageButton btn_close;
			if(UrlParams.isLocationResource){
				 btn_close = (ImageButton)window.findViewById(android.support.v7.appcompat.R.color.comments_time);
			}else{
				 btn_close = (ImageButton)window.findViewById(ResourceHelper.getId(ctx, "close_image"));
			}
			
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
					// The shared list is cleared before the caller is told the dialog closed.
					ListData.dataList.clear();
					//通知关闭
					callback.onClosed();
				}
			});
			// Uses the first entry only; loadListData calls this only when dataList has one.
			loadDialog.cancel();
			ImageLoader.getInstance().displayImage(
			ListData.dataList.get(0).get("loadUrl")
			,image_show, options, new AnimateFirstDisplayListener());
			image_show.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageUtil.goBrowser(ctx,ListData.dataList.get(0).get("apkUrl"));
					// The index is always 0 because the dialog shows only the first entry.
					QhttpClient.sendCilickData(ctx,ListData.AppID,0);
				}
			});
	}
	/**
	 * Same first-display fade as the list wall but with its own static URL list, so an image faded
	 * in here can still fade in on the list wall.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	private  static void loadListData(final Context ctx,final IDispatcherCallback callback){
			// Uses the same parameters as the list wall but the single-ad URL; the handler below
			// chooses between the dialog and a toast.
			QhttpClient.get(UrlParams.s_SingleUrl,
					UrlParams.listP(ctx, ListData.AppID), new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Connectivity is checked only after the request ends. Offline it
							// just shows a toast and closes the loading dialog.
							if(!NetUtils.IsHaveInternet(ctx)){
								ToastUtils.showToast(ctx.getString(ResourceHelper.getString
										(ctx, "connectHttp_error")),ctx,2);
								loadDialog.cancel();
							}else{
							try {
							MyLog.LogI(TAG,"下载的数据",
									response.toString()
											+ ",rc = "
											+ response.getString("rc"),
									MyLog.getLineNumber());
							// Success needs rc "0" and a non-empty list after saving; an empty
							// list shows httpData_error instead of an empty dialog.
							if ("0".equals(response.getString("rc"))) {// 0标识请求成功
								JsonData.SaveJSONArray(response);
								loadDialog.cancel();
								if (ListData.dataList.isEmpty()) {
									ToastUtils.showToast(ctx.getString(ResourceHelper.getString
											(ctx, "httpData_error")),ctx,2);
								} else {
									showDialog(ctx,callback);
								}
							} else {
								// A non-zero rc shows the server's msg text; if msg is missing,
								// the catch below only cancels the dialog.
								ToastUtils.showToast(response.getString("msg"),ctx,2);
								loadDialog.cancel();
							}
							}catch(Exception e){
								// Catches any exception, including JSON errors and failures inside
								// showDialog, and only logs it and cancels the loading dialog.
								e.printStackTrace();
								Log.d("TAG", "ImageViewLoder exception = " + e.toString());
								loadDialog.cancel();
							}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Text-body failures go to the JSONObject overload with a null body,
							// so both failure kinds share one toast and the cancel.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							// As on success, offline shows connectHttp_error.
							String error = NetUtils.IsHaveInternet(ctx) ? "httpData_error" : "connectHttp_error";
							ToastUtils.showToast(ctx.getString(ResourceHelper.getString(ctx, error)),ctx,2);
							loadDialog.cancel();
						}
					});
	}
}
