/*
 * Registers itself in uuidRegistry under boxId when the class is initialized, then keeps the
 * buffer it parses as its data.
 */
package app.metadata;

import java.nio.ByteBuffer;
import java.util.UUID;

import com.googlecode.mp4parser.boxes.piff.ProtectionSpecificHeader;

public class NullUuidBox extends ProtectionSpecificHeader {
    public static UUID boxId;

    public ByteBuffer payload;

    static {
        boxId = UUID.fromString("00000000-0000-0000-0000-000000000000");

        uuidRegistry.put(boxId, NullUuidBox.class);
    }

    @Override
    public ByteBuffer getData() {
        return this.payload;
    }

    @Override
    public UUID getSystemId() {
        return boxId;
    }

    @Override
    public void parse(ByteBuffer wrap) {
        // No copy is made: getData returns the same buffer parse received, sharing its position
        // and limit.
        this.payload = wrap;
    }
}
