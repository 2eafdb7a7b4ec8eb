package com.example.aa.global;

/**
 * 目标打包环境
 * 每一个变量都有一个默认值，这个默认值就是release版
 */
public class Deployment {

  /**
   * 是否是正式版本
   */
  public static boolean isRelease = true;
  // 正式版本 true
  // 测试版本 false

  /**
   * 是否显示加载
   */
  public static boolean showLoading = true;

  /**
   * 是否显示新手引导
   */
  public static boolean showGuide = true;

  /**
   * 是否记录日志 跟是否是正式版本相反
   */
  public static boolean logEnabled = !isRelease;
  // 正式版本记录  false
  // 测试版本记录 true

  /**
   * 是否支持中断调试模式
   */
  public static boolean supportInterruptDebugMode = isRelease;
  // 正式版本支持 true
  // 测试版本不支持 false

  /**
   * 是否支持签名指纹校验
   */
  public static boolean supportCheckSignKey = isRelease;
  // 正式版本支持 true
  // 测试版本不支持 false

  /**
   * 是否支持推送
   */
  public static boolean supportPush = isRelease;
  // 正式版本支持 true
  // 测试版本不支持  false

  /**
   * 是否支持统计
   */
  public static boolean supportStat = isRelease;
  // 正式版本支持 true
  // 测试版本不支持 false
}
