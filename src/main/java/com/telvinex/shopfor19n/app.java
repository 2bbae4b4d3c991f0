/*
 * Acts as the process-wide Application object and a store of shared state and helpers for the
 * app's WebView-based screens. onCreate keeps the running instance, sets the base URL from a
 * string resource and starts crash reporting, sharing, payment and the URL filter read from
 * urlfilter.xml. The public static fields hold config and user values: readConfig loads them from
 * the "configname" SharedPreferences file, and writeConfig writes one key there and mirrors it
 * into the matching field. Activities register through addActivity and removeActivity so that exit
 * can finish them before ending the process. Static helpers set up WebViews, inject Java objects
 * into them, push the session cookie in and parse cookies out into the shared Cookies map.
 */
package com.telvinex.shopfor19n;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.bugly.crashreport.CrashReport;
import com.telvinex.Util.BaseUser;
import com.telvinex.Util.Constant;
import com.telvinex.Util.Foreground;
import com.telvinex.Util.UrlFilterUtil;
import com.telvinex.Util.appWxPayUtil;
import com.telvinex.custom.XyjDialog;
import com.telvinex.custom.XyjWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class app extends Application {

    public static final String XYJNULL = "-null";
	public static final String CONFIGNAME = "configname";
	public static final String CATEGORY_SONG = "xyj.intent.category.SONG";
	/**
	 * The hh pattern letter gives hours from 01 to 12.
	 */
	public static final String TIMEFORMAT = "hh:mm:ss";
	public static final String DATEFORMAT = "yyyy-MM-dd";
    public static final String TICKETDATEFORMAT = "yyyyMMdd";
	/**
	 * Used by StringaddZero as a minimum of five integer digits.
	 */
	public static final String STR_FORMAT = "00000";
	public static final String ERRORPAGE = "";
    public static final int PAGESIZE = 2;
	public static final int digit = 2;
	public static final int CTIMEOUT = 10;

	public static String client_no = "037100001";
	public static String operator_no = null;
	public static String operator_name = null;
	/**
	 * SetSession sets the session cookie for this URL, so it must be assigned before that call.
	 */
	public static String Url = "";
	public static String baseUrl = "";		
	
	/**
	 * These defaults stay in effect until readConfig finds the key in preferences or writeConfig
	 * sets it.
	 */
	public static String isFirstRun = "1";
	public static String isMTALBSOn = "1";
	public static String MOBILESTARTUPIMGPATH = "";
	public static String MOBILESTARTUPIMGVERSION = "0";
	public static String MOBILEPATHANDROID = "";
	public static String MOBILEPATHANDROIDVERSION = "0";
	public static String CUSERID = "";
	public static String USERNO = "";
	public static String USERNAME = "";
	public static String TOTPKEY = "";
	public static String IDENTIFIER = "";
	public static String USERSIG = "";
	/**
	 * Cookie string that SetSession writes for Url. It stays null until some caller assigns it.
	 */
	public static String AppSessionid = null;
	public static boolean blockLoadingNetworkImage=false;

	/**
	 * Raw map from cookie name to value. GetCookies clears and refills it, and all callers share
	 * it through the static field.
	 */
	public static Map Cookies = new HashMap();
	
	/**
	 * Returns the object stored by onCreate. Before onCreate runs, it builds and keeps an app
	 * created with new rather than the one the system started.
	 */
	public static app getInstance() {
		   if(instance == null) {
		        instance = new app();
		    }
		    return instance;
	}
	
	/**
	 * Registered activities in the order they were added. It is created in the constructor, so
	 * addActivity works from the first call.
	 */
	private List activitys = null;
    private String BASEURL = "";	//服务端的域名
	private BaseUser loginuser = null;  //登录者的信息
	private List<String> loginuserForbidList;
	/**
	 * StartRing uses this context as the data source context for the notification sound.
	 */
	private Context webviewcontext = null;  //在main界面传递进来的登录界面on
	private String getuiclientid = ""; //当前在这个app上的客户端ID
	private Boolean isCIDupload = false; //ClientID是否被上传过
	private String IMEI = ""; //IMEI号
	private WifiManager.MulticastLock multicastlock;
	public boolean isposscan = false;

    private static app instance;
    public app()
    {
    	activitys = new LinkedList();		
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The default server domain comes from the defulturl string resource. setBASEURL can
        // replace it later.
        setBASEURL(getResources().getString(R.string.defulturl));
        Foreground.init(this);
        //初始化ShareSDK
        ShareSDK.initSDK(this);
        appWxPayUtil.getInstance().init(this);
        try {
            // Catching Throwable means a bad or missing urlfilter.xml only logs a stack trace, and
            // startup continues.
            UrlFilterUtil.getUrlFilter(this, "urlfilter.xml");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void addActivity(Activity activity)
    {
        // An activity that is already present is not added again, so exit finishes each registered
        // activity only once. The contains check is skipped when the list is empty.
        if(activitys != null && activitys.size() > 0)
        {
        	if(!activitys.contains(activity))
        		activitys.add(activity);
        }
        else
        {
        	activitys.add(activity);
        }        
    }    
        
	public void removeActivity(Activity activity)
	{
		// Removing an activity that was never registered leaves the list unchanged.
		activitys.remove(activity);
	}

	public void exit()
	{
		// Each registered activity is finished in the order it was added. System.exit(0) then ends
		// the process, so no code after a call to exit runs.
		if(activitys != null && activitys.size() > 0)
		{
			for(int i=0; i<activitys.size(); i++)
			{
				Activity activity = (Activity)activitys.get(i);
				activity.finish();			
			}
		}
		System.exit(0);
	}
	private boolean wasInBackground = false;

	public boolean isWasInBackground() {
		return wasInBackground;
	}

	public void setWasInBackground(boolean wasInBackground) {
		this.wasInBackground = wasInBackground;
	}

	public WifiManager.MulticastLock getMulticastlock() {
		return multicastlock;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getBASEURL() {
		return BASEURL;
	}
    public void setBASEURL(String bASEURL) {
		BASEURL = bASEURL;
	}

    public BaseUser getLoginuser() {
		return loginuser;
	}
	public void setLoginuser(BaseUser loginuser) {
		this.loginuser = loginuser;
	}
	public List<String> getLoginuserForbidList() {
		return loginuserForbidList;
	}
	public void setLoginuserForbidList(List<String> loginuserForbidList) {
		this.loginuserForbidList = loginuserForbidList;
	}
	public Context getWebviewcontext() {
		return webviewcontext;
	}
	public void setWebviewcontext(Context webviewcontext) {
		this.webviewcontext = webviewcontext;
	}
	public String getGetuiclientid() {
		return getuiclientid;
	}
	public void setGetuiclientid(String getuiclientid) {
		this.getuiclientid = getuiclientid;
	}

	/* 四舍五入公用方法 */
	public static double round(double source) {	
	    // Rounds to two decimals with half-up rounding, which moves ties away from zero. For
	    // example, 1.125 becomes 1.13 and -1.125 becomes -1.13.
	    return new BigDecimal(source).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	/* 判断是否时数字 */
	public static boolean isNumeric(String str){
	    // Accepts an optional minus sign, then digits, then an optional fractional part. "-12.5"
	    // matches, but "+1", ".5", "1.", "1e3" and " 1" do not. A null str throws
	    // NullPointerException from matcher.
	    Pattern pattern = Pattern.compile("^(-?\\d+)(\\.\\d+)?$"); 
	    return pattern.matcher(str).matches();   
	}
	/*-------------------------------------------------------------
	功能：支持各种类型转换成double类型
	----------------------------------------------------------------*/
	   public static double getDouble(Object data) throws Exception
	    {
	        //NULL值不能转换成double  
	        if (data == null)
	            throw new Exception("null对象不能转换");
	        double rst = 0;
	        try
	        {
	            // Only Integer, Double, String, Float and Long are converted. Other types, such as
	            // Short or BigDecimal, reach the final branch and throw.
	            if(data instanceof java.lang.Integer)
	            {
	            	rst = ((Integer)data).doubleValue();
	            }else if(data instanceof java.lang.Double)
	            {
	            	rst = (Double)data;
	            }else if(data instanceof java.lang.String)
	            {
	            	// An empty string gives 0 rather than an error. For example, "3.0" gives 3.0,
	            	// while "abc" fails isNumeric and throws.
	            	if(((String)data).length() == 0)
	            		rst = 0;
	            	else
	            	{
	            		if(isNumeric((String)data))
	            			rst = Double.valueOf((String)data);
	            		else
	            			throw new Exception("非数字对象不能转换"); 
	            	}
	            }else if(data instanceof java.lang.Float)
	            {
	            	rst = ((Float)data).doubleValue();
	            }else if(data instanceof java.lang.Long)
	            {
	            	rst = ((Long)data).doubleValue();
	            }else
	            	throw new Exception("对象类型不识别，无法转换"); 
	        }
	        catch (Exception err)
	        {
	            // Every failure is rethrown as a plain Exception that keeps only the message, so
	            // callers cannot tell the original exception type.
	            throw new Exception(err.getMessage());
	        }
	        return rst;
	    }

	/*-------------------------------------------------------------
	功能：   得到系统日期
	参数：   format 显示格式
	返回值: 按照format显示的日期
	----------------------------------------------------------------*/
	public static String Getdate(String format)
	{
	    // Uses a new formatter on each call, with the default locale and time zone. Passing
	    // DATEFORMAT gives year, month and day joined by hyphens.
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    return sdf.format(new Date());
	}
	/*-------------------------------------------------------------
	功能：   得到系统时间
	参数：   format 显示格式
	返回值: 按照format显示的时间
	----------------------------------------------------------------*/
	public static String GetTime(String format)
	{
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    return sdf.format(new Date());
	}
	
	/*-------------------------------------------------------------
	功能：   将数字按照5位数格式化
	参数：   lsh   需要格式化的数字
	返回值:
	----------------------------------------------------------------*/
	public static String StringaddZero(int lsh)
	{	
	    // Zero-pads to at least five digits. 42 becomes "00042", and 123456 stays "123456".
	    DecimalFormat df = new DecimalFormat(STR_FORMAT);
	    return df.format(lsh);
	}
	
	//获取屏幕宽度
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context)
	{
	    // The width is in pixels and is read from the context's resources.
	    return context.getResources().getDisplayMetrics().widthPixels;  
	}
	//获取屏幕高度
	@SuppressWarnings("deprecation")
	public static int getScreenHigth(Context context)
	{
	    return context.getResources().getDisplayMetrics().heightPixels;  
	}
	
	public Boolean getIsCIDupload() {
		return isCIDupload;
	}
	public void setIsCIDupload(Boolean isCIDupload) {
		this.isCIDupload = isCIDupload;
	}
	
	//*移动光标到结尾
	public static void CursorPosition(TextView view) {
        CharSequence text = view.getText();  
        // Only Spannable text, such as an editable field's content, can hold a selection. Plain
        // text is left unchanged.
        if (text instanceof Spannable) {  
            Spannable spanText = (Spannable)text;  
            Selection.setSelection(spanText, text.length());  
        }  
    }
	
	//设置WebView可调试
	@SuppressLint("NewApi")
	public static void setWebViewDebugable() {
		// Below KitKat the method does not exist, so nothing happens. From KitKat on,
		// Constant.chromedebug turns debugging on or off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(Constant.chromedebug);
		}
	}
	
	//初始化WebView中的WebSettings
	@SuppressLint("NewApi")
	public static XyjWebView SetWebView(XyjWebView view)
	{
		// Changes the settings of the passed view and returns that same view, so calls can be
		// chained.
		WebSettings webset = view.getSettings();	
		webset.setJavaScriptEnabled(true);	
		// 支持缩放
		webset.setSupportZoom(true);
		//强制改变WebView字体大小
		webset.setTextZoom(100);
		view.setInitialScale(100);
		// 获取WebView的焦点
		view.requestFocus();
		//支持离线缓存
	    webset.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先读缓存
	    //启用DOM storage
	    view.getSettings().setDomStorageEnabled(true);
	    //允许 WebView 使用 File 协议
	    view.getSettings().setAllowFileAccess(true);
	    //支持通过JS打开新窗口
	    webset.setJavaScriptCanOpenWindowsAutomatically(true);	    
	    //支持自动加载图片
	    webset.setLoadsImagesAutomatically(true);
	    //优先加载可视部分
	    webset.setRenderPriority(WebSettings.RenderPriority.HIGH);		
		return view;
	}
	
	public static WebView SetWebViewClient(WebView view, XyjWebViewClient xyjwvc)
	{
		// Returns the same view so the setup calls can be chained.
		view.setWebViewClient(xyjwvc);
		return view;	
	}
	
	public static WebView SetWebChromeClient(WebView view, XyjWebChromeClient xyjwcc)
	{
		view.setWebChromeClient(xyjwcc);
		return view;	
	}
	
	/*-------------------------------------------------------------
	功能：   把JAVA对象注入到WebView中使用
	参数：   类名
	返回值: 
	----------------------------------------------------------------*/
	public static WebView addJavascriptInterface(WebView view, Object object)
	{		
		// JavaScript sees the object under its simple class name. An object of class x.y.Bridge
		// becomes window.Bridge, and a nested class keeps the part after the last dot, for example
		// Outer$Inner.
		String classname = object.getClass().getName();
		if(classname.lastIndexOf(".") != -1)
			classname = classname.substring(classname.lastIndexOf(".") + 1);
		view.addJavascriptInterface(object, classname);
		return view;
	}
	
	/*-------------------------------------------------------------
	功能：   设置session值  
	参数：  
	返回值: 
	----------------------------------------------------------------*/
	public static void SetSession(Context context)
	{
	    // createInstance must run before CookieSyncManager.getInstance, which otherwise throws
	    // IllegalStateException.
	    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
	    cookieSyncManager.sync();                                                           //同步cookie
	    CookieManager cookieManager = CookieManager.getInstance();
	    // Url and AppSessionid must both be assigned before this call, because it sets the session
	    // cookie string for that URL.
	    cookieManager.setCookie(Url,AppSessionid);
	    CookieSyncManager.getInstance().sync();
	}
	
	/*-------------------------------------------------------------
	功能：   获取session值  
	参数：  
	返回值: 
	----------------------------------------------------------------*/
	public static void GetCookies(String url)
	{
		if (!url.contains("file:///")) {
			CookieManager cookieManager = CookieManager.getInstance();
		    String CookieStr = cookieManager.getCookie(url);
		    // A null cookie string also leaves the old map entries in place. The map is replaced
		    // only when a string comes back.
		    if (CookieStr != null) {
		    	if(!Cookies.isEmpty()) Cookies.clear();
		    	// The split leaves the space that follows each ";", so "a=1; b=2" stores the keys
		    	// "a" and " b". For "k=x=y" the value is only "x"; "k=" and "k" store "".
		    	String[] CookieArray = CookieStr.split(";");
		    	for (int i=0; i < CookieArray.length; i++) {
		    		String[] Cookie = CookieArray[i].split("=");
		    		Cookies.put(Cookie[0], Cookie.length > 1 ? Cookie[1] : "");
		    	}
		    }
		}
	}


	
	/*-------------------------------------------------------------
	功能：   显示错误对话框
	参数：   errordialog：对话框
	         but：对话框中的按钮
	         errordialog_mes：错误显示信息
			 mes：显示在对话框中的错误详细信息
	返回值:
	----------------------------------------------------------------*/
	public static void ErrorDialog(Context context, String mes)
	{
		// The dialog ignores touches outside it, and the OK button is the only control wired here
		// to dismiss it.
		final XyjDialog errordialog = new XyjDialog(context, R.style.xyjDialog);
	    errordialog.setContentView(R.layout.errordialog);
	    errordialog.setCanceledOnTouchOutside(false);
	    TextView errordialog_mes = errordialog.findViewById(R.id.errordialog_mes);
	    errordialog_mes.setText(mes);
	    Button but = errordialog.findViewById(R.id.errordialog_ok);
	    but.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		errordialog.dismiss();
	    	}
	    });
	    errordialog.show();
	}

	
	/*-------------------------------------------------------------
	功能：    读本地文件的信息
	参数：    context context
	返回值: 布尔值
	----------------------------------------------------------------*/
    public static boolean readConfig(Context context)
    {
    	boolean result = false;
    	// Each getString falls back to the field's current value, so a missing key leaves that
    	// field unchanged.
    	SharedPreferences sp = context.getSharedPreferences(CONFIGNAME, MODE_PRIVATE);
    	
    	isFirstRun = sp.getString("isFirstRun", isFirstRun);
		MOBILESTARTUPIMGPATH = sp.getString("MOBILESTARTUPIMGPATH", MOBILESTARTUPIMGPATH);
		MOBILESTARTUPIMGVERSION = sp.getString("MOBILESTARTUPIMGVERSION", MOBILESTARTUPIMGVERSION);
		MOBILEPATHANDROID = sp.getString("MOBILEPATHANDROID", MOBILEPATHANDROID);
		MOBILEPATHANDROIDVERSION = sp.getString("MOBILEPATHANDROIDVERSION", MOBILEPATHANDROIDVERSION);
		CUSERID = sp.getString("CUSERID", CUSERID);
		USERNO = sp.getString("USERNO", USERNO);
		USERNAME = sp.getString("USERNAME", USERNAME);
		TOTPKEY = sp.getString("TOTPKEY", TOTPKEY);
		IDENTIFIER = sp.getString("IDENTIFIER", IDENTIFIER);
		USERSIG = sp.getString("USERSIG", USERSIG);
    	
    	// Returns true only when every listed value is non-empty. USERNO, USERNAME, IDENTIFIER and
    	// USERSIG are loaded but not checked, and isMTALBSOn is checked with its in-memory value.
    	// A fresh install whose MOBILESTARTUPIMGPATH is still "" returns false.
    	if (isFirstRun.length() > 0 && isMTALBSOn.length() > 0 && 
    		MOBILESTARTUPIMGPATH.length() > 0 && MOBILESTARTUPIMGVERSION.length() > 0 && 
    		MOBILEPATHANDROID.length() > 0 && MOBILEPATHANDROIDVERSION.length() > 0 && 
    		CUSERID.length() > 0 && TOTPKEY.length() > 0)
    	{
    		result = true; 
    	}
    	return result;
    }

	/*-------------------------------------------------------------
	功能：   根据key写入相应的值
	参数：   context context
			 key   参数名
			 value 参数值
	返回值:
	----------------------------------------------------------------*/
	public static void writeConfig(Context context, String key, String value)
	{
	    SharedPreferences sp = context.getSharedPreferences(CONFIGNAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString(key, value);
	    // commit writes to disk synchronously before the in-memory field is updated.
	    editor.commit();
		// A key with no matching field is still saved to the file, but no static field changes.
		if(key.equals("isFirstRun"))
			isFirstRun = value;
        else if(key.equals("isMTALBSOn"))
        	isMTALBSOn = value;
        else if(key.equals("MOBILESTARTUPIMGPATH"))
        	MOBILESTARTUPIMGPATH = value;
        else if(key.equals("MOBILESTARTUPIMGVERSION"))
        	MOBILESTARTUPIMGVERSION = value;
        else if(key.equals("MOBILEPATHANDROID"))
        	MOBILEPATHANDROID = value;
        else if(key.equals("MOBILEPATHANDROIDVERSION"))
        	MOBILEPATHANDROIDVERSION = value;
    	else if(key.equals("CUSERID"))
        	CUSERID = value;
    	else if(key.equals("USERNO"))
        	USERNO = value;
    	else if(key.equals("USERNAME"))
        	USERNAME = value;
    	else if(key.equals("TOTPKEY"))
        	TOTPKEY = value;
    	else if(key.equals("IDENTIFIER"))
        	IDENTIFIER = value;
    	else if(key.equals("USERSIG"))
        	USERSIG = value;
	}
	
	
	/*-------------------------------------------------------------
	功能: 获取网络是否开启
	参数:
	返回值: boolean 
	----------------------------------------------------------------*/
	public static boolean GetNetWorkStatus(Context context)
	{
		// A null context or no active network gives false. Otherwise the active network's
		// isAvailable result is returned.
		if (context != null) 
		{
			//获取网络连接管理对象
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//获取网络连接信息
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) 
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;		
	}
	
	/*-------------------------------------------------------------
	功能：   杀死进程
	参数：   mcontext   context
	返回值: 
	----------------------------------------------------------------*/
    public void killProcess(Context mcontext)
    {   	
    	// Kills the current process at once without finishing the registered activities, unlike
    	// exit.
    	int pid = android.os.Process.myPid();
    	android.os.Process.killProcess(pid);
    }
	
	/*-------------------------------------------------------------
	功能：   开始播放音频
	参数：   isloop  是否循环
	返回值: 
	----------------------------------------------------------------*/
	public void StartRing(Boolean isloop)
	{
		MediaPlayer mMediaPlayer = null;
		try
	    {
	        // A new player is made on each call, using the context from setWebviewcontext, and is
	        // released when it completes or fails. Any failure, including a context that was never
	        // set, is swallowed, so nothing plays and no error is reported.
	        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        // The listener releases the player after a normal play finishes.
	        mMediaPlayer = new MediaPlayer();
	        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	                mp.release();
	            }
	        });
	        mMediaPlayer.setDataSource(app.getInstance().getWebviewcontext(), uri);
	        mMediaPlayer.setLooping(isloop);
	        mMediaPlayer.prepare();
	        mMediaPlayer.start();
	    }
	    catch (Exception e) {
	        if (mMediaPlayer != null) mMediaPlayer.release();
        }
	}
	
	/*-------------------------------------------------------------
	功能：    获取当前应用程序的名称  
	参数：   context  context
	返回值: 
	----------------------------------------------------------------*/
	public static String getAppName(Context context) {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo packageInfo = null;
	    String appName =null;
	    try {
	        packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
	        int labelRes = packageInfo.applicationInfo.labelRes;
	        // A labelRes of 0 means the label is stored as a literal, so nonLocalizedLabel is
	        // used. String.valueOf turns a null label into the text "null".
	        appName = labelRes == 0 ? String.valueOf(packageInfo.applicationInfo.nonLocalizedLabel) : context.getResources().getString(labelRes);
	        
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }

	    // If the package lookup throws NameNotFoundException, this returns null.
	    return appName;
	}

	// 通过反射关闭Android P上的隐藏API警告弹窗
	@SuppressLint("PrivateApi")
	private void closeAndroidPDialog() {
		// This block only looks up a hidden constructor and makes it accessible. Nothing is
		// constructed. Its own catch lets the second block run even if this one fails.
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Gets the current ActivityThread through its static currentActivityThread method and
			// sets that object's mHiddenApiWarningShown field to true. Any failure only prints a
			// stack trace.
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
