package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Represents an action that sets or creates a key/value pair for the current
 * set of site statistics.
 * <pre>
 * [ Parameters ]
 *
 *   NAME: The name to use as a key.
 * </pre>
 */
public final class RecordHitAction extends Action {
    public final void execute() {
        StatisticsStore stats = Nemo.statistics;

        String name = params.getString((short) 1);
        int currentHits = 0;

        // do nothing for null key
        if (name == null) {
            return;
        }

        // get the new value
        name = name.toLowerCase();
        Integer value = (Integer) stats.counts.get(name);
        if (value != null) {
            currentHits = value.intValue();
        }

        // increment hit count
        currentHits++;

        // store it back
        stats.dirty = true;
        stats.counts.put(name, new Integer(currentHits));
    }
}
