/*
 * Keeps the login session for the whole process in static fields: the user, a login flag, the sid,
 * the portrait URL, a server error map and the time the app went to the background. On startup it
 * reads the stored sid and portrait URL through SharedPreferencesUtil. If a sid was stored, it
 * hands the sid to HttpUtils as the authorization code and marks the session as logged in. The
 * clear and save helpers write through to storage using the context captured in onCreate, so they
 * need onCreate to have run first.
 */
package com.example.aa;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.example.aa.framework.util.HttpUtils;
import com.example.aa.model.User;
import com.example.aa.util.DesUtil;
import com.example.aa.util.SharedPreferencesUtil;

import java.util.Map;

public class App extends Application {

  // 用户信息
  private static User mUser;
  // 登录标志
  private static boolean loginFlag = false;
  // Sid
  private static String userSid;
  // User头像地址
  private static String userPortraitUrl;
  // 接口返回错误信息
  private static Map<String,String> errorMap = null;
  // 退到后台的时间
  private static long lastBackstageTime = 0;
  /**
   * Application context set in initApp; clearUserData, saveUserData and savePortraitUrl pass it to
   * SharedPreferencesUtil and depend on it being set.
   */
  private static Context context;


  @Override
  public void onCreate() {
    super.onCreate();
    initApp();
  }

  private void initApp() {
    context = getApplicationContext();
    DesUtil.initKey(context);
    userSid = SharedPreferencesUtil.getSid(context);
    userPortraitUrl = SharedPreferencesUtil.getPortrait(context);
    // A null or empty stored sid means logged out; mUser is not restored here, so getCurrentUser
    // returns null until setUser or saveUserData is called.
    if(TextUtils.isEmpty(userSid)){
      loginFlag = false;
    }else{
      HttpUtils.setAuthorizationCode(userSid);
      loginFlag = true;
    }
  }

  public static User getCurrentUser() {
    return mUser;
  }

  public static void setUser(User _user) {
    App.mUser = _user;
  }

  public static boolean hasLogin() {
    return loginFlag;
  }

  public static void setLogin(boolean _login) {
    App.loginFlag = _login;
  }

  public static String getUserSid() {
    return userSid;
  }

  public static void setUserSid(String userSid) {
    App.userSid = userSid;
  }

  public static String getUserPortraitUrl() {
    return userPortraitUrl;
  }

  public static void setUserPortraitUrl(String userPortraitUrl) {
    App.userPortraitUrl = userPortraitUrl;
  }

  public static String getCurrentUserId() {
    // Returns an empty string when no user is held, otherwise the id turned into text, e.g. id 42
    // gives "42".
    return mUser == null ? "" : mUser.id + "";
  }

  public static Map<String,String> getErrorMap(){
    return errorMap;
  }

  public static void setErrorMap(Map<String,String> _errorMap){
    errorMap = _errorMap;
  }

  public static String getNickName(){
    return mUser == null ? "" : mUser.nickname;
  }

  public static long getLastBackstageTime(){
    return lastBackstageTime;
  }

  public static void setLastBackstageTime(long backstageTime){
    lastBackstageTime = backstageTime;
  }

  /**
   * The stored sid is set to "" rather than removed, which initApp's isEmpty check reads as logged
   * out on the next start; the portrait URL is left as it was.
   */
  public static void clearUserData() {
    mUser = null;
    userSid = null;
    loginFlag = false;
    HttpUtils.setAuthorizationCode(null);
    SharedPreferencesUtil.setSid(context, "");
    SharedPreferencesUtil.setUser(context, null);
  }

  /**
   * Only the user object is stored; the login flag and the sid are not changed here.
   */
  public static void saveUserData(User _user) {
    mUser = _user;
    SharedPreferencesUtil.setUser(context, _user);
  }

  public static void savePortraitUrl(String portraitUrl) {
    userPortraitUrl = portraitUrl;
    SharedPreferencesUtil.setPortrait(context,userPortraitUrl);
  }

}
