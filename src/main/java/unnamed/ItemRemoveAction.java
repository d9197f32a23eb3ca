package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Representation of the removeItem actions.
 */
public final class ItemRemoveAction extends Action
{
    /**
     * Remove the item.
     *
     * Side effects: sets the ids of the parent without the item.
     */
    public final void execute()
    {
        Node item = Nemo.nodes.find(params.getInteger((short) 1));
        if (item == null)
        {
            return;
        }

        // The item must have a parent that lists it among its children.
        Node parent = item.parent;
        Node[] childSource = parent.children;
        // Collects the tags of all siblings except the item, in order: tags a, b, c with b removed
        // give a, c. Attribute -10 then replaces the parent's id table.
        Integer[] childCopy = new Integer[childSource.length - 1];
        int n = parent.indexOf(item);
        for (int i = 0; i < childCopy.length; i++)
        {
            if (i < n)
            {
                childCopy[i] = childSource[i].tag;
            }
            else
            {
                childCopy[i] = childSource[i + 1].tag;
            }
        }
        parent.setAttribute((short) -10, childCopy);
    }
}
