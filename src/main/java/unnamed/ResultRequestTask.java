package unnamed;

import com.cibenix.nemo.Nemo;

// Posts an event of the configured type carrying the object loaded for the configured id
public final class ResultRequestTask extends Action {
	public final void execute() {
		Integer type = params.getInteger((short)1);
		Integer id = params.getInteger((short)2);
		// Nothing is posted without param 1; `id` is passed to load as it is.
		if (type != null)
			Nemo.events.postEvent(new Event(type.intValue(), Nemo.nodes.load(id)));
	}
}
