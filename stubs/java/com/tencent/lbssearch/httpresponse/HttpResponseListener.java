// Stand-in for the Tencent search SDK's answer listener: onSuccess with the answer object, or
// onFailure when the lookup itself failed.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener {

    void onSuccess(int statusCode, BaseObject object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
