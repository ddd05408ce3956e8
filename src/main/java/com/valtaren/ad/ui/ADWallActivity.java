/*
 * Shows a list of advertised apps fetched from the network and sends the user to each app's
 * download link. onCreate takes the caller's close callback by id from the intent and stores the
 * app id in shared ListData. It then sends one GET request: when the response code is "0" the data
 * is saved and the list adapter is bound, otherwise a toast is shown. Rows are read from the
 * static ListData.dataList, shared state that is cleared when the activity is destroyed. A row tap
 * and the row's button both open the entry's apkUrl and report the click with the row position.
 */
package com.valtaren.ad.ui;

import air.com.sanguo669.us.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.valtaren.ad.Icallback.ActivityCallbackManager;
import com.valtaren.ad.Icallback.CallbackData;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no row data itself; every row reads ListData.dataList, so the list shows whatever the last
 * successful request saved there.
 */
public class ADWallActivity extends Activity {

	/**
	 * Kept as the Context for toasts, dialogs and click reports made from the anonymous handlers
	 * below.
	 */
	private Context instance;
	private TextView tv_back;
	
	//广告展示
	ProgressDialog loadDialog;
	/**
	 * Built in initData and passed to every row's image load, so it must be set before the adapter
	 * is first bound.
	 */
	DisplayImageOptions options;
	ListView listView;
	
	public static final String TAG = ADWallActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(UrlParams.isLocationResource){
			this.setContentView(R.layout.com_facebook_friendpickerfragment);
		}
		setContentView(ResourceHelper.getLayout(this, "ac_image_list"));
		instance = this;
		
