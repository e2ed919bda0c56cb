// Stand-in for the UMS (China UnionPay Merchant Services) payment SDK's com.hxcr.umspay.util.Utils (not
// served by Maven Central): holds the caller's package name and the payment result the SDK's Initialize
// screen leaves behind (an <umspay> XML text) until the caller reads and clears it.
package com.hxcr.umspay.util;

public class Utils {
    private static String packageName;
    private static volatile String payResult;

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPayResult() {
        return payResult;
    }

    /** Set by the SDK's Initialize screen when it finishes. */
    public static void setPayResult(String result) {
        payResult = result;
    }

    public static void initPayResult() {
        payResult = null;
    }
}
