/*
 * Gives fragments one set of UI and network helpers. Dialog, progress, title, navigation-bar and
 * image calls forward to the hosting BaseCMActivity found by getOwner, and do nothing when the
 * host is another activity or the fragment is detached. doGet, doPost, doPut, doDownload and
 * doUpload each start a new inner AsyncTask. That task calls HttpUtils on a worker thread and then
 * reports on the main thread through the onRequest* or onDownload* callbacks, keyed by the
 * caller's actionTag. Subclasses override those callbacks to use results; the base versions log
 * and hide progress, and a failure also toasts its message.
 */
package com.example.aa.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.widget.ImageView;

import com.example.aa.App;
import com.example.aa.framework.ui.BaseFragment;
import com.example.aa.framework.util.HttpUtils;
import com.example.aa.framework.util.JsonUtils;
import com.example.aa.framework.util.TokenExpireException;
import com.example.aa.util.LogUtil;
import com.example.aa.util.ToastUtil;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.GenericData;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCMFragment<T, D> extends BaseFragment<T, D>{
	/**
	 * Default failure text that each task starts with; RequestTask replaces it only for a 403, an
	 * expired token or a server error body it can read.
	 */
	private static final String ERROR_MSG_NETWORKERROR = "网络连接失败，请稍后再试。";

	protected boolean supportStat = true;
	
	@Override
	public void onResume(){
		super.onResume();
		if (supportStat){
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if (supportStat){
		}
	}
	
	public void doToast(int stringId){
		doToast(this.getString(stringId));
	}
	
	public void doToast(String msg){
		ToastUtil.toast(getActivity(), msg);
	}
	
	public void doToast(String msg, int duration){
		ToastUtil.toast(getActivity(), msg, duration);
	}
	
	public void doAlert(final String title, final String message, final String buttonTitle){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doAlert(title, message, buttonTitle);
		}
	}
	
	public void doAlert(final String title, final String message, final String buttonTitle, DialogInterface.OnClickListener onClickListener, boolean isCancelable){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doAlert(title, message, buttonTitle, onClickListener, isCancelable);
		}
	}
	
	public void doConfirm(final String title, final String message, final String btn1Title, final String btn2Title,
			DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onClickListener2){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doConfirm(title, message, btn1Title, btn2Title, onClickListener1, onClickListener2);
		}
	}
	
	public void doTip(final String tip, final String buttonTitle){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doTip(tip, buttonTitle);
		}
	}
	
	/**
	 * Takes a reflect Type rather than a Class so the JSON parser can target generic types, and
	 * sends no body. The parsed value arrives later in onRequestSuccess, or the call ends in
	 * onRequestFailure when the body is missing or cannot be parsed.
	 */
	public <V> void doGet(String actionTag, String requestUrl, Type resultType){
		// A new task per call, because an AsyncTask instance can be executed only once and each
		// task carries its own error message.
		RequestTask<V> task = new RequestTask<V>(actionTag, requestUrl, "GET", null, resultType);
		task.execute();
	}
	
	/**
	 * Copies params into GenericData and sends them URL-encoded as the POST body; null params give
	 * an empty body. RequestTask parses the reply into resultClass.
	 */
	public <V> void doPost(String actionTag, String requestUrl, Map params, Class<V> resultClass){
		GenericData postData = new GenericData();
		if (params != null){
			postData.putAll(params);
		}
		
		UrlEncodedContent content = new UrlEncodedContent(postData);
		RequestTask<V> task = new RequestTask<V>(actionTag, requestUrl, "POST", content, resultClass);
		task.execute();
	}
	
	public <V> void doPut(String actionTag, String requestUrl, Map params, Class<V> resultClass){
		GenericData postData = new GenericData();
		if (params != null){
			postData.putAll(params);
		}
		
		UrlEncodedContent content = new UrlEncodedContent(postData);
		RequestTask<V> task = new RequestTask<V>(actionTag, requestUrl, "PUT", content, resultClass);
		task.execute();
	}
	
	/**
	 * Delegates to doPut, so the HTTP method sent is PUT.
	 */
	public <V> void doPatch(String actionTag, String requestUrl, Map params, Class<V> resultClass){
		doPut(actionTag, requestUrl, params, resultClass);
	}
	
	/**
	 * The file is written by HttpUtils.download, and the same File object comes back in
	 * onDownloadSuccess; any exception ends in onDownloadFailure with the default network message.
	 */
	public void doDownload(String actionTag, String requestUrl, File downloadFile){
		BaseCMFragment<T, D>.DownloadTask task = new DownloadTask(actionTag, requestUrl, downloadFile);
		task.execute();
	}
	
	/**
	 * Reports through the request callbacks rather than the download ones, with Boolean.TRUE as
	 * the result on success.
	 */
	public void doUpload(String actionTag, String requestUrl, Map<String, String> params, List<File> fileList){
		BaseCMFragment<T, D>.UploadToOssTask task = new UploadToOssTask(actionTag, requestUrl, params, fileList);
		task.execute();
	}
	
	public void doShowProgress(){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doShowProgress();
		}
	}	
	
	public void doShowProgress(String msg){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doShowProgress(msg);
		}	
	}
	
	public void doHideProgress(){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doHideProgress();
		}
	}
	
	public void doLoadImage(ImageView imageView, String url){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doLoadImage(imageView, url);
		}
	}
	
	public void doLoadImage(ImageView imageView, String url, int loadingResId, int loadFailResId){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doLoadImage(imageView, url, loadingResId, loadFailResId);
		}
	}
	
	public void doSetTitle(int stringId){
		doSetTitle(this.getString(stringId));
	}
	
	public void doSetTitle(String title){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doSetTitle(title);
		}
	}
	
	public void doHideNavigationBar(){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doHideNavigationBar();
		}
	}
	
	public void doShowNavigationBar(){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doShowNavigationBar();
		}
	}
	
	public void doSetNavigationIconBack(){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doSetNavigationIconBack();
		}
	}
	
	public void doSetNavigationIconClose(){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doSetNavigationIconClose();
		}
	}
	
	public void doPostToLooper(Runnable runnable){
		BaseCMActivity act = getOwner();
		if (act != null){
			act.doPostToLooper(runnable);
		}
	}
	
	@Override
	public Loader<D> onCreateLoader(int id, Bundle args) {
		// Returning null creates no loader here; subclasses supply their own loader by overriding
		// this.
		return null;
	}
	
	@Override
	public void onLoadFinished(Loader<D> loader, D data) {
		// Null data is the failure signal here: show the network-error toast, then hide progress
		// in both cases.
		if (data == null){
			doShowNetworkError();
		}
		doHideProgress();
	}

	@Override
	public void onLoaderReset(Loader<D> arg0) {
		doHideProgress();
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {}
	
	public void onRequestCanceled(String actionTag){
		LogUtil.d("request canceled.");
		doHideProgress();
	}
	
	/**
	 * The relogin text compared here is the one RequestTask sets for an HTTP 403 or a
	 * TokenExpireException, so either failure also logs the user out through the host activity;
	 * the literal must stay identical in both places.
	 */
	public void onRequestFailure(String actionTag, String message){
		LogUtil.d("request failure.");
		doToast(message);
		doHideProgress();
		if("请重新登录".equals(message)){
			BaseCMActivity act = getOwner();
			if (act != null){
				act.doLogout();
			}
		}
	}
	
	/**
	 * The result is the parsed body for RequestTask, or Boolean.TRUE for an upload; subclasses
	 * tell calls apart by actionTag.
	 */
	public void onRequestSuccess(String actionTag, Object result){
		LogUtil.d("request success.");
		doHideProgress();
	}

	public void onDownloadCanceled(String actionTag){
		LogUtil.d("download canceled.");
		doHideProgress();		
	}
	
	public void onDownloadFailure(String actionTag, String message){
		LogUtil.d("download failure.");
		doToast(message);
		doHideProgress();
	}
	
	public void onDownloadSuccess(String actionTag, File file){
		LogUtil.d("download success.");
		doHideProgress();
	}
	
	public void doShowNetworkError(){
		doToast(ERROR_MSG_NETWORKERROR);
	}
	
	/**
	 * Sets RESULT_OK with a non-null Intent (an empty one when none is given), so the caller's
	 * result handler always gets data, then finishes the host. The fragment must be attached.
	 */
	public void doFinishSelf(Intent intent){
		if (intent == null)
			getActivity().setResult(android.app.Activity.RESULT_OK, new Intent());
		else
			getActivity().setResult(android.app.Activity.RESULT_OK, intent);
		
		getActivity().finish();
	}
	
	/**
	 * Null when the fragment is detached or the host is not a BaseCMActivity; every forwarding
	 * helper checks for null, which turns those calls into no-ops.
	 */
	private BaseCMActivity getOwner(){
		BaseCMActivity act = null;
		FragmentActivity originAct = getActivity();
		if (originAct instanceof BaseCMActivity){
			act = (BaseCMActivity) originAct;
		}
		return act;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only RESULT_OK results reach the two-argument overload; other result codes stop at
		// super.
		if (resultCode == android.app.Activity.RESULT_OK){
			onActivityResult(requestCode, intent);
		}
	}
	
	public void onActivityResult(int requestCode, Intent data){
		LogUtil.d("onActivityResult requestCode=" + requestCode);
	}
	
	/**
	 * One-shot download: doInBackground returns the flag from HttpUtils.download, with any
	 * exception turned into false, and onPostExecute maps that flag to the download callbacks.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, Boolean>{
		private String actionTag;
		private String url;
		private File file = null;
		
		private String errorMsg = ERROR_MSG_NETWORKERROR;
		
		public DownloadTask(String actionTag, String url, File file){
			this.actionTag = actionTag;
			this.url = url;		
			this.file = file;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bRet = Boolean.FALSE;
			// Skips the network call if cancel() was requested before the worker started.
			if (this.isCancelled()){ //request has been cancelled
				bRet = Boolean.FALSE;
			}else{
				try{
					HttpUtils httpUtil = new HttpUtils();
					bRet = httpUtil.download(url, file);
				}catch(Exception ex){
					ex.printStackTrace();
					bRet = Boolean.FALSE;
				}
			}
			return bRet;
		}
		
		@Override
		protected void onPreExecute(){			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {			
			if (this.isCancelled()){
				onDownloadCanceled(actionTag);
			}else if (result){
				onDownloadSuccess(actionTag, file);				
			}else{
				onDownloadFailure(actionTag, errorMsg);				
			}
		}
	}	
	
	/**
	 * Works like DownloadTask, but sends params and files through HttpUtils.uploadToOss and
	 * reports through the request callbacks.
	 */
	private class UploadToOssTask extends AsyncTask<Void, Void, Boolean>{
		private String actionTag;
		private String url;	
		private Map<String, String> params = null;
		private List<File> files = null;
		
		private String errorMsg = ERROR_MSG_NETWORKERROR;
		
		public UploadToOssTask(String actionTag, String url,Map<String, String> params,List<File> files){
			this.actionTag = actionTag;
			this.url = url;
			this.params = params;
			this.files = files;
		}
	
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bRet = Boolean.FALSE;
			if (this.isCancelled()){ //request has been cancelled
				bRet = Boolean.FALSE;
			}else{
				try {
					 HttpUtils httpUtil = new HttpUtils();
					 // this.params is the form map; the bare name params here would be the empty
					 // varargs of doInBackground.
					 bRet = httpUtil.uploadToOss(url, this.params, files);
				 } catch (Exception ex) {
					 ex.printStackTrace();
					bRet = Boolean.FALSE;
			    }
			}
			return bRet;
		}			
		
		@Override
		protected void onPreExecute(){			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {			
			
			if (this.isCancelled()){
				onRequestCanceled(actionTag);
			}else if (result){
				onRequestSuccess(actionTag, result);				
			}else{
				onRequestFailure(actionTag, errorMsg);				
			}
		}			
		
	}
	
	/**
	 * Runs one HTTP request and parses the JSON reply into type. A failure shows up as a null
	 * result. errorMsg is written on the worker thread and read in onPostExecute to choose the
	 * failure text.
	 */
	private class RequestTask<V> extends AsyncTask<Void, Void, V>{
		private String actionTag;
		private String url;
		
		private String method = "GET";
		private HttpContent content = null;
		private Type type;
		
		private String errorMsg = ERROR_MSG_NETWORKERROR;
		
		public RequestTask(String actionTag, String url, String method, HttpContent content, Type type){
			this.actionTag = actionTag;
			this.url = url;
			
			this.method = method;
			this.content = content;
			this.type = type;
		}
	
		@Override
		protected V doInBackground(Void... params) {
			V result = null;
			if (this.isCancelled()){ //request has been cancelled
				result = null;
			}else{
				InputStream is = null;
				try{
					HttpUtils httpUtil = new HttpUtils();
					is = httpUtil.execute(method, url, content, 0);
				}catch(HttpResponseException ex){
					// A 403 sets the relogin text, which onRequestFailure turns into a logout.
					if (ex.getStatusCode() == HttpStatusCodes.STATUS_CODE_FORBIDDEN){
						errorMsg = "请重新登录";
					}else{
						//的确是UTF-8编码的，但是服务器返回的是ISO-8859-1。
						//需要先把返回的内容由ISO-8859-1编码成字节数组，然后再按UTF-8解码成字符串
						String serverResponse = ex.getContent();
						// Re-encoding to Latin-1 bytes and decoding as UTF-8 turns, for example, a
						// two-byte UTF-8 character that arrived as two Latin-1 characters back
						// into one character. If this throws, the raw content read above is kept.
						try {
							serverResponse = new String(ex.getContent().getBytes(Charsets.ISO_8859_1), Charsets.UTF_8);
						} catch (Exception e) {}
						LogUtil.d("exception msg:" + serverResponse);
						// Turns the server body into a user message in errorMsg; a body that is
						// not JSON leaves the default.
						doFilterErrorContent(serverResponse);
					}
					ex.printStackTrace();
				}catch(TokenExpireException ex){
					ex.printStackTrace();
					errorMsg = "请重新登录";
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// Any exception caught above leaves is null, which gives a null result and so a
				// failure callback.
				if (is != null){
					try{						
						// Decodes with the platform default charset, and the unchecked cast
						// assumes type matches V; a parse error also yields null.
						result = (V) new JsonObjectParser(JsonUtils.JSON_FACTORY).parseAndClose(is, Charset.defaultCharset(), type);
					}catch(Exception ex){
						ex.printStackTrace();
						result = null;
					}
				}else{
					result = null;
				}
			}
			return result;
		}
		
		@Override
		protected void onPreExecute(){			
		}
		
		@Override
		protected void onPostExecute(V result) {
			
			if (this.isCancelled()){
				onRequestCanceled(actionTag);
			}else if (result == null){
				onRequestFailure(actionTag, errorMsg);
			}else{
				onRequestSuccess(actionTag, result);				
			}
		}
		
		/**
		 * Takes the value of the first key the JSONObject iterator yields as an error code, then
		 * uses App's mapped reason when one exists. For a body with code E100 that the map knows,
		 * the user sees the reason; with no mapping they see E100 itself. An empty object or a
		 * JSON error leaves errorMsg unchanged.
		 */
		private void doFilterErrorContent(String json){
			String errorCode = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				Iterator it = jsonObject.keys();
				if (it.hasNext()) {
					String key =it.next().toString();
					errorCode = jsonObject.get(key).toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (errorCode != null){
				this.errorMsg = errorCode;
				if (App.getErrorMap() != null){
					String reason = App.getErrorMap().get(errorCode);
					if (reason != null){
						this.errorMsg = reason;
					}
				}
			}
		}
	}
}
