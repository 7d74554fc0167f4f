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

/**
 * CubeMapRenderer
 *
 * 职责：
 *  - 根据输入的 bitmap 和相机参数渲染立方体
 *  - 若开启 edgeEnabled，会从 bitmap 的左侧中间区域采样生成 EdgeMask
 *  - 使用 OffscreenSurface 在 GPU 上渲染为离屏 bitmap
 *
 * 约定：
 *  - bitmap 需为非 Null，否则直接抛异常
 *  - edgeEnabled 表示是否启用边缘特效
 *  - renderSize 输出渲染尺寸（像素）
 *  - cropRectF 立方体在输出中所占的区域
 */

public class CubeMapRenderer {
	public CubeMapRenderer() {
	}

	/**
	 * Example: a 1000x600 bitmap gives a 5x3 strip copied from (5, 298) to (10, 301), then
	 * darkened. It textures the side faces.
	 */
	public final Bitmap buildEdgeMask(Bitmap bmp) {
		// 边缘遮罩条宽：以宽度的 1/200，最小为 1
		int maskWidth = Math.max(1, Math.round(bmp.getWidth() / 200f));
		// 边缘遮罩条高：以高度的 1/200，最小为 1
		int maskHeight = Math.max(1, Math.round(bmp.getHeight() / 200f));
		// 从左侧采样的子矩形
		Rect edgeRect = new Rect(0, 0, maskWidth, maskHeight);
		// 将采样矩形垂直居中偏移到图像中线
		edgeRect.offsetTo(maskWidth, (bmp.getHeight() - maskHeight) / 2);
		// 掩码输出 Bitmap（ARGB_8888 以支持 alpha）
		Bitmap mask = Bitmap.createBitmap(edgeRect.width(), edgeRect.height(), Bitmap.Config.ARGB_8888);
		// 绑定画布以便绘制掩码
		Canvas maskCanvas = new Canvas(mask);
		// 采样像素颜色（用于判断是否非透明）
		int pixel = bmp.getPixel(edgeRect.centerX(), edgeRect.centerY());
		// 若该像素非透明：抽取边缘区域并叠加半透明黑色，生成变暗的边缘效果
		if (pixel != Color.TRANSPARENT) {
			// 从原图中拷贝边缘区域到掩码
			maskCanvas.drawBitmap(bmp, edgeRect, new Rect(0, 0, edgeRect.width(), edgeRect.height()), null);
			// 添加半透明覆盖以达到 Edge 效果
			maskCanvas.drawColor(0x40000000);
		}
		// The mask stays fully transparent when the tested pixel is fully transparent.
		return mask;
	}

	/**
	 * 主渲染函数（同步）
	 *
	 * 注意：
	 *  - 函数包含 GPU 资源的创建与释放
	 *
	 * @param bitmap         输入位图
	 * @param edgeEnabled    是否启用边缘特效（会创建 mask）
	 * @param renderSize       输出渲染尺寸（宽,高）
	 * @param cropRectF      立方体在输出中所占的区域
	 * @param fovYDegrees    垂直视场角
	 * @param eyeX..eyeZ     相机位置
	 * @param lookAtX..Z     相机朝向点
	 * @param cameraZoom     相机缩放值（0 或 1 表示不缩放）
	 * @param cubeSizeRatio  立方体大小系数
	 * @return               生成的立方体 bitmap
	 */
	@Nullable
	public Bitmap renderCubeMap(Bitmap bitmap, boolean edgeEnabled, Size renderSize, RectF cropRectF,
	               float fovYDegrees, float eyeX, float eyeY, float eyeZ, float lookAtX, float lookAtY, float lookAtZ,
	               float cameraZoom, float cubeSizeRatio) {

		int viewW = renderSize.getWidth();
		int viewH = renderSize.getHeight();

		// 创建 EGL 上下文，失败时换用另一组标志重试
		EglCore eglCore;
		try {
			// If the first EGL setup throws, a second flag value is tried. A failure there
			// propagates to the caller.
			eglCore = new EglCore(null, 14);
		} catch (Exception e) {
			eglCore = new EglCore(null, 6);
		}
		// The surface must be current before any GL call below, including texture and program
		// creation.
		OffscreenSurface surface = new OffscreenSurface(eglCore, viewW, viewH);
		surface.makeCurrent();
		CubeGeometry cubeGeometry = new CubeGeometry(CubeGeometry.GeometryType.CUBE);
		ShaderProgram program = new ShaderProgram(ShaderProgram.TextureTarget.TEXTURE_2D);
		// 使用着色器程序
		GLES20.glUseProgram(program.getProgramHandle());

		// textures[1] stays 0 when edges are off; GL ignores the name 0 on deletion.
		int[] textures = new int[2];
		// 默认纹理
		textures[0] = program.createTexture();
		// 将 bitmap 上传到 GPU
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		// 如果启用边缘特效，则构建 mask 并上传
		if (edgeEnabled) {
			// Mirrored wrap makes coordinates outside 0..1 reflect the strip instead of clamping
			// it.
			textures[1] = program.createTextureWithWrap(GLES20.GL_MIRRORED_REPEAT);
			// 上传边缘遮罩纹理
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, buildEdgeMask(bitmap), 0);
		}

