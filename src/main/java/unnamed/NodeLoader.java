package unnamed;

import com.cibenix.nemo.Nemo;

import java.util.Enumeration;

/**
 * Builds nodes from their tables and keeps the tree under root. A table's componentId names the
 * node class, numbered from 1 in the order of create.
 */
public final class NodeLoader {
    public Node root;

    /**
     * Builds the root anew, sized to the canvas, as the queue's listener.
     */
    public final void loadRoot() {
        if (root != null) unlisten(root);
        root = load(Constants.defaultParentId, null);
        root.setAttribute((short) -3, new Float(Nemo.canvas.getWidth()));
        root.setAttribute((short) -4, new Float(Nemo.canvas.getHeight()));
        Nemo.events.addListener(root);
        Nemo.events.postEvent(new Event(103, root));
    }

    /**
     * The node with that tag in the tree, or null.
     */
    public final Node find(Integer id) {
        return id == null || root == null ? null : find(root, id);
    }

    private static Node find(Node node, Integer id) {
        if (id.equals(node.tag)) return node;
        for (int i = 0; i < node.children.length; i++) {
            Node found = find(node.children[i], id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A new node from table id with no parent, or null when there is no such table.
     */
    public final Node load(Integer id) {
        return load(id, null);
    }

    /**
     * Position and size come first, as they need the parent, and children last, after the node's
     * own size.
     */
    private Node load(Integer id, Node parent) {
        ParamTable table = Nemo.store.getTable(id);
        if (table == null) return null;
        Node node = create(table.componentId);
        node.tag = id;
        node.parent = parent;
        for (short name = -4; name <= -1; name++) {
            Object value = table.getParam(name);
            if (value != null) node.setAttribute(name, value);
        }
        for (Enumeration names = table.keys(); names.hasMoreElements(); ) {
            short name = ((Short) names.nextElement()).shortValue();
            if ((name < -4 || name > -1) && name != -10) node.setAttribute(name, table.getParam(name));
        }
        Object children = table.getParam((short) -10);
        if (children != null) node.setAttribute((short) -10, children);
        return node;
    }

    private static Node create(short componentId) {
        switch (componentId) {
            case 1: return new Group();
            case 2: return new ScaledGroup();
            case 3: return new GroupNode();
            case 4: return new ImageWidget();
            case 5: return new ToggleImage();
            case 6: return new ValueImage();
            case 7: return new WrappedText();
            case 8: return new TextInputField();
            case 9: return new ProgressBar();
            case 10: return new CircularLayout();
            case 11: return new Carousel();
            case 12: return new CarouselPanel();
            case 13: return new VerticalCarouselPanel();
            case 14: return new ScrollBar();
            case 15: return new GridView();
            case 16: return new DigitPicker();
            case 17: return new MediaPlayerView();
            default: throw new IllegalArgumentException("Unknown component " + componentId);
        }
    }

    /**
     * The parent's children become the nodes ids (a child already there is kept, a missing table
     * is left out); new ones get event 103, and those dropped 104 and stop listening.
     */
    public final void attachChildren(Node parent, Integer[] ids) {
        Node[] old = parent.children;
        Node[] children = new Node[ids.length];
        boolean[] kept = new boolean[old.length];
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            Node child = null;
            for (int j = 0; j < old.length && child == null; j++) {
                if (!kept[j] && ids[i] != null && ids[i].equals(old[j].tag)) {
                    kept[j] = true;
                    child = old[j];
                }
            }
            if (child == null) {
                child = load(ids[i], parent);
                if (child == null) continue;
                Nemo.events.postEvent(new Event(103, child));
            }
            child.parent = parent;
            children[count++] = child;
        }
        if (count < children.length) {
            Node[] trimmed = new Node[count];
            System.arraycopy(children, 0, trimmed, 0, count);
            children = trimmed;
        }
        parent.children = children;
        for (int j = 0; j < old.length; j++) {
            if (!kept[j]) {
                unlisten(old[j]);
                Nemo.events.postEvent(new Event(104, old[j]));
            }
        }
    }

    /**
     * A node taken off the tree, and its descendants, no longer take the queue's key events.
     */
    private static void unlisten(Node node) {
        Nemo.events.removeListener(node);
        for (int i = 0; i < node.children.length; i++) unlisten(node.children[i]);
    }
}
