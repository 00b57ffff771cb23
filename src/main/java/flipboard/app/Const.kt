/*
 * Holds five battle tag strings, reachable as Const.battleTags through the companion.
 */
package flipboard.app

class Const {

    companion object {
        val battleTags = arrayListOf("battle_3", "battle_7", "battle_14", "battle_21", "battleKing")
    }

}
