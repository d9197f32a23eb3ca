package unnamed;

import com.cibenix.nemo.Nemo;

public final class SendNotifyAction extends Action {

	public final void execute() {
		/* Lookup target component. */
		Node target = Nemo.nodes.find(params.getInteger((short) 1));
		if (target == null) return;
		
		/* Apply attribute. */
		target.setAttribute(params.getId(), params.getParam((short) 3));
		
		/* Request layout all the way up. */
		Node node = target;
		// Posts a layout event to every ancestor, nearest first. The target itself gets none.
		while ((node = node.parent) != null) {
			Nemo.events.postEvent(new Event(202, node));
		}
	}
}
