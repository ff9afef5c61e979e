package app.metadata;

import java.nio.ByteBuffer;
import java.util.UUID;

import app.box.BoxBase;

public class NullUuidBox extends BoxBase {
    public static UUID boxId;

    public ByteBuffer payload;

    static {
        // Registration runs once, when the class loads, so the class must be loaded before
        // registry lookups can find it.
        boxId = UUID.fromString("00000000-0000-0000-0000-000000000000");

        registry.put(boxId, NullUuidBox.class);
    }

    @Override
    public ByteBuffer getPayload() {
        return this.payload;
    }

    @Override
    public UUID getBoxId() {
        return boxId;
    }

    @Override
    public void setPayload(ByteBuffer wrap) {
        this.payload = wrap;
    }
}
