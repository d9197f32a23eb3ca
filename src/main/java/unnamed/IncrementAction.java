package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Represents an action that increments/decrements a variable.
 * <pre>
 * [ Parameters ]
 *
 *   RECORD_NAME: The name of the record's variable to increment.
 *   CHANGE: The amount to change by. Null defaults to 1; nothing is changed if
 *       it is non-null but unrecognisable as an integer.
 * </pre>
 */
public final class IncrementAction extends SimpleAction {
    public final void execute() {
        // attempt to retrieve parameters
        String recordName = params.getString((short) 1);
        String changeDesc = params.getString((short) 2);

        // do nothing if no record name is specified
        if (recordName == null) {
            return;
        }

        // check that the record exists --- create and initialise to zero if missing
        if (Nemo.variables.get(recordName) == null) {
            // The record is created as "0" even if the change then fails to parse, so it exists
            // afterwards.
            Nemo.variables.set(recordName, "0");
        }

        // change defaults to "1" if unspecified, and do nothing if it cannot be parsed
        // A null change means 1; text that parses as no integer leaves the record untouched.
        Integer change = parseIntOrOne(changeDesc);
        if (change == null) {
            return;
        }

        // get record data, and increment by change
        String recordData = Nemo.variables.get(recordName);
        Integer recordValue = parseIntOrOne(recordData);
        // A record that holds no integer is left untouched, as for the change.
        if (recordValue == null) {
            return;
        }
        // Record "5" with change "-2" gives "3"; int addition wraps on overflow, so
        // Integer.MAX_VALUE + 1 becomes Integer.MIN_VALUE.
        recordValue = new Integer(recordValue.intValue() + change.intValue());

        // write back
        Nemo.variables.set(recordName, String.valueOf(recordValue.intValue()));
    }

    // utility function to parse a string as an integer if possible
    private static Integer parseIntOrOne(String number) {
        int value;

        // Null means the default step of 1, not an error.
        if (number == null) {
            return new Integer(1);
        }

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
