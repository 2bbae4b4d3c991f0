/*
 * Downloads the startup image in the background and saves it as welcome.png under the app's files
 * directory. onHandleIntent reads the netdata extra, takes MOBILESTARTUPIMGPATH from its JSON and
 * starts a download thread whose result arrives at the shared handler. A what of 3 writes the
 * received bytes, and a what of 0 starts the same download again from the stored netdata.
 */
package com.telvinex.network;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvinex.shopfor19n.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class welcomeIntentServices extends IntentService {
	/**
	 * Built together with the service instance, so it binds to the thread that constructs the
	 * service, not to the IntentService worker; download results are handled there.
	 */
	private welcomeIntentServicesHandle handler=new welcomeIntentServicesHandle();
	/**
	 * Kept in a field so the handler can repeat the request with the same response after
	 * onHandleIntent has returned.
	 */
	private NetworkRespondData netdata;
	public welcomeIntentServices() {
		super("welcomeIntentServices");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//在工作线程中执行
		netdata=intent.getParcelableExtra("netdata");		
		if(netdata!=null){
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(netdata.getResData())	;
				network nwork = new network(getApplicationContext());
				
        		nwork.setHandler(handler);
        		nwork.setUrl(jsonObj.getString("MOBILESTARTUPIMGPATH"));
        		nwork.setRequestMode("DownFileNotProgress");
        		nwork.setConnectTimeout(Integer.parseInt(this.getResources().getString(
        				R.string.Timeout)));			
        		// onHandleIntent returns right after starting the thread, so the file is written
        		// later by the handler.
        		new Thread(nwork).start();		
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class welcomeIntentServicesHandle extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bl = null;
			File appDir=null;
			JSONObject jsonObj;
			switch (msg.what) {
			case 3:
				bl = msg.getData();
				//附件下载成功写文件 
				byte[] XYJFILE=bl.getByteArray("XYJFILE");
				// Any older welcome.png is deleted and replaced; a failed write only prints the
				// stack trace.
				appDir=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/Welcomeimg/");
				if (!appDir.exists()) {
		            appDir.mkdirs();
		        }
		        String fileName = "welcome.png";
		        File file = new File(appDir, fileName);
		        if (file.exists()) {
		            file.delete();
		        }
		        try (FileOutputStream fos = new FileOutputStream(file)) {
		            fos.write(XYJFILE);
		        } catch (Exception e) {
		            e.printStackTrace();		            
		        }
		
				break;
			case 0:		
				//重新启动下载				
				if(netdata!=null){
					try {
						// Repeats the first request with no retry count, so each 0 result starts
						// another download.
						jsonObj = new JSONObject(netdata.getResData())	;					
						network nwork = new network(getApplicationContext());
		        		nwork.setHandler(handler);
		        		nwork.setUrl(jsonObj.getString("MOBILESTARTUPIMGPATH"));
		        		nwork.setRequestMode("DownFileNotProgress");
		        		nwork.setConnectTimeout(Integer.parseInt(welcomeIntentServices.this.getResources().getString(
		        				R.string.Timeout)));			
		        		new Thread(nwork).start();		
					} catch (JSONException e) {				
						e.printStackTrace();
					}
				}
				break;
			default:

				break;
			}
		}
	}
}
