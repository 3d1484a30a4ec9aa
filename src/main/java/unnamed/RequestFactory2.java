/*
 * Declares two request-building methods, each taking a parameter object and a boolean flag.
 */
package unnamed;

public interface RequestFactory2 {
  xn1 createCardRequest(ww requestParams, boolean flag);

  vn1 createTicketRequest(xw params, boolean flag);
}
