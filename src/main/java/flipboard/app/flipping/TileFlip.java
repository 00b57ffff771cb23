package flipboard.app.flipping;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A page that flips between a front and a back page inside a container. flipped stays null until
 * it is set.
 */
public class TileFlip extends SinglePage
{
	public Boolean flipped = null;
	/** TRUE while the view this tile shows has not drawn yet. */
	public Boolean pendingDraw = null;

	public final FlippingContainer container;
	public SinglePage frontPage;
	public SinglePage backPage;

	/**
	 * Static buffers, so every TileFlip shares the same texture coordinates.
	 */
	public static final FloatBuffer vertexBuffer2;
	public static final FloatBuffer texCoordBuffer2;

	static
	{
		// Store vertices and texture co-ordinates in GL-compatible buffers.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer2 = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer2 = byteBuf.asFloatBuffer();
	}


	public TileFlip(FlipTransitionBase manager, OpenGLTransitionRenderer renderer, FlippingContainer container)
	{
		super(manager, renderer);
		this.container = container;
	}

	public void restartAnimation()
	{
		// Restarts the flip from now with an 800 ms duration.
		flipDuration = 800f;
		flipStartTime = System.currentTimeMillis();
	}

	/**
	 * The incoming tile starts unflipped, with its animation clock set from now.
	 */
	public void prepareIncoming()
	{
		flipped = Boolean.FALSE;
		restartAnimation();
	}

	/** The tile this one flips away to show. */
	public void setOutgoing(TileFlip outgoing)
	{
		setBackPage(outgoing);
	}

	/** The tile that flips in over this one. */
	public void setIncoming(TileFlip incoming)
	{
		setFrontPage(incoming);
	}

	/**
	 * The flip does not advance while the new view has not drawn yet (pendingDraw is TRUE).
	 */
	@Override
	public float getProgress()
	{
		if (Boolean.TRUE.equals(pendingDraw))
		{
			flipStartTime = System.currentTimeMillis();
		}
		return super.getProgress();
	}

	public void setFrontPage(SinglePage frontPage)
	{
		this.frontPage = frontPage;
	}

	public void setBackPage(SinglePage backPage)
	{
		this.backPage = backPage;
	}

	@Override
	public FloatBuffer getTexCoordBuffer()
	{
		return vertexBuffer2;
	}

	@Override
	public SinglePage getNextPage()
	{
		return frontPage;
	}

	@Override
	public SinglePage getPreviousPage()
	{
		return backPage;
	}

	@Override
	public FloatBuffer getBackTexCoordBuffer()
	{
		return texCoordBuffer2;
	}
}
