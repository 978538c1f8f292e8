/*
 * Passes errors from a Hydra result request to the main activity's handleError. A successful
 * result is only cast to User and goes no further.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.MainActivity;
import com.anchorfree.hydrasdk.api.response.User;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;

public class MainActivityCallback implements ResultListener {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onError(HydraException exception) {
        activity.handleError(exception);
    }

    @Override
    public void onResult(Object obj) {
        // If the result is not a User, this cast throws ClassCastException.
        User result = (User)obj;
    }
}
