/*
 * Holds two magazine counters, with value equality and a matching hash over both counts.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class UserStatistics extends JsonSerializable {
    public int contributed_magazine_count;
    public int magazine_contributor_count;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserStatistics that = (UserStatistics) o;
        return contributed_magazine_count == that.contributed_magazine_count
                && magazine_contributor_count == that.magazine_contributor_count;
    }

    @Override
    public int hashCode() {
        // Mixes the counts with a multiplier of 31; counts of 2 and 5 hash to 31*2+5 = 67.
        int result = contributed_magazine_count;
        result = 31 * result + magazine_contributor_count;
        return result;
    }
}
