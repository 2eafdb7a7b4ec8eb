/*
 * Provides a base activity that subclasses extend to get a shared lifecycle, dialogs, navigation
 * bar handling and background HTTP calls. onCreate loads the shared error-code map once, registers
 * the activity in ActivityStack, calls the onInit hook, then wires pull-to-refresh, the navigation
 * icon and the first onRequestData call according to fields a subclass may set in onInit. doGet,
 * doPost, doPut, doDownload and doUpload each start a fresh AsyncTask whose result comes back on
 * the UI thread through the onRequest* or onDownload* hooks. Those hooks hide the progress dialog
 * before subclasses add their own handling, and the onRequest* ones also stop the refresh spinner.
 * RequestTask turns HTTP errors into a user message, using App's error map to translate server
 * error codes.
 */
package com.example.aa.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.util.StatWrapper;
import com.example.aa.App;
import com.example.aa.framework.ui.BaseActivity;
import com.example.aa.framework.util.HttpUtils;
import com.example.aa.framework.util.JsonUtils;
import com.example.aa.framework.util.TokenExpireException;
import com.example.aa.util.AssetUtil;
import com.example.aa.util.DialogUtil;
import com.example.aa.util.LogUtil;
import com.example.aa.util.ToastUtil;
import com.example.aa.widget.CustomProgress;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.GenericData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCMActivity extends BaseActivity {	
	
	/**
	 * Values for mLoadDataType: NONE never calls onRequestData automatically, ONCREATE calls it
	 * once from onCreate, and ONRESUME calls it from every onResume, including the first one right
	 * after onCreate.
	 */
	public static final int LOAD_DATA_TYPE_NONE = 0;
	public static final int LOAD_DATA_TYPE_ONCREATE = 1;
	public static final int LOAD_DATA_TYPE_ONRESUME = 2;
	
	/**
	 * Values for mBackIconType; BACK and CLOSE both install a listener that calls finish() and
	 * differ only in the drawable, while NONE leaves the navigation icon untouched.
	 */
	public static final int BACK_ICON_TYPE_NONE = 0;
	public static final int BACK_ICON_TYPE_BACK = 1;
	public static final int BACK_ICON_TYPE_CLOSE = 2;
	
	/**
	 * Default failure text for every task; RequestTask may replace it, while DownloadTask and
	 * UploadToOssTask always report it on failure.
	 */
	public static final String ERROR_MSG_NETWORKERROR = "网络连接失败，请稍后再试。";

	/**
	 * Created once in onCreate and reused: doShowProgress and doHideProgress only show and hide
	 * it, and onDestroy dismisses it.
	 */
	private CustomProgress mProgressDialog = null;	
	private TextView mTitleTev = null;	
	
	// 数据加载方式
	protected int mLoadDataType = LOAD_DATA_TYPE_ONCREATE;	
	//  Navigation back 图标类型
	protected int mBackIconType = BACK_ICON_TYPE_BACK;
	// 是否支持下拉刷新
	protected boolean mCanPullToRefresh = false;
	/**
	 * Looked up only when mCanPullToRefresh is true and stays null otherwise, which is why every
	 * callback checks it for null before stopping the spinner.
	 */
	protected SwipeRefreshLayout mSwipeRefresh;
	
	// 是否开启手势密码
	protected boolean supportGesturePassword = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 模态对话框
		mProgressDialog = DialogUtil.createProgressDialog(this, "", false, null);
		// Kept hidden rather than dismissed so doShowProgress can reuse the same dialog instance.
		mProgressDialog.hide();
		
		// BaseActivity.onCreate has already set the layout named after the class, so the title
		// view is found here; a layout without navigation_bar_title leaves mTitleTev null.
		mTitleTev = (TextView)findViewById(R.id.navigation_bar_title);				
		
		// 保存Map
		if(App.getErrorMap() == null){
			// Parsed from assets only while App holds no map, so later activities in the same
			// process reuse it; RequestTask.doFilterErrorContent reads it to translate error
			// codes.
			App.setErrorMap(AssetUtil.parseErrorMsg(this));
		}				
		// add to activity list
		ActivityStack.getInstance().addActivity(this);
		// onInit runs after the title view and error map are ready but before mCanPullToRefresh,
		// mBackIconType and mLoadDataType are read below, so a subclass must change those fields
		// here or earlier for them to take effect.
		onInit();
		
		// 是否支持拉动刷新
		if (mCanPullToRefresh) {					
			mSwipeRefresh= (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
			if (mSwipeRefresh != null) {
				mSwipeRefresh.setColorSchemeResources(R.color.common_cm_color);
				mSwipeRefresh.setOnRefreshListener(
					new SwipeRefreshLayout.OnRefreshListener() {
						
						@Override
						public void onRefresh() {
							// The spinner is set before onRequestData so that a doShowProgress
							// call made by the subclass sees isRefreshing() and skips the modal
							// dialog; the onRequest* callbacks clear it again.
							mSwipeRefresh.setRefreshing(true);
							onRequestData();					
						}
		 
					});				
			}
		}
		// Runs after onInit, so a subclass choice of icon type is honoured; NONE installs no icon
		// or listener.
		if(mBackIconType == BACK_ICON_TYPE_BACK){
			doSetNavigationIconBack();	
		}
		else if(mBackIconType == BACK_ICON_TYPE_CLOSE){
			doSetNavigationIconClose();
		}
		
		if(mLoadDataType == LOAD_DATA_TYPE_ONCREATE){
			onRequestData();
		}

    }   
	
	// 初始化
	public void onInit() {		
	}

	@Override
    protected void onResume() {
		super.onResume();		
		StatWrapper.onResume(this);				
		// 重新加载数据
		if(mLoadDataType == LOAD_DATA_TYPE_ONRESUME){
			onRequestData();
		}
    }  	
	
	protected void onDestroy() {		
		super.onDestroy();				
		// Also leaves ActivityStack when destroyed without finish(), as on a configuration change.
		ActivityStack.getInstance().removeActivity(this);
		// Uses dismiss here rather than hide so the reused dialog's window is removed along with
		// the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}		
	
	@Override    
	protected void onPause() {		
		super.onPause();			
		StatWrapper.onPause(this);			
	}		
	
	@Override  
	public void finish() {		
		// ActivityStack is notified after the platform finish call; onDestroy separately calls
		// removeActivity when the activity is torn down.
		super.finish();				
		// remove activity from list		
		ActivityStack.getInstance().finishActivity(this);		
	}		

	
	public void doToast(String message) {	  
		ToastUtil.toast(this, message);  
	}
	
	public void doToast(String message, int duration){  
		ToastUtil.toast(this, message, duration);  
	} 		
	
	public void doAlert(String title, String message, String btnText){		
		doAlert(title, message, btnText, null, false);		
	}	
	
	/**
	 * Single-button alert: an empty title or button text falls back to a default, the button is
	 * added as the negative button, and a null listener just dismisses the dialog. The
	 * three-argument form passes isCancelable false, so back and outside touches cannot close it.
	 */
	public void doAlert(
		String title, String message, String btnText, 
		DialogInterface.OnClickListener btn1OnClickListener, boolean isCancelable){		
		if (TextUtils.isEmpty(title)) {			
			title = "提示";	
		}	
		if (TextUtils.isEmpty(btnText)) {			
			btnText = "确定";	
		}		
		new AlertDialog.Builder(this).setIcon(null)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(btnText, btn1OnClickListener)							
		.setCancelable(isCancelable)				
		.create()				
		.show();			
	}	
	
	/**
	 * btn1 becomes the negative button and btn2 the positive one, each getting its default text
	 * when null or empty. setCancelable is not called, so the back key can still close the dialog
	 * without either listener running.
	 */
	public void doConfirm(
		String title, String message, String btn1Text, String btn2Text,
		DialogInterface.OnClickListener btn1OnClickListener, 
		DialogInterface.OnClickListener btn2OnClickListener) {				
		
		if(TextUtils.isEmpty(title)){			
			title = "提示";	
		}	
		if(TextUtils.isEmpty(btn1Text)){			
			btn1Text = "取消";		
		}		
		if(TextUtils.isEmpty(btn2Text)){			
			btn2Text = "确定";		
		}		
		
		new AlertDialog.Builder(this)
		.setTitle(title)			
		.setMessage(message)										.setNegativeButton(btn1Text, btn1OnClickListener)					  				
		.setPositiveButton(btn2Text, btn2OnClickListener)						
		.create()				
		.show();	
	}		
	
	/**
	 * Title-less dialog with one button that only dismisses it.
	 */
	public void doTip(String message, String btnText) {			
		
		if (TextUtils.isEmpty(btnText)) {		
			btnText = "我知道了";	
		}		
	
		new AlertDialog.Builder(this)
		.setTitle(null)					.setMessage(message)			          
		.setNegativeButton(btnText, null)					  
		.create()				
		.show();			
	}	
	
	/**
	 * Starts a new RequestTask per call; AsyncTask.execute queues it on the shared serial
	 * executor, so several requests run one after another, and the result arrives via
	 * onRequestSuccess or onRequestFailure tagged with requestId.
	 */
	public <V> void doGet(String requestId, String url, Class<V> resultClass){			
		RequestTask<V> task = new RequestTask<V>(requestId, url, "GET", null, resultClass);			
		task.execute();		
	}	
	
	public <V> void doPost(String requestId, String url, Map params, Class<V> resultClass) {			
		
		// params is copied into GenericData and sent URL-encoded as
		// application/x-www-form-urlencoded; a null map gives an empty body rather than an error.
		GenericData data = new GenericData();			
		if (params != null) {				
			data.putAll(params);			
		}			
		UrlEncodedContent content = new UrlEncodedContent(data);				
		RequestTask<V> task = new RequestTask<V>(requestId, url, "POST", content, resultClass);			
		task.execute();		
	}		
	
	public <V> void doPut(String requestId, String url, Map params, Class<V> resultClass){	
		GenericData data = new GenericData();			
		if (params != null) {				
			data.putAll(params);			
		}			
		UrlEncodedContent content = new UrlEncodedContent(data);				
		RequestTask<V> task = new RequestTask<V>(requestId, url, "PUT", content, resultClass);			
		task.execute();		
	}	
	
	public <V> void doPatch(String requestId, String url, Map params, Class<V> resultClass){		
		// Delegates to doPut, so the request goes out with method PUT and the same form body.
		doPut(requestId, url, params, resultClass);		
	}	
	
	public void doDownload(String requestId, String url, File file) {			
		DownloadTask task = new DownloadTask(requestId, url, file);			
		task.execute();		
	}			
	
	/**
	 * Completion is reported through the onRequest* hooks, not the onDownload* ones, with
	 * Boolean.TRUE as the success value.
	 */
	public void doUpload(String requestId, String url, Map<String, String> params, List<File> files){		
		UploadToOssTask task = new UploadToOssTask(requestId, url, params, files);			
		task.execute();		
	}	
	
	public void doShowProgress() {		
		doShowProgress("加载中...");	
	}	
	
	public void doShowProgress(String msg) {		
		// The dialog is skipped while the pull-to-refresh spinner is active, so a refresh shows
		// only one loading indicator.
		if ((mSwipeRefresh != null)&&(mCanPullToRefresh)&&mSwipeRefresh.isRefreshing()) {			
			// already showing the pull-to-refresh indicator		
		}else if (null != mProgressDialog) {			
			mProgressDialog.setMessage(msg);			
			mProgressDialog.show();		
		}	
	}		
	
	public void doHideProgress() {		
		if (null != mProgressDialog) {				
			mProgressDialog.hide();	
		}	
   }	
	
	public void doLoadImage(ImageView imageView, String url) {
		// Returns without touching the view when it or the url is missing, so any previous image
		// stays in place.
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		// The image is fetched off the UI thread and set on the view when ready, using this
		// activity as Picasso's context.
		Picasso.with(this).load(url).into(imageView);
	}
	
	public void doLoadImage(ImageView imageView, String url,
			int placeholderDrawable, int errorDrawable) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		Picasso.with(this).load(url).placeholder(placeholderDrawable)
				.error(errorDrawable).into(imageView);
	}	
	
	public void doSetTitle(int resId) {		
		doSetTitle(getString(resId));	
	}		

	public void doSetTitle(String title) {		
		// Skips silently on an empty title or when either the support action bar or the custom
		// title view is absent; otherwise the action bar's own title is blanked so only
		// navigation_bar_title shows text.
		if (TextUtils.isEmpty(title)||getSupportActionBar() == null || mTitleTev == null) {			
			return;	
		}	
		getSupportActionBar().setTitle("");		
		mTitleTev.setText(title);	
	}		
		
	public void doHideNavigationBar() {		
		if (getNavigationBar() != null) {			
			getNavigationBar().setVisibility(View.GONE);	
		}	
	}	

	public void doShowNavigationBar() {	
		if (getNavigationBar() != null) {			
			// Clearing the icon means a caller that wants the back or close icon must call
			// doSetNavigationIconBack or doSetNavigationIconClose after this.
			getNavigationBar().setNavigationIcon(null);			
			getNavigationBar().setVisibility(View.VISIBLE);	
		}	
	}		
	
	public void doSetNavigationIconBack() {	
		if (getNavigationBar() != null) {			
			getNavigationBar().setNavigationIcon(R.drawable.head_back_btn);            
			getNavigationBar().setNavigationOnClickListener(new View.OnClickListener() {				
				@Override				
				public void onClick(View arg0) {					
					finish();				
				}			
			}); 	
		}	
	}	
	public void doSetNavigationIconClose() {	
		if (getNavigationBar() != null) {			
			getNavigationBar().setNavigationIcon(R.drawable.head_cancel_btn);            
			getNavigationBar().setNavigationOnClickListener(new View.OnClickListener() {				
				@Override				
				public void onClick(View arg0) {					
					finish();				
				}			
			}); 	
		}	
	}	
	
	/**
	 * Posts the runnable to the calling thread's looper; from the UI thread it runs later on the
	 * UI thread.
	 */
	public void doPostToLooper(Runnable runnable) {		
		// posts to the current thread's looper		
		Handler h = new Handler();		
		h.post(runnable);	
	}		
	
	public void doLogout() {		
		// Only clears user data through App; the activity itself stays open.
		App.clearUserData();		
	}	
	
	/**
	 * Hook for subclasses, called from onCreate, onResume or a pull-to-refresh depending on
	 * mLoadDataType and mCanPullToRefresh; it does nothing by default.
	 */
	public void onRequestData() {		
		// 加载当前页面的所有数据			
	}	
	
	public void onRequestCanceled(String requestId) {			
		LogUtil.d("request canceled.");			
		doHideProgress();		
		if (mSwipeRefresh != null) {					
			mSwipeRefresh.setRefreshing(false);			
		} 		
	}		
	
	/**
	 * Both a 403 response and a TokenExpireException in RequestTask set this exact message, so
	 * either leads to doLogout after the toast.
	 */
	public void onRequestFailure(String requestId, String msg) {			
		LogUtil.d("request failure.");			
		doToast(msg);		
		doHideProgress();		
		if (mSwipeRefresh != null) {					
			mSwipeRefresh.setRefreshing(false);			
		} 				
		if("请重新登录".equals(msg)){				
			// "请重新登录" means the token has expired
			doLogout();
		}	
	}		
	
	/**
	 * value is the parsed resultClass instance, or Boolean.TRUE from an upload; an override that
	 * skips super leaves the progress dialog and spinner running.
	 */
	public void onRequestSuccess(String requestId, Object value) {			
		LogUtil.d("request success.");			
		doHideProgress();		
		if (mSwipeRefresh != null) {					
			mSwipeRefresh.setRefreshing(false);			
		} 			
	}			
	
	/**
	 * The download hooks hide the progress dialog but do not stop the pull-to-refresh spinner.
	 */
	public void onDownloadCanceled(String requestId) {			
		LogUtil.d("download canceled.");			
		doHideProgress();		
	}		
	
	public void onDownloadFailure(String requestId, String msg) {			
		LogUtil.d("download failure.");			
		doToast(msg);		
		doHideProgress();		
	}		
	
	public void onDownloadSuccess(String requestId, File file){			
		LogUtil.d("download success.");			
		doHideProgress();		
	}		
	
	// 显示无法联网错误信息
	public void doShowNetworkError() {		
		doToast(ERROR_MSG_NETWORKERROR);	
	}	
	
	/**
	 * A null data is replaced with an empty Intent so the result handed back always carries an
	 * Intent.
	 */
	public void doFinishSelf(Intent data) {		
		if(data == null){			
			setResult(RESULT_OK, new Intent());		
		}else{			
			setResult(RESULT_OK, data);		
		}			
	
		finish();	
	}		
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {			
		super.onActivityResult(requestCode, resultCode, intent);			
		// Only RESULT_OK results reach the two-argument hook; cancelled or custom result codes
		// stop here after the platform handling.
		if(resultCode == RESULT_OK){				
			onActivityResult(requestCode, intent);			
		}		
	}		
	
	public void onActivityResult(int requestCode, Intent intent) {			
		LogUtil.d("onActivityResult requestCode=" + requestCode);		
	}	
	
	@SuppressLint("NewApi")
	private void hideVirtualNavigation() {		
		// The immersive flags exist from KitKat on, so older devices keep their navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {			
			//for new api versions.			
			View decorView = getWindow().getDecorView();			
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;			
			decorView.setSystemUiVisibility(uiOptions);		
		}	
	}	

	/**
	 * Downloads url into file on a background thread and reports through the onDownload* hooks on
	 * the UI thread. errorMsg is never changed, so every failure, including a thrown exception, is
	 * reported with the network error text.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, Boolean> {			

		private String url;			
		private String requestId;			
		private File file = null;			
		private String errorMsg = ERROR_MSG_NETWORKERROR;			

		public DownloadTask(
			String requestId, String url, File file) {			
			this.requestId = requestId;				
			this.url = url;				
			this.file = file;		
		}			
		
		@Override		
		protected Boolean doInBackground(Void... arg0) {				
			Boolean result = false;				
			// Not Cancelled				
			if (!isCancelled()) {					
				try {						
					HttpUtils httpUtils = new HttpUtils();						
					// A false return or any exception leaves result false, which leads to
					// onDownloadFailure.
					result = httpUtils.download(url, file);																							
				} catch (Exception e) {						
					e.printStackTrace();					
				}				
			}				
			// Return result				
			return result;			
		}			
		
		@Override		
		protected void onPreExecute() {							
		}			
		
		@Override		
		protected void onPostExecute(Boolean result) {				
			if (isCancelled()) {					
				BaseCMActivity.this.onDownloadCanceled(requestId);					
			} else if (result) {					
				BaseCMActivity.this.onDownloadSuccess(requestId, file);			
			} else {					
				BaseCMActivity.this.onDownloadFailure(requestId, errorMsg);			
			}				
		}		
	}		
	
	/**
	 * Same shape as DownloadTask, but calls HttpUtils.uploadToOss with params and files and
	 * reports through the onRequest* hooks.
	 */
	private class UploadToOssTask extends AsyncTask<Void, Void, Boolean> {				
	
		private String url;			
		private String requestId;			
		private Map<String, String> params = null;			
		private List<File> files = null;			
		private String errorMsg = ERROR_MSG_NETWORKERROR;			
		
		public UploadToOssTask(
			String requestId, String url,				
			Map<String, String> params, List<File> files) {			
			this.requestId = requestId;				
			this.url = url;				
			this.params = params;				
			this.files = files;		
		}			
		
		@Override		
		protected Boolean doInBackground(Void... arg0) {				
			Boolean result = false;				
			// Not Cancelled				
			if (!isCancelled()) {					
				try {						
					HttpUtils httpUtils = new HttpUtils();
					result = httpUtils.uploadToOss(url, params, files);						
				} catch (Exception e) {						
					e.printStackTrace();					
				}				
			}				
			// Return result				
			return result;			
		}			
		
		@Override		
		protected void onPreExecute() {								
		}			
		
		@Override		
		protected void onPostExecute(Boolean result) {				
			if (isCancelled()) {					
				BaseCMActivity.this.onRequestCanceled(requestId);					
			} else if (result) {					
				BaseCMActivity.this.onRequestSuccess(requestId, result);			
			} else {					
				BaseCMActivity.this.onRequestFailure(requestId, errorMsg);			
			}				
		}		
	}		
	
	/**
	 * Runs one HTTP request and parses the JSON body into resultClass. doInBackground may rewrite
	 * errorMsg from the error response; AsyncTask makes that write visible to onPostExecute on the
	 * UI thread, where a null value means failure.
	 */
	private class RequestTask<V> extends AsyncTask<Void, Void, V> {			

		private String url;			
		private String requestId;			
		private String method = "GET";			
		private HttpContent content = null;			
		private String errorMsg = ERROR_MSG_NETWORKERROR;			
		private Class<V> resultClass;			
		public RequestTask(
			String requestId, String url, String method, 					
			HttpContent content, Class<V> resultClass) {			
			this.requestId = requestId;				
			this.url = url;				
			this.method = method;				
			this.content = content;				
			this.resultClass = resultClass;		
		}			
		
		@Override		
		protected V doInBackground(Void... arg0) {				
			V value = null;				
			// Not Cancelled				
			if (!isCancelled()) {					
				InputStream in = null;						
				try {							
					HttpUtils httpUtils = new HttpUtils();							
					in = httpUtils.execute(method, url, content, 0);									
				} catch (HttpResponseException e) {							
					// A 403 is treated as an expired session and sets the re-login message that
					// onRequestFailure checks; other statuses try to translate the response body.
					if(e.getStatusCode() == HttpStatusCodes.STATUS_CODE_FORBIDDEN){								
						errorMsg = "请重新登录";							
					}else{															
						String errorContent = e.getContent();						
						try {																
							// The body is turned back into ISO-8859-1 bytes and decoded as UTF-8,
							// which recovers UTF-8 text that had been read byte for byte as
							// Latin-1; if this throws, errorContent keeps the undecoded text.
							errorContent = new String(e.getContent().getBytes(Charsets.ISO_8859_1),Charsets.UTF_8);							
						} catch (Exception ex){							      							
						}						
						LogUtil.d("exception msg:" + errorContent);						
						doFilterErrorContent(errorContent);					
					}							
					e.printStackTrace();						
				} catch (TokenExpireException e) {							
					e.printStackTrace();							
					// Another route to the re-login message, and from there to doLogout in
					// onRequestFailure.
					errorMsg = "请重新登录";						
				}  catch (Exception e) {							
					// Any other failure leaves in null and errorMsg at the network default.
					e.printStackTrace();						
				}							
				// trans stream to value						
				if (in != null){							
					try {								
							// parse the json input stream into an object of the given class
							JsonObjectParser parser = new JsonObjectParser(JsonUtils.JSON_FACTORY);		
							// The stream is parsed with the platform default charset into an
							// instance of resultClass. parseAndClose closes the stream, which is why there
							// is no finally block.
							value = parser.parseAndClose(in, Charset.defaultCharset(), resultClass);								

					} catch (Exception e) {								
						e.printStackTrace();							
					}						
				}				
			}				
			// Return result				
			return value;			
		}			
		
		@Override		
		protected void onPreExecute() {								
		}			
		
		@Override		
		protected void onPostExecute(V value) {				
			if (isCancelled()) {					
				BaseCMActivity.this.onRequestCanceled(requestId);					
			} else if (value == null) {					
				// Null covers both a request that threw and a body that failed to parse, so a
				// completed HTTP call with unparsable JSON is also reported with errorMsg,
				// normally the network text.
				BaseCMActivity.this.onRequestFailure(requestId, errorMsg);			
			} else {					
				BaseCMActivity.this.onRequestSuccess(requestId, value);			
			}				
		}			
		
		/**
		 * Reads the value of the first key the JSON iterator yields and treats it as an error
		 * code. For a body {"code":"1001"}, errorNumber becomes 1001 and errorMsg becomes the
		 * map's text for 1001, or 1001 itself when the map has no entry. A body that is not a JSON
		 * object, or an empty object, leaves errorMsg unchanged.
		 */
		private void doFilterErrorContent(String exceptionContent){				
			String errorNumber = null;				
			try {			
					JSONObject json = new JSONObject(exceptionContent);			
					Iterator it = json.keys();			
					if (it.hasNext()) {				
							String key = it.next().toString();				
							Object jsonValue = json.get(key);				
							errorNumber = jsonValue.toString();			
					}				
			} catch (JSONException e) {						
				e.printStackTrace();					
			}	
					
			if(errorNumber != null){					
				// look up the error message for errorNumber in the app's error map						
				errorMsg = errorNumber;						
				if (App.getErrorMap() != null) {								
					String tempMsg = App.getErrorMap().get(errorNumber);									
					if (tempMsg != null) {										
						errorMsg = tempMsg;								
					}						
				}				
			}		
		}	
		
  }
}
