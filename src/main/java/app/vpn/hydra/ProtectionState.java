/*
 * Holds an int-to-int map and an int-to-string-set map, with no behaviour.
 */
package app.vpn.hydra;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Set;

public class ProtectionState {
    public SparseIntArray intMap = new SparseIntArray();
    public SparseArray<Set<String>> tagSets = new SparseArray<>();
}
