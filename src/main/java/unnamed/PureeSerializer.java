package unnamed;

/**
 * Turns a log object into the JSON text that the buffer keeps and the outputs send.
 */
public interface PureeSerializer {

    String serialize(Object log);
}
