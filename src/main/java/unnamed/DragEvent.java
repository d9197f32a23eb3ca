package unnamed;

/**
 * An Event carrying two integers that handlers read as a movement or a point.
 */
public final class DragEvent extends Event {
   public int dx;
   public int dy;

   public DragEvent(int type, int dx, int dy) {
      super(type, null);
      this.dx = dx;
      this.dy = dy;
   }
}
