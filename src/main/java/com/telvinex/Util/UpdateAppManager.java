/*
 * Checks a server for a newer app build and offers to download it. getUpdateMsg posts three fixed
 * parameters to the base URL on a background thread. It expects a JSON array whose first element
 * is "true" and whose second is an object, saves four config values from that object, and compares
 * the advertised version with the installed versionName read as a double. When the server's
 * version is higher, a dialog leads to showDownloadDialog, which either hands the URL to a
 * download helper or asks for permissions first. showNew decides whether the "no update" and
 * failure toasts appear.
 */
package com.telvinex.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pub.devrel.easypermissions.EasyPermissions;

public class UpdateAppManager {
	private static final String TAG = "Update_log";
	private Context context;
	private static final int INSTALL_TOKEN = 1;
	private String apk_path;
	private Double update_versionCode;
	private String update_describe;
	private ProgressDialog progressDialog;
	private boolean showNew;
	/**
	 * Built from the external storage root and the downloads directory name, and ends with a slash
	 * so FILE_NAME can append "<package>.apk" directly.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+ "/";
	private static final String FILE_NAME = FILE_PATH+app.getInstance().getPackageName() + ".apk";

    public UpdateAppManager(Context context, Boolean showNew) {
		this.context = context;
		this.showNew = showNew;
	}

	/**
	 * Parses versionName as a number, so "2.0" becomes 2.0. A name such as "1.2.3" throws
	 * NumberFormatException, which is caught and turns into 0.0, and then any positive server
	 * version counts as newer.
	 */
	private Double getCurrentVersion() {
		try {
			PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return Double.parseDouble(packageInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "获取当前版本号出错");
		}
		return 0.d;
	}

	public void getUpdateMsg() {
		class mAsyncTask extends AsyncTask<Void, Integer, String> {
			/**
			 * Separates an exception from a non-"true" answer. Both return null, but only an
			 * exception shows the "check failed" toast; a non-"true" answer shows "already latest"
			 * instead.
			 */
			private boolean failed = false;

			@Override
			protected String doInBackground(Void... voids) {
				try {

					NameValuePair nameRequest = new BasicNameValuePair("xyjJspname",	"BbBaseCompany");
					NameValuePair idRequest = new BasicNameValuePair("xyjid", "getCompanyByCOMID");
					NameValuePair companyID = new BasicNameValuePair(	"companyID", context.getResources().getString(R.string.companyID));
					List<NameValuePair> param1List = new ArrayList<>();
					param1List.add(nameRequest);
					param1List.add(idRequest);
					param1List.add(companyID);
					String url = app.getInstance().getBASEURL();
					String response = HttpProcessor.doHttpRequest(url, param1List);

					JSONTokener jsonParser = new JSONTokener(response);
					// The cast assumes the top-level value is an array; any other JSON value
					// throws here and is caught as a failure.
					JSONArray jsonResult = (JSONArray) jsonParser.nextValue();
					// For a response like ["true", {...}], the object is passed to onPostExecute
					// as text, where it is parsed again.
					if (jsonResult.getString(0).equals("true")) {
						return jsonResult.getJSONObject(1).toString();
					}
					return null;
				}catch (Exception e){e.printStackTrace(); failed = true;}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e(TAG, "异步消息处理反馈--" + result);
				if (failed) {
					if (showNew) {Toast.makeText(context, "检查更新失败", Toast.LENGTH_LONG).show();}
					return;
				}
				if (null == result || result.length() == 0) {
					if (showNew) {Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();}
					return;
				}

				try {
					JSONObject jsonobject = new JSONObject(result);

					// These writes run before the version comparison, so they are saved even when
					// no update is offered. The server keys ending in "1" are stored under names
					// without the suffix. If a later getString fails, the writes already made stay
					// in place.
					app.writeConfig(context,"MOBILESTARTUPIMGPATH",jsonobject.getString("MOBILESTARTUPIMGPATH"));
					app.writeConfig(context,"MOBILESTARTUPIMGVERSION",jsonobject.getString("MOBILESTARTUPIMGVERSION"));
					app.writeConfig(context,"MOBILEPATHANDROID",jsonobject.getString("MOBILEPATHANDROID1"));
					app.writeConfig(context,"MOBILEPATHANDROIDVERSION",jsonobject.getString("MOBILEPATHANDROIDVERSION1"));

					apk_path = jsonobject.getString("MOBILEPATHANDROID1");
					// getDouble accepts either a JSON number or a numeric string; a missing key
					// throws JSONException and takes the failure path.
					update_versionCode = jsonobject.getDouble("MOBILEPATHANDROIDVERSION1");
					Log.e(TAG, "新版本号--"  + update_versionCode);
					Log.e(TAG, "新版本描述--\n"+update_describe);
				} catch (JSONException e) {
					e.printStackTrace();
					if (showNew) {Toast.makeText(context, "检查更新失败", Toast.LENGTH_LONG).show();}
					return;
				}

				// For example, server 2.1 against installed 2.0 opens the dialog; an equal or
				// lower server version only shows a toast, and only when showNew is set.
				if (update_versionCode > getCurrentVersion()) {
					Log.e(TAG, "提示更新！");
					showNoticeDialog();
				} else {
					Log.e(TAG, "已是最新版本！");
					if (showNew) {Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();}
				}
			}
		}
		new mAsyncTask().execute();
	}

