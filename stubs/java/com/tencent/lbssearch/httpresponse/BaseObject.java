// Stand-in for the Tencent search SDK's base answer object, the type HttpResponseListener.onSuccess
// hands back; each search kind answers with its own subclass.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
