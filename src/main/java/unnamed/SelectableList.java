package unnamed;

import com.cibenix.nemo.Nemo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for lists with selectable items.
 */
public abstract class SelectableList extends Node
{
    /**
     * The options from which list items can be selected.
     */
    public ItemList options;

    /**
     * The saved selections.
     */
    private ItemList savedSelections;

    /**
     * The pending selections.
     */
    private ItemList pendingSelections;

    /**
     * The prefix of options that are taken out of the options once listed.
     */
    public String prefix;

    /**
     * The prefix for entries that cannot be removed.
     */
    public String selectedPrefix;

    /**
     * The prefix for entries that cannot be moved.
     */
    private String protectedPrefix;

    /**
     * The combined list entries.
     */
    public ItemList entries;

    /**
     * Stores the entries that are not in the list.
     */
    public ItemList extraEntries;

    /**
     * The identifier for the storage key used to save the list.
     */
    public String listKey;

    /**
     * The identifier for the storage key used to save the pending list.
     */
    public String pendingKey;

    /**
     * The identifier for the key to store the index of the value currently
     * displayed in the widget.
     */
    private String indexKey;

    /**
     * The identifier of the name for the value currently displayed in the
     * widget.
     */
    private String nameKey;

    /**
     * The identifier of the value of the highlighted entry.
     */
    private String valueKey;

    /**
     * Indicates whether the entries are handed to a sort task before the ids
     * are built.
     */
    private boolean sortRequired;

    /**
     * Indicates whether options that are not saved selections are added to
     * the entries.
     */
    private boolean includeUnlisted = true;

    /**
     * The index of the item currently highlighted in the list.
     */
    private int highlightedIndex;

    /**
     * A table of all ids, indexed by option.
     */
    Integer[] idTable;

    /**
     * The cached list of ids. The i'th element is the row id for the i'th
     * item.
     */
    public Integer[] rowIds;

    /**
     * Creates an empty selectable list.
     */
    public SelectableList()
    {
        options = new ItemList();
        savedSelections = new ItemList();
        pendingSelections = new ItemList();
        entries = new ItemList();
        extraEntries = new ItemList();
        // -1 means no row is highlighted yet.
        highlightedIndex = -1;
        idTable = new Integer[0];
        rowIds = new Integer[0];
    }

    /**
     * Set the value of an attribute.
     *
     * @param attribute The index of the attribute.
     * @param value The new value.
     */
    public void setAttribute(short attribute, Object value)
    {
        switch (attribute)
        {
        case 1:
            options = new ItemList((String)value);
            break;

        case 2:
            listKey = (String)value;
            String saved = Nemo.variables.get(listKey);
            // A stored list replaces the saved selections only when the variable is set. Otherwise
            // the previous selections stay.
            if (saved != null)
            {
                savedSelections = new ItemList(saved);
            }
            break;

        case 3:
            pendingKey = (String)value;
            String pending = Nemo.variables.get(pendingKey);
            if (pending != null)
            {
                pendingSelections = new ItemList(pending);
            }
            break;

        case 4:
            prefix = (String)value;
            break;

        case 8:
            selectedPrefix = (String)value;
            break;

        case 5:
            indexKey = (String)value;
            break;

        case 6:
            nameKey = (String)value;
            break;

        case 7:
            valueKey = (String)value;
            break;

        case -10:
            // Row ids indexed by option position. buildIds looks up each entry's option index
            // here.
            idTable = (Integer[])value;
            break;

        case 12:
            includeUnlisted = ((Boolean)value).booleanValue();
            break;

        case 9:
            protectedPrefix = (String)value;
            break;

        case 10:
            sortRequired = ((Boolean)value).booleanValue();
            break;

        default:
            super.setAttribute(attribute, value);
        }
    }

