package unnamed;

/**
 * A running checksum over ints; callers seed value with -1.
 */
final class Checksum {
    int value;

    final void update(int data) {
        value = (value << 5 | value >>> 27) ^ data;
    }
}
