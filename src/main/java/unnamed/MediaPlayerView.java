/*
 * Plays media through an MMAPI Player on its own thread and reports playback progress; the node
 * itself draws nothing. playResource and playUrl create a player and start a thread running run,
 * which starts playback, takes the volume control, places video within the node's bounds when
 * videoMode is 1, and loops until the player closes. The loop waits on this object's monitor, for
 * 100 ms while the player is started and otherwise until notified. After each wake it posts a
 * ProgressEvent to the node named by targetId. The control methods synchronize on the same monitor
 * and notify, so the loop wakes and reports the new state. closePlayer clears the shared player,
 * resource id and volume fields.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerView extends Node implements Runnable, PlayerListener
{
	// ---------------------------------------------------------------------------------
	// Fields
	
	private volatile Integer resourceId;
	/**
	 * Set by attribute 2; only the value 1 turns on in-place direct video.
	 */
	private volatile Integer videoMode;
	/**
	 * Set by attribute 1; while null, no progress events are posted.
	 */
	private volatile Integer targetId;
	/**
	 * Filled in by the playback thread after start, so volume changes do nothing until then.
	 */
	private volatile VolumeControl volumeControl;
	private volatile Player player;
	
	// ---------------------------------------------------------------------------------
	// Operations
	
	public final void paint(final Graphics g)
	{
		// Do nothing
	}
	
	public final void setAttribute(final short attribute, final Object value)
	{
		// Switch on all known attributes
		if (attribute == 1)
		{
			this.targetId = (Integer) value;
		}
		else if (attribute == 2)
		{
			this.videoMode = (Integer) value;
		}
		else
		{
			super.setAttribute(attribute, value);
		}
	}
	
	public final void handle(final Event event)
	{
		// Event 104 closes the player and is not passed on to super.
		if (event.type == 104)
		{
			closePlayer();
		}
		else
		{
			super.handle(event);
		}
	}
	
	public final synchronized void playResource(final Integer resourceId) throws MediaException
	{
		Nemo.log.debug("play resource()");
		// A request for the loaded resource only resumes a prefetched player, for example one
		// paused or stopped; any other id closes the current player and loads the new one.
		if (!resourceId.equals(this.resourceId))
		{
			try
			{
				closePlayer();
				
				StreamEntry resource = Nemo.store.getResource(resourceId);
				
				// If creating the player fails, closePlayer clears this id again, so a retry
				// reloads the resource.
				this.resourceId = resourceId;
				this.player = Manager.createPlayer(resource.stream, resource.name);
				new Thread(this).start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				closePlayer();
			}
		}
		else if (this.player.getState() == Player.PREFETCHED)
		{
			this.player.start();
			this.notify();
		}
	}
	
	public final synchronized void playUrl(final String url)
	{
		try
		{
			Nemo.log.info("play url:" + url);
			// A prefetched player is resumed whatever the url; any other state closes it and opens
			// the url.
			if (this.player != null && this.player.getState() == Player.PREFETCHED)
			{
				this.player.start();
				this.notify();
			}
			else
			{
				closePlayer();
			
				this.player = Manager.createPlayer(url);
				new Thread(this).start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logStreamingSupport(url);
			Nemo.log.log("play() : " + e.getMessage(), Logger.ERROR);
			closePlayer();
		}
	}
	
	private static void logStreamingSupport(final String url)
    {
	    // Determine whether we're playing back streamed content
	    String streams = System.getProperty("streamable.contents");
	    if (streams == null)
	    {
	    	Nemo.log.info("This device does not support streaming");
	    }
	    else
	    {
		    // Work out the URL type
		    String type = null;
		    // The extension follows the last dot: "clip.3gp" gives "3gp" and so "video/3gp".
		    int index = url.lastIndexOf('.');
		    if (index != -1)
		    {
		    	type = url.substring(index + 1);
		    }
		    
		    // Work out the MIME type from the URL type
		    if (type != null)
		    {
		    	String mime = "null";
		    	if (type.equals("mpg") || type.equals("mpeg"))
		    	{
		    		mime = "video/mpeg";
		    	}
		    	else if (type.equals("3gp"))
		    	{
		    		mime = "video/3gp";
		    	}
		    	else if (type.equals("mp4"))
		    	{
		    		mime = "video/mp4";
		    	}

		    	// List protocols for that MIME type
		    	String[] protocols = Manager.getSupportedProtocols(mime);
		    	Nemo.log.info("support protocols for " + mime + ": ");
		    	for (int i = 0, count = protocols.length; i < count; i++)
			    {
		    		Nemo.log.info("\n" + protocols[i]);
			    }
		    }
	    }
    }
	
	public final synchronized void pause() throws MediaException
	{
		if (this.player != null)
		{
			Nemo.log.debug("pause()");
			this.player.stop();
			// Wakes the playback loop, which sees the player is no longer started and then waits
			// without a timeout.
			this.notify();
		}
	}
	
	public final synchronized void stop()
	{
		try
		{
			if (this.player != null)
			{
				Nemo.log.debug("stop()");
				this.player.stop();
				// Rewinds to the start, so a later play begins from zero.
				this.player.setMediaTime(0);
				this.notify();
			}
		}
		catch (MediaException e)
		{
			Nemo.log.log("Error: " + e.toString(), Logger.ERROR);
			closePlayer();
		}
	}
	
	public final synchronized void fastForward() throws MediaException
	{
		if (this.player != null)
		{
			Nemo.log.debug("fastForward()");
			// Media time is in microseconds, so this jumps 10 seconds.
			this.player.setMediaTime(this.player.getMediaTime() + 10000000L);
		}
	}
	
	public final synchronized void rewind() throws MediaException
	{
		if (this.player != null)
		{
			Nemo.log.debug("rewind()");
			this.player.setMediaTime(this.player.getMediaTime() - 10000000L);
		}
	}
	
	public final synchronized void volumeUp()
	{
		if (this.volumeControl != null)
		{
			Nemo.log.debug("volumeUp()");
			// Steps by 20 on the 0 to 100 volume level scale.
			this.volumeControl.setLevel(this.volumeControl.getLevel() + 20);
		}
	}
	
	public final synchronized void volumeDown()
	{
		if (this.volumeControl != null)
		{
			Nemo.log.debug("volumeDown()");
			this.volumeControl.setLevel(this.volumeControl.getLevel() - 20);
		}
	}
	
	private synchronized void closePlayer()
	{
		if (this.player != null)
		{
			Nemo.log.debug("close()");
			this.player.close();
			// Wakes the playback loop so it sees the CLOSED state and ends.
			this.notify();
		}
		// Cleared even when no player was open, so the next playResource always loads afresh.
		this.resourceId = null;
		this.player = null;
		this.volumeControl = null;
	}
	
	// ---------------------------------------------------------------------------------
	// Tasks
	
	public final void run()
	{
		// The thread keeps to its own player: a later play call or close replaces or nulls the field.
		final Player player = this.player;
		try
		{
			// Start playing
			player.addPlayerListener(this);
			// The listener is added before start, so stop and end-of-media updates reach
			// playerUpdate.
			player.start();
			
			// Get the volume control
			this.volumeControl = (VolumeControl) player.getControl("VolumeControl");
			
			// If we need to do video mode in-place control, initialize the video controller
			VideoControl videoControl;
			if (this.videoMode != null && this.videoMode.intValue() == 1 &&
				(videoControl = (VideoControl) player.getControl("VideoControl")) != null)
			{
				// Set video mode to follow bounds
				int[] bounds = getAbsoluteBounds();
				// Requires a VideoControl from the player; bounds give x, y, width and height in
				// that order.
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Nemo.canvas);
				videoControl.setDisplayLocation(bounds[0], bounds[1]);
				videoControl.setDisplaySize(bounds[2], bounds[3]);
				videoControl.setVisible(true);
			}
			
			// Poll for successful completion
			while (player.getState() != Player.CLOSED)
			{
				// wait needs the monitor and releases it while waiting, so the synchronized
				// control methods can run meanwhile.
				synchronized (this)
				{
					// Work out how long to sleep for
					boolean shouldPoll = player.getState() == Player.STARTED;
					
					// Wait until the next time to update state
					if (shouldPoll)
					{
						// While playing, progress is posted about ten times a second.
						wait(100L);
					}
					else
					{
						// Otherwise sleeps until a control method, closePlayer or playerUpdate
						// notifies.
						wait();
					}
				}
				if (this.targetId != null)
				{
					Node target = Nemo.nodes.find(this.targetId);
					if (target != null)
					{
						// The fraction is media time over duration: 5,000,000 of 20,000,000
						// microseconds posts 0.25.
						Nemo.events.postEvent(new ProgressEvent(target, (short) 0, (float) player.getMediaTime() / (float) player.getDuration()));
					}
				}
			}
			Nemo.log.debug("Media Thread Finished");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Nemo.log.log("run() : " + e.getMessage(), Logger.ERROR);
			// Only closes if this thread's player is still the current one, so a failing older
			// thread does not close a player a later play call started.
			if (player == this.player)
			{
				closePlayer();
			}
		}
	}
	
	// ---------------------------------------------------------------------------------
	// PlayerListener implementation
	
	public final synchronized void playerUpdate(final Player player, final String event, final Object eventData)
	{
		// Wakes the playback thread when the player stops, such as at the end of media, so it posts
		// the final progress.
		this.notify();
	}
}
