package esq165.co.id;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * The app as Robolectric hosts it (found by name as Test + the manifest's application): the
 * Android builds of Fresco's native libraries cannot load on the JVM, so Fresco runs on Java memory.
 * The host makes an Application per test in one JVM, while the Facebook SDK keeps the first one it
 * was given: it is pointed at this one.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        try {
            Field sdkContext = FacebookSdk.class.getDeclaredField("applicationContext");
            sdkContext.setAccessible(true);
            sdkContext.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
