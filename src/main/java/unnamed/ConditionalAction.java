package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * <pre>
 * [ Parameters ]
 *
 *   LEFT_VALUE: If non-null and recognisable as an integer, it will be
 *           used as the left operand in the integer comparison
 *   RIGHT_VALUE: If non-null and recognisable as an integer, it will be
 *           used as the right operand in the integer comparison
 *
 *   IF_TRUE: The id of the element to use iff, after the comparison, the left and
 *           right operands are considered true.
 *   IF_FALSE: The id of the element to use iff, after the comparison, the left and
 *           right operands are considered false.
 *   PARENT_ID: The id of the target component's parent.
 *   OFFSET: The offset into the chosen element's array of children at which
 *           the component is inserted.
 * </pre>
 */
public final class ConditionalAction extends AddChildAction {

    public final void execute() {
        boolean result = false;
        Integer left = parseIntOrNull(params.getString((short) 4));
        Integer right = parseIntOrNull(params.getString((short) 5));

        // do comparison if operands are non-null integers
        if ((left != null) && (right != null)) {
            // Strictly greater: equal operands, or a missing or unparseable operand, take the
            // false branch.
            result = (left.intValue() > right.intValue());
        }

        // choose next component based on comparison result
        if (result) {
            // call the true hcard
            addChild(params.getInteger((short) 6));
        } else {
            // call the false hcard
            addChild(params.getInteger((short) 7));
        }
    }

    // utility function to parse a string as an integer if possible
    private static Integer parseIntOrNull(String number) {
        int value;

        // A missing parameter yields null, which sends execution to the false branch.
        if (number == null) {
            return null;
        }

        // The resolved text is tried first; if it is not a number, the raw text is parsed, so a
        // literal "12" still works.
        String resolved = Nemo.variables.expandTokens(number);

        try {
            value = Integer.parseInt(resolved);
        } catch (NumberFormatException ex) {
            // fall back to the unresolved text
            try {
                value = Integer.parseInt(number);
            } catch (NumberFormatException ex2) {
                return null;
            }
        }

        return new Integer(value);
    }

}
