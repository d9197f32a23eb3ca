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
        Node[] children = parent.children;
        // Collects the tags of all siblings except the item, in order: tags a, b, c with b removed
        // give a, c. Attribute -10 then replaces the parent's id table.
        Integer[] tags = new Integer[children.length - 1];
        int index = parent.indexOf(item);
        for (int i = 0; i < tags.length; i++)
        {
            if (i < index)
            {
                tags[i] = children[i].tag;
            }
            else
            {
                tags[i] = children[i + 1].tag;
            }
        }
        parent.setAttribute((short) -10, tags);
    }
}
