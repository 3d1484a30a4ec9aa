/*
 * Reads the fixed header fields of an ELF file in the given byte order and creates segment,
 * section and note readers that share this header and the same reader. The field offsets from 16
 * to 50 follow the 32-bit ELF header layout, with 4-byte offsets at 28 and 32.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfHeader extends ByteOrderFlag {
	public final ByteChannelReader reader;

	public ElfHeader(boolean bigEndian, ByteChannelReader elfReader) throws IOException {
		this.bigEndian = bigEndian;
		// One 4-byte buffer, big enough for the widest field read here, is reused by every read,
		// so its order must be set before the first read.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		reader = elfReader;
		elfType = elfReader.readShort(buffer, 16L);
		programHeaderOffset = elfReader.readInt(buffer, 28L);
		sectionHeaderOffset = elfReader.readInt(buffer, 32L);
		programHeaderEntrySize = elfReader.readShort(buffer, 42L);
		programHeaderCount = elfReader.readShort(buffer, 44L);
		sectionHeaderEntrySize = elfReader.readShort(buffer, 46L);
		sectionCount = elfReader.readShort(buffer, 48L);
		sectionNameIndex = elfReader.readShort(buffer, 50L);
	}

	@Override
	public TimeRange getSegment(long offset, int index) throws IOException {
		return new OffsetPairEntry(reader, this, offset, index);
	}

	@Override
	public CounterBase getSection(long offset) throws IOException {
		return new ElfSection(reader, this, offset);
	}

	@Override
	public NoteSection getNoteSection(int index) throws IOException {
		return new ElfNoteSection(reader, this, index);
	}
}
