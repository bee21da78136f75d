package live;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The GL version string a GLES 3 device reports; Robolectric's GL has none. */
@Implements(GLES10.class)
public class ShadowGLES10Device {
    @Implementation
    protected static String glGetString(int name) {
        return name == GLES10.GL_VERSION ? "OpenGL ES 3.0" : "";
    }
}
