package unnamed;

/**
 * A list row: the option it stands for (its key, by which the list matches and names it), a label
 * and a value, the option's index and whether the row has taken that option out of the options.
 * toString gives the form that ListEntry(String) reads back.
 */
final class ListEntry {
    private String key;
    private String label;
    private String value;
    private int index = -1;
    private boolean taken;

    ListEntry(String key, String label, String value) {
        this.key = key;
        this.label = label;
        this.value = value;
    }

    ListEntry(String text) {
        int[] at = new int[4];
        for (int i = 0, from = 0; i < at.length; i++) from = (at[i] = text.indexOf(',', from)) + 1;
        key = text.substring(0, at[0]);
        label = text.substring(at[0] + 1, at[1]);
        value = text.substring(at[1] + 1, at[2]);
        index = Integer.parseInt(text.substring(at[2] + 1, at[3]));
        taken = "true".equals(text.substring(at[3] + 1));
    }

    public final String toString() {
        return key + ',' + label + ',' + value + ',' + index + ',' + taken;
    }

    static String getKey(ListEntry e) {
        return e.key;
    }

    static String getName(ListEntry e) {
        return e.key;
    }

    static String getValue(ListEntry e) {
        return e.value;
    }

    static int getIndex(ListEntry e) {
        return e.index;
    }

    static void setIndex(ListEntry e, int index) {
        e.index = index;
    }

    static boolean isTaken(ListEntry e) {
        return e.taken;
    }

    static void setTaken(ListEntry e, boolean taken) {
        e.taken = taken;
    }
}
