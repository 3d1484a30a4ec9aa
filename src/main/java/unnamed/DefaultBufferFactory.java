/*
 * Creates a bounded buffer pool with blockSize clamped to 4096..1048576; for example 100 becomes
 * 4096.
 */
package unnamed;

public class DefaultBufferFactory implements BufferPoolFactory {
    @Override
    public BufferPool create(int blockSize) {
        return new BoundedBufferPool(new Buffer(), Math.min(1048576, Math.max(4096, blockSize)));
    }
}
