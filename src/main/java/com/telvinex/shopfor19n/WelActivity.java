/*
 * Launcher entry that decides the first screen and passes any requested start page to
 * WelcomeViewPager through its static isAppOpen and appOpenUrl fields. A deep-link openurl
 * parameter is taken first, and a push payload found afterwards overrides it. It then opens
 * GuideActivity while isFirstIn is still "1" (the default), or WelcomeViewPager otherwise, and
 * finishes itself.
 */
package com.telvinex.shopfor19n;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import common.app.offlinepush.PushSdkManager;
import common.app.util.PrefsHelper;
import common.mobile.helper.AppPermissionHelper;
import common.mobile.push.model.PushMessage;

import com.telvinex.offlinepush.receiver.VivoPushMessageReceiver;
import com.telvinex.startopening.WelcomeViewPager;

import java.net.URLEncoder;
import java.util.Set;

public class WelActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrefsHelper sp = new PrefsHelper(this, "sysdata");
		String isFirstIn = String.valueOf(sp.get("isFirstIn", "1"));
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			String queryParameter = uri.getQueryParameter("openurl");
			if (queryParameter != null) {
				try {
					WelcomeViewPager.isAppOpen = true;
					WelcomeViewPager.appOpenUrl = queryParameter;
				} catch (Exception e) {
					e.printStackTrace();
					WelcomeViewPager.isAppOpen = false;
				}
			}
		}
		// Creates the shared PushSdkManager only if no instance exists yet.
		if (PushSdkManager.instance == null) {
			PushSdkManager.instance = new PushSdkManager();
		}
		// Read the "ext" payload delivered by the offline push channel of the device brand
		String ext = null;
		Bundle extras = intent.getExtras();
		// Without extras the payload comes from the vivo receiver. With extras, a plain ext string
		// wins, then the Xiaomi key_message object, then an OPPO entity extra; other brands yield
		// no payload.
		if (extras == null) {
			String vivoExt = VivoPushMessageReceiver.getExt();
			if (!TextUtils.isEmpty(vivoExt)) {
				ext = vivoExt;
			}
		} else {
			String extString = extras.getString("ext");
			if (TextUtils.isEmpty(extString)) {
				if (AppPermissionHelper.isBrandXiaomi()) {
					PushMessage message = (PushMessage) extras.getSerializable("key_message");
					if (message != null && message.extra.get("ext") != null) {
						ext = message.extra.get("ext").toString();
					}
				} else if (AppPermissionHelper.isBrandOppo()) {
					Set<String> keys = extras.keySet();
					if (keys != null) {
						for (String key : keys) {
							Object value = extras.get(key);
							Log.i("OfflinePushUtil", "OPPO push custom data key: " + key + " value: " + value);
							if (TextUtils.equals("entity", key)) {
								ext = value.toString();
								break;
							}
						}
					}
				}
			} else {
				ext = extString;
			}
		}
		if (ext != null && !TextUtils.isEmpty(ext)) {
			try {
				WelcomeViewPager.isAppOpen = true;
				// The payload is URL-encoded into the query of the bundled page, so an ext of "a
				// b" becomes ?ext=a+b. An encoding failure sets isAppOpen to false.
				WelcomeViewPager.appOpenUrl = "file:///android_asset/dist/index.html?ext=" + URLEncoder.encode(ext, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				WelcomeViewPager.isAppOpen = false;
			}
		}
		startActivity(new Intent(this, isFirstIn.equals("1") ? GuideActivity.class : WelcomeViewPager.class));
		finish();
	}
}
