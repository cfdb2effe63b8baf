/*
 * Plays at most one sound resource through a single shared MIDP Player, with trackId holding the
 * loaded track or -1 when none is loaded. playTrack closes any previous player, loads the resource
 * and routes through setVolume before starting. setVolume drives pause and resume, and both of
 * those do nothing while trackId is -1.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	private static Player player;
	private static int trackId = -1;
	static int nVolume = 60;

	public static void setVolume( int vol )
	{
		// A request of 0 pauses before the clamp. A negative request such as -5 is not 0 here, but
		// it clamps to 0 below and pauses at the end.
		if( vol == 0 ) pause();
		if( nVolume == 0 && vol > 0 ) resume();
		nVolume = vol;
		nVolume = Math.max( 0, nVolume );
		nVolume = Math.min( 100, nVolume );
		if( trackId != -1 )
		{
			VolumeControl vc = ( VolumeControl )( ( Controllable )player ).getControl( "VolumeControl" );
			vc.setLevel( nVolume );
		}
		if( nVolume > 0 ) resume();
		if( nVolume == 0 ) pause();
	}

	public static void playTrack( int trackIndex, int loopCount )
	{
		// Only track 1 passes this guard, so the URL built below is always "/mid/1.mid" with the
		// type audio/midi.
		if( trackIndex != 1 ) return;
		if( trackIndex == -1 ) return;
		if( trackId != -1 )
		{
			try
			{
				player.close();
			}
			catch( Exception e ) {}
		}
		trackId = -1;
		String trackUrl = "/mid/" + trackIndex + ( trackIndex == 1 || trackIndex == 2 || trackIndex == 3 ? ".mid" : ".wav" );
		InputStream is = SoundPlayer.class.getResourceAsStream( trackUrl );
		if( is != null )
		{
			try
			{
				player = Manager.createPlayer( is, trackIndex == 1 || trackIndex == 2 || trackIndex == 3 ? "audio/midi" : "audio/x-wav" );
				player.realize();
				player.prefetch();
				player.setLoopCount( loopCount );
				trackId = trackIndex;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		try
		{
			setVolume( nVolume );
			if( nVolume > 0 ) player.start();
		}
		catch( Exception e )
		{
		}
	}

	public static void pause()
	{
		if( trackId == -1 ) return;
		try
		{
			player.stop();
		}
		catch( Exception e )
		{
		}
	}

	public static void resume()
	{
		if( trackId == -1 ) return;
		try
		{
			player.start();
		}
		catch( Exception e )
		{
		}
	}
}
