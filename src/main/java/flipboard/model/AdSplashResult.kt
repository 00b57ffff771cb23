/*
 * Pairs a splash ad with the Uri of its file.
 */
package flipboard.model

import android.net.Uri

data class AdSplashResult(
    val ad: SplashAd,
    val filePath: Uri
)
