// Stand-in for the push service's JPushInterface: setAlias only records the alias (no push service).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;

    private JPushInterface() {
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** The alias of the last setAlias call, or null. */
    public static synchronized String getAlias() {
        return alias;
    }
}
