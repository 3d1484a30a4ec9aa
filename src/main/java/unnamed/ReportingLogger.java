/*
 * Singleton ReportingBase whose report hands each event straight to ReportSender.send.
 */
package unnamed;

public final class ReportingLogger extends ReportingBase {
    public static final ReportingBase INSTANCE = new ReportingLogger();

    @Override
    public void report(ReportEvent event) {
        ReportSender.send(event);
    }
}
