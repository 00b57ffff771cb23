/*
 * Holds a SplashAd together with a file Uri, compared by value.
 */
package flipboard.model

import android.net.Uri

data class AdActiveResult(val ad: SplashAd, val filePath: Uri)
