/*
 * One page of an OpenGL ES 1.x page-flip animation, holding front and back half-quads, texture
 * coordinates, per-vertex shading and a texture filled from a bitmap. Pages are linked by index
 * through the renderer: drawPage folds its front half by the previous page's angle and its back
 * half by its own angle, so neighbouring pages share a fold. beginFlip sets a target angle of 0 or
 * π and a start time, which getProgress turns into a fraction from 0.001 to 1; setAngle clamps the
 * angle and tells the next page. setBitmap stores a bitmap that uploadTexture later copies into a
 * GL texture and recycles. Texture-coordinate buffers are locked while they are written or drawn.
 */
package flipboard.app.flipping;

import android.util.Log;

import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SinglePage {
	public SinglePage getNextPage() {
		return renderer.getPage(index + 1);
	}

	public SinglePage getPreviousPage() {
		return renderer.getPage(index - 1);
	}

	/**
	 * Direct, native-order buffers from allocateBuffers, refilled from the arrays below before GL
	 * reads them.
	 */
	public FloatBuffer vertexBuffer, backVertexBuffer;
	public FloatBuffer texCoordBuffer, backTexCoordBuffer;
	public FloatBuffer colorBuffer, secondColorBuffer;
	/**
	 * Four vertices of x, y, z each, drawn as a triangle strip.
	 */
	public float[] backVertices = new float[12];
	public float[] vertices = new float[12];
	/**
	 * Four vertices of RGBA each; only RGB is rewritten per frame, and alpha stays 1 from
	 * allocateBuffers.
	 */
	public final float[] colors = new float[16];
	public final float[] secondColors = new float[16];

	/**
	 * Four vertices of u, v each.
	 */
	public final float[] texCoords = new float[8];
	public final float[] backTexCoords = new float[8];

	public int drawCount = 0;
	public int updateCount = 0;

	/**
	 * Both start true and are cleared together by setBitmap.
	 */
	public boolean released = true;
	public boolean placeholder = true;

	public void onAngleChanged(float value) {
		// OVERRIDE IN SUBCLASSES
	}

	/**
	 * Kept within 0..π by setAngle.
	 */
	public float angle = (float) Math.PI;

	public long flipStartTime;
	public float endAngle;
	public float targetAngle;

	/**
	 * Part of a flip's duration by which a chained flip waits after its neighbour starts: 0.1 *
	 * 375 ms gives 37 ms.
	 */
	public static float flipDelayFactor = 0.1f;
	/**
	 * Part of a flip's duration between the starts of two chained flips, used to work out how many
	 * chained flips to animate.
	 */
	public static final float FLIP_STEP = 0.1f;
	public final FlipTransitionBase transition;
	public OpenGLTransitionRenderer renderer;

	public FloatBuffer getTexCoordBuffer() {
		// Text pages use the shared TextPage buffers, so updateGeometry on a text page writes into
		// those shared buffers.
		if (isText) {
			return TextPage.unitVertices;
		}
		return texCoordBuffer;
	}

	public FloatBuffer getBackTexCoordBuffer() {
		if (isText) {
			return TextPage.unitTexCoords;
		}
		return backTexCoordBuffer;
	}

	public int extent;
	public float offsetX;
	public float offsetY;
	public int textureWidth;
	public int textureHeight;
	public int pageWidth;
	public int pageHeight;
	public boolean horizontal;
	public int index;
	public boolean isText = false;
	public boolean needsEvenSize;

	public boolean hasContent;
	public boolean textureDirty;

	public float getWidth() {
		return pageWidth;
	}

	public float getHeight() {
		return pageHeight;
	}

	/**
	 * A value of 0 means the page has no GL texture.
	 */
	public int[] textureIds = new int[1];
	public FlippingBitmap bitmap;
	public float flipDuration;
	public boolean reversed;
	public volatile boolean animating;
	public int layer = -1;
	public boolean hasPendingFlip;
	public FlipUtil.Direction direction;
	public boolean hasBitmap() {
		return bitmap != null;
	}

	public boolean isRenderable() {
		// Needs both this page and its previous page at rest, plus an uploaded texture.
		return isSettled() && textureIds[0] != 0;
	}

	public SinglePage(FlipTransitionBase transition, OpenGLTransitionRenderer renderer) {
		this.transition = transition;
		this.renderer = renderer;
		allocateBuffers();
	}

	public void updateGeometry() {
		// Without non-power-of-two support, a 300x500 page gets a 512x512 texture, giving endU =
		// 300/512 ≈ 0.586 and endV = 500/512 ≈ 0.977. With support, 301x500 becomes 302x500.
		if (!renderer.nonPowerOfTwoSupported) {
			textureWidth = JavaUtil.nextPowerOfTwo(pageWidth);
			textureHeight = JavaUtil.nextPowerOfTwo(pageHeight);
			needsEvenSize = true;
		} else {
			textureWidth = pageWidth;
			textureHeight = pageHeight;
			if ((textureWidth & 1) == 1) {
				// round odd sizes up to even
				needsEvenSize = true;
				textureWidth++;
			}
			if ((textureHeight & 1) == 1) {
				needsEvenSize = true;
				textureHeight++;
			}
		}

		float textureEndU = isText ? (float)extent / (float)renderer.frontBounds.width() : (float)pageWidth / (float)textureWidth;
		float textureEndV = isText ? (float)pageHeight / (float)renderer.frontBounds.height() : (float)pageHeight / (float)textureHeight;

		// Horizontal pages split the image at v = 0.5, with the front taking the top half and the
		// back the bottom; vertical pages split it at u = 0.5, with the front on the left.
		if (horizontal) {
			texCoords[0] = 1;
			texCoords[1] = 0;
			texCoords[2] = 0;
			texCoords[3] = 0;
			texCoords[4] = 1;
			texCoords[5] = 0.5f;
			texCoords[6] = 0;
			texCoords[7] = 0.5f;
			backTexCoords[0] = 1;
			backTexCoords[1] = 0.5f;
			backTexCoords[2] = 0;
			backTexCoords[3] = 0.5f;
			backTexCoords[4] = 1;
			backTexCoords[5] = 1;
			backTexCoords[6] = 0;
			backTexCoords[7] = 1;
		} else {
			texCoords[0] = 0;
			texCoords[1] = 0;
			texCoords[2] = 0;
			texCoords[3] = 1;
			texCoords[4] = 0.5f;
			texCoords[5] = 0;
			texCoords[6] = 0.5f;
			texCoords[7] = 1;
			backTexCoords[0] = 0.5f;
			backTexCoords[1] = 0;
			backTexCoords[2] = 0.5f;
			backTexCoords[3] = 1;
			backTexCoords[4] = 1;
			backTexCoords[5] = 0;
			backTexCoords[6] = 1;
			backTexCoords[7] = 1;
		}

		// Even slots hold u and odd slots hold v, so the coordinates are scaled to the used part
		// of the texture.
		for (int i = 0; i < texCoords.length; i++) {
			if (i % 2 == 0) {
				texCoords[i] *= textureEndU;
				backTexCoords[i] *= textureEndU;
			} else {
				texCoords[i] *= textureEndV;
				backTexCoords[i] *= textureEndV;
			}
		}

		FloatBuffer frontTexBuffer = getTexCoordBuffer();
		// The lock is shared with drawPage, so GL never reads a half-written buffer; the position
		// goes back to 0 for the reader.
		synchronized(frontTexBuffer) {
			frontTexBuffer.put(texCoords);
			frontTexBuffer.position(0);
		}
		FloatBuffer backTexBuffer = getBackTexCoordBuffer();
		synchronized(backTexBuffer) {
			backTexBuffer.put(backTexCoords);
			backTexBuffer.position(0);
		}
	}

	public void invalidateTexture(GL10 gl) {
		// Forgets the texture id, so the next uploadTexture takes or generates a new one.
		textureIds[0] = 0;
		releaseBitmap();
		hasContent = false;
		released = true;
	}

	public void drawPage(GL10 gl) {
		if (vertices == null) {
			return;
		}
		drawCount++;
		gl.glPushMatrix();
		gl.glTranslatef(offsetX, -offsetY, 0);

		if (isText) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// Text pages draw from the renderer's shared texture, not their own.
			int[] textId = renderer.getTextureIds();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textId[0]);
		} else {
			if (textureIds[0] != 0) {
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			} else {
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}

		// Both angles are mirrored from π. If the previous page is at π, previousAngle is 0, so
		// p4u = 0 and p4v = -u and the front half lies flat; if it is at π/2, the outer edge
		// stands out along z at distance u = size/2.
		float previousAngle = (float) Math.PI - getPreviousAngle();
		float nextAngle = (float) Math.PI - angle;

		float size = horizontal ? pageHeight : pageWidth;

		float u = size / 2;
		float p4u = (float) (Math.sin(previousAngle) * u);
		float p4v = (float) (-Math.cos(previousAngle) * u);
		float p5u = (float) (Math.sin(nextAngle) * u);
		float p5v = (float) (Math.cos(nextAngle) * u);
		if (horizontal) {
			vertices[1] = vertices[1 + 3] = p4v;
			vertices[2] = vertices[2 + 3] = p4u;
			vertices[1 + 6] = vertices[1 + 9] = 0;
			vertices[2 + 6] = vertices[2 + 9] = 0;

			float width_2 = pageWidth / 2f;
			vertices[0] = vertices[0 + 6] = width_2;
			vertices[0 + 3] = vertices[0 + 9] = -width_2;

			backVertices[0] = backVertices[0 + 6] = width_2;
			backVertices[0 + 3] = backVertices[0 + 9] = -width_2;
			backVertices[1] = backVertices[1 + 3] = 0;
			backVertices[2] = backVertices[2 + 3] = 0;
			backVertices[1 + 6] = backVertices[1 + 9] = -p5v;
			backVertices[2 + 6] = backVertices[2 + 9] = p5u;

		} else {
			vertices[0] = vertices[0 + 3] = -p4v;
			vertices[2] = vertices[2 + 3] = p4u;
			vertices[0 + 6] = vertices[0 + 9] = 0;
			vertices[2 + 6] = vertices[2 + 9] = 0;

			float height_2 = pageHeight / 2f;
			vertices[1] = vertices[1 + 6] = height_2;
			vertices[1 + 3] = vertices[1 + 9] = -height_2;

			backVertices[1] = backVertices[1 + 6] = height_2;
			backVertices[1 + 3] = backVertices[1 + 9] = -height_2;
			backVertices[0] = backVertices[0 + 3] = 0;
			backVertices[2] = backVertices[2 + 3] = 0;
			backVertices[0 + 6] = backVertices[0 + 9] = p5v;
			backVertices[2 + 6] = backVertices[2 + 9] = p5u;
		}

		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		backVertexBuffer.put(backVertices);
		backVertexBuffer.position(0);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glFrontFace(GL10.GL_CCW);

		// Darkening: at angle 0, s1d = 1 - 1*0.6 = 0.4; past π/2, s2d = 1 - sin(angle)*0.075,
		// which stays at least 0.925.
		float s = 0.075f;
		float av = 0.6f;
		float s1d;
		float s2d;
		if (angle < (float) (Math.PI / 2)) {
			s1d = (float) (1 - Math.cos(angle) * av);
			s2d = 1;
		} else {
			s2d = (float) (1 - Math.sin(angle) * s);
			s1d = 1;
		}
		float previousAngle2 = getPreviousAngle();
		float previousFront = 1;
		float previousBack;
		// A previous page at π gives previousBack = cos(π)*0.6 + 1 = 0.4.
		if (previousAngle2 > (float) (Math.PI / 2)) {
			previousBack = (float) (Math.cos(previousAngle2) * av + 1);
		} else {
			previousFront = (float) (1 - Math.sin(previousAngle2) * s);
			previousBack = 1;
		}
		// Vertices 0 and 1 sit at the folded edge and 2 and 3 at the hinge, which also takes the
		// previous page's front shading.
		colors[0] = colors[1] = colors[2] = colors[4] = colors[5] = colors[6] = s1d;
		colors[8] = colors[9] = colors[10] = colors[12] = colors[13] = colors[14] = s1d * previousFront;
		colorBuffer.put(colors);
		colorBuffer.position(0);

		// need to ensure we don't mess with the texCoordBuffer while we're drawing. Namely, don't update it in the middle of the loop
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		synchronized(getTexCoordBuffer()) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getTexCoordBuffer());
			// 12 floats / 3 gives 4 strip vertices, which is two triangles.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		}

		secondColors[0] = secondColors[1] = secondColors[2] = secondColors[4] = secondColors[5] = secondColors[6] = s2d * previousBack;
		secondColors[8] = secondColors[9] = secondColors[10] = secondColors[12] = secondColors[13] = secondColors[14] = previousBack;
		try {
			// If the buffer's position was left away from 0, the first put overflows, so the write
			// is retried from 0 once.
			secondColorBuffer.put(secondColors);
		} catch (BufferOverflowException e) {
			try {
				// retry from the start of the buffer
				secondColorBuffer.position(0);
				secondColorBuffer.put(secondColors);
			} catch (BufferOverflowException e1) {
				throw new IllegalStateException("SinglePage.draw secondColors.length=" + secondColors.length + ";limit=" + secondColorBuffer.limit() + ";position=" + secondColorBuffer.position());
			}
		}
		secondColorBuffer.position(0);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, secondColorBuffer);
		synchronized(getBackTexCoordBuffer()) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getBackTexCoordBuffer());
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, backVertices.length / 3);
		}

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glPopMatrix();
	}

	public void setGeometry(boolean horizontal, int w, int h, int extent, int horizontalScreenSize, float offsetX, float offsetY) {
		this.horizontal = horizontal;

		pageWidth = w;
		pageHeight = h;
		this.extent = extent;

		// With extent 1000, w 500 and offsetX 0, offsetX becomes -500 + 250 = -250; with
		// horizontalScreenSize 800, h 400 and offsetY 0, offsetY becomes -200, and drawPage
		// translates by its negation.
		this.offsetY = -horizontalScreenSize / 2f + h / 2f + offsetY;
		this.offsetX = -extent / 2f + w / 2f + offsetX;
		updateGeometry();
	}

	public void allocateBuffers() {
		// Sets alpha and all channels to 1; per-frame shading rewrites only RGB.
		for (int i = 0; i < colors.length; i++) {
			secondColors[i] = colors[i] = 1;
		}

		// Four bytes per float for every array.
		ByteBuffer cb = ByteBuffer.allocateDirect(colors.length * 4);
		cb.order(ByteOrder.nativeOrder());
		colorBuffer = cb.asFloatBuffer();

		ByteBuffer cb2 = ByteBuffer.allocateDirect(colors.length * 4);
		cb2.order(ByteOrder.nativeOrder());
		secondColorBuffer = cb2.asFloatBuffer();

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		backTexCoordBuffer = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(backVertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		backVertexBuffer = byteBuf.asFloatBuffer();
	}

	public void startFlip(FlipUtil.Direction direction, boolean changePage, float velocity) {
		// Horizontal flips take 375 ms and vertical ones 300 ms.
		beginFlip(direction, changePage, velocity, horizontal ? 375 : 300, true);
	}

	public void beginFlip(FlipUtil.Direction direction, boolean changePage, float velocity, int duration, boolean useDelay) {
		flipDuration = duration;
		this.direction = direction;
		float nextY;
		// Speeds below 0.006 are nudged toward the nearer rest side: an angle past π/2 gives
		// +0.006, which targets π. Faster speeds are capped at ±0.1, so 0.5 becomes 0.1.
		if (Math.abs(velocity) < 6/1000f) {
			nextY = (getAngle() > (float) (Math.PI / 2)) ? 6 / 1000f : -6 / 1000f;
		} else if (velocity > 0) {
			nextY = Math.min(velocity, 0.1f);
		} else {
			nextY = Math.max(velocity, -0.1f);
		}
		if (changePage) {
			// NEXT with a negative step, or PREVIOUS with a positive one, counts as reversed and
			// reports onFlipStarted; touch is then set from reversed.
			if (this.direction == FlipUtil.Direction.NEXT) {
				if (nextY < 0) {
					transition.onFlipStarted(FlipUtil.Direction.NEXT);
					reversed = true;
				} else {
					reversed = false;
				}
			} else {
				if (nextY > 0) {
					transition.onFlipStarted(FlipUtil.Direction.PREVIOUS);
					reversed = true;
				} else {
					reversed = false;
				}
			}
			transition.enableTouch(reversed);
		}

		if (nextY > 0) {
			targetAngle = (float) Math.PI;
		} else {
			targetAngle = 0;
		}
		endAngle = angle + nextY;
		flipStartTime = System.currentTimeMillis();
		// A chained flip starts no earlier than its neighbour's start plus the delay: if the
		// neighbour started at T and the duration is 300, the start is T + 30 ms.
		SinglePage relativePage = direction == FlipUtil.Direction.NEXT ? getPreviousPage() : getNextPage();
		if (relativePage != null && relativePage.hasPendingFlip) {
			flipStartTime = useDelay ? Math.max(System.currentTimeMillis(), relativePage.flipStartTime + (int) (flipDelayFactor * duration)) : Math.max(System.currentTimeMillis(), relativePage.flipStartTime);
		}
	}

	public boolean isActive() {
		return animating;
	}

	public void setActive(boolean value) {
		animating = value;
	}

	public boolean isSettled() {
		float previousAngle = getPreviousAngle();
		// Both angles must be within 0.001 of 0 or π: angle π with a previous page at 0.0005 is
		// settled, and angle 1.0 is not.
		if ((angle >= (float) Math.PI - 0.001 || angle <= 0.001) && (previousAngle >= (float) Math.PI - 0.001 || previousAngle <= 0.001)) {
			return true;
		}
		return false;
	}
	public float getProgress() {
		// With flipDuration 300, 150 ms elapsed gives 0.5; before the start time the value is held
		// at 0.001.
		return JavaUtil.clampFloat((System.currentTimeMillis() - flipStartTime) / flipDuration, 0.001f, 1f);
	}
	public float getTargetAngle() {
		return targetAngle;
	}

	public void setBitmap(FlippingBitmap bitmap) {
		// Null is ignored. When renderer.noBitmaps is set, the bitmap is recycled at once, yet the
		// page still counts as no longer a placeholder; otherwise the previous bitmap is recycled
		// before being replaced.
		renderer.beginOperation("setBitmap");
		try {
			if (bitmap != null) {
				released = false;
				placeholder = false;
				if (renderer.noBitmaps) {
					ViewScreenshotCreator.recycle(bitmap);
				} else {
					if (this.bitmap != null) {
						ViewScreenshotCreator.recycle(this.bitmap);
					}
					this.bitmap = bitmap;
					renderer.getGlSurfaceView().requestRender();
				}
			}
		} finally {
			renderer.endOperation();
		}
	}

	public void uploadTexture(GL10 gl) {
		System.currentTimeMillis();
		// Refreshes the texture size first, since the texture allocation below depends on it.
		updateGeometry();
		renderer.beginOperation("load gl texture");
		boolean dontDraw = false;
		try {
			if (bitmap != null) {
				if (textureHeight != 0 && textureWidth != 0) {
					if (textureIds[0] == 0) {
						int id = renderer.takeTexture(textureWidth, textureHeight);
						// A texture taken from the renderer skips the extra draw after upload.
						if (id != 0) {
							textureIds[0] = id;
							dontDraw = true;
						}
					}
					// When padded, the texture is allocated at the full padded size with no data,
					// and the bitmap is copied into its corner.
					if (needsEvenSize) {
						if (textureIds[0] == 0) {
							gl.glGenTextures(1, textureIds, 0);
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
							gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
							gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
						} else {
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
						}
						gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.getWidth(), bitmap.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getPixelBuffer());
					} else {
						if (textureIds[0] == 0) {
							gl.glGenTextures(1, textureIds, 0);
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
							gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getPixelBuffer());
						} else {
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
							gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.getWidth(), bitmap.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getPixelBuffer());
						}
					}
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
					// After upload, the bitmap is recycled and cleared, so a later call without
					// setBitmap uploads nothing.
					ViewScreenshotCreator.recycle(bitmap);
					bitmap = null;
				} else {
					// With a zero size, the method returns after the finally block, keeps the
					// bitmap and skips the draw.
					Log.w("flipping", Format.format("Size is 0 for page %s while trying to load a bitmap", index));
					return;
				}
			}
		} finally {
			renderer.endOperation();
		}

		if (!dontDraw) {
			// Draws the page once, shifted along x by twice the extent, then restores the matrix.
			gl.glPushMatrix();
			gl.glTranslatef(extent * 2, 0, 0);
			drawPage(gl);
			gl.glPopMatrix();
		}
	}

	public void releaseBitmap() {
		renderer.beginOperation("release bitmap");
		try {
			if (bitmap != null) {
				ViewScreenshotCreator.recycle(bitmap);
				bitmap = null;
			}
		} finally {
			renderer.endOperation();
		}
	}

	public void setAngle(float angle) {
		updateCount++;
		// Clamped to 0..π: 3.5 becomes π and -0.2 becomes 0.
		final float angle2 = Math.min((float) Math.PI, Math.max(0, angle));
		boolean changed = this.angle != angle2;
		this.angle = angle2;
		if (changed) {
			renderer.getGlSurfaceView().requestRender();
			// The next page folds its front half by this angle through getPreviousAngle, so it is
			// told only on a real change.
			SinglePage relativePage = getNextPage();
			if (relativePage != null) {
				relativePage.onAngleChanged(angle2);
			}
		}
	}

	public float getAngle() {
		return angle;
	}

	public float getPreviousAngle() {
		SinglePage relativePage = getPreviousPage();
		if (relativePage != null) {
			return relativePage.getAngle();
		}
		// A page with no previous page acts as if the previous page lies at 0.
		return 0;
	}

	public float getEndAngle() {
		return endAngle;
	}

	public boolean hasTextureId() {
		return textureIds[0] != 0;
	}
}
