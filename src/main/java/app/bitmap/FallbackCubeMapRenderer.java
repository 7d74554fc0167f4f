package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Size;

import androidx.annotation.Nullable;

import gl.CubeGeometry;
import gl.EglCore;
import gl.OffscreenSurface;
import gl.ShaderProgram;
import gl.TextureParams;

//立方体渲染（EGL 上下文创建失败时不重试）
public class FallbackCubeMapRenderer {

    /**
     * Same strip as CubeMapRenderer.buildEdgeMask: about 1/200 of each dimension, at least 1 px,
     * offset one strip width from the left and centered vertically. Example: 400x300 gives a 2x2
     * strip at (2, 149).
     */
    public final Bitmap buildEdgeMask(Bitmap bmp) {
        // Define the mask dimensions
        int maskWidth = Math.max(1, Math.round(bmp.getWidth() / 200f));
        int maskHeight = Math.max(1, Math.round(bmp.getHeight() / 200f));
        Rect edgeRect = new Rect(0, 0, maskWidth, maskHeight);
        edgeRect.offsetTo(maskWidth, (bmp.getHeight() - maskHeight) / 2);
        Bitmap mask = Bitmap.createBitmap(edgeRect.width(), edgeRect.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        // In the 400x300 example, the pixel tested is (3, 150). If it is fully transparent, the
        // returned mask stays empty.
        int pixel = bmp.getPixel(edgeRect.centerX(), edgeRect.centerY());
        //采样像素透明时不绘制边缘
        if (pixel != Color.TRANSPARENT) {
            maskCanvas.drawBitmap(bmp, edgeRect, new Rect(0, 0, edgeRect.width(), edgeRect.height()), null);
            maskCanvas.drawColor(0x40000000);
        }
        return mask;
    }

    @Nullable
    public Bitmap renderCubeMap(Bitmap bitmap, boolean edgeEnabled, Size renderSize, RectF cropRectF,
               float fovYDegrees, float eyeX, float eyeY, float eyeZ, float lookAtX, float lookAtY, float lookAtZ,
               float cameraZoom, float cubeSizeRatio) {

        int viewW = renderSize.getWidth();
        int viewH = renderSize.getHeight();

        // No retry here: if this constructor throws, the exception reaches the caller before
        // anything else is allocated.
        EglCore eglCore = new EglCore(null, 14);
        OffscreenSurface offscreenSurface = new OffscreenSurface(eglCore, viewW, viewH);
        // Must be current before the program and textures are created.
        offscreenSurface.makeCurrent();
        CubeGeometry cubeGeometry = new CubeGeometry(CubeGeometry.GeometryType.CUBE);
        // 贴图参数
        ShaderProgram.TextureTarget target = ShaderProgram.TextureTarget.TEXTURE_2D;
        ShaderProgram program = new ShaderProgram(target);
        // Set up shader program
        GLES20.glUseProgram(program.getProgramHandle());

        int[] textures = new int[2];
        textures[0] = program.createTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // textures[1] keeps 0 when edges are off; deleting name 0 is ignored by GL.
        if (edgeEnabled) {
            textures[1] = program.createTextureWithWrap(GLES20.GL_MIRRORED_REPEAT);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, buildEdgeMask(bitmap), 0);
        }

        // Define projection, view, and model matrices
        float[] projection = new float[16];
        float[] view = new float[16];
        float[] model = new float[16];

        // Set up perspective projection matrix
        float aspectRatio = 1.0f;
        // Near 0.1 and far 200 bound the eye distance at which the cube stays visible.
        Matrix.perspectiveM(projection, 0, fovYDegrees, aspectRatio, 0.1f, 200.0f);

        // Set up view matrix (camera position)
        Matrix.setLookAtM(view, 0,
                eyeX, eyeY, eyeZ,      // Camera position
                lookAtX, lookAtY, lookAtZ,    // Look-at point
                0.0f, 1.0f, 0.0f);       // Up direction

        // Set up model matrix (scale cube)
        float[] rotationMatrix2 = new float[16];
        Matrix.setIdentityM(rotationMatrix2, 0);

        Matrix.setIdentityM(model, 0);
        // 将变换锚点设为屏幕左下角（变换原点）
        // 注意：NDC 原点在中心，所以用 -1,-1 将锚点移动到左下角
        Matrix.translateM(model, 0, -1f, -1f, 0f); // 锚点：左下角
        // 将 crop 中心位置移动到 cube 中心（以左下角为原点）
        float rx = cropRectF.centerX() / viewW * 2f;        // 映射到左下角坐标系 0..2
        // For centers inside the view, rx and ry range over 0..2. A center at the view midpoint
        // gives 1, which cancels the -1 shift.
        float ry = cropRectF.centerY() / viewH * 2f;        // 映射到左下角坐标系 0..2
        Matrix.translateM(model, 0, rx, ry, 0f);    // 移动到 crop 中心

        float baseSize = Math.min(cropRectF.width() / viewW, cropRectF.height() / viewH);
        // x and y follow the crop's fraction of the view. Depth uses the smaller fraction times
        // cubeSizeRatio.
        Matrix.scaleM(model, 0, cropRectF.width() / viewW, cropRectF.height() / viewH, baseSize * cubeSizeRatio); // 将 cube 缩放到 crop 大小
        // Only positive values other than 1 zoom here; zero and negatives are ignored, whereas
        // CubeMapRenderer applies negatives.
        if (cameraZoom > 0 && cameraZoom != 1)
            Matrix.scaleM(model, 0, cameraZoom, cameraZoom, cameraZoom);

        // Calculate the final Model-View-Projection matrix
        float[] tempMatrix = new float[16];
        float[] mvpMatrix = new float[16];
        Matrix.multiplyMM(tempMatrix, 0, rotationMatrix2, 0, model, 0); // tempMatrix = rotationMatrix2 * model
        Matrix.multiplyMM(mvpMatrix, 0, view, 0, tempMatrix, 0);        // mvpMatrix = view * tempMatrix
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mvpMatrix.clone(), 0);   // mvpMatrix = projection * mvpMatrix

