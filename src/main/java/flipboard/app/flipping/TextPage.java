/*
 * Draws a small plate quad, with a line of text beside it, over a page in the GL flip rendering.
 * drawPage calls drawTextPage whenever visible is true. That method sizes the plate from the
 * renderer's back bounds on first use and eases the plate's angle2 toward targetAngle2. When
 * setText or releaseBitmap has raised needsRender, it also lays out a TextView, screenshots it and
 * uploads it as a second texture. The vertex and texture-coordinate buffers are static and shared
 * by every instance, and subclasses place the plate through offsetX2/offsetY2 and pick
 * targetAngle2 and text as the page angle changes.
 */
package flipboard.app.flipping;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import flipboard.toolbox.JavaUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class TextPage extends SinglePage {
	public final float margin;
	public float textWidth, textHeight;
	public boolean visible = true;

	public float angle2 = 0f;
	public float targetAngle2 = 0f;
	public long lastUpdateTime;
	public int[] textureIds2 = new int[1];
	public final Typeface typeface;
	public float offsetX2, offsetY2;
	public String text;
	public boolean needsRender = false;

	/**
	 * Static, so every TextPage reads the same contents; whichever instance last ran
	 * updatePlateGeometry or rebuilt its text texture sets what all of them draw with.
	 */
	public static final FloatBuffer unitVertices;
	public static final FloatBuffer textVertices;
	public static final FloatBuffer pageVertices;
	public static final FloatBuffer textTexCoords;
	public static final FloatBuffer pageTexCoords;
	public static final FloatBuffer unitTexCoords;

	static {
		// Store vertices and texture co-ordinates in GL-compatible buffers.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(32);
		// 32 bytes hold 8 floats, four 2D texture coordinates; the 4*4*3 buffers hold 12 floats,
		// four 3D vertices. Native byte order lets GL read the direct buffers as they are.
		byteBuf.order(ByteOrder.nativeOrder());
		unitVertices = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		unitTexCoords = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(4 * 4 * 3);
		byteBuf.order(ByteOrder.nativeOrder());
		pageVertices = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		pageTexCoords = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		textTexCoords = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(4 * 4 * 3);
		byteBuf.order(ByteOrder.nativeOrder());
		textVertices = byteBuf.asFloatBuffer();
	}

	public TextPage(FlipTransitionBase manager, OpenGLTransitionRenderer renderer, int margin, Typeface typeface) {
		super(manager, renderer);
		this.typeface = typeface;
		isText = true;
		renderer.getGlSurfaceView().getContext();
		this.margin = margin;
	}

	/**
	 * Also deletes the text texture and zeroes its id so the deleted name is not bound again; the
	 * text is only uploaded again once needsRender is set.
	 */
	@Override
	public void invalidateTexture(GL10 gl) {
		super.invalidateTexture(gl);
		gl.glDeleteTextures(1, textureIds2, 0);
		textureIds2[0] = 0;
	}

	public final void drawTextPage(GL10 gl) {
		// A zero width means the plate has not been sized yet, so its geometry is built on the
		// first draw.
		if (textWidth == 0) {
			updatePlateGeometry();
		}

		if (targetAngle2 != angle2) {
			long currentTime = System.currentTimeMillis();
			if (angle2 != targetAngle2) {
				// Steps 0.8 degrees per elapsed millisecond and clamps at the target, so a turn
				// from 0 to 180 takes 225 ms. The step is measured from lastUpdateTime, which
				// subclasses reset when they change the target so the first step does not jump by
				// a stale gap.
				float angleDelta = 0.8f * (currentTime - lastUpdateTime);
				if (angle2 < targetAngle2) {
					angle2 += angleDelta;
					if (angle2 > targetAngle2) {
						angle2 = targetAngle2;
					}
				} else {
					angle2 -= angleDelta;
					if (angle2 < targetAngle2) {
						angle2 = targetAngle2;
					}
				}
				// Asks for another frame so the animation keeps running until angle2 reaches the
				// target.
				renderer.getGlSurfaceView().requestRender();
			}
			lastUpdateTime = currentTime;
		}
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// The outer matrix moves plate and text to the subclass offset; the inner one rotates only
		// the plate and is popped before the text is drawn, so the text never rotates.
		gl.glPushMatrix();
		gl.glTranslatef(offsetX2, offsetY2, 0f);
		gl.glPushMatrix();
		gl.glRotatef(angle2, 0, 0, 1);

		// The plate uses the renderer's second texture with repeat wrapping, over the shared
		// geometry built in updatePlateGeometry.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.getTextureIds()[1]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pageVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pageTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		// Shares the lock with setText, which raises needsRender; the old text texture is deleted
		// and the text laid out afresh.
		synchronized (this) {
			if (needsRender) {
				gl.glDeleteTextures(1, textureIds2, 0);
				TextView textView = new TextView(transition.getContext());
				textView.setTextColor(Color.WHITE);
				textView.setTypeface(typeface);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setText(text);
				textView.setBackgroundResource(android.R.color.transparent);
				// Width is capped at the room left beside the plate: extent minus plate width and
				// three margins, e.g. extent 720, plate 100, margin 10 gives at most 590 px.
				// Height is capped at pageHeight.
				textView.measure(
						View.MeasureSpec.makeMeasureSpec((int) (extent - (textWidth + 3 * margin)),
							View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.AT_MOST));
				textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
				// If layout gives an empty view, needsRender stays true and the upload is tried
				// again on the next frame.
				if (textView.getWidth() > 0 && textView.getHeight() > 0) {
					FlippingBitmap textBitmap = ViewScreenshotCreator.getInstance(transition.getContext(),
							Color.WHITE).createScreenshot(textView);
					gl.glEnable(GL10.GL_CULL_FACE);

					gl.glGenTextures(1, textureIds2, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds2[0]);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

					// Pad to power-of-two sizes when the renderer only supports those
					float mTextureScaleX2 = 1f;
					float mTextureScaleY2 = 1f;
					// Without non-power-of-two support the texture is allocated at the next power
					// of two and the bitmap copied into its corner; e.g. 300x50 becomes 512x64, so
					// texture coordinates scale to 300/512 and 50/64 and sample only the filled
					// part.
					if (!renderer.nonPowerOfTwoSupported) {
						int textBmpWidth = JavaUtil.nextPowerOfTwo(textBitmap.getWidth());
						int textBmpHeight = JavaUtil.nextPowerOfTwo(textBitmap.getHeight());
						mTextureScaleX2 = (float) textBitmap.getWidth() / (float) textBmpWidth;
						mTextureScaleY2 = (float) textBitmap.getHeight() / (float) textBmpHeight;
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textBmpWidth, textBmpHeight, 0,
								GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
						gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0,
								textBitmap.getWidth(), textBitmap.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
								textBitmap.getPixelBuffer());
					} else {
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
								textBitmap.getWidth(), textBitmap.getHeight(),
								0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, textBitmap.getPixelBuffer());
					}

					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds2[0]);
					// These locals are the TextView's size and shadow the plate fields; the
					// translate after this block still uses the plate's textWidth.
					float textWidth = textView.getWidth();
					float textHeight = textView.getHeight();
					// The quad runs from x 0 to the text width, so its left edge sits at the
					// translate point, and is centred vertically with the top snapped to a whole
					// pixel: height 25 gives a top of 12 and a bottom of -13. Vertex order is
					// right-top, left-top, right-bottom, left-bottom for the triangle strip.
					float[] coords = new float[]{
							textWidth,
							(int) (textHeight / 2f),
							0,

							0f,
							(int) (textHeight / 2f),
							0,

							textWidth,
							(int) (textHeight / 2f) - textHeight,
							0,

							0f,
							(int) (textHeight / 2f) - textHeight,
							0
					};

					textVertices.put(coords);
					textVertices.position(0);

					float texCoords2[] = new float[]{
							mTextureScaleX2, 0f,
							0f, 0f,
							mTextureScaleX2, mTextureScaleY2,
							0f, mTextureScaleY2};

					textTexCoords.put(texCoords2);
					textTexCoords.position(0);
					// Cleared only after a successful upload.
					needsRender = false;
				}
			}
		}

		// Moves past the plate's half width plus one margin, so the text starts a margin beyond
		// the plate's right edge.
		gl.glTranslatef(textWidth / 2f + margin, 0, 0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds2[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glPopMatrix();
	}

	/**
	 * Builds the plate as a quad centred on the origin at the renderer's back-bounds size, with
	 * texture coordinates scaled by textureScale. Subclasses call this first, then set the offsets
	 * from the new size.
	 */
	public void updatePlateGeometry() {
		textWidth = renderer.backBounds.width();
		textHeight = renderer.backBounds.height();
		float coords[] = new float[]{textWidth / 2f, textHeight / 2f, 0.0f,
				textWidth / -2f, textHeight / 2f, 0.0f,
				textWidth / 2f, textHeight / -2f, 0.0f,
				textWidth / -2f, textHeight / -2f, 0.0f};

		pageVertices.put(coords);
		// Rewinds after the put so GL reads from the first float.
		pageVertices.position(0);

		PointF mTextureScale = renderer.textureScale;
		float[] texCoords = new float[]{mTextureScale.x, 0f,
				0f, 0f,
				mTextureScale.x, mTextureScale.y,
				0f, mTextureScale.y};
		pageTexCoords.put(texCoords);
		pageTexCoords.position(0);
	}

	/**
	 * Only flags a rebuild; the texture itself is made in the next drawTextPage.
	 */
	public void setText(String text) {
		this.text = text;
		synchronized (this) {
			needsRender = true;
		}
	}

	@Override
	public void drawPage(GL10 gl) {
		super.drawPage(gl);
		if (visible) {
			drawTextPage(gl);
		}
	}

	/**
	 * Forces the text texture to be built again on the next draw.
	 */
	@Override
	public void releaseBitmap() {
		super.releaseBitmap();
		needsRender = true;
	}

	@Override
	public FloatBuffer getTexCoordBuffer() {
		return unitVertices;
	}

	@Override
	public FloatBuffer getBackTexCoordBuffer() {
		return unitTexCoords;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
