/*
 * Reads an input stream to its end and returns its text decoded with a charset chosen at
 * construction, UTF-8 by default.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 将{@link InputStream} 转为 {@link String}
 */
public class StreamStringParser implements StreamParser<String>  {

    @NonNull
    public final String charset;

    public StreamStringParser() {
        this("UTF-8");
    }

    public StreamStringParser(@NonNull String charset) {
        this.charset = charset;
    }

    @Override
    public @NonNull String parse(@NonNull InputStream stream) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader reader=null;
        try {
            // The charset name is only checked here, when the reader is built; an unsupported name
            // surfaces as an IOException from parse.
            reader = new BufferedReader(new InputStreamReader(stream,charset));
            int c;
            while ((c = reader.read()) != -1) {
                // Characters are copied as read, so line terminators are kept.
                result.append((char) c);
            }
        } finally {
            // Closing the reader also closes the stream passed in, so the caller cannot read it
            // afterwards.
            if (reader != null) {
                reader.close();
            }
        }
        return result.toString();
    }
}
