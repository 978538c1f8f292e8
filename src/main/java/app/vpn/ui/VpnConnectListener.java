package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity.ConnectionHandler;

import d.i.b.a.a.b_2;
import d.i.b.a.a.d_2;
import d.i.b.a.a.d_2.a_2;

public class VpnConnectListener extends b_2 {
    public final ConnectionHandler activity;
    public VpnConnectListener(ConnectionHandler mainActivity) {
        activity = mainActivity;
    }

    /**
     * Preparation runs before connect, as in ContentsConnectListener.
     */
    @Override
    public void b() {
        activity.contents.prepareConnection();
        activity.contents.connect();
    }

    @Override
    public void c(int errorCode) {
    }

    @Override
    public void e() {
    }

    /**
     * Same branch as VpnDisconnectListener.f: vpn.f() when vpn.a() holds, else vpn.b with a
     * freshly built d_2.
     */
    @Override
    public void f() {
        if (activity.contents.vpn.a()) {
            activity.contents.vpn.f();
        }else {
            a_2 listener = new a_2();
            // Same fixed id as in VpnDisconnectListener; keep both in step.
            listener.a.d.add("91b511f6-d4ab-4a6b-94fa-e538dfbee85f");
            d_2 con = listener.b();
            activity.contents.vpn.b(con);
        }
    }

    @Override
    public void g() {
    }

    @Override
    public void h() {
    }
}
