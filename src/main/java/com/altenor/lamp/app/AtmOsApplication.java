/*
 * Holds app-wide static settings and the current user, and on startup installs a crash handler,
 * creates the activity set and reads the installed package's version into versionCode and
 * versionName. Activities register through addActivity, and exit finishes every registered one
 * before ending the process.
 */
package com.altenor.lamp.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.altenor.lamp.model.UserInfoBean;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Application content
 */
public class AtmOsApplication extends Application{
	/**
	 * Null until onCreate assigns it, so addActivity and exit must not run earlier.
	 */
	private Set<Activity>mList;
	public static int pageSize = 100;
	public static int currLanguage = 0;
	public static String SensorName = "SSE-MS";
	public static String V1NameOld = "SeaStar";
	public static String V2NameOld = "SeaStarV2";
	public static String V3NameOld = "SeaStarHome";

	public static String V1Name = "SSEv1";
	public static String V2Name = "SSEv2";
	public static String V3Name = "SSEv3";
	public static String V4Name = "SSEv4";
	public static String RGBWName = "SSE-RGBW";
	public static String G1Name = "SSE-G1";
	public static String GL1Name = "SSE-GL1";

	public static String V3DName = "SSE-D3";
	public static String V3Name6 = "SSEvS3";
	public static String AMName = "SSE-AM";
	public static String AMNameOld = "SSE-Trans";
	
	/**
	 * One second, expressed in milliseconds.
	 */
	public static int delay = 1*1000;
	
	public static String mac = "";

	public static UserInfoBean currUser;

	public static int v2SceneNum = 10;
	public static int v1AlarmNum = 8;
	public static int v2AlarmNum = 12;

	public static int v2Version = 1;
	public static int v3Version = -1;

    /**
     * These defaults stay in effect only if the package lookup in getVersionCode fails.
     */
    public int versionCode = 126;
    public String versionName = "126";

	@Override
	public void onCreate() {
		super.onCreate();
		// 捕获手机崩溃日志
		CustomCrashHandler crashHandler = CustomCrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(getApplicationContext());
		// Created here, so addActivity and exit depend on onCreate having run first. The set holds
		// its activities weakly, so a destroyed activity does not stay in memory because of it.
		mList = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
		getVersionCode();
	}
	
	//添加Activity方法
	public void addActivity(Activity activity){
		//判断当前集合中不存在该Activity
		if(!mList.contains(activity)){
			mList.add(activity);
		}
	}
	//销毁所有的Activity方法
	public void exit(){
		// An exception while finishing an activity is printed and skips the remaining ones, but
		// the finally block still ends the process.
		try {
			for(Activity activity:mList){
				if(activity!=null)
					activity.finish();
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}finally{
			// Runs whether or not the loop threw, so the process ends with status zero in both
			// cases.
			System.exit(0);
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    private void getVersionCode() {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //按应用包名获取版本信息
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for basic package info only; if the name is not installed,
            // NameNotFoundException leaves both version fields at their defaults.
            packInfo = packageManager.getPackageInfo("com.altenor.lamp", 0);
            versionCode = packInfo.versionCode;
            versionName = packageManager.getPackageInfo("com.altenor.lamp", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
