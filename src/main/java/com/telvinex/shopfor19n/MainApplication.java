/*
 * Application class that sets up the app's SDKs only in its main process. attachBaseContext gives
 * WebView a per-process data directory in other processes, and onCreate returns early there, so
 * push, analytics, crash reporting and lifecycle tracking are set up once. The analytics full init
 * and the privacy-policy grant depend on the USERAUTH flag in the userdata preferences. Static
 * helpers give the app name, the current process name and device identifiers, and the activity
 * list lets exitApp finish every tracked activity before ending the process.
 */
package com.telvinex.shopfor19n;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import common.app.lifecycle.ActivityLifecycleTracker;
import common.app.offlinepush.PushSdkManager;
import common.app.proxy.ProxyManager;
import common.app.push.init.PushInitManager;
import common.app.sdk.SdkInitManager;
import common.app.util.PrefsHelper;

import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class MainApplication extends Application{
	public List<Activity> activities = new LinkedList<Activity>();
	public static MainApplication instance;
	public boolean initialized = false;
	public Context appContext = null;
	public ProxyManager manager = null;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// From Android P, WebView refuses to share one data directory between processes. Every
		// process other than the one named after the package therefore gets a suffix of its own
		// process name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = getCurrentProcessName(this);
			String packageName = getPackageName();
			if (!packageName.equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final String processName = getCurrentProcessName(getApplicationContext());
		// A null process name also fails this check, so SDK setup runs only when the process is
		// positively identified as the main one.
		if (!getPackageName().equals(processName)){
			return;
		}
		instance = this;
		// 移除检测
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
				Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
				declaredConstructor.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Class cls = Class.forName("android.app.ActivityThread");
				Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
				declaredMethod.setAccessible(true);
				Object activityThread = declaredMethod.invoke(null);
				// Marks the current ActivityThread's hidden-API warning as already shown. Any
				// reflection failure is printed and startup carries on.
				Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
				mHiddenApiWarningShown.setAccessible(true);
				mHiddenApiWarningShown.setBoolean(activityThread, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
		MobSDK.init(this);
		SdkInitManager.getInstance().init(this);
		PushSdkManager.getInstance().init(this);
		PushInitManager.getInstance().init(this);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// 友盟统计初始化
		UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
		PrefsHelper sp = new PrefsHelper(this, "userdata");
		String setting = String.valueOf(sp.get("USERAUTH", "0"));
		if ("1".equals(setting)) {
			MobSDK.submitPolicyGrantResult(true, null);
			UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", 1, "");
		}
		// 设置页面统计方式
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		// 设备标识只在用户同意隐私政策后、且只在可调试的版本中读取并打印
		if ("1".equals(setting) && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			String[] arr = getDeviceIdAndMac(this);
			Log.i("友盟+", c.a.a.a_2.b(arr));
		}

	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
			int appLabelRes = packageinfo.applicationInfo.labelRes;
			// Without a label resource the plain label is used, and String.valueOf turns a null
			// label into the text null rather than returning null.
			return appLabelRes == 0 ? String.valueOf(packageinfo.applicationInfo.nonLocalizedLabel) : context.getResources().getString(appLabelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getCurrentProcessName(Context context) {
		if (context == null) return null;
		ActivityManager activityManager = ((ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE));
		// Finds the running-process entry whose pid matches this process, returning null when none
		// matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == android.os.Process.myPid()) {
				return appProcess.processName;
			}
		}
		return null;
	}

	public static String[] getDeviceIdAndMac(Context ctx){
		// Both slots stay null when the context is null or a lookup throws, since the exception is
		// swallowed.
		String[] devicemac = new String[2];
		try{
			if (ctx != null){
				devicemac[0] = DeviceConfig.getDeviceIdForGeneral(ctx);
				devicemac[1] = DeviceConfig.getMac(ctx);
			}
		}catch(Exception e){}
		return devicemac;
	}

	public void addActivity(Activity activity) {
		// Duplicates are skipped, while an empty list takes the activity without a contains check.
		if (activities != null && activities.size() > 0) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		} else {
			activities.add(activity);
		}
	}
	public void exitApp() {
		if (activities != null && activities.size() > 0) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}
		System.exit(0);
	}
}
