package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Reads GIF data frame by frame; advance moves the current frame index and resetFrameIndex resets
 * it.
 */
public interface GifDecoder {

    int getByteSize();

    void advance();

    int getCurrentFrameIndex();

    @NonNull
    ByteBuffer getData();

    int getLoopCount();

    int getNextDelay();

    int getFrameCount();

    @Nullable
    Bitmap getNextFrame();

    void resetFrameIndex();

    void setDefaultBitmapConfig(@NonNull Bitmap.Config config);

    void clear();

    /**
     * Provides {@link Bitmap}s and arrays for reuse during decoding.
     */
    public static interface BufferProvider {
        /**
         * Bitmaps handed out here come back through releaseBitmap, so an implementation can reuse
         * them.
         */
        @NonNull
        Bitmap obtainBitmap(int width, int height, @NonNull Bitmap.Config config);

        /** Releases a {@link Bitmap} previously returned by {@link #obtainBitmap(int, int, Bitmap.Config)}. */
        void releaseBitmap(@NonNull Bitmap bitmap);

        /**
         * Byte and int arrays follow the same pairing of obtain and release.
         */
        @NonNull
        byte[] obtainByteArray(int size);

        @NonNull
        int[] obtainIntArray(int size);

        /** Releases an {@code int[]} previously returned by {@link #obtainIntArray(int)}. */
        void releaseIntArray(@NonNull int[] array);

        /** Releases a {@code byte[]} previously returned by {@link #obtainByteArray(int)}. */
        void releaseByteArray(@NonNull byte[] bytes);
    }
}
