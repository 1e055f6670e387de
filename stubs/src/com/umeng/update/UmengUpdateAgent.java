// Stand-in for Umeng's update SDK, which no registry serves and whose service is out of reach:
// the two members the activity calls; it checks for no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent
{
	public static void setUpdateOnlyWifi(boolean onlyWifi)
	{
	}
	public static void update(Context context)
	{
	}
}
