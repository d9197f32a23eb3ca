/*
 * Passes the node id in parameter 1 to a parent node as attribute -10, inside a one-element array.
 * The parent comes from parameter 2, or Constants.defaultParentId if that is absent. Nothing
 * happens when the parent is missing, or when a node with that id already exists.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

public final class LinkChildAction extends Action {

	public final void execute() {
		/* Lookup parent. */
		Integer ref = params.getInteger((short) 2);
		if (ref == null) {
			ref = Constants.defaultParentId;
		}
		Node parent = Nemo.nodes.find(ref);
		if (parent == null) return;
		
		/* Lookup layout reference. */
		Integer layout = params.getInteger((short) 1);
		if (layout == null || Nemo.nodes.find(layout) != null) return;
		
		/* Add layout to children. */
		Integer[] layouts = {layout};
		parent.setAttribute((short) -10, layouts);
	}
}
