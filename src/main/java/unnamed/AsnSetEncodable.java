/*
 * Encodes a constructed value as one tag byte, then the content length, then each contained object
 * in order. The content length is summed once and cached, so encodedLength and encode agree
 * without walking the elements again.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public class AsnSetEncodable extends AsnConstructed {
    /**
     * -1 marks the length as not yet computed; getContentLength fills it on its first call and
     * never clears it.
     */
    public int cachedContentLength = -1;

    public AsnSetEncodable(EncodableVector content) {
        super(content);
    }

    public AsnSetEncodable() {
    }

    public final int getContentLength() throws IOException {
        if (this.cachedContentLength < 0) {
            int size = 0;
            Enumeration e = getObjects();
            while (e.hasMoreElements()) {
                size += ((Encodable) e.nextElement()).toPrimitive().toDerObject().encodedLength();
            }
            this.cachedContentLength = size;
        }
        return this.cachedContentLength;
    }

    @Override
    public void encode(EncodedWriter output) throws IOException {
        EncodedWriter writer2 = output.subWriter();
        int contentLength = getContentLength();
        // 0x30: constructed SEQUENCE tag
        output.write(48);
        output.writeLength(contentLength);
        Enumeration e = getObjects();
        while (e.hasMoreElements()) {
            writer2.writeObject((Encodable) e.nextElement());
        }
    }

    @Override
    public int encodedLength() throws IOException {
        int contentLength = getContentLength();
        // One tag byte plus the size of the length field plus the content, e.g. content 6 gives
        // sizeOf(6) + 1 + 6.
        return VarIntSizes.sizeOf(contentLength) + 1 + contentLength;
    }
}
