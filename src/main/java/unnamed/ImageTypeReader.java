/*
 * Reads an image's type, orientation and pixels the same way whichever source holds its bytes.
 * Three readers wrap a ParcelFileDescriptor, an InputStream or a ByteBuffer. Each hands its
 * source, rewound to the start, to Glide's ImageHeaderParserUtils or to BitmapFactory, so the
 * query methods can be called repeatedly and in any order. Callers should call release when done,
 * though only the stream reader does work there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public interface ImageTypeReader {
    @Nullable
    Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getOrientation() throws IOException;

    void release();

    /**
     * Restricted to API 21 and above, so callers on older platforms need one of the other readers.
     */
    @RequiresApi(21)
    final class ParcelFileDescriptorImageReader implements ImageTypeReader {
        public final vh arrayPool;
        public final List<ImageHeaderParser> parsers;
        public final ParcelFileDescriptorRewinder rewinder;

        public ParcelFileDescriptorImageReader(ParcelFileDescriptor descriptor, List<ImageHeaderParser> parsers, vh arrayPool) {
            this.arrayPool = pi3.d(arrayPool);
            this.parsers = pi3.d(parsers);
            this.rewinder = new ParcelFileDescriptorRewinder(descriptor);
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            // Rewinds the descriptor before decoding so that an earlier header read does not leave
            // the position past the start.
            return BitmapFactory.decodeFileDescriptor(this.rewinder.rewindAndGet().getFileDescriptor(), null, options);
        }

        @Override
		public ImageHeaderParser.ImageType getImageType() throws IOException {
            // The rewinder itself is passed rather than a stream, which leaves the rewinding to
            // ImageHeaderParserUtils.
            return ImageHeaderParserUtils.getType(this.parsers, this.rewinder, this.arrayPool);
        }

        @Override
		public int getOrientation() throws IOException {
            return ImageHeaderParserUtils.getOrientation(this.parsers, this.rewinder, this.arrayPool);
        }

        @Override
        public void release() {
        }
    }

    final class InputStreamImageReader implements ImageTypeReader {
        public final vh arrayPool;
        public final List<ImageHeaderParser> parsers;
        public final InputStreamRewinder streamRewinder;

        public InputStreamImageReader(InputStream stream, List<ImageHeaderParser> parsers, vh arrayPool) {
            this.arrayPool = pi3.d(arrayPool);
            this.parsers = pi3.d(parsers);
            // The rewinder is built from the same array pool argument, so the stream can be
            // returned to its start after each read.
            this.streamRewinder = new InputStreamRewinder(stream, arrayPool);
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeStream(this.streamRewinder.rewindAndGet(), null, options);
        }

        @Override
		public ImageHeaderParser.ImageType getImageType() throws IOException {
            // Each query rewinds first, so calling getImageType after getOrientation or
            // decodeBitmap still reads from the beginning.
            return ImageHeaderParserUtils.getType(this.parsers, this.streamRewinder.rewindAndGet(), this.arrayPool);
        }

        @Override
		public int getOrientation() throws IOException {
            return ImageHeaderParserUtils.getOrientation(this.parsers, this.streamRewinder.rewindAndGet(), this.arrayPool);
        }

        @Override
        public void release() {
            // Unlike the other two readers, whose release is empty, this one calls into its
            // rewinder.
            this.streamRewinder.c();
        }
    }

    final class ByteBufferImageReader implements ImageTypeReader {
        public final ByteBuffer buffer;
        public final vh arrayPool;
        public final List<ImageHeaderParser> parsers;

        public ByteBufferImageReader(ByteBuffer buffer, List<ImageHeaderParser> parsers, vh arrayPool) {
            // Fields are stored as given, without the pi3.d pass that the other two readers apply.
            this.buffer = buffer;
            this.parsers = parsers;
            this.arrayPool = arrayPool;
        }

        public final InputStream openStream() {
            // getImageType and getOrientation also pass ox.d(buffer) rather than the field itself,
            // the same first step openStream takes.
            return ox.g(ox.d(this.buffer));
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) {
            return BitmapFactory.decodeStream(this.openStream(), null, options);
        }

        @Override
		public ImageHeaderParser.ImageType getImageType() throws IOException {
            // Uses the getType overload without the array pool, while getOrientation below passes
            // it.
            return ImageHeaderParserUtils.getType(this.parsers, ox.d(this.buffer));
        }

        @Override
		public int getOrientation() throws IOException {
            return ImageHeaderParserUtils.getOrientation(this.parsers, ox.d(this.buffer), this.arrayPool);
        }

        @Override
        public void release() {
        }
    }
}
