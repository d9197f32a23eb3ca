/*
 * Evaluates one test on a selectable list node and adds a child for the outcome. execute looks up
 * the node whose id is parameter 4. It runs the test picked by actionCode, then adds the child
 * with id parameter 5 if the test passed or parameter 6 if it failed. Code 243 also copies the
 * selected entry's name and value into the variables named by parameters 7 and 8.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

public final class ConditionAction extends AddChildAction
{
    /**
     * Set only by the constructor; selects the switch branch in execute.
     */
    private short actionCode;

    /**
     * Create a conditional branch action.
     */
    public ConditionAction(short actionCode)
    {
        this.actionCode = actionCode;
    }

    /**
     * Branch on the value of the field.
     */
    public final void execute()
    {
        Node node = Nemo.nodes.find(params.getInteger((short) 4));
        // A missing node is null and fails instanceof too, so neither child is added.
        if (!(node instanceof SelectableList))
        {
            return;
        }
        SelectableList list = (SelectableList)node;

        boolean test = false;
        switch (actionCode)
        {
        case 241:
            test = list.canMoveUp();
            break;

        case 242:
            test = list.canMoveDown();
            break;

        // Options already taken out of the list are set to null, so only options still offered can
        // make this true.
        case 239:
            test = false;
            for (int i = 0; i < list.options.size(); i++)
            {
                String option = (String)list.options.elementAt(i);
                if (option != null && option.startsWith(list.prefix))
                {
                    test = true;
                    break;
                }
            }
            break;

        case 249:
            test = list.canMoveBack();
            break;

        // An out-of-range selection, such as -1 with nothing selected, leaves the result false.
        case 240:
            test = false;
            if (list.selectedIndex >= 0 && list.selectedIndex < list.entries.size())
            {
                ListEntry e = (ListEntry)list.entries.elementAt(list.selectedIndex);
                test = !ListEntry.getKey(e).startsWith(list.selectedPrefix);
            }
            break;

        case 246:
            test = list.isSelectable(params.getString((short) 7));
            break;

        case 250:
            test = list.canMoveForward();
            break;

        // The variables are written only when the test passes; on failure they keep their old
        // values.
        case 243:
            String nameKey = params.getString((short) 7);
            String valueKey = params.getString((short) 8);

            test = false;
            if (list.selectedIndex >= 0 && list.selectedIndex < list.entries.size())
            {
                ListEntry e = (ListEntry)list.entries.elementAt(list.selectedIndex);
                if (ListEntry.getKey(e).startsWith(list.prefix))
                {
                    Nemo.variables.set(nameKey, ListEntry.getName(e));
                    Nemo.variables.set(valueKey, ListEntry.getValue(e));
                    test = true;
                }
            }
            break;

        // An unknown code adds no child at all.
        default:
            return;
        }

        if (test)
        {
            addChild(params.getInteger((short) 5));
        }
        else
        {
            addChild(params.getInteger((short) 6));
        }
    }
}
