/*
 * Picks the icon whose numeric key lies closest to a target value. Keys are parsed as integers and
 * non-numeric ones are dropped. The nearest key is found by a linear scan, and its string form is
 * then used to look up the map.
 */
package flipboard.model

fun findBestTabIcon(tabIcon: Map<String, String>, f: Float): String? {
    return tabIcon.keys.mapNotNull { it.toIntOrNull() }.let { list ->
        list.iterator().let next@{ iterator ->
            if (!iterator.hasNext()) return@next null
            iterator.next().let { next ->
                if (!iterator.hasNext()) return@let next
                var current = next
                var abs = Math.abs(current - f)
                do {
                    val next = iterator.next()
                    val abs2 = Math.abs(next - f)
                    // The strict comparison keeps the earlier key on ties, so keys 2 then 4 with f
                    // = 3 give 2.
                    if (java.lang.Float.compare(abs, abs2) > 0) {
                        current = next
                        abs = abs2
                    }
                } while (iterator.hasNext())
                current
            }
        }
    }.let {
        // The result is null when no key parses as an integer, which includes an empty map.
        if (it != null) {
            tabIcon[it.toString()]
        } else null
    }
}
