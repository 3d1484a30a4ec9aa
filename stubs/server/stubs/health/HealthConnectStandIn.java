// Stand-in for Health Connect (the phone's step store), not part of the app: a HealthConnectClient that has the
// step-reading permission granted and counts the steps it is given for each day (Tokyo calendar days, today first,
// the last value for every earlier day). The tests and the start command (-Dstart.steps) hand it to the app through
// VmApp.healthConnectClient, where the app keeps the client it would get from HealthConnectClient.getOrCreate.
package stubs.health;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.aggregate.AggregationResult;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.request.AggregateRequest;
import androidx.health.connect.client.time.TimeRangeFilter;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Map;

import unnamed.HealthConnectDataSource;

public final class HealthConnectStandIn {
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");

    private HealthConnectStandIn() {
    }

    /** Health Connect with the step permissions granted; stepsByDay[0] today, [1] yesterday, ... */
    public static HealthConnectClient granting(long... stepsByDay) {
        ClassLoader loader = HealthConnectStandIn.class.getClassLoader();
        PermissionController permissions = (PermissionController) Proxy.newProxyInstance(loader,
                new Class<?>[]{PermissionController.class},
                (proxy, method, args) -> method.getName().equals("getGrantedPermissions")
                        ? HealthConnectDataSource.PERMISSIONS : null);
        return (HealthConnectClient) Proxy.newProxyInstance(loader, new Class<?>[]{HealthConnectClient.class},
                (proxy, method, args) -> method.getName().equals("getPermissionController") ? permissions
                        : method.getName().equals("aggregate")
                        ? new AggregationResult(Map.of(StepsRecord.COUNT_TOTAL.getMetricKey(),
                                steps(stepsByDay, (AggregateRequest) args[0])),
                                Collections.emptyMap(), Collections.emptySet())
                        : null);
    }

    /** The steps of the day the request's range begins in. */
    private static long steps(long[] stepsByDay, AggregateRequest request) {
        if (stepsByDay.length == 0) {
            return 0;
        }
        TimeRangeFilter range = request.getTimeRangeFilter$connect_client_release();
        Instant start = range.getStartTime() == null ? Instant.now() : range.getStartTime();
        long back = ChronoUnit.DAYS.between(start.atZone(TOKYO).toLocalDate(), LocalDate.now(TOKYO));
        return stepsByDay[(int) Math.max(0, Math.min(back, stepsByDay.length - 1))];
    }
}
