/*
 * Feeds JsonResponseHandler a raw 200 reply and records what its callback receives. handle builds
 * a new handler per body and calls onSuccess itself. It then idles the main looper before reading
 * the result, so a delivery posted there has run. The second test runs a handler on a worker
 * thread whose success callback throws, and checks that onFailure is not also called.
 */
package vpn.hydra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anchorfree.hydrasdk.api.response.User;

import app.api.ApiRequest;
import app.api.GsonHolder;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;
import app.vpn.status.RequestException;
import app.vpn.status.UnauthorizedException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The API's reply rules: a result of OK or UNLIMITED is a success parsed into the model, an
 * unauthorized one is an UnauthorizedException, any other a RequestException with the result, and
 * a reply that is no JSON a parse error.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonResponseHandlerTest {

    private Object delivered;

    private Object handle(String body) {
        // Reset for each body, so a reply that delivered nothing reads as null rather than as the
        // previous result.
        delivered = null;
        JsonResponseHandler<User> handler = new JsonResponseHandler<>(new GsonHolder(), User.class, new ResponseCallback<User>() {
            @Override
            public void onFailure(BaseHydraException exception) {
                delivered = exception;
            }

            @Override
            public void onSuccess(ApiRequest request, User response) {
                delivered = response;
            }
        });
        handler.onSuccess(new ApiRequest("http://127.0.0.1/user/login", "POST", body), new RawResponse(body, 200));
        // Without this idle, a callback posted to the main looper would not have run yet, and
        // delivered would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    @Test
    public void resultsMapToSuccessOrTypedErrors() {
        assertEquals("t1", ((User) handle("{\"result\":\"OK\",\"access_token\":\"t1\"}")).getAccessToken());
        assertEquals("t2", ((User) handle("{\"result\":\"UNLIMITED\",\"access_token\":\"t2\"}")).getAccessToken());
        assertTrue(handle("{\"result\":\"UNAUTHORIZED\"}") instanceof UnauthorizedException);
        // The reply says NOT_AUTHORIZED with HTTP 200, yet the exception carries status 401.
        assertEquals(401, ((RequestException) handle("{\"result\":\"NOT_AUTHORIZED\"}")).statusCode);

        RequestException other = (RequestException) handle("{\"result\":\"USER_SUSPENDED\",\"error\":\"no\"}");
        // The result string lands in the field named url and the error text in body.
        assertEquals("USER_SUSPENDED", other.url);
        assertEquals("no", other.body);

        // A body that is not JSON becomes a RequestException whose url field holds
        // PARSE_EXCEPTION.
        assertEquals("PARSE_EXCEPTION", ((RequestException) handle("<html>")).url);
    }

    @Test
    public void aSuccessHandlerThatThrowsOffTheMainThreadGetsNoFailureToo() throws Exception {
        List<Object> calls = new ArrayList<>();
        Thread worker = new Thread(() -> {
            JsonResponseHandler<User> handler = new JsonResponseHandler<>(new GsonHolder(), User.class, new ResponseCallback<User>() {
                @Override
                public void onFailure(BaseHydraException exception) {
                    calls.add(exception);
                }

                @Override
                public void onSuccess(ApiRequest request, User response) {
                    calls.add(response);
                    throw new ClassCastException();
                }
            });
            try {
                handler.onSuccess(new ApiRequest("http://127.0.0.1/user/login", "POST", ""), new RawResponse("{\"result\":\"OK\"}", 200));
            } catch (ClassCastException expected) {
            }
        });
        worker.start();
        // join makes the worker's writes to the plain ArrayList visible on this thread before it
        // is read.
        worker.join();
        // One call, the success, shows that the thrown exception did not also trigger onFailure.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof User);
    }
}
