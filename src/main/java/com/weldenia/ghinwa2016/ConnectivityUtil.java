/*
 * Answers network questions from a static application context; while no context has been set,
 * every answer is false.
 */
package com.weldenia.ghinwa2016;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network, read through the application context that AudioCacheService
 * hands over when it is created; until then there is no connection.
 */
public final class ConnectivityUtil
{
	/**
	 * Static, and unset until setContext runs. isDownloadAllowed reads it only after isConnected
	 * has checked it is not null, because && stops on a false left side.
	 */
	private static Context context;

	static void setContext(Context applicationContext)
	{
		context = applicationContext;
	}

	/**
	 * True while the active network is connected.
	 */
	public static boolean isConnected()
	{
		if (context == null)
		{
			return false;
		}

		NetworkInfo info = ((ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		// With no active network the info is null, which counts as not connected.
		return (info != null) && info.isConnected();
	}

	/**
	 * True on a connection that is not metered, such as Wi-Fi: queued tracks may be downloaded.
	 */
	public static boolean isDownloadAllowed()
	{
		return isConnected() && !((ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).isActiveNetworkMetered();
	}
}
