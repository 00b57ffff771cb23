/*
 * Declares the package-level log that RecommendSectionsAdapter writes its debug lines to.
 */
@file:JvmName("RecommendSectionCollectionViewHolderKt")

package flipboard.gui.followings.viewHolder

import flipboard.util.FlipboardUtil
import flipboard.util.Log

val log = Log.getLog("RecommendSectionCollectionViewHolder", FlipboardUtil.isCdnLogEnabled())
