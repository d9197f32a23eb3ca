package unnamed;

/**
 * type is fixed at construction; target and consumed may change while the event is handled.
 */
public class Event {
    public final int type;

    public EventHandler target;

    // set once consumed, events are not propagated further
    public boolean consumed;

    public Event(int type, EventHandler target) {
        this.type = type;
        this.target = target;
    }
}