    /**
     * Handle an event. On event 103 the entries are built from the saved and
     * pending selections and the options.
     */
    public void handle(Event event)
    {
        // The highlighted entry's value is published before the base class sees the event.
        if (0 <= selectedIndex && selectedIndex < entries.size())
        {
            ListEntry e = (ListEntry)entries.elementAt(selectedIndex);
            Nemo.variables.set(valueKey, ListEntry.getValue(e));
        }
        super.handle(event);
        // Event 103 is processed even when the base class handled it.
        if (event.consumed && event.type != 103)
        {
            return;
        }
        switch (event.type)
        {
        case 103:
            ItemList merged = new ItemList();
            // Saved selections are appended to the current entries. Pending selections become
            // extra entries that are not shown.
            for (int i = 0; i < savedSelections.size(); i++)
            {
                entries.addElement(new ListEntry((String)savedSelections.elementAt(i)));
            }
            for (int i = 0; i < pendingSelections.size(); i++)
            {
                extraEntries.addElement(new ListEntry((String)pendingSelections.elementAt(i)));
            }
            for (int i = 0; i < entries.size(); i++)
            {
                ListEntry e = (ListEntry)entries.elementAt(i);
                int optionIndex = options.indexOf(ListEntry.getKey(e));
                // Entries whose key is not an option are dropped from the merged list.
                if (optionIndex != -1)
                {
                    ListEntry.setIndex(e, optionIndex);
                    // A prefixed option is marked taken and its slot nulled so it is not listed
                    // again. removeSelected puts it back at the stored index. prefix must be
                    // non-null here.
                    if (ListEntry.getKey(e).startsWith(prefix))
                    {
                        ListEntry.setTaken(e, true);
                        options.setElementAt(null, optionIndex);
                    }
                    merged.addElement(e);
                }
            }
            if (includeUnlisted)
            {
                // Remaining options become untaken entries unless already present as an entry or a
                // pending entry.
                for (int i = 0; i < options.size(); i++)
                {
                    String option = (String)options.elementAt(i);
                    if (option != null && !option.startsWith(prefix) && !containsName(entries, option)
                            && !containsName(extraEntries, option))
                    {
                        ListEntry e = new ListEntry(option, "", "");
                        ListEntry.setTaken(e, false);
                        ListEntry.setIndex(e, i);
                        merged.addElement(e);
                    }
                }
            }
            entries = merged;
            // With sorting, ListSortTask runs later and the ids are not built here.
            if (sortRequired)
            {
                Nemo.events.postAction(new ListSortTask(this));
            }
            else
            {
                rowIds = buildIds();
                notifyChanged();
                selectItem(selectedIndex);
            }
            event.consumed = true;
            break;

        default:
            break;
        }
    }

    /**
     * Move the selected item down one row (command 247).
     */
    public abstract void moveDown();

    /**
     * Move the selected item up one row (command 248).
     */
    public abstract void moveUp();

    /**
     * Move the selected item one place back (command 232).
     */
    public abstract void moveBack();

    /**
     * Move the selected item one place forward (command 233).
     */
    public abstract void moveForward();

    /**
     * Get whether the selected item can move one place forward.
     */
    public abstract boolean canMoveForward();

    /**
     * Get whether the selected item can move up one row.
     */
    public abstract boolean canMoveUp();

    /**
     * Get whether the selected item can move down one row.
     */
    public abstract boolean canMoveDown();

    /**
     * Get whether the selected item can move one place back.
     */
    public abstract boolean canMoveBack();

