/*
 * Callback for a JSON text load: delivers the text or reports no data.
 */
package unnamed;

public interface JsonLoadListener {

  public void onNoData();
  public void onJsonLoaded(String jsonText);
}
