package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity.ConnectionHandler;

import d.i.b.a.a.b_2;
import d.i.b.a.a.d_2;
import d.i.b.a.a.d_2.a_2;

public class VpnDisconnectListener extends b_2 {
    public final ConnectionHandler activity;
    public VpnDisconnectListener(ConnectionHandler mainActivity) {
        activity = mainActivity;
    }

    /**
     * Calling b disconnects; it does not connect.
     */
    @Override
    public void b() {
        activity.contents.disconnect();
    }

    @Override
    public void c(int errorCode) {
    }

    @Override
    public void e() {
    }

    /**
     * If vpn.a() is true, vpn.f() is called; otherwise a d_2 is built with this fixed id added and
     * handed to vpn.b.
     */
    @Override
    public void f() {
        if (activity.contents.vpn.a()) {
            activity.contents.vpn.f();
        }else {
            a_2 listener = new a_2();
            // Same fixed id as in VpnConnectListener; keep both in step.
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
