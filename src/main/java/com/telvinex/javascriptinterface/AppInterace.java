/*
 * Exposes native phone features to page scripts in a WebView as @JavascriptInterface methods:
 * network and device info, dialogs, scanning, photo picking, location, sharing, login state, voice
 * recording and upload, payments, key-value storage, barcodes and arithmetic. Bridge methods
 * answer with a JSON array whose first item is the string "true" or "false", built by
 * returnSuccess or returnError. Results that arrive later are delivered by loading a javascript:
 * URL into WelcomeViewPager.webshow1 on the UI thread, calling the function name the page passed
 * in. State is shared through static fields: the recorder and its timing, the location callback
 * and manager, plus statics on app, Constant, WelcomeViewPager and the pay helpers. startVoice
 * must run before cancelVoice or saveVoice, and the payment methods need a user set by login or
 * autologin first.
 */
package com.telvinex.javascriptinterface;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.telvinex.Util.AliPayResultUtil;
import com.telvinex.Util.BaseUser;
import com.telvinex.Util.Constant;
import com.telvinex.Util.DataCleanManager;
import com.telvinex.Util.DisplayUtil;
import com.telvinex.Util.HttpProcessor;
import com.telvinex.Util.ImageUtil;
import com.telvinex.Util.ImgDownloadUtil;
import com.telvinex.Util.MathUtil;
import com.telvinex.Util.MediaUtil;
import com.telvinex.Util.PttMedia;
import com.telvinex.Util.PushUtil;
import com.telvinex.Util.ShakeListener;
import com.telvinex.Util.SharedPreferencesHelper;
import com.telvinex.Util.UpdateAppManager;
import com.telvinex.Util.UploadUtil;
import com.telvinex.Util.UrlFilterUtil;
import com.telvinex.Util.appAliPayUtil;
import com.telvinex.Util.appWxPayUtil;
import com.telvinex.network.UdpClient;
import com.telvinex.network.network;
import com.telvinex.pay.Paymentcode;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Keeps one Context that most methods cast to Activity for dialogs, permission requests, activity
 * starts and runOnUiThread. The instance must therefore be built with an Activity for those
 * features to work. Inside a bridge method's try block a failed cast becomes the generic error
 * reply.
 */
public class AppInterace {

    /**
     * Static, so the most recent granted CurrentLocation call on any instance decides which page
     * function receives the next location fix.
     */
    public static String CurrentLocationCallback;
    /**
     * Message.what tag that each Alipay path (alipayforYE, alipayforOrder,
     * payTKOrderYunfeiByAliApp, alipay) sends and mHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝处理
    /**
     * Pending WebView file-upload callback. ReOnCancelListener completes it with null and then
     * clears it.
     */
    public static ValueCallback<Uri> mUploadMsg;	//当前请求上传的事件
    /**
     * One recorder shared by all instances. Null means none is prepared. startVoice creates it and
     * cancelVoice stops and releases it.
     */
    public static MediaRecorder mRecorder = null;//录音
    /**
     * Holds two meanings in turn. startVoice stores the start time in milliseconds, then
     * cancelVoice overwrites it with the elapsed time in whole seconds. sendFile reports that
     * value as "time".
     */
    public static long mPttRecordTime;
    /**
     * Temp file that startVoice records into. saveVoice uploads its absolute path after stopping.
     */
    public static File mPttFile;//录音文件
    /**
     * Created lazily on the first granted CurrentLocation call. It is static so the listener can
     * unregister itself from the same manager.
     */
    public static TencentLocationManager locationManager=null;//地址解析

    /**
     * errorCode, description and failingUrl are only stored and read through their accessors here.
     */
    private String errorCode = null;
    private String description = null;
    private String failingUrl = null;
    /**
     * Generic failure text used by most error replies.
     */
    private String errStr="系统错误";
    private int mPicLevel =1; //上传图片默认偏小系数

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    private int recordCount = 0;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFailingUrl() {
        return failingUrl;
    }

    public void setFailingUrl(String failingUrl) {
        this.failingUrl = failingUrl;
    }

    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    private Context mContext;
    private ShakeListener mShakeListenerCP;


    /**
     * Shows a short toast with the stored barcode appended after a comma. For example, "Paid" with
     * barcode "123" shows "Paid,123". With no barcode set, string concatenation appends "null".
     */
    public void Dialog(String message){
        message+=","+this.barcode;
        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();

    }

    /**
     * Every feature below uses this context, either directly or as an Activity, so it must outlive
     * any dialog or listener the methods create.
     */
    public AppInterace(Context context) {
        this.mContext = context;
    }

    private String MenuId;

    public String getMenuId() {
        return MenuId;
    }

    public void setMenuId(String menuId) {
        MenuId = menuId;
    }


    /******************上面是属性部分******************/

    /*
     * JSON数组序列化
     */
    protected String toJson(Object list){
        // Makes a new Gson per call. Lists, Maps and beans such as BaseUser are serialized by
        // their contents or fields.
        return new Gson().toJson(list);
    }

	/*
	 * 返回成功套字
	 */
    protected String returnSuccess(Object obj){
        // Builds the two-item reply the page parses: the string "true" first, then the payload.
        // For example, returnSuccess(2) gives ["true",2] and returnSuccess("OK") gives
        // ["true","OK"].
        List returnlist=new ArrayList();
        returnlist.add("true");
        returnlist.add(obj);
        return toJson(returnlist);
    }

	/*
	 * 返回错误套字
	 */
    protected String returnError(String errorMessage){
        // Mirror of returnSuccess with "false" first, e.g. returnError("x") gives ["false","x"].
        // The page tells the two apart by the first item, since bridge methods report failure in
        // the reply rather than by throwing.
        List returnlist=new ArrayList();
        returnlist.add("false");
        returnlist.add(errorMessage);
        return toJson(returnlist);
    }
    /**************上面是工具部分*****************/

	/**
	 * 获取当前网络状态
	 * 0 无网络
	 * 1 wifi
	 * 2 数据网络
	 */
	@JavascriptInterface
	public String GetCurrentNet(){
	    // Maps connectivity to 0 for none, 1 for Wi-Fi only and 2 for mobile only. When Wi-Fi and
	    // mobile both report connected, no branch matches and the reply is an error instead of a
	    // code.
	    String jsonresult="";
		try {
		     //当前有网络
		     if (!network.isNetworkConnected(mContext)) {
		    	 jsonresult=returnSuccess(0);
		     }else if(network.isWifiConnected(mContext)&&!network.isMobileConnected(mContext)){
		    	 jsonresult=returnSuccess(1);
		     }else if (!network.isWifiConnected(mContext)&&network.isMobileConnected(mContext)) {
		    	 jsonresult=returnSuccess(2);
			} else {
				jsonresult=returnError("网络状态获取失败");
			}
		} catch (Exception e) {
			jsonresult=returnError("网络状态获取失败");
		}

        return jsonresult;
	}

