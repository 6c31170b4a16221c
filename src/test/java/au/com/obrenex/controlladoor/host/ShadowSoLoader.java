package au.com.obrenex.controlladoor.host;

import android.content.Context;

import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** There are no native libraries to load on the JVM, so SoLoader's set-up does nothing. */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, ExternalSoMapping externalSoMapping) {
    }
}