		getIntentValue();
		// 定义关闭按钮，关闭当前界面
		if(UrlParams.isLocationResource){
			tv_back = (TextView) findViewById(R.style.com_facebook_loginview_silver_style);
		}
		tv_back = (TextView) findViewById(ResourceHelper.getId(this, "back"));
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the screen first, then notifies the caller through the callback picked
				// up in getIntentValue.
				finish();
				CallbackData.wallCallback.onClosed();
			}
		});
		
		if(UrlParams.isLocationResource){
			listView = (ListView) findViewById(R.style.WalletFragmentDefaultDetailsTextAppearance);
		}
		listView = (ListView) findViewById(ResourceHelper.getId(this, "list"));
		
		// initData must run before loadNetData, because the request parameters and the click
		// reports read ListData.AppID, which initData sets.
		System.out.println("ImageListActivity ---onCreate--");
		// 初始化广告需要的数据，如UI界面的定义等
		initData();
		// 网络请求
		loadNetData(instance);

	}

	private void getIntentValue() {
		// A missing extra gives id 0. If isCallbackExist reports the id, the result of
		// removeCallback becomes the static wallCallback that both close paths call. Otherwise
		// only an error is logged and wallCallback keeps its earlier value.
		long callbackId = getIntent().getLongExtra("callback_id", 0);
		boolean isExist = ActivityCallbackManager.isCallbackExist(callbackId);
		if(isExist){
			CallbackData.wallCallback = ActivityCallbackManager.removeCallback(callbackId);
		}else{
			MyLog.LogE(TAG, "login callback isExist", ""+ isExist, MyLog.getLineNumber());
		}
	}
	
	private void initData() {
		// Stored in static ListData so the request parameters and the adapter's click reports can
		// read it; a missing extra leaves it null.
		ListData.AppID = getIntent().getStringExtra("appid");
		MyLog.LogI(TAG, "AppID值为：", ListData.AppID, MyLog.getLineNumber());
		// Rows show one drawable while their image loads and another if loading fails, with
		// results cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.com_facebook_button_check)
		.showImageOnFail(R.drawable.com_facebook_button_blue_normal)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public void onResume() {
		super.onResume();

		System.out.println("---onResume--");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("---onStrat--");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("---onStop--");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("---onPause--");
	}

	// 当方向发生变化之后的操作，可以根据需要自行添加处理
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only binds a new adapter over the list already saved, so no request is sent and rows are
		// rebuilt from ListData.dataList.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("---onDestroy--");
		// dataList is static and shared, so clearing it here means the next wall or dialog starts
		// with no rows until its own request succeeds.
		ListData.dataList.clear();
	}

	// 加载网络数据，并初始化布局
	private void loadNetData(Context ctx) {
		//没网 时提示没网络
		if (!NetUtils.IsHaveInternet(instance)) {
			// Offline, only a toast is shown: no dialog is opened and no request is sent, so the
			// list never gets an adapter.
			String net_error = getString(ResourceHelper.getString(instance, "connectHttp_error"));
			ToastUtils.showToast(net_error,instance, 2);
		}else {
		// Each outcome of the request below cancels this dialog: success, a non-zero rc, a JSON
		// error, and either failure overload.
		loadDialog = DialogHelper.showProgressDialog(instance,
				getString(ResourceHelper.getString(instance, "dialog_loading")));
		loadDialog.show();
		Log.e("TestClient", "params = " + UrlParams.listP(ctx, ListData.AppID).toString());
		// 获取list界面的网络数据
		QhttpClient.get(UrlParams.s_ListUrl, UrlParams.listP(ctx,
				ListData.AppID), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					MyLog.LogI(TAG, "下载的数据",
							response.toString() + ",rc = "
									+ response.getString("rc"),
							MyLog.getLineNumber());
					// rc is compared as a string, so only "0" counts as success; for example rc
					// "1" cancels the dialog, shows httpData_error and leaves the adapter unset.
					if ("0".equals(response.getString("rc"))) {// 0标识请求成功
						JsonData.SaveJSONArray(response);
						loadDialog.cancel();
						// initView runs only on rc "0", after the response has been passed to
						// SaveJSONArray and the dialog cancelled.
						initView();
					} else {
						loadDialog.cancel();
						String httpData_error = getString(ResourceHelper.getString(instance, "httpData_error"));
						ToastUtils.showToast(httpData_error, instance,2);
						return;
					}
				} catch (JSONException e) {
					// A response without an rc field lands here: the dialog closes, but no toast
					// appears and no adapter is bound.
					e.printStackTrace();
					loadDialog.cancel();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A text-body failure is routed to the JSONObject overload with a null body, so
				// both failure kinds cancel the dialog and show the same toast.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadDialog.cancel();
				String httpData_error = getString(ResourceHelper.getString(instance, "httpData_error"));
				ToastUtils.showToast(httpData_error, instance,2);
			}

		});
		}

	}

	// 初始化UI
	private void initView() {
		// A new adapter is made on each call; getCount reads the static list's size, so an empty
		// list shows no rows.
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row does the same as its button: it opens the entry's apkUrl and
				// reports the click by position, e.g. the third row sends 2.
				ImageUtil.goBrowser(instance, ListData.dataList.get(position)
						.get("apkUrl"));
				QhttpClient.sendCilickData(instance, ListData.AppID, position);
			}

		});

	}

	// 实现点击返回键，退出当前应用
	@Override
	public void onBackPressed() {
		// Clearing the static list makes each image fade in again the next time it is shown.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {     
        // Back is consumed here, so onBackPressed never runs: clear the fade-in list, notify the
        // callback, then finish. Returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	AnimateFirstDisplayListener.displayedImages.clear();
        	CallbackData.wallCallback.onClosed();
            this.finish();
            return true;  
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            // Menu returns false without calling super, so no default handling runs for it.
            return false;  
        }
        return super.onKeyDown(keyCode, event);  
    }  

	// 初始化的ListView的java代码
	class ItemAdapter extends BaseAdapter {
		/**
		 * There is one listener per adapter, but the displayedImages list it checks is static and
		 * shared by all of them.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return ListData.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed as an Integer, rather than the row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewGroup view = (ViewGroup) convertView;
			ViewHolder viewHolder;
			// A row view is inflated only when there is nothing to recycle; its widgets are looked
			// up once and kept in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				// 加载每一项的布局
				view = (ViewGroup) getLayoutInflater().inflate(ResourceHelper.
						getLayout(ADWallActivity.this, "item_list_image"), null, false);
				for (int i = 0; i < view.getChildCount(); i++) {
					System.out.println("chile : " + i + "  "
							+ view.getChildAt(i));
					System.out.println(view.getChildAt(i).getTag());
				}
				// 对于每个Item的UI初始化， 包括对控件的引用
				viewHolder = new ViewHolder();
				// There are two lookup schemes for the same five widgets: fixed R ids when
				// isLocationResource is set, otherwise ids resolved by name at runtime.
				if (UrlParams.isLocationResource) {
					viewHolder.gameName = (TextView) view
							.findViewById(android.support.v7.appcompat.R.color.feature_game_review);
					viewHolder.gamePoint = (TextView) view
							.findViewById(android.support.v7.appcompat.R.color.feature_game_rate);
					viewHolder.gameInfo = (TextView) view
							.findViewById(android.support.v7.appcompat.R.color.trending_game_item_bkg_grey);
					viewHolder.image = (ImageView) view
							.findViewById(android.support.v7.appcompat.R.color.feature_game_title);
					viewHolder.load_apk = (Button) view
							.findViewById(android.support.v7.appcompat.R.color.tab_text);
				} else {
					viewHolder.gameName = (TextView) view
							.findViewById(ResourceHelper.getId(
									ADWallActivity.this, "gameName"));
					viewHolder.gamePoint = (TextView) view
							.findViewById(ResourceHelper.getId(
									ADWallActivity.this, "gamePoint"));
					viewHolder.gameInfo = (TextView) view
							.findViewById(ResourceHelper.getId(
									ADWallActivity.this, "gameInfo"));
					viewHolder.image = (ImageView) view
							.findViewById(ResourceHelper.getId(
									ADWallActivity.this, "image"));
					viewHolder.load_apk = (Button) view
							.findViewById(ResourceHelper.getId(
									ADWallActivity.this, "load_apk"));
				}
				view.setTag(viewHolder);
				
			} else {
				// 当convertView存在的时候，就不再重复加载布局了，把之前的viewHolder取出来，填充改变之后的操作
				viewHolder = (ViewHolder) view.getTag();
			}
			// 从ListData里面获取数据，填充控件；价格由点数和点数单位直接拼接而成

			viewHolder.gameName.setText(ListData.dataList.get(position).get(
					"name"));
			viewHolder.gameInfo.setText(ListData.dataList.get(position).get(
					"info"));
			// The price text is point and pointName joined with no separator, e.g. "100" and
			// "coins" give "100coins".
			viewHolder.gamePoint.setText(ListData.dataList.get(position).get(
					"point")
					+ ListData.dataList.get(position).get("pointName"));
			// The listener is replaced on every bind because a recycled row shows a new position;
			// the captured final position is the row currently shown.
			viewHolder.load_apk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtil.goBrowser(instance, ListData.dataList.get(
							position).get("apkUrl"));
					QhttpClient.sendCilickData(instance, ListData.AppID,
							position);
				}
			});
			// Loads loadUrl into the row's image with the shared options; the listener fades it in
			// only the first time that URL is shown.
			ImageLoader.getInstance().displayImage(
					ListData.dataList.get(position).get("loadUrl"),
					viewHolder.image, options, animateFirstListener);

			return view;
		}

		private class ViewHolder {
			public TextView gameName;

			public TextView gamePoint;

			public ImageView image;

			public TextView gameInfo;

			public Button load_apk;
		}

	}

	/**
	 * Keeps a static list of image URLs already shown. onLoadingComplete fades a bitmap in over
	 * 500 ms only when its URL is not yet listed, then records it, so a URL scrolled back into
	 * view appears without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and not recorded, so a later successful load of that URL
			// still fades in.
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