    /**
     * Get whether the option with the given value can be selected.
     */
    public final boolean isSelectable(String value)
    {
        if (!options.contains(value))
        {
            return false;
        }
        if (value.startsWith(prefix))
        {
            return false;
        }
        for (int i = 0; i < entries.size(); i++)
        {
            if (value.equals(ListEntry.getKey((ListEntry)entries.elementAt(i))))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Remove the highlighted entry if permitted.
     */
    public final void removeSelected()
    {
        if (selectedIndex < 0 || selectedIndex >= entries.size())
        {
            return;
        }
        ListEntry e = (ListEntry)entries.elementAt(selectedIndex);
        // Entries starting with selectedPrefix stay in the list.
        if (ListEntry.getKey(e).startsWith(selectedPrefix))
        {
            return;
        }

        entries.removeElementAt(selectedIndex);
        Nemo.variables.set(listKey, entries.toString());
        // Taken options return to their original option slot. Others move to the pending list.
        // Both lists are saved to their variables.
        if (ListEntry.isTaken(e))
        {
            options.setElementAt(ListEntry.getKey(e), ListEntry.getIndex(e));
        }
        else
        {
            extraEntries.addElement(e);
            Nemo.variables.set(pendingKey, extraEntries.toString());
        }
        rowIds = buildIds();
        notifyChanged();
        selectItem(this.selectedIndex);
    }

    /**
     * Get whether the vector contains an entry with the given name.
     */
    private static boolean containsName(Vector v, String name)
    {
        for (int i = 0; i < v.size(); i++)
        {
            ListEntry e = (ListEntry)v.elementAt(i);
            if (ListEntry.getKey(e).equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculate ids that correspond. This method assumes that the indices of
     * the entries have been set correctly.
     *
     * Side effects: passes the ids to Nemo.nodes.
     *
     * @return an array of the calculated ids.
     */
    public final Integer[] buildIds()
    {
        Integer[] calculatedTags = new Integer[entries.size()];
        for (int i = 0; i < calculatedTags.length; i++)
        {
            ListEntry e = (ListEntry)entries.elementAt(i);
            // Each entry's option index selects its id: an entry at option 3 gets idTable[3], so
            // idTable needs an element for every option index used.
            calculatedTags[i] = idTable[ListEntry.getIndex(e)];
        }
        Nemo.nodes.attachChildren(this, calculatedTags);
        return calculatedTags;
    }

    /**
     * Select the item at the given index.
     *
     * Side effects: posts deselect, select and play events.
     */
    public final void selectItem(int index)
    {
        // Out-of-range indices clamp to the last row. With no rows the index becomes -1 and
        // nothing is selected.
        if (index < 0 || index >= rowIds.length)
        {
            index = rowIds.length - 1;
        }

        // The old row gets event 107 before the new row gets 106. children needs an element for
        // every row id.
        if (highlightedIndex >= 0 && highlightedIndex < children.length)
        {
            Nemo.events.postEvent(new Event(107, children[highlightedIndex]));
        }

        highlightedIndex = index;
        if (index != -1)
        {
            Nemo.events.postEvent(new Event(106, children[index]));
            Nemo.events.postAction(new PlayValueAction(rowIds[index]));
        }
    }

    /**
     * Get whether this is a permitted target location for a move action.
     *
     * @param index The target location for the move.
     *
     * Side effects: none.
     */
    protected final boolean isMoveAllowed(int index)
    {
        if (selectedIndex < 0 || selectedIndex >= entries.size())
        {
            return false;
        }

        // index must already be a valid entry position. The move is refused if either end starts
        // with protectedPrefix.
        ListEntry to = (ListEntry)entries.elementAt(index);
        ListEntry from = (ListEntry)entries.elementAt(selectedIndex);
        if (!ListEntry.getKey(to).startsWith(protectedPrefix)
                && !ListEntry.getKey(from).startsWith(protectedPrefix))
        {
            return true;
        }
        return false;
    }

    /**
     * Move the selected item to the specified location.
     *
     * Side effects: updates entries, children, rowIds and the saved list.
     */
    protected final void moveItem(int index)
    {
        if (selectedIndex < 0 || selectedIndex >= entries.size())
        {
            return;
        }

        ListEntry to = (ListEntry)entries.elementAt(index);
        ListEntry from = (ListEntry)entries.elementAt(selectedIndex);
        if (ListEntry.getKey(to).startsWith(protectedPrefix)
                || ListEntry.getKey(from).startsWith(protectedPrefix))
        {
            return;
        }

        Node item = children[selectedIndex];
        Integer rowId = rowIds[selectedIndex];
        int i;
        // Items between the two positions shift one place toward the old position, keeping
        // entries, children and rowIds aligned. E.g. moving 1 to 3: items 2 and 3 go to 1 and 2,
        // and the moved item lands at 3.
        if (index < selectedIndex)
        {
            for (i = selectedIndex; i > index; i--)
            {
                entries.setElementAt(entries.elementAt(i - 1), i);
                children[i] = children[i - 1];
                rowIds[i] = rowIds[i - 1];
            }
        }
        else
        {
            for (i = selectedIndex; i < index; i++)
            {
                entries.setElementAt(entries.elementAt(i + 1), i);
                children[i] = children[i + 1];
                rowIds[i] = rowIds[i + 1];
            }
        }

        entries.setElementAt(from, index);
        children[index] = item;
        rowIds[index] = rowId;

        // Both selection fields follow the moved item.
        selectedIndex = index;
        highlightedIndex = index;
        Nemo.variables.set(listKey, entries.toString());
        notifyChanged();
    }

    /**
     * Post a change event to this node and each of its ancestors.
     */
    final void notifyChanged()
    {
        // Posts 202 to this node first, then to each ancestor up to the root.
        Node node = this;
        while (true)
        {
            Nemo.events.postEvent(new Event(202, node));
            node = node.parent;
            if (node == null)
            {
                break;
            }
        }
    }

    /**
     * Store the index and name of each entry and draw the visible children.
     */
    public void paint(Graphics g)
    {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();

        // The clip is narrowed to this node and the origin moved to it, so the clip read next and
        // the child positions are local coordinates.
        g.clipRect(this.posX, this.posY, this.width, this.height);
        g.translate(this.posX, this.posY);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        for (int i = 0; i < children.length; i++)
        {
            Node child = children[i];

            if (0 <= i && i < entries.size())
            {
                ListEntry e = (ListEntry)entries.elementAt(i);
                // The index and name variables are set for every row before it paints, hidden rows
                // included, so each row can read its own values.
                Nemo.variables.set(indexKey, Integer.toString(i));
                Nemo.variables.set(nameKey, ListEntry.getName(e));
            }

            if (child == null
                    || child.posX >= clipX + clipW
                    || child.posX + child.width < clipX
                    || child.posY >= clipY + clipH
                    || child.posY + child.height < clipY)
            {
                // Not visible
                continue;
            }
            child.paint(g);
        }
        // Restores the translation and the clip saved on entry.
        g.translate(-this.posX, -this.posY);
        g.setClip(oldX, oldY, oldW, oldH);
    }

}
