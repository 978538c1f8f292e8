/*
 * Transport subclass that keeps a proxy service reference and passes the response observer up to
 * BaseTransport's constructor. It adds no methods of its own.
 */
package app.vpn.service.proxy;

import com.anchorfree.vpnsdk.transporthydra.proxyservice.HydraProxyService;

import d.d.b.callback.ResponseObserver;
import app.sdk.util.BaseTransport;

public class HydraProxyTransport extends BaseTransport {

    public final HydraProxyService service;

    public HydraProxyTransport(HydraProxyService service, ResponseObserver callback) {
        super(callback);
        this.service = service;
    }

}
