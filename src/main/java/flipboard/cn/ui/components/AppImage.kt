/*
 * Three AppImage overloads show an image in Compose. A Painter is drawn directly by Image; any
 * other model goes to Coil's AsyncImage with its default loader; a gifUrl String gets its own
 * request and a loader that can decode animated frames. The overloads share no state, and the
 * argument type decides which one runs.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import coil.size.Scale

@Composable
fun AppImage(
    painter: Painter,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    contentDescription: String? = null
) {
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter
    )
}

/**
 * The url is passed to Coil unchanged, so any model type it supports works, such as a URL, Uri,
 * File or resource id.
 */
@Composable
fun AppImage(
    url: Any,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    contentDescription: String? = null
) {
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter
    )
}

/**
 * A plain String argument resolves here rather than to the Any overload, because String is more
 * specific; pass url = to reach that one instead.
 */
@Composable
fun AppImage(
    gifUrl: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    val context = LocalContext.current
    // Dedicated loader with an ImageDecoder-based decoder so animated images play.
    val loader = remember(context) {
        ImageLoader.Builder(context)
            .components {
                add(ImageDecoderDecoder.Factory())
            }
            .crossfade(true)
            .build()
    }
    // Scale.FILL sizes the decoded image to cover the bounds, which matches the Crop default; the
    // null description marks the image as decorative for accessibility services.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .scale(Scale.FILL)
            .data(gifUrl)
            .build(),
        contentDescription = null,
        imageLoader = loader,
        modifier = modifier,
        alignment = Alignment.Center,
        contentScale = contentScale,
    )
}
