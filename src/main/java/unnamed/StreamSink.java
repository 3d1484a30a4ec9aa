/*
 * Sink that writes payload streams using a settable encoder and level, and supports flushing,
 * closing and checking whether it is closed.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSink {

  StreamSink setEncoding(MessageEncoder encoding);

  void setLevel(int level);

  void writeFrom(InputStream payload);

  void flush();

  void close();

  boolean isClosed();
}
