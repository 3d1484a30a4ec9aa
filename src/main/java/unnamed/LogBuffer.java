package unnamed;

import java.util.List;

/**
 * Keeps serialized logs per output name until the output has sent them.
 */
public interface LogBuffer {

    void insert(String type, String jsonLog);

    /**
     * The oldest logs of type, at most max of them, in the order they were inserted.
     */
    List<Record> select(String type, int max);

    void delete(List<Record> records);

    final class Record {
        public final long id;
        public final String jsonLog;

        public Record(long id, String jsonLog) {
            this.id = id;
            this.jsonLog = jsonLog;
        }
    }
}
