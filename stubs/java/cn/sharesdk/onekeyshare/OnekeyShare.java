// Stand-in for ShareSDK's OnekeyShare panel: show() opens an AlertDialog (on the Activity's UI thread)
// titled with the share title and listing the custom logos by label, with a cancel button. There
// are no built-in platforms here, so the other content setters have nowhere to send their values;
// the content goes where a logo's listener sends it. Choosing a logo runs its listener (a hand-over
// to other apps, e.g. Android's share sheet) and then reports onComplete off the UI thread (the
// app's callback does network I/O), as nothing comes back from that hand-over; cancel reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private final List<String> labels = new ArrayList<String>();
    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setSite(String site) {
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listeners.get(which).onClick(((AlertDialog) dialog).getListView());
                                final Platform platform = new Platform(labels.get(which));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
                                    }
                                }, "ShareSDK-callback").start();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.onCancel(null, Platform.ACTION_SHARE);
                            }
                        })
                        .show();
            }
        });
    }
}
