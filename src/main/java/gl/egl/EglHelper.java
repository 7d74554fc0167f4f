/*
 * Sets up and tears down an offscreen EGL pbuffer rendering context through the EGL10 API.
 * getConfigAttribs builds the attribute list that initPbuffer expects. initPbuffer initializes the
 * default display, takes the first matching config and creates a context requesting client version
 * 2. It then creates a pbuffer surface of the given size and makes the pair current on the calling
 * thread. The public egl, display, context and surface fields are filled by initPbuffer and
 * consumed by release, and the initialized flag keeps release from running before a surface
 * exists.
 */
package gl.egl;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper {
    public EGL10 egl;
    public EGLContext context;
    public EGLSurface surface;
    public EGLDisplay display;

    public boolean initialized = false;

    /**
     * Unbinds surface and context from the calling thread first, so neither is current when it is
     * destroyed; the display is terminated last. Clearing the flag makes a second call a no-op.
     */
    public void release() {
        if (!initialized) {
            return;
        }
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        initialized = false;
    }

    public boolean initPbuffer(int[] configAttribs, int width, int height) {
        egl = (EGL10)EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one config is requested; when nothing matches, configs[0] stays null and the
        // check below turns that into a false return.
        egl.eglChooseConfig(display, configAttribs, configs, configs.length, numConfigs);
        EGLConfig config = configs[0];
        if (config == null) {
            return false;
        }

        // Asks for a client API version 2 context; EGL_NONE ends the attribute list.
        int[] contextAttrs = new int[] {
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 
            2, EGL10.EGL_NONE
        };

        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttrs);
        if (context == EGL10.EGL_NO_CONTEXT) {
            return false;
        }

        int[] attrList = new int[] {
            EGL10.EGL_WIDTH, width,
            EGL10.EGL_HEIGHT, height,
            EGL10.EGL_NONE
        };

        // On failure the context made above is destroyed and the display terminated before
        // returning, because initialized is still false and release would skip them.
        surface = egl.eglCreatePbufferSurface(display, config, attrList);
        if(surface == EGL10.EGL_NO_SURFACE) {
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            return false;
        }
        // The flag is set before eglMakeCurrent, so even when making current fails and false is
        // returned, release still tears everything down.
        initialized = true;
        return egl.eglMakeCurrent(display, surface, surface, context);
    }

    /**
     * Both lists ask for pbuffer-capable configs with 8 bits per RGBA channel and an 8-bit depth
     * buffer; ms additionally requests one sample buffer with 4 samples per pixel.
     */
    public int[] getConfigAttribs(boolean ms) {
        int[] configAttribs = null;
        // 64 is EGL_OPENGL_ES3_BIT_KHR
        if (ms) {
            configAttribs = new int[]{
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, 64,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
            };
        } else {
            configAttribs = new int[]{
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, 64,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8,
                EGL10.EGL_NONE 
            };
        }
        return configAttribs;
    }
}
