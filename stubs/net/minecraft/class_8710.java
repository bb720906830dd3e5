// Stand-in for Minecraft's CustomPayload (net.minecraft.class_8710), intermediary names; see README.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** codecOf(ValueFirstEncoder, PacketDecoder) */
    static <B, T extends class_8710> class_9139<B, T> method_56484(class_9143<B, T> encoder, class_9141<B, T> decoder) {
        return new class_9139<>() {
            @Override
            public T decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, T value) {
                encoder.encode(value, buf);
            }
        };
    }

    /** CustomPayload.Id: the payload's channel id. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }

    /** CustomPayload.Type: an id with the codec registered for it. */
    record class_9155<B, T extends class_8710>(class_9154<T> comp_2243, class_9139<B, T> comp_2244) {
    }
}
