/*
 * Runs a list of AvailabilityCheck probes as bolts Tasks and summarises their CheckResults, either
 * as a success ratio rounded to two decimals or as a JSON object with one entry per result. runAll
 * starts every check's task before waiting on any of them, and the static helpers work on the
 * result list that task yields.
 */
package app.connectivity.probe;

import android.text.TextUtils;

import bolts.Task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityTests {
    public final List<AvailabilityCheck> checks;

    public AvailabilityTests(List<AvailabilityCheck> checks) {
        this.checks = checks;
    }

    public Task<List<CheckResult>> runAll() {
        List<Task<CheckResult>> checkTasks = new ArrayList<>();
        for (AvailabilityCheck check : checks) {
            checkTasks.add(check.run());
        }
        // Wait for all checks to finish, then collect their results in the order of the checks,
        // so result i always belongs to check i
        return Task.whenAllResult(checkTasks);
    }

    public static float successRate(List<CheckResult> checkResults) {
        float successCount = 0;
        for (CheckResult check : checkResults) {
            if (check.success) {
                successCount += 1;
            }
        }
        // An empty list gives 0 instead of dividing by zero; for example, 2 successes out of 3
        // give 0.6666667, which is then rounded to 0.67.
        float rate = checkResults.isEmpty() ? successCount : successCount / checkResults.size();
        // limit float precision
        BigDecimal bigDecimal = new BigDecimal(Float.toString(rate));
        // Building the BigDecimal from Float.toString makes half-up rounding act on the printed
        // decimal digits rather than on the binary float value.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    public static String toJson(List<CheckResult> checkResults) {
        // An empty list yields an empty string rather than an object holding an empty array.
        if (!checkResults.isEmpty()) {
            JSONObject json = new JSONObject();
            JSONArray tests = new JSONArray();
            for (CheckResult test : checkResults) {
                JSONObject object = new JSONObject();
                // A failed put is skipped, and the partly filled object is still appended to the
                // array.
                try {
                    object.put("type", test.type);
                    // url is omitted when null or empty, so InterfaceCheck results, which carry an
                    // empty url, only have type and result.
                    if (!TextUtils.isEmpty(test.url)) {
                        object.put("url", test.url);
                    }
                    object.put("result", test.result);
                } catch (JSONException e) {
                    // ignore
                }
                tests.put(object);
            }
            try {
                json.put("network_availability_test", tests);
            } catch (JSONException e) {
                // ignore
            }
            return json.toString();
        } else {
            return "";
        }
    }
}
