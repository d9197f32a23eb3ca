package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Moves an attribute linearly from param 4 to param 5 over param 3 milliseconds. Each execute sets
 * one step and stays running until that time has passed.
 */
public final class PropertyAnimation extends Action
{
	// ---------------------------------------------------------------------------------
	// Operations
	
	public final void execute()
	{
		this.running = true;
		
		// Locate the target node
		Node target;
		Integer targetId = params.getInt((short) 1);
		if ((target = Nemo.screen.findNode(targetId)) == null)
		{
			this.running = false;
			return;
		}
		
		// Work out the stop time
		long start = this.startTime;
		long now  = System.currentTimeMillis();
		long stop  = this.startTime + params.getLong((short) 3);
		if (now > stop)
		{
			now = stop;
			this.running = false;
		}
		
		// Interpolate the attribute value
		float percentage = (float) (now - start) / (float) (stop - start);
		float sv = params.getFloat((short) 4);
		float fv = params.getFloat((short) 5);
		float value = sv + percentage * (fv - sv);
		
		// Set the new value
		target.setAttribute(params.getAttributeKey(), new Float(value));
		
		// Mark all ancestors dirty
		while ((target = target.parent) != null)
		{
			// Posts event 202 to every ancestor up to the root.
			Nemo.events.post(new Event(202, target));
		}
	}
}
