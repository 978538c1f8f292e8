package d.d.b.callback;

import app.vpn.status.HydraException;

/**
 * Observer for completion or a HydraException; NOOP is a shared instance that ignores both calls,
 * for callers that need no notification.
 */
public interface ResponseObserver {
   void onError(HydraException e);
   void complete();


   ResponseObserver NOOP = new ResponseObserver() {
      @Override
      public void onError(HydraException e) {
      }

      @Override
      public void complete() {
      }
   };
}
