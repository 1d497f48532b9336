// Stand-in for the system's input injection (InputManagerGlobal.injectInputEvent, which
// Instrumentation.sendKeySync calls), a Robolectric shadow registered in robolectric.properties.
// Robolectric's input manager drops injected events; here each one is delivered to the top window
// on the main thread, as the system delivers a remote-control key.
package standin.input;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import com.tencent.qqbrowsertv.AppHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

@Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        new Handler(Looper.getMainLooper()).post(() -> AppHost.dispatch(event));
        return true;
    }
}
