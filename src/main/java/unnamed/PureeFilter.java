package unnamed;

/**
 * An output registered for a log class: PureeProcessor hands it every serialized log of that
 * class and asks it to flush.
 */
public interface PureeFilter {

    /**
     * Called once by the processor that owns it, before any log arrives.
     */
    void initialize(PureeProcessor processor);

    void receive(String jsonLog);

    void flush();
}
