/*
 * Runs single actions straight through the event queue with hand-built parameter tables and checks
 * their edge cases. run fills a fresh ParamTable from id/value pairs, posts the action and waits
 * for the queue to go quiet, so each assert sees the action's finished result.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cibenix.nemo.Nemo;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the commands rest on: clamping, parse fallbacks and missing parameters, each action run
 * by the EventQueue as Node.triggerTasks runs it.
 */
public class BranchesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * params alternates parameter id and value: { 2, 1701, 1, 1711 } sets param 2 to 1701 and
     * param 1 to 1711.
     */
    private static void run(Action action, Object[] params) throws InterruptedException {
        action.params = new ParamTable((short) 0);
        for (int i = 0; i < params.length; i += 2)
            action.params.setParam(((Number) params[i]).shortValue(), params[i + 1]);
        Nemo.events.postAction(action);
        Phone.settle();
    }

    private static Integer id(int id) {
        return new Integer(id);
    }

    @Test
    public void addChildClampsTheOffsetAndSkipsWhatCannotBeAdded() throws Exception {
        Phone.open(7);
        Node box = Phone.node(1701);
        // Param 2 names the parent 1701 and param 1 the child 1711; offset -5 is clamped so the
        // child lands at index 0.
        run(new AddChildAction(), new Object[] { id(2), id(1701), id(1), id(1711), id(3), id(-5) });
        assertEquals("a negative offset inserts first", id(1711), box.children[0].tag);
        int count = box.children.length;
        // Repeating 1711, naming the absent parent 424242, or giving no child id must each leave
        // the child count unchanged.
        run(new AddChildAction(), new Object[] { id(2), id(1701), id(1), id(1711) });
        run(new AddChildAction(), new Object[] { id(2), id(424242), id(1), id(1712) });
        run(new AddChildAction(), new Object[] { id(2), id(1701) });
        assertEquals("a child already shown, a missing parent or no id add nothing", count, box.children.length);
        assertNull(Phone.node(1712));
    }

    @Test
    public void numbersParseVariablesThenTextAndOtherwiseTakeTheFalseBranch() throws Exception {
        Phone.open(7);
        Nemo.variables.set("n", "7");
        // ${n} expands to 7, so n goes from 7 to 14.
        run(new IncrementAction(), new Object[] { id(1), "n", id(2), "${n}" });
        assertEquals("the change is read from its variable", "14", Nemo.variables.get("n"));
        run(new IncrementAction(), new Object[] { id(1), "n", id(2), "x" });
        assertEquals("an unreadable change leaves it", "14", Nemo.variables.get("n"));
        // With no change parameter the step is 1 and the unset variable counts from 0.
        run(new IncrementAction(), new Object[] { id(1), "fresh" });
        assertEquals("a missing record starts at 0 and the step is 1", "1", Nemo.variables.get("fresh"));
        // abc does not parse as a number, so the action takes the false branch, which leaves
        // result at no.
        run(new ConditionalAction(), new Object[] { id(4), "abc", id(5), "1", id(6), id(90), id(7), id(93) });
        assertEquals("no", Nemo.variables.get("result"));
        run(new NumberCompareAction(), new Object[] { id(4), "${n}", id(5), "20", id(6), id(90), id(7), id(93) });
        assertEquals("yes", Nemo.variables.get("result"));
        // Param 5 is left out, so one operand is missing and the false branch runs.
        run(new NumberCompareAction(), new Object[] { id(4), "1", id(6), id(90), id(7), id(93) });
        assertEquals("a missing operand is false", "no", Nemo.variables.get("result"));
        run(new CodeVerifier(), new Object[] { id(4), "${n}", id(6), id(90), id(7), id(93) });
        assertEquals("a missing key is a mismatch", "no", Nemo.variables.get("result"));
    }

    @Test
    public void missingParametersDoNothing() throws Exception {
        Phone.open(7);
        // Each action below lacks a parameter it needs, so the variable count, node 1712 and the
        // broker's response must all stay as they were.
        int size = Nemo.variables.values.size();
        run(new SimpleAction(), new Object[] { id(1), "only-a-name" });
        run(new PreferenceSaveAction(), new Object[] { id(2), "no key" });
        run(new RecordHitAction(), new Object[0]);
        run(new ResultRequestTask(), new Object[] { id(2), id(1713) });
        run(new LinkChildAction(), new Object[] { id(1), id(1712), id(2), id(424242) });
        assertEquals(size, Nemo.variables.values.size());
        assertNull(Phone.node(1712));
        assertNull(Nemo.broker.waitForResponse((short) 0, 0));
    }
}
