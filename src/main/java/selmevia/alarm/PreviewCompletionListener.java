/*
 * When a ringtone preview finishes, resets the player to idle and redraws the adapter's rows, so
 * the play and pause icons show that nothing is playing.
 */
package selmevia.alarm;

import android.media.MediaPlayer;

class PreviewCompletionListener implements MediaPlayer.OnCompletionListener
{
	final RingtoneHelper.RingtoneAdapter adapter;


	PreviewCompletionListener(RingtoneHelper.RingtoneAdapter adapter)
	{
		this.adapter = adapter;
	}


	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mp.reset();
		adapter.notifyDataSetChanged();
	}
}
