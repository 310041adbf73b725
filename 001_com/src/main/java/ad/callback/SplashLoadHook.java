/*
 * Lancet hook that inserts invokeSplashLoadSuccess into onSplashLoadSuccess of the named target
 * class. It runs the wrapper's load-success notification and logs any Throwable instead of letting
 * it spread into the host callback.
 */
package ad.callback;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.torbedor.utils.LOG;

class SplashLoadHook {
    private SplashLoadHook() {
    }

    @Insert(mayCreateSuper = false)
    @TargetClass(scope = Scope.SELF, value = "com.ae.i.k.t.b.b.b")
    @TargetMethod(methodName = "onSplashLoadSuccess")
    static void invokeSplashLoadSuccess(CsjSplashListenerWrapper csjSplashListenerWrapper) {
        try {
            csjSplashListenerWrapper.notifySplashLoadSuccess();
        } catch (Throwable t) {
            LOG.e(t);
        }
    }
}
