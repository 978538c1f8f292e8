/*
 * Turns a raw JSON reply into either a typed result or an error and hands it to a delegate through
 * an executor. The body is parsed twice: first as BaseResponse to read its result code, then, only
 * if that code counts as success, as the requested class. Every outcome, including transport
 * failures arriving in onFailure, is wrapped in a DeliverResultTask or ErrorDeliveryTask and run
 * on the same executor.
 */
package vpn.hydra.auth;

import android.os.Looper;

import com.anchorfree.hydrasdk.api.response.BaseResponse;

import app.api.ApiRequest;
import app.api.GsonHolder;
import app.api.ResponseCallback;
import d.d.b.m1.executor.MainThreadExecutor;
import d.d.b.m1.executor.SyncExecutor;
import d.d.b.m1.executor.TaskExecutor;
import app.vpn.status.BaseHydraException;
import app.vpn.status.RequestException;
import app.vpn.status.UnauthorizedException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class JsonResponseHandler<T> implements ResponseCallback {

    /**
     * Result codes treated as success; any other code, null included, becomes an error.
     */
    public static final Set<String> successResults = new HashSet<>(Arrays.asList("OK", "UNLIMITED"));

    /**
     * Chosen once, on the thread that builds the handler: the main looper thread gets a
     * MainThreadExecutor, any other thread a SyncExecutor.
     */
    public final TaskExecutor deliveryExecutor = Looper.getMainLooper() == Looper.myLooper()
            ? new MainThreadExecutor(null) : new SyncExecutor(null);
    public final GsonHolder jsonCodec;
    public final ResponseCallback<T> delegate;
    public final Class<T> responseClass;

    public JsonResponseHandler(GsonHolder jsonCodec,
                               Class<T> responseClass,
                               ResponseCallback<T> delegate) {
        this.jsonCodec = jsonCodec;
        this.delegate = delegate;
        this.responseClass = responseClass;
    }

    @Override
    public void onSuccess(ApiRequest request, Object response) {
        RawResponse rawResponse = (RawResponse) response;
        // Delivered after the parse, so a delegate that throws is not also told of a parse error
        Runnable delivery;
        try {
            BaseResponse baseResponse = jsonCodec.parser.fromJson(rawResponse.body, BaseResponse.class);
            if (successResults.contains(baseResponse.getResult())) {
                Object okResponse = jsonCodec.parser.fromJson(rawResponse.body, responseClass);
                delivery = new DeliverResultTask(this, request, okResponse);
            } else {
                BaseHydraException error;
                // Both authorization codes become one UnauthorizedException carrying
                // "NOT_AUTHORIZED", so the delegate need not tell them apart.
                if ("UNAUTHORIZED".equals(baseResponse.getResult()) || "NOT_AUTHORIZED".equals(baseResponse.getResult())) {
                    error = new UnauthorizedException(request, "NOT_AUTHORIZED",
                        "");
                } else {
                    // Other codes keep the HTTP status, the server's result code and its error
                    // text; a body with result "INVALID" yields a RequestException holding
                    // "INVALID".
                    error = new RequestException(request, rawResponse.code,
                        baseResponse.getResult(), baseResponse.getError());
                }
                delivery = new ErrorDeliveryTask(this, error);
            }
        } catch (Exception e) {
            // Any exception from either parse or from reading the result lands here, with status 0
            // and the raw body in the message.
            RequestException error = new RequestException(request,
                    0, "PARSE_EXCEPTION",
                    "Unable to parse: " + rawResponse.body);
            delivery = new ErrorDeliveryTask(this, error);
        }
        deliveryExecutor.execute(delivery);
    }

    @Override
    public void onFailure(BaseHydraException error) {
        deliveryExecutor.execute(new ErrorDeliveryTask(this, error));
    }
}
