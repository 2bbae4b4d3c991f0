// Stand-in for the Alipay SDK's EnvUtils: records which Alipay environment (online or sandbox) the
// app chose; the stand-in PayTask answers unpaid in both.
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum e) {
        env = e;
    }
}
