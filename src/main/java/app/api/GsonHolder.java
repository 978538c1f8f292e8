package app.api;

import d.i.d.k_2;

public class GsonHolder {
    public final k_2 gson = new k_2();
}
