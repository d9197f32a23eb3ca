package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Command 203: selects the node tagged param 1 in its parent.
 */
public class Notifier extends Action {
    public void execute() {
        notifyValue(params.getInteger((short) 1));
    }

    /**
     * The parent's selectedIndex becomes the node's index; a node not in the tree, or the root,
     * changes nothing.
     */
    public final void notifyValue(Integer id) {
        Node node = Nemo.nodes.find(id);
        if (node != null && node.parent != null)
            node.parent.setAttribute((short) -11, new Integer(node.parent.indexOf(node)));
    }
}