        // Set draw parameters
        program.prepareDraw(mvpMatrix,
                cubeGeometry.getVertexArray(),
                cubeGeometry.getCoordsPerVertex(),
                cubeGeometry.getVertexStride(),
                TextureParams.IDENTITY_MATRIX,
                cubeGeometry.getTexCoordArray(),
                cubeGeometry.getTexCoordStride());

        GLES20.glViewport(0, 0, viewW, viewH);

        // Clear screen and enable depth testing
        GLES20.glClearColor(0, 0, 0, 0);
        // Clearing to alpha 0 leaves everything outside the cube transparent in the read-back
        // bitmap.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        if (edgeEnabled) {
            // Six faces of getVertexCount() vertices each; only face 1 shows the image.
            for (int i = 0; i < 6; i++) {
                if (i == 1) {        // Render top with image texture
                    program.bindTexture(textures[0]);
                } else {            // Render other sides with mask texture
                    program.bindTexture(textures[1]);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i * cubeGeometry.getVertexCount(), cubeGeometry.getVertexCount());
            }
        } else {
            // Render only the face at index 1
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, cubeGeometry.getVertexCount(), cubeGeometry.getVertexCount());
        }
        // Read back the rendered frame
        Bitmap savedBmp = offscreenSurface.readBitmap();
        // The result is read back before endDraw and the releases, while the surface is still
        // current.
        program.endDraw();

        // cleanup GL resources used in this render and release EGL
        program.deleteTextures(textures);
        program.release();
        offscreenSurface.release();
        // Textures and program are deleted while the context still exists, and the context is
        // released last.
        eglCore.release();
        return savedBmp;
    }
}
