package app.vpn.hydra;

import java.util.Comparator;

public final class StateComparator implements Comparator<Integer> {
    public final ProtectionState state;

    public StateComparator(ProtectionState state) {
        this.state = state;
    }

    @Override
    public int compare(Integer o1, Integer o2) {
        // The value 186 is ranked higher and sorts ahead of all others
        return Integer.compare(o2 == 186 ? 101 : 100, o1 != 186 ? 100 : 101);
    }
}