		// 定义投影、视图和模型矩阵
		float[] projection = new float[16];
		float[] view = new float[16];
		float[] model = new float[16];

		// 透视投影
		float aspectRatio = 1.0f;
		// Aspect is fixed at 1. The output shape comes from the model matrix scaling x and y
		// separately.
		Matrix.perspectiveM(projection, 0, fovYDegrees, aspectRatio, 0.1f, 200.0f);

		// 视图矩阵（相机）
		Matrix.setLookAtM(view, 0,
				eyeX, eyeY, eyeZ,      // 摄像机位置
				lookAtX, lookAtY, lookAtZ,    // 观测目标位置
				0f, 1f, 0f);       // 上方向

		// 模型矩阵
		float[] rotationMatrix2 = new float[16];
		Matrix.setIdentityM(rotationMatrix2, 0);

		Matrix.setIdentityM(model, 0);
		// 将变换锚点设为屏幕左下角（变换原点）
		// 注意：NDC 原点在中心，所以用 -1,-1 将锚点移动到左下角
		Matrix.translateM(model, 0, -1.0f, -1.0f, 0f); // 锚点：左下角
		// 将 crop 中心位置移动到 cube 中心（以左下角为原点）
		float rx = cropRectF.centerX() / (float) viewW * 2f;        // 映射到左下角坐标系 0..2
		// Example: a view 1000 wide with crop centerX 250 gives rx = 0.5, which after the -1 shift
		// lands at x = -0.5 in normalized coordinates.
		float ry = cropRectF.centerY() / (float) viewH * 2f;        // 映射到左下角坐标系 0..2
		Matrix.translateM(model, 0, rx, ry, 0f);   // 移动到裁剪中心

		float baseSize = Math.min(cropRectF.width() / viewW, cropRectF.height() / viewH);
		// Example: a 500x250 crop in a 1000x1000 view gives scales 0.5 and 0.25, and depth 0.25 *
		// cubeSizeRatio.
		Matrix.scaleM(model, 0, cropRectF.width() / viewW, cropRectF.height() / viewH, baseSize * cubeSizeRatio); // 将 cube 缩放到 crop 大小
		// Zero and one mean no zoom. A negative value is applied and mirrors the cube on all three
		// axes.
		if (cameraZoom != 0 && cameraZoom != 1) {
			Matrix.scaleM(model, 0, cameraZoom, cameraZoom, cameraZoom);
		}

		// 计算 MVP 矩阵
		float[] tempMatrix = new float[16];
		float[] mvpMatrix = new float[16];
		Matrix.multiplyMM(tempMatrix, 0, rotationMatrix2, 0, model, 0);
		Matrix.multiplyMM(mvpMatrix, 0, view, 0, tempMatrix, 0);
		// Final order is projection * view * rotation * model; rotationMatrix2 is identity.
		Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mvpMatrix.clone(), 0);

		// 设置绘制参数
		program.prepareDraw(
				mvpMatrix,
				cubeGeometry.getVertexArray(),
				cubeGeometry.getCoordsPerVertex(),
				cubeGeometry.getVertexStride(),
				TextureParams.IDENTITY_MATRIX,
				cubeGeometry.getTexCoordArray(),
				cubeGeometry.getTexCoordStride()
		);

		GLES20.glViewport(0, 0, viewW, viewH);
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Depth is cleared and tested so that hidden side faces do not paint over nearer ones.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		if (edgeEnabled) {
			// Each face uses getVertexCount() consecutive vertices, so face i starts at i * count.
			// Face 1 gets the image and the rest get the strip.
			for (int i = 0; i < 6; i++) {
				if (i == 1) {        // Render top with image texture
					program.bindTexture(textures[0]);
				} else {            // Render other sides with mask texture
					program.bindTexture(textures[1]);
				}
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i * cubeGeometry.getVertexCount(), cubeGeometry.getVertexCount());
			}
		} else {
			// 只绘制索引为 1 的面
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, cubeGeometry.getVertexCount(), cubeGeometry.getVertexCount());
		}
		// 读取渲染结果
		Bitmap savedBmp = surface.readBitmap();
		// The result is read back before endDraw and the releases, while the context is still
		// current.
		program.endDraw();

		// cleanup GL resources used in this render and release EGL
		program.deleteTextures(textures);
		program.release();
		surface.release();
		eglCore.release();
		return savedBmp;
	}
}
