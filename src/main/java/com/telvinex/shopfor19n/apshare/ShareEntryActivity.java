/*
 * Declares an activity that inherits all of its Alipay share handling from AlipayHandlerActivity,
 * adding nothing.
 */
package com.telvinex.shopfor19n.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {

}
