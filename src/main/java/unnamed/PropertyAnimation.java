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
		this.repeating = true;
		
		// Locate the target node
		Integer targetId = params.getInt((short) 1);
		Node target = Nemo.nodes.find(targetId);
		if (target == null)
		{
			this.repeating = false;
			return;
		}
		
		// Work out the stop time
		long start = this.dueTime;
		long now  = System.currentTimeMillis();
		long stop  = this.dueTime + params.getInt((short) 3);
		if (now > stop)
		{
			now = stop;
			this.repeating = false;
		}
		
		// Interpolate the attribute value
		float percentage = (float) (now - start) / (float) (stop - start);
		float from = params.getFloat((short) 4);
		float to = params.getFloat((short) 5);
		float value = from + percentage * (to - from);
		
		// Set the new value
		target.setAttribute(params.getId(), new Float(value));
		
		// Mark all ancestors dirty
		while ((target = target.parent) != null)
		{
			// Posts event 202 to every ancestor up to the root.
			Nemo.events.postEvent(new Event(202, target));
		}
	}
}
