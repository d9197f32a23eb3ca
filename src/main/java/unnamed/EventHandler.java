package unnamed;

/**
 * Single callback through which an Event is delivered for processing.
 */
public interface EventHandler {
   void handle(Event event);
}
