/*
 * Shows an error screen when the network cannot be reached and lets the user retry by tapping
 * anywhere on it. Touches on the root layout are fed to a GestureDetector. A single tap either
 * sends the company configuration request again on a background thread or, when no appdata extra
 * was passed in, goes straight to WelcomeViewPager with the saved data. The reply comes back to a
 * Handler, which fills WelcomeViewPager's static fields, stores paths and versions with
 * app.writeConfig, may start welcomeIntentServices to fetch a new startup image, and then opens
 * the welcome page.
 */
package com.telvinex.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络连接错误返回界面
 */
@SuppressLint("ClickableViewAccessibility")
public class offline_activity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener {
	/**
	 * Held so the dialog's negative button can finish this screen from inside an anonymous
	 * listener.
	 */
	private Activity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);
		// Registering here lets app.getInstance().exit() close this screen together with the
		// others; onDestroy removes it again.
		app.getInstance().addActivity(this);
		context = this;	
		
		// This activity serves as both the context and the gesture listener, so the callbacks
		// below receive the detected gestures.
		mGestureDetector=new GestureDetector(this);
        LinearLayout b1=findViewById(R.id.offline);
        // The whole layout forwards its touches, so a tap anywhere counts as a retry.
        b1.setOnTouchListener(this);		
		Button offline_sysset=findViewById(R.id.offline_sysset);
		offline_sysset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Above API 10 the generic settings action is used; older versions name the
					// settings activity explicitly. If either launch throws, a long toast asks the
					// user to turn on the network by hand.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
					} else {
						Intent mIntent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.Settings");
						mIntent.setComponent(comp);
						mIntent.setAction("android.intent.action.VIEW");
						startActivity(mIntent);
					}
				} catch (Exception e) {
					Toast.makeText(offline_activity.this, "请前往系统设置中开启网络",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 调用退出
	 */
	public void onBackPressed() {
		// Confirming calls app.exit(), while the negative button also finishes this screen rather
		// than only closing the dialog.
		new AlertDialog.Builder(this)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								app.getInstance().exit();
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								context.finish();
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		app.getInstance().removeActivity(this);
		super.onDestroy();
	}
	private GestureDetector mGestureDetector;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float x = e2.getY() - e1.getY();//上下滑动距离  
        float y = e2.getX() - e1.getX();//左右滑动距离  
        if(Math.abs(x)>Math.abs(y)){//确定是上下滑动  
        }
        return true;  
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The extras come from the Intent that started this screen; only whether appdata is
		// present decides between repeating the request and opening the welcome page.
		NetworkRespondData netdata=this.getIntent().getParcelableExtra("netdata");
		SavedNetData savednetdata=this.getIntent().getParcelableExtra("savednetdata");
		AppConnData appdata=this.getIntent().getParcelableExtra("appdata");
		
		if(appdata!=null){
			offline_activityHandle handle=new offline_activityHandle(this);
			network nwork = new network(this);
			nwork.setHandler(handle);
			// The URL, timeout and company ID come from string resources; Timeout must hold an
			// integer, or parseInt throws NumberFormatException here on the UI thread.
			nwork.setUrl(this.getResources().getString(R.string.defulturl));
			nwork.setRequestMode("PostSend");
			nwork.setConnectTimeout(Integer.parseInt(this.getResources().getString(
					R.string.Timeout)));
			nwork.getParam().put("xyjJspname", "BbBaseCompany");
			nwork.getParam().put("xyjid", "getCompanyByCOMID");			
			nwork.getParam().put("companyID", this.getResources().getString(
					R.string.companyID));
			// The request runs on its own thread, and its outcome returns through handle, which is
			// created on this UI thread, so handleMessage runs here too.
			new Thread(nwork).start();
		}else{
			// Without appdata, the saved data is passed on as it is, which may be null, and this
			// screen stays open behind the welcome page.
			Bundle bl=new Bundle();
            bl.putParcelable("savednetdata", savednetdata);
            Intent it=new Intent(offline_activity.this,WelcomeViewPager.class);
            it.putExtras(bl);
            startActivity(it);
		}
		return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * Returning true consumes every touch, so the detector keeps receiving the whole sequence,
	 * including the up event that onSingleTapUp depends on.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);//委托给Gesture检测手势事件
		
		return true;
	}
	
	/**
	 * Receives the request result on the main thread; what 3 is the success case, and every other
	 * code is ignored, leaving the screen open.
	 */
	private class offline_activityHandle extends Handler {
		private Activity activity = null;

		public offline_activityHandle(Activity activity) {
			this.activity = activity;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bl=null;
			switch (msg.what) {
			case 3://请求成功
				bl = msg.getData();
				try {
					// The reply is a JSON array: element 0 is a flag, where "true" maps to isOk 1
					// and anything else to 0, and element 1 is a JSON object string that holds the
					// configuration.
					JSONArray json=new JSONArray(bl.getString("XYJOK"));
					//获取一些公有的数据
    				if(WelcomeViewPager.networklist!=null){
              	       WelcomeViewPager.networklist.clear();
    				}
    				WelcomeViewPager.networklist.add(json.getString(0));
    				WelcomeViewPager.networklist.add(json.getString(1));
    				bl=new Bundle();
    				NetworkRespondData networkresponddata=new NetworkRespondData();
    				networkresponddata.setIsOk(json.getString(0).equals("true")?1:0);
    				networkresponddata.setResData(json.getString(1));
        			bl.putParcelable("netdata", networkresponddata);//初始化配置				
					// Versions are compared as doubles: a local 1.0 against a remote 2.0 starts
					// the download service, while equal versions skip it. A non-numeric version
					// throws NumberFormatException, which this catch does not handle.
					JSONObject jsonObj=new JSONObject(json.getString(1));
					
            		//如果有变化就重新下载开机图
            		if(Double.parseDouble(app.MOBILESTARTUPIMGVERSION)<Double.parseDouble(jsonObj.getString("MOBILESTARTUPIMGVERSION"))){
            			// The bundle holds only netdata, which the service parses to find the
            			// image URL.
            			Intent it=new Intent(offline_activity.this,welcomeIntentServices.class);
            			it.putExtras(bl);
            			startService(it);
            		}
            		//更新关键信息
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILESTARTUPIMGPATH", jsonObj.getString("MOBILESTARTUPIMGPATH"));
            		// These keys are written only after the comparison above, so the check runs
            		// against the version held before this reply.
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILESTARTUPIMGVERSION", jsonObj.getString("MOBILESTARTUPIMGVERSION"));
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILEHOMEPATH", jsonObj.getString("MOBILEHOMEPATH"));
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILEFIRSTBOOTPSTH", jsonObj.getString("MOBILEFIRSTBOOTPSTH"));
            		// The two Android entries are read from JSON fields whose names end in 1.
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILEPATHANDROID", jsonObj.getString("MOBILEPATHANDROID1"));
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILEPATHANDROIDVERSION", jsonObj.getString("MOBILEPATHANDROIDVERSION1"));
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILEPATHIPHONE", jsonObj.getString("MOBILEPATHIPHONE"));
            		app.writeConfig(offline_activity.this.getBaseContext(), "MOBILEPATHIPHONEVERSION", jsonObj.getString("MOBILEPATHIPHONEVERSION"));
            		
            		//跳到欢迎页
            		Intent intent = new Intent(offline_activity.this,
                            WelcomeViewPager.class);
                    // The raw configuration string reaches WelcomeViewPager through a static
                    // field, not through the Intent.
                    WelcomeViewPager.networksuccess=json.getString(1);//赋值
                    startActivity(intent); 
				} catch (JSONException e) {
					e.printStackTrace();
					// No welcome page was started: this screen stays open for another tap.
					break;
				}				
				// Only reached once the welcome page has been started.
				offline_activity.this.finish();
				break;
			default:
						
				break;
			}
		}
	}

}
