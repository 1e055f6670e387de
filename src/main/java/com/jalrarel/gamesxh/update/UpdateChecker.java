/*
 * Keeps the Context passed to its constructor; no other behaviour.
 */
package com.jalrarel.gamesxh.update;

import android.content.Context;

public class UpdateChecker
{
	private Context mContext;
	public UpdateChecker(Context context)
	{
		mContext = context;
	}
}
