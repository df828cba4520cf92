/*
 * Signals that a write into a flat byte array ran past its end, usually carrying the
 * IndexOutOfBoundsException that caused it.
 */
package protobuf.io;

import java.io.IOException;

public final class OutOfSpaceException extends IOException {
    public OutOfSpaceException(IndexOutOfBoundsException cause) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", cause);
    }

    // The variant does not change the message.
    public OutOfSpaceException(String detail, IndexOutOfBoundsException cause, int variant) {
        // A null detail makes concat throw NullPointerException.
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: ".concat(detail), cause);
    }

    public OutOfSpaceException() {}

    public OutOfSpaceException(String message) {
        super(message);
    }
}
