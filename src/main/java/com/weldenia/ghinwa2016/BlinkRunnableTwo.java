package com.weldenia.ghinwa2016;

import android.view.View;

// Makes the current time blink by toggling its visibility
final class BlinkRunnableTwo implements Runnable
{

	final Audio74609 audio;

	BlinkRunnableTwo(Audio74609 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		// autoplayOverride doubles as the blink phase: each run toggles visibility and flips it. run does
		// not repost itself.
		if (audio.timeCurrentView != null)
		{
			if (audio.autoplayOverride)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			audio.autoplayOverride = !audio.autoplayOverride;
		}
	}
}
