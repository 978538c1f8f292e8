package app.vpn.ui;

import com.abb.vpn.Activities.MainActivity;
import com.anchorfree.hydrasdk.api.response.User;

import d.d.b.callback.a_2;
import app.vpn.status.i_2;

public class MainActivityCallback implements a_2 {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Errors go to the activity's handler.
     */
    @Override
    public void b(i_2 exception) {
        activity.handleError(exception);
    }

    /**
     * The User cast throws ClassCastException on any other type; the result is then unused.
     */
    @Override
    public void a(Object obj) {
        User result = (User)obj;
    }
}
