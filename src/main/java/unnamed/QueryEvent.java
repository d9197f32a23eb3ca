package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Shows node id on the screen, added to the root as AddChildAction does; getResult waits for that
 * and says whether the node is shown.
 */
final class QueryEvent extends BlockingEvent {
    QueryEvent(Integer id) {
        super(id);
    }

    final void apply() {
        AddChildAction add = new AddChildAction();
        add.params = new ParamTable();
        add.addChild(id);
    }

    final boolean getResult() {
        try {
            waitForCompletion();
        } catch (InterruptedException e) {
            return false;
        }
        return Nemo.nodes.find(id) != null;
    }
}
