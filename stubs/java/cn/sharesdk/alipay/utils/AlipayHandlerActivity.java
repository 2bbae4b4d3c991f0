// Stand-in for ShareSDK's Alipay share callback activity: the Alipay client would start it with a
// share result; without that client there is no result to pass on, so it closes at once.
package cn.sharesdk.alipay.utils;

import android.app.Activity;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
