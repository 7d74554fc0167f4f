/*
 * Static GLES 2.0 helpers that must run on a thread with a current GL context. They build shader
 * programs from source, upload bitmaps as mipmapped textures, bind those textures to sampler
 * uniforms and read the framebuffer back into a Bitmap. createProgram chains compileShader into
 * linkProgram. The ids from createTextures are what bindTextures takes, paired by index with
 * uniform names. Returned handles are the raw GL ids as generated.
 */
package gl.egl;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

final public class GlUtils {
    /**
     * Texture i goes on unit GL_TEXTURE0 + i and the sampler named textureNames[i] is set to i, so
     * textureNames must be at least as long as textures; e.g. textures {7, 9} with names {"a",
     * "b"} puts 7 on unit 0 and 9 on unit 1. glUniform1i writes to the program currently in use,
     * so program must already be active.
     */
    public static void bindTextures(int program, int[] textures, String[] textureNames) {
        for (int i = 0; i < textures.length; i++) {
            glActiveTexture(GL_TEXTURE0 + i);
            glBindTexture(GL_TEXTURE_2D, textures[i]);
            glUniform1i(glGetUniformLocation(program, textureNames[i]), i);
        }
    }

    public static int compileShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        return shader;
    }

    public static Bitmap readPixelsToBitmap(int width, int height) {
        // E.g. 100x50 gives 100 * 50 * 4 = 20000 bytes.
        int size = width * height * 4;  // 4 bytes per pixel (RGBA)
        java.nio.ByteBuffer pixelBuffer = java.nio.ByteBuffer.allocateDirect(size);
        pixelBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);

        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // Resets the position to zero so the copy below starts at the first pixel byte.
        pixelBuffer.rewind();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixelBuffer);

        return bitmap;
    }

    /**
     * Direct buffer of 4 bytes per float in native order, as GL needs for client-side arrays; the
     * position is reset to 0 after put so a later glVertexAttribPointer reads from the first
     * element.
     */
    public static FloatBuffer toFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public static float[] createIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static int linkProgram(int vertexShader, int fragmentShader) {
        int program = glCreateProgram();
        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);
        return program;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        return linkProgram(compileShader(GL_VERTEX_SHADER, vertexSource),
            compileShader(GL_FRAGMENT_SHADER, fragmentSource));
    }

    /**
     * Each bitmap gets its own texture with edge clamping, trilinear minification and generated
     * mipmaps, and the texture is unbound afterwards so later calls do not alter it. Recycling
     * only happens after texImage2D has uploaded the pixels. Ids come back in list order; an empty
     * list yields an empty array.
     */
    public static int[] createTextures(List<Bitmap> bitmaps, boolean recycleSource) {
        int[] textures = new int[bitmaps.size()];
        glGenTextures(bitmaps.size(), textures, 0);
        for (int i = 0; i < bitmaps.size(); i++) {
            glBindTexture(GL_TEXTURE_2D, textures[i]);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmaps.get(i), 0);
            glGenerateMipmap(GL_TEXTURE_2D);
            glBindTexture(GL_TEXTURE_2D, 0);
            if (recycleSource) {
                bitmaps.get(i).recycle();
            }
        }
        return textures;
    }
}
