package app.vpn.service;

import d.d.a.g_2;
import d.d.a.i_2;

/**
 * Returns the captured task, ignoring the one it continues
 */
public final class ResultPassAction implements g_2 {
    /**
     * The task captured at construction is always returned, whatever the continued task was.
     */
    public final i_2 result;
    public ResultPassAction(i_2 result) {
        this.result = result;
    }
    @Override
    public final Object a(i_2 task) {
        return result;
    }
}
