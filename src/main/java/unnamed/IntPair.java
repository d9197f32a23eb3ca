/*
 * Holds a mutable pair of ints, x and y.
 */
package unnamed;

final class IntPair {
    int x;
    int y;

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
