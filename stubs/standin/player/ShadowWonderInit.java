/*
 * Stand-in for the native library wonderplayer_init (not shipped): a Robolectric shadow of
 * WonderInit.nativeGetCPUType. It reports this machine's CPU in the library's encoding (low two
 * bits the family, the rest feature flags): x86 with SSE3, or ARM v7 with NEON, both of which the
 * native player supports.
 */
package standin.player;

import com.tencent.smtt.video.WonderInit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WonderInit.class)
public class ShadowWonderInit {

    @Implementation
    protected static int nativeGetCPUType() {
        String arch = System.getProperty("os.arch", "").toLowerCase();
        if (arch.contains("86") || arch.contains("amd64")) {
            return (0x01 << 2) | WonderInit.ANDROID_CPU_FAMILY_X86;
        }
        return (0x04 << 2) | WonderInit.ANDROID_CPU_FAMILY_ARM;
    }
}