	@SuppressLint("NewApi") private void showNoticeDialog() {
		String msg;
		// Falls back to a message that includes the advertised version whenever no description is
		// set.
		if (null != update_describe){msg = update_describe;}else{msg = "发现新的app版本【" + update_versionCode + "】，请及时更新";}
		AlertDialog dialog = new AlertDialog.Builder(context,R.style.AlertDialog)
				.setTitle("检测到新版本！")
				.setMessage(msg)
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		}).setPositiveButton("立即更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				showDownloadDialog();
			}
		}).create();
		// Without this, the back key could close the dialog; with it, the user has to press one of
		// the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showDownloadDialog() {try {
		String  downurl = apk_path;
		String[] perms = {
				"android.permission.INTERNET",
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"};
		// All three permissions must already be granted; the download helper is then given the
		// URL, the app name as title and a description.
		if (EasyPermissions.hasPermissions(context, perms)) {
			DownloadManagerUtil.getInstance().startDownload(downurl,app.getAppName(context),"正在为您下载更新...",true);
			Toast.makeText(context, "正在后台为您下载更新...", Toast.LENGTH_LONG).show();
		} else {
			// The URL is put in a static field of WelcomeViewPager before the request with code 5;
			// this branch does not start the download. The cast needs context to be an Activity,
			// or the catch below shows the failure toast.
			WelcomeViewPager.EasyPermissionsCallback = downurl;
			EasyPermissions.requestPermissions((Activity)context, "应用正在请求必要的权限，请允许", 5, perms);
			return;
		}
	}catch(Exception e){
		e.printStackTrace();
		Toast.makeText(context, "下载更新失败", Toast.LENGTH_SHORT).show();
	}
	}

	private void installApp() {
		File appFile = new File(FILE_NAME);
		if (!appFile.exists()) {return;}
		// 跳转到新版本应用安装页面
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work even when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + appFile.toString()),"application/vnd.android.package-archive");
		context.startActivity(intent);
		killProcess();
	}

	/**
	 * 关掉之前的进程
	 */
	private void killProcess() {
		app.getInstance().exit();
	}

	// 下载安装包并显示进度，完成后安装
	private class downloadAsyncTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			Log.e(TAG, "执行至--onPreExecute");
			// progressDialog must already be non-null when the task runs.
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			Log.e(TAG, "执行至--doInBackground");
			HttpURLConnection urlConnection = null;
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				URL url = new URL(apk_path);
				urlConnection = (HttpURLConnection) url.openConnection();
				inputStream = urlConnection.getInputStream();
				long total = urlConnection.getContentLength();
				// 判断文件夹是否存在
				File path = new File(FILE_PATH);
				if (!path.exists()) {
					// mkdir creates only the last directory and its result is ignored; the
					// FileOutputStream below then fails if the folder still does not exist.
					path.mkdir();
				}
				fileOutputStream = new FileOutputStream(new File(FILE_NAME));
				byte[] buffer = new byte[1024 * 1024];
				long count = 0;
				Log.e(TAG, "执行至--readLength = 0");
				while (true) {
					int len = inputStream.read(buffer);
					if (len == -1) {break;}
					fileOutputStream.write(buffer, 0, len);
					count += len;
					// The float division keeps the fraction from truncating to zero: 3 MB of 12 MB
					// gives 0.25 × 100 = 25.
					int progress = (int) ((float) count / total * 100);
					Log.e(TAG, "当前下载进度：" + progress);
					publishProgress(progress);
					// Stops once the declared length has been read, without waiting for read to
					// return -1.
					if (count >= total) {
						Log.e(TAG, "执行至--readLength >= fileLength");
						break;
					}
				}
				fileOutputStream.flush();
				// Returns the token on success and null on an exception; onPostExecute calls
				// installApp either way, and installApp proceeds only if the file exists.
				return INSTALL_TOKEN;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.e(TAG, "异步更新进度接收到的值：" + values[0]);
			// values[0] is the percentage computed in doInBackground.
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			progressDialog.dismiss();
			installApp();
		}
	}
}
