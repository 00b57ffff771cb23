/*
 * Holds one grid cell's drawable resource id, zero until assigned.
 */
package flipboard.test.bottomsheet

class DataItem {
    var iconResId: Int = 0
}
