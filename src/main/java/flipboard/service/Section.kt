/*
 * Classifies section remote IDs: prefix tests for mix and smix sections, and a range check on the
 * number that ends a curator magazine ID.
 */
package flipboard.service

const val mixPrefix = "flipboard/mix"
const val smixPrefix = "flipboard/smix"

fun isCuratorMagazineNumericId(remoteId: String?): Boolean {
    if (remoteId?.startsWith("flipboard/curator%2Fmagazine") == true) {
        // Only the text after the first "%3A" is parsed, so an ID ending "%3A7000000001" passes,
        // while any later non-digit throws and yields false.
        val idx = remoteId.indexOf("%3A")
        if (idx != -1) {
            try {
                val substring = remoteId.substring(idx + 3)
                val l = substring.toLong()
                if (l in 7_000_000_000L..7_999_999_999L) {
                    return true
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }
    return false
}

fun isMixSection(remoteId: String?): Boolean {
    return remoteId?.startsWith(mixPrefix) ?: false
}

fun isSmixSection(remoteId: String?): Boolean {
    return remoteId?.startsWith(smixPrefix) ?: false
}
