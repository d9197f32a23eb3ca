/*
 * Runs one list edit, picked by the action code given at construction, on the SelectableList whose
 * node id is in param 1. Codes 230 and 238 add or rewrite a slot entry from the label and value in
 * params 2 and 3, 231 removes the selected entry, 245 moves a pending option into the entries, 237
 * selects a row, and the other four codes delegate moves to the list. After the add, rewrite and
 * pending-option edits, the entries' string form is written to the variable named by list.listKey.
 * Adds also rebuild rowIds before selecting the new last row.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

public final class ListEditAction extends Action
{
	// ---------------------------------------------------------------------------------
	// Fields
	
	private short actionCode;
	
	// ---------------------------------------------------------------------------------
	// Operations
	
	/**
	 * Creates a new list edit action.
	 */
	public ListEditAction(final short actionCode)
	{
		this.actionCode = actionCode;
	}
	
	public final void execute()
	{
		// Get the list target
		Integer listId = this.params.getInt((short) 1);
		String label, value;
		Node target = Nemo.nodes.find(listId);
		// A missing node or one of another type ends the action with no change; instanceof is
		// false for a null find result.
		if (!(target instanceof SelectableList))
		{
			return;
		}
		SelectableList list = (SelectableList) target;
		switch (this.actionCode)
		{
		case 230:
			// Get the item to add
			if ((label = this.params.getString((short) 2)) != null)
			{
				// Get the key-value pair
				label = Nemo.variables.expandTokens(label);
				if ((value = this.params.getString((short) 3)) != null)
				{
					value = Nemo.variables.expandTokens(value);
				}
				else
				{
					// A label without a value ends the whole action, so no half-filled entry is
					// added.
					return;
				}
				
				// Fill the first free slot
				for (int i = 0; i < list.options.size(); i++)
				{
					String name = (String) list.options.elementAt(i);
					// A free slot is an option whose name still starts with list.prefix; taken
					// slots hold null (see the setElementAt below). With options [null, "p2"] and
					// prefix "p", slot 1 is filled.
					if (name != null && name.startsWith(list.prefix))
					{
						ListEntry entry = new ListEntry(name, label, value);
						ListEntry.setTaken(entry, true);
						ListEntry.setIndex(entry, i);
						// Nulling the option marks the slot used, so the next add skips it.
						list.options.setElementAt(null, i);
						list.entries.addElement(entry);
						Nemo.variables.set(list.listKey, list.entries.toString());
						// rowIds are rebuilt before selecting so that rowIds.length - 1 is the new
						// entry's row.
						list.rowIds = list.buildIds();
						list.selectItem(list.rowIds.length - 1);
						return;
					}
				}
				// Reached only when no option is free; the list is left unchanged.
				Nemo.log.log("Slots are full.", Logger.DEBUG);
			}
			break;
			
		case 238:
			// Get the current entry
			if (list.selectedIndex >= 0 && list.selectedIndex < list.entries.size())
			{
				ListEntry current = (ListEntry) list.entries.elementAt(list.selectedIndex);
				// Only slot entries, whose name has the prefix, can be rewritten; other entries
				// are left as they are.
				if (ListEntry.getName(current).startsWith(list.prefix))
				{
					// Get the key-value pair
					if ((label = this.params.getString((short) 2)) != null)
					{
						label = Nemo.variables.expandTokens(label);
						if ((value = this.params.getString((short) 3)) != null)
						{
							value = Nemo.variables.expandTokens(value);
						}
						else
						{
							return;
						}
					}
					else
					{
						return;
					}
					// The new entry keeps the old name and slot index, so only label and value
					// change; rowIds stay as they are.
					ListEntry entry = new ListEntry(ListEntry.getName(current), label, value);
					ListEntry.setTaken(entry, true);
					ListEntry.setIndex(entry, ListEntry.getIndex(current));
					list.entries.setElementAt(entry, list.selectedIndex);
					Nemo.variables.set(list.listKey, list.entries.toString());
				}
			}
			break;
			
		case 231:
			list.removeSelected();
			break;
			
		case 245:
			// Get the key-value pair
			String name;
			if ((name = this.params.getString((short) 2)) != null)
			{
				// Move the pending option into the main group
				name = Nemo.variables.expandTokens(name);
				if (list.isSelectable(name))
				{
					ListEntry entry = new ListEntry(name, "", "");
					// Vector.indexOf gives -1 when the name is not among the options.
					ListEntry.setIndex(entry, list.options.indexOf(name));
					ListEntry.setTaken(entry, false);
					list.entries.addElement(entry);
					Nemo.variables.set(list.listKey, list.entries.toString());
					
					// Remove the pending option
					for (int i = 0; i < list.extraEntries.size(); i++)
					{
						// Only the first pending entry with this name is removed before the
						// pending list is saved under pendingKey.
						if (name.equals(ListEntry.getName((ListEntry) list.extraEntries.elementAt(i))))
						{
							list.extraEntries.removeElementAt(i);
							break;
						}
					}
					Nemo.variables.set(list.pendingKey, list.extraEntries.toString());
					
					// Rebuild row IDs and make the last item active
					list.rowIds = list.buildIds();
					list.selectItem(list.rowIds.length - 1);
				}
			}
			break;
			
		case 237:
			Integer position = this.params.getInteger((short) 2);
			Integer rowId = this.params.getInteger((short) 3);
			// A position wins when both a position and a row id are given.
			if (position != null)
			{
				list.selectItem(position.intValue());
			}
			else if (rowId != null)
			{
				// The loop does not break, so with rowIds [5, 7, 5] and rowId 5 it selects row 0
				// and then row 2, leaving row 2 selected.
				for (int i = 0; i < list.rowIds.length; i++)
				{
					if (list.rowIds[i].equals(rowId))
					{
						list.selectItem(i);
					}
				}
			}
			break;
			
		case 232:
			list.moveBack();
			break;
			
		case 233:
			list.moveForward();
			break;
			
		case 247:
			list.moveDown();
			break;
			
		case 248:
			list.moveUp();
			break;
			
		// Unknown codes do nothing.
		default:
			break;
		}
	}
}
