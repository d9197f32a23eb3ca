/*
 * Mutable holder that pairs an input stream with a name and a size.
 */
package unnamed;

import java.io.InputStream;

public final class StreamEntry {
   public String name;
   public int size;
   public InputStream stream;

   public StreamEntry(String name, int size, InputStream stream) {
      this.name = name;
      this.size = size;
      this.stream = stream;
   }
}