	/**
	 * APP系统信息
	 */
	@JavascriptInterface
	public String GetAppInfo(){
	    String jsonresult="";
		try {
		     // Collects company id, device and app details into one map. A failure outside the
		     // inner device-id block discards the whole map and returns the error reply.
		     Map<String,Object> map=new HashMap<String,Object>();
		     //公司名称
			 map.put("companyID", mContext.getResources().getString(R.string.companyID));
			 //获取手机的唯一识别码
			 try {
                 // All three permissions must already be held before the device id is read.
                 String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                 // Without them a permission request starts and mobileSID is simply left out of
                 // this reply, so the page has to call again after the user grants access.
                 if (EasyPermissions.hasPermissions(mContext, perms)) {
                     TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                     map.put("mobileSID", telephonyManager.getDeviceId());
                 } else {
                     //第二个参数是被拒绝后再次申请该权限的解释
                     //第三个参数是请求码
                     //第四个参数是要申请的权限
                     EasyPermissions.requestPermissions(((Activity) mContext), "应用正在获取您的网络状态，请允许",
                             0, perms);
                 }
			} catch (Exception e) {
				// If reading the device id throws, the key is set to empty so the rest of the map
				// is still returned.
				map.put("mobileSID", "");
			}
			//手机制造商
			map.put("mobileMaker", Build.MANUFACTURER);
			//手机型号
			map.put("mobileModel", Build.MODEL);
			//手机Android版本号
			map.put("mobileOS",Build.VERSION.RELEASE);
			//手机Android版本号Sdkversion
			map.put("mobileOSSDK",Build.VERSION.SDK);
			//app类型
			map.put("appType","Android");
			//app版本
			map.put("appVersion", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
	        // A typical reply is
	        // ["true",{"companyID":...,"mobileSID":...,"appType":"Android","appVersion":...}],
	        // with the SDK level sent as the legacy string field.
	        jsonresult=returnSuccess(map);

		} catch (Exception e) {
		    jsonresult=returnError("系统信息获取失败");
		}
       return jsonresult;
	}

	/*
	 * 0.toast 1.单按钮dialog 2.双按钮dialog
	 * title  标题
	 * message 消息主体
	 */
	@JavascriptInterface
	public String ToastDialog(String title,String message,String typeT,String callback) {
        String jsonresult="";
		try {
		    // Null arguments become empty strings so the later trim and length checks cannot throw
		    // on them.
		    if(title==null) title="";
            if(message==null) message="";
            if(callback==null) callback="";
			// A non-numeric type throws here and gives the error reply. An unknown number such as
			// 5 matches no case, shows nothing and still returns ["true","OK"].
			int type=Integer.parseInt(typeT);
			switch (type) {
			case 0:
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case 1: {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message);
	            builder.setTitle(title);

	            final JSONObject yesJsonObj;
	            // callback is a JSON object such as {"yes":{"name":"Go","function":"onGo"}}. That
	            // example labels the button "Go", and tapping it loads javascript:onGo() with no
	            // arguments. An empty callback gives a default confirm button that only closes the
	            // dialog.
	            if(callback.trim().length()>0){
	                String buttonText=null;
	            	// If "yes" is missing, getJSONObject throws and the outer catch returns the
	            	// error reply before any dialog is shown.
	            	yesJsonObj=new JSONObject(callback).getJSONObject("yes");
	            	if(yesJsonObj!=null) buttonText=yesJsonObj.getString("name");
		           // An empty or absent name falls back to the default confirm label.
		           String buttontextStr=(buttonText!=null&&buttonText.length()>0)?buttonText:"确定";
		           builder.setPositiveButton(buttontextStr,
	                        new android.content.DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                if(yesJsonObj!=null){
		                            	try {
		                            		 // getString throws when "function" is absent. That
		                            		 // exception is only printed, and the dialog still
		                            		 // closes below.
		                            		 String fuction=yesJsonObj.getString("function");
		                            		 if(fuction.length()>0){
		                            			 // The function name is spliced into a javascript:
		                            			 // URL and called with no arguments when the WebView
		                            			 // loads it.
		                            			 String jsFindData = "javascript:"+fuction+"()";
	     		                         		WelcomeViewPager.webshow1.loadUrl(jsFindData);
		                            		 }
		 								} catch (JSONException e) {
		 									e.printStackTrace();
		 								}
		                            }
	                                dialog.dismiss();
	                            }
	                        });
	              }else{
		              builder.setPositiveButton("确定",
		                        new android.content.DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                                dialog.dismiss();
		                            }
		              });
	              }
		          builder.create().show();
				break;
			}
			case 2:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				builder2.setMessage(message);
	            builder2.setTitle(title);

	            final JSONObject callJsonObj;
	            // The two-button form reads both "yes" and "no" from the callback JSON. If either
	            // object is absent, getJSONObject throws and no dialog appears.
	            if(callback.trim().length()>0){
	                String yesbuttonText=null,nobuttonTxt=null;
	            	callJsonObj=new JSONObject(callback);
	            	final JSONObject yesJsonObj=callJsonObj.getJSONObject("yes");
	            	final JSONObject noJsonObj=callJsonObj.getJSONObject("no");
	            	if(yesJsonObj!=null) yesbuttonText=yesJsonObj.getString("name");
	            	if(noJsonObj!=null)  nobuttonTxt=noJsonObj.getString("name");

	            	// The positive label defaults when "yes" has no usable name.
	            	String buttontextStr=(yesbuttonText!=null&&yesbuttonText.length()>0)?yesbuttonText:"确定";
		           builder2.setPositiveButton(buttontextStr,
	                        new android.content.DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                if(yesJsonObj!=null){
		                            	try {
		                            		 String fuction=yesJsonObj.getString("function");
		                            		 if(fuction.length()>0){
		                            			 String jsFindData = "javascript:"+fuction+"()";
	     		                         		WelcomeViewPager.webshow1.loadUrl(jsFindData);
		                            		 }
		 								} catch (JSONException e) {
		 									e.printStackTrace();
		 								}
		                            }
	                                dialog.dismiss();
	                            }
              });
		          // The negative label defaults when "no" has no usable name.
		          String Negatebutton=(nobuttonTxt!=null&&nobuttonTxt.length()>0)?nobuttonTxt:"取消";
		          builder2.setNegativeButton(Negatebutton,
	                        new android.content.DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                if(noJsonObj!=null){
		                            	try {
		                            		 // The cancel button runs the "no" function the same
		                            		 // way the confirm button runs "yes".
		                            		 String fuction=noJsonObj.getString("function");
		                            		 if(fuction.length()>0){
		                            			 String jsFindData = "javascript:"+fuction+"()";
	     		                         		WelcomeViewPager.webshow1.loadUrl(jsFindData);
		                            		 }
		 								} catch (JSONException e) {
		 									e.printStackTrace();
		 								}
		                            }
	                                dialog.dismiss();
	                            }
              });
		          }else{
		        	  // With no callback, both buttons only dismiss the dialog.
		        	  builder2.setPositiveButton("确定",
			                        new android.content.DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int which) {
		                                dialog.dismiss();
		                            }
		              });
		              builder2.setNegativeButton("取消",
		                      new android.content.DialogInterface.OnClickListener() {
		                          public void onClick(DialogInterface dialog, int which) {
		                              dialog.dismiss();
		                          }
		            });
		          }
		          builder2.create().show();
		          break;
			}
			// Reached for every type that did not throw, including types with no case, so success
			// here only means the input parsed.
			jsonresult=returnSuccess("OK");
		} catch (Exception e) {
		    jsonresult=returnError(errStr);
		}
		return jsonresult;
	}

	/*
	 * 扫码，结果回调JS函数
	 */
	@JavascriptInterface
	public String Scan(String callback){
        String jsonresult="";
		try {
            // Camera plus storage read and write must all be held before the scanner opens.
            String[] perms= { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if(EasyPermissions.hasPermissions(mContext,perms)) {
                //调用摄像头
                Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
                // The page callback travels in the intent extras so the scanner's result handling
                // knows which function to call. The result is tagged with
                // WelcomeViewPager.REQUEST_CODE_SCAN_AFTER.
                Bundle bundle = new Bundle();
                bundle.putString("callback", callback);
                openCameraIntent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(openCameraIntent, WelcomeViewPager.REQUEST_CODE_SCAN_AFTER);
            }else{
                // Without permission, the callback is parked in
                // WelcomeViewPager.EasyPermissionsCallback and request code 1 is used so the
                // permission result can be matched. The reply is success either way, meaning only
                // that the flow started.
                WelcomeViewPager.EasyPermissionsCallback = callback;
                EasyPermissions.requestPermissions(((Activity) mContext), "应用正在申请打开您的摄像头，请允许", 1, perms);
            }

            jsonresult=returnSuccess("OK");
		} catch (Exception e) {
			jsonresult=returnError("系统错误");
		}
		return jsonresult;
	}

	/*
	 * 图片选取接口(
	 * 0.摄像头
	 * 1.本地照片
	 * positionT 回调位置标记
	 * callback 回调函数)
	 */
	@JavascriptInterface
	public String PhotoPick(String positionT,final String callback){
        String jsonresult="";
		try {
			// Callback name and position are kept in Constant statics because the chosen image
			// comes back through the activity result, not through this method. A second PhotoPick
			// before the first finishes overwrites them.
			Constant.PhotoPickcallback=callback;
			// A non-numeric positionT throws here, before any dialog, and gives the error reply.
			Constant.PhotoPickcallbackPosition=Integer.parseInt(positionT);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setItems(new String[] { "拍照上传", "相册选取", "取消" },new DialogInterface.OnClickListener() {
	        				  public void onClick(DialogInterface dialog,int which)
							  {
	        					      Intent mSourceIntent;
								  // which is the tapped item index in the array above: 0 for
								  // camera, 1 for gallery, 2 for cancel.
								  switch(which)
								  {
								    case 0:
									  String[] perms= { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
									  if(EasyPermissions.hasPermissions(mContext,perms)) {
										  // The capture intent is also kept in the static
										  // WelcomeViewPager.mSourceIntent, so the last picker
										  // intent stays reachable after this listener returns.
										  mSourceIntent=ImageUtil.takeBigPicture();
										  WelcomeViewPager.mSourceIntent =mSourceIntent;
									  	  ((Activity) mContext).startActivityForResult(mSourceIntent,WelcomeViewPager.REQUEST_CODE_IMAGE_CAPTURE);
									  }else{
										  // Request code 3 differs from Scan's code 1, so the
										  // permission result for this camera flow can be told
										  // apart from the scanner's.
										  WelcomeViewPager.EasyPermissionsCallback = Constant.PhotoPickcallback;
									  	  EasyPermissions.requestPermissions(((Activity) mContext), "应用正在申请打开您的摄像头，请允许", 3, perms);
									  }
									  break;
								    case 1:
								  	    // The gallery path starts the system picker without a
								  	    // runtime permission check here.
								  	    mSourceIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								  	    WelcomeViewPager.mSourceIntent =mSourceIntent;
								  	    ((Activity) mContext).startActivityForResult(mSourceIntent,WelcomeViewPager.REQUEST_CODE_PICK_IMAGE);
									  	break;
								    case 2:
								        break;
								  }
							  }
						});
	          // Not cancelable, so the user must tap one of the three items to close it.
	          builder.setCancelable(false);
	          builder.create().show();
	          // Returns as soon as the chooser is shown; the image itself is delivered later.
	          jsonresult=returnSuccess("OK");
		}catch (Exception e) {
		    jsonresult=returnError(errStr);
		}
		return jsonresult;
	}

	/*
	 * 获取当前GPS的ＪＳＯＮＩｎｆｏ
	 */
	@JavascriptInterface
	public String CurrentLocation(final String callback){
        String jsonresult="";
		try {
            // Fine location plus storage read and write must all be held before locating starts.
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(EasyPermissions.hasPermissions(mContext,perms)) {
                // Set only on the granted path. On the denied path the callback goes to
                // EasyPermissionsCallback, and CurrentLocationCallback keeps its earlier value.
                CurrentLocationCallback = callback;
                TencentLocationRequest request = TencentLocationRequest.create();
                request.setRequestLevel(3);
                // The interval is 1000 ms, but the listener unregisters itself on the first
                // callback, so in effect one position is delivered per call.
                request.setInterval(1000L);//定位间隔一秒
                if (locationManager == null)
                    locationManager = TencentLocationManager.getInstance(mContext);
                // The same listener object is registered each time, so repeated calls feed one
                // shared callback name.
                locationManager.requestLocationUpdates(request, locationListener);//开始定位
            }else{
                WelcomeViewPager.EasyPermissionsCallback = callback;
                EasyPermissions.requestPermissions(((Activity) mContext), "应用正在请求位置权限，请允许", 2, perms);
            }
            // Success means locating started or permission was requested, not that a position is
            // known.
            jsonresult=returnSuccess("OK");
		} catch (Exception e) {
			jsonresult=returnError(errStr);
		}
       return jsonresult;
	}

    // 监听位置变化
    public TencentLocationListener locationListener =new TencentLocationListener() {

        // 收到一次位置后取消定位
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            //获取当前位置信息
            locationManager.removeUpdates(this);
            // Updates were already removed as the first step, so fixes arriving later in the
            // interval are dropped. The map is final because the Runnable below reads it after
            // this method returns.
            final Map<String,Object> map=new HashMap<String,Object>();
            // An error code of 0 is treated as a fix. Any other code reports flag "false" and the
            // SDK's reason text.
            if (error == 0){
                map.put("flag","true");
                map.put("latitude",location.getLatitude());//纬度
                map.put("longitude",location.getLongitude());//经度
                map.put("addr",location.getAddress());//详细地址
                map.put("country",location.getNation());//国家
                map.put("province", location.getProvince());//省或直辖市
                map.put("city", location.getCity());//市或地级市
                map.put("district", location.getDistrict());//区或县
                map.put("street", location.getStreet());//街道
            } else{
                 map.put("flag","false");
                 map.put("msg","定位失败:"+reason);
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is passed as a single-quoted string argument, e.g. callback
                    // "onLoc" gives javascript:onLoc('{"flag":"true","latitude":...}'). This is a
                    // plain map, not the ["true",...] reply array, and the page must parse it
                    // itself.
                    String jsFindData = "javascript:"+CurrentLocationCallback+"('"+toJson(map)+"')";
                    // Skips delivery when the shared WebView has not been set.
                    if(WelcomeViewPager.webshow1!=null){
                        WelcomeViewPager.webshow1.loadUrl(jsFindData);
                    }
                }
            });

        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("flag","false");
            if (status == 2) {
                map.put("msg","定位权限被禁用!");
            }
        }
    };

	/*
	 * 应用更新
	 */
	@JavascriptInterface
	public String AppUpdate(){
        String jsonresult = "";
        try {
            // The update check and any prompt it shows are left to UpdateAppManager. The reply
            // only says the check was started.
            UpdateAppManager mUpdateMan = new UpdateAppManager(mContext, true);
            mUpdateMan.getUpdateMsg();
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
           jsonresult=returnError(errStr);
        }
        return jsonresult;
	}

    /*
     *获取服务器地址和公司代号
     */
    @JavascriptInterface
    public String getServer(){
         Map<String,Object> map=new HashMap<String, Object>();
         // A configured base ending in /ServletIn is returned without it, e.g. "base/ServletIn"
         // becomes "base". replace removes every occurrence, not only a trailing one.
         String serverurl=mContext.getResources().getString(R.string.defulturl).replace("/ServletIn","");
         map.put("ID", mContext.getResources().getString(R.string.companyID));
         map.put("URL", serverurl);
         return returnSuccess(map);
    }

    /*
     *获取本地app url
     */
    @JavascriptInterface
    public String Getappurl(){
        String jsonresult = "";
        try {
            // Always succeeds. The value is the asset root that WebView uses for files bundled in
            // the APK.
            jsonresult=returnSuccess("file:///android_asset");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 分享信息
     * url 跳转的URL
     * msgTitle 消息标题
     * msgText 消息主体
     * imgPath 图片的URL
     */
    @JavascriptInterface
    public String shareMsg(String url,String msgTitle,String msgText,String imgPath){
    	 String jsonresult = "";
        try {
            // Each optional argument is applied only when non-null, so the share panel shows
            // whatever subset the page supplied.
            OnekeyShare oks = new OnekeyShare();
            // 关闭sso授权
            oks.disableSSOWhenAuthorize();
            //分享标题
            if(msgTitle!=null) oks.setTitle(msgTitle);
            //分享跳转URL
            if(url!=null){
            	// One url serves as the title link, the content link and the site link.
            	oks.setTitleUrl(url);
            	oks.setUrl(url);
            	oks.setSiteUrl(url);
            }
            //分享内容
            if(msgText!=null) oks.setText(msgText);
            //分享图片
            if(imgPath!=null){
            	if(imgPath.contains("http://")||imgPath.contains("https://"))
            		oks.setImageUrl(imgPath);
            	else
                    oks.setImagePath(imgPath);
            }
            oks.setSite(mContext.getString(R.string.app_name));
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.more);
            String label = "更多";
            // Adds a "more" button that bypasses the share panel and opens the system chooser with
            // a plain ACTION_SEND intent.
            View.OnClickListener listener = new View.OnClickListener() {public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                if(imgPath!=null&&!imgPath.equals("")){
                    File f = new File(imgPath);
                    if (f != null && f.exists() && f.isFile()) {
                        intent.setType("image/*");
                        Uri u = Uri.fromFile(f);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                    }else{
                    	intent.setType("text/plain");
                    }
                }else{
                	intent.setType("text/plain");
                }
              	intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
              	intent.putExtra(Intent.EXTRA_TEXT, msgText);
              	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              	mContext.startActivity(Intent.createChooser(intent, "分享到..."));
              }};
            //添加自定义按钮
            oks.setCustomerLogo(logo, label, listener);
            // Only onComplete does any work. Errors and cancels are silently ignored, and the page
            // is not told the outcome.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> data) {
                    // 未登录时不记录分享
                    if(app.getInstance().getLoginuser()==null) return;
                    // A completed share is reported to the server for the logged-in user. The
                    // request runs on whatever thread delivers onComplete, and its response is
                    // ignored.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("xyjJspname", "UserRegImpl"));
                    params.add(new BasicNameValuePair("xyjid", "addFxcg"));
                    params.add(new BasicNameValuePair("userno", app.getInstance().getLoginuser().getUserno()));
                    HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(),params);
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            // 启动分享GUI
            oks.show(mContext);
    		// Success means the share panel was shown, not that anything was shared.
    		jsonresult = returnSuccess("OK");
        } catch (Exception e) {
           jsonresult=returnError(errStr);
        }
        return jsonresult;
    }


    /*
     * 判断是否第一次启动
     * 0.否
     * 1.是
     */
    @JavascriptInterface
    public String  getisFirstRun(){
        String jsonresult = "";
        try {
        	// readConfig reloads persisted values into app's static fields, so isFirstRun reflects
        	// storage rather than an earlier in-memory copy.
        	app.readConfig(mContext);
            jsonresult=returnSuccess(app.isFirstRun);
        } catch (Exception e) {
           jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 自动登录
     */
    @JavascriptInterface
    public String autologin(){
        String jsonresult = "";
        try {
            //设置不再第一次启动
            app.readConfig(mContext);
            // After the first autologin the flag is written as "0", so later getisFirstRun calls
            // report "0" once the config is reread.
            if(app.isFirstRun.equals("1")){
            	app.writeConfig(mContext, "isFirstRun", "0");
            }
        	//判断是否已经有登录了
        	if(app.getInstance().getLoginuser()==null&&app.CUSERID.length()>0){
        		// Restores a session from the values login persisted, but only when memory holds
        		// no user and a CUSERID was loaded. readConfig must have run first so those static
        		// fields are current.
        		login(app.CUSERID,app.USERNO,app.USERNAME,app.IDENTIFIER,app.USERSIG);
        	}
            jsonresult = returnSuccess("OK");
        } catch (Exception e) {
           jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 登录
     * 传入登录的用户相关信息
     * cuserid userno  username identifier usersig
     */
    @JavascriptInterface
    public String login(String cuserid,String userno,String username,String identifier,String usersig){
        String jsonresult = "";
        try {
            app.readConfig(mContext);
            // The old user is dropped before the new one is built, so a failure partway through
            // leaves no logged-in user.
            if(app.getInstance().getLoginuser()!=null)  app.getInstance().setLoginuser(null);
            BaseUser user = new BaseUser();
            user.setCuserid(cuserid);
            user.setUserno(userno);
            user.setUsername(username);
            user.setIdentifier(identifier);
            user.setUsersig(usersig);
            // The in-memory user gates payments, goUrl redirects and share logging. The five
            // writeConfig calls persist the same values so autologin can rebuild the user after a
            // restart.
            app.getInstance().setLoginuser(user);
            app.writeConfig(mContext, "CUSERID", cuserid);
            app.writeConfig(mContext, "USERNO", userno);
            app.writeConfig(mContext, "USERNAME", username);
            app.writeConfig(mContext, "IDENTIFIER", identifier);
            app.writeConfig(mContext, "USERSIG", usersig);

            jsonresult = returnSuccess("OK");
        } catch (Exception e) {
           jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 注销
     */
    @JavascriptInterface
    public String logout(){
        String jsonresult = "";
        try {
        	// Clears the user in memory and in storage, including TOTPKEY, which login does not
        	// write, and resets UdpClient's key flag.
        	app.getInstance().setLoginuser(null);
        	app.getInstance().setLoginuserForbidList(null);

        	app.writeConfig(mContext, "CUSERID", "");
        	app.writeConfig(mContext, "USERNO", "");
        	app.writeConfig(mContext, "USERNAME", "");
        	app.writeConfig(mContext, "TOTPKEY", "");
        	app.writeConfig(mContext, "IDENTIFIER", "");
        	app.writeConfig(mContext, "USERSIG", "");

            UdpClient.getInstance().setHasKey(false);
        	jsonresult = returnSuccess("OK");
        } catch (Exception e) {
           jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 开始录音
     */
    @JavascriptInterface
    public String startVoice() {
        String jsonresult = "";
        // Captured before the try so that the catch releases only a recorder this call created,
        // leaving one from an earlier call untouched.
        boolean newRecorder = mRecorder == null;
        try {
            String[] perms= { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(EasyPermissions.hasPermissions(mContext,perms)){
                File file1 = new File("record_tmp.mp3");
                if (file1.exists()) {
                    Log.d("startVoice", "file exist");
                    file1.delete();
                }
                // An existing recorder is reused without setup. For a new one, the calls go in the
                // order MediaRecorder requires: source, format, output file, encoder, then
                // prepare.
                if (mRecorder == null) {
                    // createTempFile gives a uniquely named file in the default temp directory, so
                    // each new recorder writes to a fresh file.
                    mPttFile = File.createTempFile("record_tmp", ".mp3");
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setOutputFile(mPttFile.getAbsolutePath());
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                    mRecorder.setPreviewDisplay(null);
                    mRecorder.prepare();
                }
                // Start time in milliseconds; cancelVoice later turns it into a duration.
                mPttRecordTime = System.currentTimeMillis();
                // On a recorder error, recording is ended through cancelVoice. cancelVoice clears
                // this listener before stopping, so it cannot fire again during the stop.
                mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    public void onError(MediaRecorder mr, int what, int extra) {
                        cancelVoice();
                        Toast.makeText(mContext, "录音发生错误:" + what, Toast.LENGTH_SHORT).show();
                    }
                });
                mRecorder.start();
            }else{
                // Parks Constant.PhotoPickcallback in EasyPermissionsCallback and uses request
                // code 4 for the recording permission request. Recording does not start in this
                // call.
                WelcomeViewPager.EasyPermissionsCallback = Constant.PhotoPickcallback;
                EasyPermissions.requestPermissions(((Activity) mContext), "应用正在申请必要的录音权限，请允许", 4, perms);
            }
            // Success covers both the started and the only-requested cases.
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            // 新建的录音机准备或启动失败（如麦克风被占用）时释放，下次重新创建
            if (newRecorder && mRecorder != null) {
                // Releasing and nulling lets the next startVoice build a new recorder instead of
                // reusing one that failed to prepare or start.
                mRecorder.release();
                mRecorder = null;
            }
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 保存录音
     */
    @JavascriptInterface
    public String saveVoice(final String callback) {
        String jsonresult = "";
        try {
            // cancelVoice stops and releases the recorder and converts mPttRecordTime to seconds.
            // Its reply decides whether anything is uploaded.
            String cancelres=cancelVoice();
            JSONArray jsonarray=new JSONArray(cancelres);
            // A stop failure or a recording over ten minutes returns cancelVoice's error reply
            // unchanged, and nothing is uploaded.
            if(jsonarray.getString(0).equals("false")){
                jsonresult=jsonarray.toString();
            }else{
                // The type "Sound" makes sendFile reply with the duration in seconds instead of
                // "OK".
                jsonresult=sendFile(mPttFile.getAbsolutePath(),"Sound",callback);
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 取消录音
     */
    @JavascriptInterface
    public String cancelVoice() {
        String jsonresult = "";
        try {
            if (mRecorder != null) {
                // The listener is removed first so that an error raised while stopping does not
                // re-enter cancelVoice through it.
                mRecorder.setOnErrorListener(null);
                try {
                    // stop can throw, for example right after start with no captured data. Both
                    // catches release the recorder and return the error reply before the duration
                    // step, so mPttRecordTime still holds the start timestamp.
                    mRecorder.stop();
                } catch (IllegalStateException e) {
                    Log.e("cancelVoice", "stop Record error:" + e.getMessage());
                    mRecorder.release();
                    mRecorder = null;
                    jsonresult=returnError(errStr);
                    return jsonresult;
                } catch (Exception ex) {
                    Log.e("cancelVoice", "stop Record Exception:" + ex.getMessage());
                    mRecorder.release();
                    mRecorder = null;
                    jsonresult=returnError(errStr);
                    return jsonresult;
                }
                mRecorder.release();
                mRecorder = null;
            }
            // Turns the start timestamp into elapsed milliseconds, e.g. a start at 1,000,000 read
            // at 1,045,000 gives 45,000. This also runs when no recorder existed, measuring from
            // whatever value the field held.
            mPttRecordTime = (System.currentTimeMillis() - mPttRecordTime);
            //大于十分钟
            if (mPttRecordTime > 600000L) {
                Toast.makeText(mContext, "录音时间不能超过10分钟!", Toast.LENGTH_SHORT).show();
                jsonresult=returnError("录音时间不能超过10分钟!");
            }else{
                Log.d("cancelVoice", "time:" + SystemClock.elapsedRealtime());
                // Integer division to whole seconds, so 45,900 ms becomes 45.
                mPttRecordTime = mPttRecordTime / 1000L;
                jsonresult=returnSuccess("OK");
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 上传文件
     * 参数为本地文件路径和业务标签
     */
    @JavascriptInterface
    public String sendFile(final String path,String type,final String callback) {
         String jsonresult = "";
         try {
             Log.d("sendFile", "ready send  msg");
             //判断网络
             if (!app.GetNetWorkStatus(mContext)) {
                 Toast.makeText(mContext,"网络不可用，请检查网络设置!",Toast.LENGTH_LONG).show();
                 jsonresult=returnError("网络不可用，请检查网络设置!");
             }else if(path.length()==0){
                 jsonresult=returnError("文件路径不存在");
             }else{
             	// The upload result arrives later through this listener. Only onUploadDone reports
             	// to the page; progress and init are ignored.
             	UploadUtil.OnUploadProcessListener imgUploadListener=new UploadUtil.OnUploadProcessListener() {

 					@Override
 					public void onUploadProcess(int uploadSize) {

 					}

 					@Override
 					public void onUploadDone(int responseCode, String message) {
 						 // A responseCode of 1 is treated as success. The message is then parsed
 						 // as a JSON array whose second item is the server-side path.
 						 if(responseCode==1){
 							try {
 								JSONArray array = new JSONArray(message);
 					   	    	Map<String,Object> backMap= new HashMap<String, Object>();
 					   	    	backMap.put("serverpath", array.get(1));
 					   	    	backMap.put("localpath","file://"+path);
 			                 	// loadUrl is posted to the UI thread of the stored web view
 			                 	// context, because upload callbacks may arrive on another thread.
 			                 	final String jsFindData = "javascript:"+callback+"('"+Constant.returnSuccess(backMap)+"')";
                                 ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
			     					 WelcomeViewPager.webshow1.loadUrl(jsFindData);
                                     }
                                 });

 						 	} catch (JSONException e) {
                                 // A success message that is not a JSON array is passed to the
                                 // page as error text built from the parse exception.
                                 final String jsFindData = "javascript:"+callback+"('"+Constant.returnError(e.toString())+"')";
                                 ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         WelcomeViewPager.webshow1.loadUrl(jsFindData);
                                     }
                                 });
 								e.printStackTrace();
 					   	    }
 						 }else{
                             // For any other response code, the server message itself becomes the
                             // error text.
                             final String jsFindData = "javascript:"+callback+"('"+Constant.returnError(message)+"')";
                             ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     WelcomeViewPager.webshow1.loadUrl(jsFindData);
                                 }
                             });
 						 }
 					}

 					@Override
 					public void initUpload(int fileSize) {
 					}
 				};
 				UploadUtil.getInstance().setOnUploadProcessListener(imgUploadListener);
 				// The target is the base URL with the upload controller query appended, and the
 				// file is sent under the form field "file".
 				UploadUtil.getInstance().uploadFile(path, "file", app.getInstance().getBASEURL()+"?xyjJspname=ImagerController&xyjid=uploadFile",null);
                 // The reply returns before the upload finishes. For "Sound" it looks like
                 // ["true",{"time":45}], otherwise ["true","OK"].
                 if(type.equals("Sound")){
                     Map<String,Object> timeMap=new HashMap<String, Object>();
                     timeMap.put("time",mPttRecordTime);
                     jsonresult=returnSuccess(timeMap);
                 }else{
                     jsonresult=returnSuccess("OK");
                 }
             }
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }

    /*
     * 播放录音
     * path 录音路径
     * position (0.音频播放暂停)
     *          (1.音频开始播放)
     *          (2.视频开始播放)
     * callbackT 回调
     */
    @JavascriptInterface
    public String Display(String path,String positionT,String callbackT) {
        String jsonresult = "";
        try {
        	// The path, mode and callback are handed to PttMedia as given; the reply only says the
        	// call did not throw.
        	PttMedia.DisplayPttMsg(path,positionT,callbackT);
        	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }

    /*
     * 获取当前登录用户信息
     */
    @JavascriptInterface
    public String getCurrentUser(){
        String jsonresult = "";
        // The reply carries the BaseUser serialized field by field by Gson. With no user it is an
        // error reply, not an empty payload.
        if(app.getInstance().getLoginuser()!=null)
        	jsonresult=returnSuccess(app.getInstance().getLoginuser());
        else
            jsonresult=returnError("当前未发现登录用户");
        return jsonresult;
    }

    /*
     * 获取缓存大小
     */
    @JavascriptInterface
    public String getCatchSize(){
        String jsonresult = "";
        try {
        	// Size is measured on the application context, and the reply holds whatever form
        	// DataCleanManager returns.
        	jsonresult=returnSuccess(DataCleanManager.getMyApplicationCatchSize(app.getInstance().getApplicationContext()));
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }

    /*
     * 清除缓存
     */
    @JavascriptInterface
    public String clearCatche(){
        String jsonresult = "";
        try {
        	// Cleans through the application context; the reply does not say what was removed.
        	DataCleanManager.cleanMyApplicationData(app.getInstance().getApplicationContext());
        	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }

    /*
     * 返回上一页
     */
    @JavascriptInterface
    public String GoBack(){
        String jsonresult = "";
        try {
    		// Back navigation is left to UrlFilterUtil; the reply only says the call did not
    		// throw.
    		UrlFilterUtil.handleBackWebview();
       	 	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }

    /*
     * 设置导航可见性
     * type 0关闭 1显示
     */
    @JavascriptInterface
    public String setNavbarVisiable(final String type){
        String jsonresult = "";
        try {
        	((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// View changes go through runOnUiThread because bridge calls arrive off the UI
					// thread. Values other than "0" and "1" change nothing but still return
					// success.
					if(type.equals("0")){
						WelcomeViewPager.setNavVisiable(false);
		    		}else if(type.equals("1")){
		    			WelcomeViewPager.setNavVisiable(true);
		    		}
				}
			});
            jsonresult=returnSuccess("OK");
		} catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }

    /*
     * 调用微信获取微信订单信息，及充值余额（用户余额充值走此方法）
     * recharge 充值面额
     * callback 回调
     */
    @JavascriptInterface
    public String wxpayforYE(String recharge,String callback){
        String jsonresult = "";
        try {
             BaseUser user = app.getInstance().getLoginuser();
        	 if(user==null){ 
        		 jsonresult = returnError("用户未登录");
        	 }else{
                 // Asks the server to create a recharge order. The HTTP call runs on the calling
                 // bridge thread and blocks this call until the response arrives.
                 List<NameValuePair> params = new ArrayList<NameValuePair>();
                 params.add(new BasicNameValuePair("xyjJspname","PayByApp"));
                 params.add(new BasicNameValuePair("xyjid","rechargeByWxApp"));
                 params.add(new BasicNameValuePair("userid", user.getCuserid()));
                 params.add(new BasicNameValuePair("recharge",recharge));
                 params.add(new BasicNameValuePair("userip",appWxPayUtil.getAppIP()));

                 String xmlResult = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
                 JSONTokener jsonParser = new JSONTokener(xmlResult);  //解析状态码
                 // A response that is not a JSON array fails the cast, and one whose first item is
                 // "false" returns the generic error. Either way, payment never starts.
                 JSONArray jsonResult = (JSONArray) jsonParser.nextValue();  //状态数组
                 if(jsonResult.getString(0).equals("false")){
                	 jsonresult = returnError(errStr);
                 }else{
	            	 JSONObject jsonR=jsonResult.getJSONObject(1);

	            	 // optString yields "" for absent fields, so a partial order object still
	            	 // reaches appWxpay.
	            	 String userid       = user.getCuserid();
	            	 String type         = jsonR.optString("type");
	            	 String out_trade_no = jsonR.optString("out_trade_no");
	            	 String partnerid    = jsonR.optString("partnerid");
	            	 String prepayid     = jsonR.optString("prepayid");
	            	 String wxpaykey     = jsonR.optString("wxpaykey");
	            	 // The page callback goes to appWxPayUtil with the order fields. Its boolean
	            	 // return alone picks the success or error reply.
	            	 boolean bo=appWxPayUtil.getInstance().appWxpay(userid, type, out_trade_no, partnerid, prepayid, null, wxpaykey, callback);
	            	 if(bo){
	            		 jsonresult = returnSuccess("OK");
	            	 }else{
	            		 jsonresult = returnError(errStr);
	            	 }
	            }
        	}
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }


    /*
     * 调用支付宝获取支付宝订单信息，及充值余额（用户余额充值走此方法）
     * recharge 充值面额
     * callback 回调
     */
    @JavascriptInterface
    public String alipayforYE(String recharge,String callback){
        String jsonresult = "";
        try {
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                // Same server round trip as the other recharge path, but this action returns an
                // Alipay order string in orderInfo.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("xyjJspname","PayByApp"));
                params.add(new BasicNameValuePair("xyjid","rechargeByAliApp"));
                params.add(new BasicNameValuePair("userid", user.getCuserid()));
                params.add(new BasicNameValuePair("recharge",recharge));

                String xmlResult = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
                JSONTokener jsonParser = new JSONTokener(xmlResult);  //解析状态码
                JSONArray jsonResult = (JSONArray) jsonParser.nextValue();  //状态数组
                if(jsonResult.getString(0).equals("false")){
                    jsonresult = returnError(errStr);
                }else{
                    JSONObject jsonR=jsonResult.getJSONObject(1);

                    String userid       = user.getCuserid();
                    String type         = jsonR.optString("type");
                    String out_trade_no = jsonR.optString("out_trade_no");
                    String orderInfo    = jsonR.optString("orderInfo");
                    // Stores user id, type, order number and callback in the appAliPayUtil
                    // singleton. mHandler reads the order number and callback back when the result
                    // arrives, so this must happen before the pay thread starts.
                    appAliPayUtil.getInstance().setAlipayInfo(userid,type,out_trade_no,callback);
                    // 必须异步调用
                    Thread payThread = new Thread(new Runnable() {
							@Override
							public void run() {
	                                    // payV2 blocks until the payment UI finishes, so it runs
	                                    // on a new thread. The environment is chosen from the
	                                    // static isOnline flag on every payment.
	                                    if (appAliPayUtil.isOnline){
                                            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                                        }else{
                                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                                        }
                                        PayTask alipay = new PayTask((Activity) mContext);
	    		                    	Map<String, String> result = alipay.payV2(orderInfo, true);
	    		                		Log.i("alipay同步通知", result.toString());
	    		                		Message msg = new Message();
	    		                        msg.what = SDK_PAY_FLAG;
	    		                        msg.obj = result;
	    		                        // The result map goes back through mHandler, which runs on
	    		                        // the thread that created this object.
	    		                        mHandler.sendMessage(msg);

							}});
                    payThread.start();

                    // Returned right after the thread starts. The outcome reaches the page only
                    // through mHandler and appAliPayUtil.
                    jsonresult = returnSuccess("OK");
                }
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 轻量存储键
     * key 键
     * value 值
     */
    @JavascriptInterface
    public String SetXyjKey(String key,String value){
        String jsonresult = "";
        try {
            // The helper is re-initialised with the web view context on every call, before
            // getInstance is used.
            SharedPreferencesHelper.init(app.getInstance().getWebviewcontext());
            SharedPreferencesHelper appData = SharedPreferencesHelper.getInstance();
            appData.saveData(key,value);
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 根据键获取轻量存储的Value
     */
    @JavascriptInterface
    public String getXyjKey(String key){
        String jsonresult = "";
        try {
            SharedPreferencesHelper.init(app.getInstance().getWebviewcontext());
            SharedPreferencesHelper appData = SharedPreferencesHelper.getInstance();
            // A missing key yields the "" default, so the reply is ["true",""] rather than an
            // error.
            jsonresult=returnSuccess(appData.getData(key,"").toString());
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 页面跳转
     */
    @JavascriptInterface
    public String goUrl(String url){
        String jsonresult = "";
        try {
        	((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//判断是否已经有登录了
		        	if(app.getInstance().getLoginuser()==null){
		        		// Admin pages open for a logged-out user are redirected to the login page
		        		// with the wanted URL encoded in goby, and the nav bar is hidden. For
		        		// example, "a/mobile/mobileadmin/b" becomes
		        		// loginpage?goby=a%2Fmobile%2Fmobileadmin%2Fb.
		        		if(url.contains("mobile/mobileadmin")){
		        			String newurl=Constant.loginpage+"?goby="+URLEncoder.encode(url);
				           	WelcomeViewPager.webshow1.loadUrl(newurl);
				        	WelcomeViewPager.setNavVisiable(false);
		        		}else{
			        		WelcomeViewPager.webshow1.loadUrl(url);
		        		}
		        	}else{
		        		WelcomeViewPager.webshow1.loadUrl(url);
		        	}
				}
			});
       	 	// Returned before the Runnable runs, so success does not mean the page has loaded.
       	 	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
			jsonresult=returnError(errStr);
		}
        return jsonresult;
    }


    /*
     * 调用支付宝获取支付宝订单信息，支付订单
     * code 订单码
     * callback 回调
     */
    @JavascriptInterface
    public String alipayforOrder(String code,String callback){
        String jsonresult = "";
        try {
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                // Same flow as alipayforYE, but the server builds the order from the order code
                // and no user id is sent.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("xyjJspname","PayByApp"));
                params.add(new BasicNameValuePair("xyjid","payOrderByAliApp"));
                params.add(new BasicNameValuePair("code",code));

                String xmlResult = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
                JSONTokener jsonParser = new JSONTokener(xmlResult);  //解析状态码
                JSONArray jsonResult = (JSONArray) jsonParser.nextValue();  //状态数组
                if(jsonResult.getString(0).equals("false")){
                    jsonresult = returnError(errStr);
                }else{

                    // The user id comes from the logged-in user, not the server response, and is
                    // stored for the result handling.
                    String userid       = user.getCuserid();

                    JSONObject jsonR=jsonResult.getJSONObject(1);
                    String type         = jsonR.optString("type");
                    String out_trade_no = jsonR.optString("out_trade_no");
                    String orderInfo    = jsonR.optString("orderInfo");
                    appAliPayUtil.getInstance().setAlipayInfo(userid,type,out_trade_no,callback);
                    // 必须异步调用

                    Thread payThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (appAliPayUtil.isOnline){
                                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                            }else{
                                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                            }
                            PayTask alipay = new PayTask((Activity) mContext);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("alipay同步通知", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);

                        }});
                    payThread.start();

                    jsonresult = returnSuccess("OK");
                }
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 调用微信获取微信订单信息，支付订单
     * code 订单码
     * callback 回调
     */
    @JavascriptInterface
    public String wxpayforOrder(String code,String callback){
        String jsonresult = "";
        try {
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                // Same flow as wxpayforYE, but the server builds the order from the order code.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("xyjJspname","PayByApp"));
                params.add(new BasicNameValuePair("xyjid","payOrderByWxApp"));
                params.add(new BasicNameValuePair("code",code));
                params.add(new BasicNameValuePair("userip",appWxPayUtil.getAppIP()));

                String xmlResult = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
                JSONTokener jsonParser = new JSONTokener(xmlResult);  //解析状态码
                JSONArray jsonResult = (JSONArray) jsonParser.nextValue();  //状态数组
                if(jsonResult.getString(0).equals("false")){
                    jsonresult = returnError(errStr);
                }else{
                    JSONObject jsonR=jsonResult.getJSONObject(1);

                    String userid       = user.getCuserid();
                    String type         = jsonR.optString("type");
                    String out_trade_no = jsonR.optString("out_trade_no");
                    String partnerid    = jsonR.optString("partnerid");
                    String prepayid     = jsonR.optString("prepayid");
                    String wxpaykey     = jsonR.optString("wxpaykey");
                    boolean bo=appWxPayUtil.getInstance().appWxpay(userid, type, out_trade_no, partnerid, prepayid, null, wxpaykey, callback);
                    if(bo){
                        jsonresult = returnSuccess("OK");
                    }else{
                        jsonresult = returnError(errStr);
                    }
                }
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 开始摇一摇监听
     */
    @JavascriptInterface
    public String startShakeForCP(final String callback){
        String jsonresult = "";
        try {
            // Stops any earlier listener so only one shake listener from this instance stays
            // active.
            if(mShakeListenerCP!=null) mShakeListenerCP.stop();
            mShakeListenerCP=new ShakeListener(mContext);
            // Each shake calls the page function with no arguments, on the UI thread.
            mShakeListenerCP.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsFindData = "javascript:"+callback+"()";
                            WelcomeViewPager.webshow1.loadUrl(jsFindData);
                        }
                    });
                }
            });
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 停止摇一摇监听
     */
    @JavascriptInterface
    public String stopShakeForCP(){
        String jsonresult = "";
        try {
            // Stops but keeps the listener object. startShakeForCP always builds a new one.
            if(mShakeListenerCP!=null) mShakeListenerCP.stop();
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 开始条码支付
     */
    @JavascriptInterface
    public String paymentCode(){
        String jsonresult = "";
        try {
        	// Skipped while isposscan is true, yet the reply is still success.
        	if(!app.getInstance().isposscan){
        		Intent paymentcodeIntent = new Intent(mContext,Paymentcode.class);
        		((Activity) mContext).startActivity(paymentcodeIntent);
        	}
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 转发数据
     * target 目标
     * data 转发的数据
     * backid 回调标识
     */
    @JavascriptInterface
    public String forwardData(String target,String data,String backid){
        String jsonresult = "";
        try {
        	// UdpClient.send's boolean picks the reply. Exceptions from send also give the error
        	// reply.
        	if(UdpClient.getInstance().send(target, data,backid)){
                jsonresult=returnSuccess("OK");
        	}else{
                jsonresult=returnError(errStr);
        	}
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 根据Value创建BASE64 IMG格式的条码
     */
    @JavascriptInterface
    public String getBarcodeBase64(String data,String widthS,String heightS){
        String jsonresult = "";
        try {
        	// Sizes accept decimals and are truncated toward zero by intValue, e.g. "120.9" gives
        	// 120. A non-number returns the error reply.
        	Double width=Double.parseDouble(widthS);
        	Double height=Double.parseDouble(heightS);
        	Bitmap barcodeBitmap=ImageUtil.generateBarcodeBitmap(data,width.intValue(),height.intValue());
        	String base64=ImageUtil.bitmapToBase64(barcodeBitmap);
            jsonresult=returnSuccess(base64);
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }
    
    /*
     * 根据Value创建BASE64 IMG格式的二维码
     */
    @JavascriptInterface
    public String getQrcodeBase64(String data,String widthS,String heightS){
        String jsonresult = "";
        try {
        	// Same size parsing as the barcode variant; only the generator differs.
        	Double width=Double.parseDouble(widthS);
        	Double height=Double.parseDouble(heightS);
        	Bitmap qrbmp=ImageUtil.generateQrcodeBitmap(data,width.intValue(),height.intValue());
        	String base64=ImageUtil.bitmapToBase64(qrbmp);
            jsonresult=returnSuccess(base64);
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 切换标签页
     */
    @JavascriptInterface
    public String setTab(String index){
        String jsonresult = "";
        try {
        	// Accepts 0 to 4. For example, "5" gives the index error reply and "x" throws and
        	// gives the generic error.
        	Integer indexI=Integer.parseInt(index);
        	if(indexI<0||indexI>4){
        		jsonresult = returnError("index索引值错误");
        	}else{
        		// Copied to a final int for the Runnable, which clicks the matching tab on the UI
        		// thread of the web view context, so the tab's own click handling performs the
        		// switch.
        		final int tabIndex=indexI;
         		((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
 					@Override
 					public void run() {
 						  switch (tabIndex) {
 				            case 0:
 				                WelcomeViewPager.main_tab_home.performClick();
 				                break;
 				            case 1:
 				            	WelcomeViewPager.main_tab_1.performClick();
 				                break;
 				            case 2:
 				            	WelcomeViewPager.main_tab_2.performClick();
 				                break;
 				            case 3:
 				            	WelcomeViewPager.main_tab_3.performClick();
 				                break;
 				            case 4:
 				            	WelcomeViewPager.main_tab_4.performClick();
 				                break;
 				        }
 					}
 				});
          	 	jsonresult=returnSuccess("OK");
        	}
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 调用支付宝获取支付宝订单信息，退款订单运费
     * code 订单码
     * callback 回调
     */
    @JavascriptInterface
    public String payTKOrderYunfeiByAliApp(String code,String callback){
        String jsonresult = "";
        try {
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                // Same Alipay flow as alipayforOrder, with a different server action for the order
                // code.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("xyjJspname","PayByApp"));
                params.add(new BasicNameValuePair("xyjid","payTKOrderYunfeiByAliApp"));
                params.add(new BasicNameValuePair("code",code));

                String xmlResult = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
                JSONTokener jsonParser = new JSONTokener(xmlResult);  //解析状态码
                JSONArray jsonResult = (JSONArray) jsonParser.nextValue();  //状态数组
                if(jsonResult.getString(0).equals("false")){
                    jsonresult = returnError(errStr);
                }else{

                    String userid       = user.getCuserid();

                    JSONObject jsonR=jsonResult.getJSONObject(1);
                    String type         = jsonR.optString("type");
                    String out_trade_no = jsonR.optString("out_trade_no");
                    String orderInfo    = jsonR.optString("orderInfo");
                    appAliPayUtil.getInstance().setAlipayInfo(userid,type,out_trade_no,callback);
                    // 必须异步调用

                    Thread payThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (appAliPayUtil.isOnline){
                                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                            }else{
                                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                            }
                            PayTask alipay = new PayTask((Activity) mContext);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("alipay同步通知", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);

                        }});
                    payThread.start();

                    jsonresult = returnSuccess("OK");
                }
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 调用微信获取微信订单信息，退款订单运费
     * code 订单码
     * callback 回调
     */
    @JavascriptInterface
    public String payTKOrderYunfeiWxApp(String code,String callback){
        String jsonresult = "";
        try {
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                // Same flow as wxpayforOrder, with a different server action for the order code.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("xyjJspname","PayByApp"));
                params.add(new BasicNameValuePair("xyjid","payTKOrderYunfeiWxApp"));
                params.add(new BasicNameValuePair("code",code));
                params.add(new BasicNameValuePair("userip",appWxPayUtil.getAppIP()));

                String xmlResult = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
                JSONTokener jsonParser = new JSONTokener(xmlResult);  //解析状态码
                JSONArray jsonResult = (JSONArray) jsonParser.nextValue();  //状态数组
                if(jsonResult.getString(0).equals("false")){
                    jsonresult = returnError(errStr);
                }else{
                    JSONObject jsonR=jsonResult.getJSONObject(1);

                    String userid       = user.getCuserid();
                    String type         = jsonR.optString("type");
                    String out_trade_no = jsonR.optString("out_trade_no");
                    String partnerid    = jsonR.optString("partnerid");
                    String prepayid     = jsonR.optString("prepayid");
                    String wxpaykey     = jsonR.optString("wxpaykey");
                    boolean bo=appWxPayUtil.getInstance().appWxpay(userid, type, out_trade_no, partnerid, prepayid, null, wxpaykey, callback);
                    if(bo){
                        jsonresult = returnSuccess("OK");
                    }else{
                        jsonresult = returnError(errStr);
                    }
                }
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 将地址转为经纬度
     * city 城市
     * address 地址
     * callback 回调
     */
    @JavascriptInterface
    public String address2geo(String city,String address,final String callback){
        String jsonresult = "";
        try {
            TencentSearch tencentSearch = new TencentSearch(mContext);
            Address2GeoParam param=new Address2GeoParam()
                    .address(address)
                    .region(city);
            // The search runs asynchronously, so this call returns ["true","OK"] before either
            // listener fires.
            tencentSearch.address2geo(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, final BaseObject objectT) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result, meaning no match, is reported to the page as an error
                            // rather than as coordinates.
                            Address2GeoResultObject oj=(Address2GeoResultObject)objectT;
                            if (oj.result!=null){
                                Map<String,Object> map=new HashMap<String,Object>();
                                map.put("lat",oj.result.location.lat);//纬度
                                map.put("lng",oj.result.location.lng);//经度
                                // For example, callback "onGeo" receives
                                // javascript:onGeo('["true",{"lat":...,"lng":...}]').
                                final String jsFindData = "javascript:" + callback+"('"+returnSuccess(map)+"')";
                                WelcomeViewPager.webshow1.loadUrl(jsFindData);
                            }else{
                                final String jsFindData = "javascript:" + callback+"('"+returnError("系统定位失败，请重试")+"')";
                                WelcomeViewPager.webshow1.loadUrl(jsFindData);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String responseString, Throwable throwable) {

                   ((Activity) mContext).runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // Network or service failures give the same error text as a missing
                           // match.
                           final String jsFindData = "javascript:" + callback+"('"+returnError("系统定位失败，请重试")+"')";
                           WelcomeViewPager.webshow1.loadUrl(jsFindData);
                       }
                   });
                }
            });

            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    @JavascriptInterface
    public String dp2px(String dp){
        String jsonresult = "";
        try {
            // Strips a ".dp" suffix before parsing, so "16.dp" and "16" both become 16.0. Other
            // unit text fails to parse and returns the error reply.
            float dpF=Float.parseFloat(dp.replace(".dp",""));
            jsonresult=returnSuccess(DisplayUtil.dp2px(mContext,dpF));
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    @JavascriptInterface
    public String downloadImg(String imgurl){
        String jsonresult = "";
        try {
            // The current millisecond count makes the last argument differ on every call. The
            // download itself is left to ImgDownloadUtil.
            ImgDownloadUtil.downloadImg(mContext,imgurl,app.getInstance().getAppName(mContext),String.valueOf(System.currentTimeMillis()));
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 调用支付宝支付
     * 传入支付配置json结构的字符串
     * callback 回调
     */
    @JavascriptInterface
    public String alipay(String aliinfo,String callback){
        String jsonresult = "";
        try {
            // Here the page supplies the order JSON itself. It is parsed before the login check,
            // so malformed input returns the error even when no one is logged in, and a top-level
            // array fails the cast.
            JSONTokener jsonParser = new JSONTokener(aliinfo);
            JSONObject jsonR=(JSONObject)jsonParser.nextValue();
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                String userid       = user.getCuserid();
                String type         = jsonR.optString("type");
                String out_trade_no = jsonR.optString("out_trade_no");
                String orderInfo    = jsonR.optString("orderInfo");
                // The stored order number and callback are what mHandler uses for the failure
                // message and the page call.
                appAliPayUtil.getInstance().setAlipayInfo(userid,type,out_trade_no,callback);
                // 必须异步调用

                Thread payThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (appAliPayUtil.isOnline){
                            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                        }else{
                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                        }
                        PayTask alipay = new PayTask((Activity) mContext);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("alipay同步通知", result.toString());
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);

                    }});
                payThread.start();

                jsonresult = returnSuccess("OK");
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 调用微信支付
     * 传入支付配置json结构的字符串
     * callback 回调
     */
    @JavascriptInterface
    public String wxpay(String wxinfo,String callback){
        String jsonresult = "";
        try {
            // Parsed before the login check, like alipay. Fields the page omits become "" through
            // optString.
            JSONTokener jsonParser = new JSONTokener(wxinfo);
            JSONObject jsonR=(JSONObject)jsonParser.nextValue();
            BaseUser user = app.getInstance().getLoginuser();
            if(user==null){
                jsonresult = returnError("用户未登录");
            }else{
                String userid       = user.getCuserid();
                String type         = jsonR.optString("type");
                String out_trade_no = jsonR.optString("out_trade_no");
                String partnerid    = jsonR.optString("partnerid");
                String prepayid     = jsonR.optString("prepayid");
                String wxpaykey     = jsonR.optString("wxpaykey");
                boolean bo=appWxPayUtil.getInstance().appWxpay(userid, type, out_trade_no, partnerid, prepayid, null, wxpaykey, callback);
                if(bo){
                    jsonresult = returnSuccess("OK");
                }else{
                    jsonresult = returnError(errStr);
                }
            }
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 拷贝字符串
     */
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String copyToClipboard(String text) {
        String jsonresult = "";
    	try {
            // Uses the clipboard of the web view context. TargetApi only tells lint that ClipData
            // is used at that API level.
            ClipboardManager cm = (ClipboardManager) app.getInstance().getWebviewcontext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("text",text);
            cm.setPrimaryClip(mClipData);
            jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 两数相加
     * num1  加数1
     * num2  加数2
     */
    @JavascriptInterface
    public String add(String numS1, String numS2){
        String jsonresult = "";
        try {
        	// For example, "1.5" and "2" reach MathUtil.add as 1.5 and 2.0, and the reply holds
        	// whatever MathUtil returns. Non-numeric input gives the error reply.
        	Double num1=Double.parseDouble(numS1);
        	Double num2=Double.parseDouble(numS2);
        	jsonresult=returnSuccess(MathUtil.add(num1, num2));
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 两数相减
     * num1  减数1
     * num2  减数2
     */
    @JavascriptInterface
    public String sub(String numS1, String numS2){
        String jsonresult = "";
        try {
        	// Same parsing as add, with the first argument minus the second.
        	Double num1=Double.parseDouble(numS1);
        	Double num2=Double.parseDouble(numS2);
        	jsonresult=returnSuccess(MathUtil.sub(num1, num2));
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 两数相乘
     * num1  乘数1
     * num2  乘数2
     */
    @JavascriptInterface
    public String mul(String numS1, String numS2){
        String jsonresult = "";
        try {
        	// Same parsing as add; the product comes from MathUtil.mul.
        	Double num1=Double.parseDouble(numS1);
        	Double num2=Double.parseDouble(numS2);
        	jsonresult=returnSuccess(MathUtil.mul(num1, num2));
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 两数相除
     * num1  被除数
     * num2  除数
     * scale  保留几位小数
     */
    @JavascriptInterface
    public String div(String numS1, String numS2, String scaleS){
        String jsonresult = "";
        try {
        	Double num1=Double.parseDouble(numS1);
        	Double num2=Double.parseDouble(numS2);
        	// scale must be an integer string. For example, "2.0" fails Integer.parseInt and
        	// returns the error reply.
        	Integer scale=Integer.parseInt(scaleS);
        	jsonresult=returnSuccess(MathUtil.div(num1.doubleValue(), num2.doubleValue(), scale.intValue()));
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 推送通知
     * msgtitle 通知的标题
     * msg 通知的主体
     */
    @JavascriptInterface
    public String pushNotify(String msgtitle,String msg){
        String jsonresult = "";
        try {
        	// The notification is built by PushUtil on the web view context.
        	PushUtil.PushNotify(msgtitle, msg, app.getInstance().getWebviewcontext());
        	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 设置状态栏颜色
     */
    @JavascriptInterface
    public String setStatusBar(String type){
        String jsonresult = "";
        try {
        	// Only "blue" changes anything. Any other value, including null, is ignored and still
        	// answers success.
        	if("blue".equals(type)) WelcomeViewPager.tintManager.setStatusBarTintResource(R.color.nadie);
        	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 更新底部导航接口
     */
    @JavascriptInterface
    public String updateMsgNav(String type,String str){
        String jsonresult = "";
        try {
        	// type must parse as an integer or the error reply is returned.
        	WelcomeViewPager.updateMsgNav(Integer.parseInt(type), str);
        	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /*
     * 播放声音与振动接口
     * 其他.无声音无振动
     * 1.声音
     * 2.振动
     * 3.声音与振动
     */
    @JavascriptInterface
    public String playBeep2Vibrate(String type){
        String jsonresult = "";
        boolean playBeep=false,vibrate=false;
        try {
        	// Any other value, including null, leaves both flags false, yet the call still goes to
        	// MediaUtil and answers success.
        	if("1".equals(type)){
        		playBeep=true;
        		vibrate=false;
        	}else if("2".equals(type)){
        		playBeep=false;
        		vibrate=true;
        	}else if("3".equals(type)){
        		playBeep=true;
        		vibrate=true;
        	}
        	// The flags are passed to getInstance on every call, then played immediately.
        	MediaUtil mediaUtil=MediaUtil.getInstance(playBeep, vibrate,app.getInstance().getWebviewcontext());
        	mediaUtil.playBeepSoundAndVibrate();
        	jsonresult=returnSuccess("OK");
        } catch (Exception e) {
            jsonresult=returnError(errStr);
        }
        return jsonresult;
    }

    /**********************************************************************/
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {//取消上传
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Passing null tells WebView the file request ended with no file. Clearing the field
            // keeps the callback from being answered twice.
            if (mUploadMsg != null) { //通过置空解除上传回调监听
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**********************************************************************/
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Built with the no-argument constructor, so it binds to the Looper of the thread that
            // constructs this AppInterace, which therefore needs a Looper. Pay threads hand their
            // results here.
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                	// The message object is the map returned by payV2, wrapped to read its fields.
                	AliPayResultUtil payResult = new AliPayResultUtil((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    String code=appAliPayUtil.getInstance().getOut_trade_no();

                    // Only status "9000" starts appAliPayUtil's loop that queries the order's
                    // payment state. Every other status immediately reports failure with the
                    // stored order number.
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	//启循环支付验证回调
                    	appAliPayUtil.getInstance().doQueryPayRLoop();
                    } else{
                    	//无效
                    	final List list = new ArrayList();
                    	list.add("false");
                    	// For example, order "A1" with callback "onPay" loads
                    	// javascript:window.onPay('["false","...A1..."]') on the UI thread.
                    	list.add("订单["+code+"]未支付成功，请联系客服确认");
                		((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	String jsFindData = "javascript:window."+appAliPayUtil.getInstance().getCallback()+"('"+toJson(list)+"')";
            		    		WelcomeViewPager.webshow1.loadUrl(jsFindData);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
