/*
 * Stores parameters in a Hashtable under boxed Short ids and reads them back with casting getters.
 * Because setParam drops null values, getParam returns null both for unset ids and for ids set to
 * null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Simple wrapper around hashtable to collect parameters.
 */
public final class ParamTable extends Hashtable {

    /**
     * Zero when the table is built with the no-argument constructor.
     */
    public short componentId;

    public ParamTable() {
        this((short) 0);
    }

    public ParamTable(short componentId) {
        this.componentId = componentId;
    }

    public final void setParam(short name, Object value) {
        if (value != null) {
            put(new Short(name), value);
        }
    }

    public final Object getParam(short name) {
        return get(new Short(name));
    }

    /**
     * The primitive getters unbox, so an unset id throws NullPointerException and a value of
     * another type throws ClassCastException; getString and getInteger instead return null when
     * unset.
     */
    public final boolean getBoolean(short name) {
        return ((Boolean) getParam(name)).booleanValue();
    }

    /**
     * Reads the id stored under parameter 2 as a Short, which is separate from the componentId
     * field.
     */
    public final short getId() {
        return ((Short) getParam((short) 2)).shortValue();
    }

    public final int getInt(short name) {
        return ((Integer) getParam(name)).intValue();
    }

    public final float getFloat(short name) {
        return ((Float) getParam(name)).floatValue();
    }

    public final String getString(short name) {
        return (String) getParam(name);
    }

    public final Integer getInteger(short name) {
        return (Integer) getParam(name);
    }

    /**
     * Prints entries as { k=v, ... } in Hashtable enumeration order; a key 3 holding int[] {4, 5}
     * appears as 3=[ 4, 5 ].
     */
    public final String toString() {
        StringBuffer output = new StringBuffer();
        Enumeration keys = keys();
        int counter = 0;

        output.append("{ ");
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = get(key);

            // arrays are printed element by element
            if (value.getClass().isArray()) {
                output.append(key).append("=[ ");
                Object[] elements;
                // int[], the one primitive array a table holds, is boxed to print the same way
                if (value instanceof int[]) {
                    elements = new Object[((int[]) value).length];
                    for (int i = 0; i < elements.length; ++i) {
                        elements[i] = new Integer(((int[]) value)[i]);
                    }
                } else {
                    elements = (Object[]) value;
                }
                for (int i = 0; i < elements.length; ++i) {
                    output.append(elements[i]);
                    if (i + 1 < elements.length) {
                        output.append(", ");
                    }
                }
                output.append(" ]");
            }
            // all regular data implement toString()
            else {
                output.append(key).append("=").append(value);
            }

            counter++;
            // Comparing the running count with size() puts a comma between entries but none after
            // the last.
            if (counter < size()) {
                output.append(", ");
            }
        }

        output.append(" }");
        return output.toString();
    }

}
