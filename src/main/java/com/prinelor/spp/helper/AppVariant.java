/*
 * Tells which product variant is running by reading the app_name string resource. Each series
 * check compares that name against two fixed values, and the name is read again from the context
 * on every call.
 */
package com.prinelor.spp.helper;

import android.content.Context;

import com.prinelor.spp.R;

public final class AppVariant {
  
  private static String appName = null;
  
  public static String getAppName(final Context context) {
    appName = context.getString(R.string.app_name);
    return appName;
  }
  
  public static boolean isSocBlueSeries(final Context context) {
    return (getAppName(context) != null)
        && (getAppName(context).equals("SocBlueSE") || getAppName(context)
            .equals("SiMORESE"));
  }
  
  public static boolean is4SSeries(final Context context) {
    return (getAppName(context) != null)
        && (getAppName(context).equals("SocBlue4S") || getAppName(context)
            .equals("PrineLor4S"));
  }
}
