package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Represents an action that creates a new component.
 * <pre>
 * [ Parameters ]
 *
 *   COMPONENT_ID: The id of the element to insert.
 *   PARENT_ID: The id of the new component's parent.
 *   OFFSET: The offset within the parent's children array to add the element.
 *           Null means insert at the end.
 * </pre>
 */
public class AddChildAction extends Action {
    public void execute() {
        Integer elementId = params.getInteger((short) 1);
        addChild(elementId);
    }

    /**
     * Also used by ConditionalAction with an element id chosen by its comparison.
     */
    public final void addChild(Integer elementId) {
        // do nothing on null IDs
        if (elementId == null) {
            return;
        }

        // also do nothing if the child is already in the position
        else if (Nemo.nodes.find(elementId) != null) {
            return;
        }

        // get parent or assume default one
        Integer parentId = params.getInteger((short) 2);
        if (parentId == null) {
            // A missing parent id falls back to Constants.defaultParentId.
            parentId = Constants.defaultParentId;
        }
        // get parent, exit if missing
        Node parent = Nemo.nodes.find(parentId);
        if (parent == null) {
            return;
        }

        Node[] children = parent.children;
        // The parent's children are rebuilt as a tag array one longer and handed over as attribute
        // -10.
        Integer[] newChildren = new Integer[children.length + 1];

        // get the offset into the array where the new child will *go*
        int offset;
        if (params.getParam((short) 3) != null) {
            offset = params.getInt((short) 3);

            // clamp the offset into the valid range
            if (offset < 0) {
                offset = 0;
            }
            // Offset is clamped to 0..children.length: offset 7 with 3 children appends at index
            // 3.
            if (offset > children.length) {
                offset = children.length;
            }
        } else {
            offset = children.length;
        }

        // construct new array of tags
        for (int i = 0; i < newChildren.length; ++i) {
            // prior to position
            if (i < offset) {
                newChildren[i] = children[i].tag;
            }
            // insert new child here
            else if (i == offset) {
                newChildren[i] = elementId;
            }
            // post position
            else {
                // Elements after the insertion point move up by one, hence i - 1.
                newChildren[i] = children[i - 1].tag;
            }
        }

        parent.setAttribute((short) -10, newChildren);

        // run the follow-up action on the new element if requested
        if (Boolean.TRUE.equals(params.getParam((short) 8))) {
            new PlayValueAction(elementId).execute();
        }
    }

}
