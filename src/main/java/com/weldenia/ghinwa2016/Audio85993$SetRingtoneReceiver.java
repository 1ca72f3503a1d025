/*
 * Receives broadcasts from the ringtone-setting service for the audio activity, which registers it
 * in onStart for the RINGTONE_SET and ERROR actions and unregisters it in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85993$SetRingtoneReceiver extends BroadcastReceiver
{
final Audio85993 activity;

public Audio85993$SetRingtoneReceiver(Audio85993 activity) 
{
super();
this.activity =  activity;
}

@Override
public void onReceive(Context context, Intent intent)
{
String action =  intent.getAction();
if(!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action))
{
"com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
}
}
}
