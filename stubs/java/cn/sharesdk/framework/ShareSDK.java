// Stand-in for ShareSDK's entry class: the stand-in shares only through the panel's custom logos
// (Android's own share sheet), so there are no platform clients or keys to set up at start.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
