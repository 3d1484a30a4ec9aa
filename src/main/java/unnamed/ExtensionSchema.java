/*
 * Abstract contract for handling protobuf extension fields of a message, parameterized by the
 * extension field descriptor type. Subclasses supply how extensions are found, cleared and made
 * mutable on a message, how a single entry is sized and written, and how extension data is parsed
 * from a Reader or ByteString into a FieldSet. parseUnknownFields takes an unknown-field
 * accumulator of type UB along with its UnknownFieldSchema and returns a value of that type.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.FieldSet;
import com.google.protobuf.Reader;
import com.google.protobuf.UnknownFieldSchema;
import com.google.protobuf.Writer;

public abstract class ExtensionSchema<T extends FieldSet.FieldDescriptor<T>> {
    public abstract void clearExtensions(Object message);

    public abstract int getEntrySerializedSize(Map.Entry<?, ?> entry);

    public abstract FieldSet<T> getExtensions(Object message);

    public abstract FieldSet<T> getMutableExtensions(Object message);

    public abstract boolean hasExtensions(Message message);

    public abstract void parseLazyField(ByteString byteString, Object message, ExtensionRegistryLite extensionRegistryLite, FieldSet<T> fieldSet) throws IOException;

    public abstract Object parseExtensionField(ExtensionRegistryLite extensionRegistryLite, Message message, int fieldNumber);

    public abstract void parseMessageField(Reader reader, Object message, ExtensionRegistryLite extensionRegistryLite, FieldSet<T> fieldSet) throws IOException;

    public abstract <UT, UB> UB parseUnknownFields(Object message, Reader reader, Object extension, ExtensionRegistryLite extensionRegistryLite, FieldSet<T> fieldSet, UB unknownFields, UnknownFieldSchema<UT, UB> unknownFieldSchema) throws IOException;

    public abstract void serializeExtension(Writer writer, Map.Entry<?, ?> entry) throws IOException;
}
