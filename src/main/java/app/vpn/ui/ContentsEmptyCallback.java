package app.vpn.ui;

import com.abb.vpn.Activities.ContentsActivity;

import d.i.b.a.a.o.a_2;

/**
 * Both constructor and callback ignore their input.
 */
public class ContentsEmptyCallback extends a_2 {
    public ContentsEmptyCallback(ContentsActivity contentsActivity) {
    }

    @Override
    public void a() {

    }
}
