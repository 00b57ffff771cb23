package com.ralrafen.entity

/**
 * Capture strategy.
 */
class CaptureStrategy(
    /**
     * Whether to make the captured file public to other applications.
     */
    var isPublic: Boolean,
    /**
     * FileProvider authority.
     */
    var authority: String,
    /**
     * Directory of captured files, empty by default.
     */
    var directory: String = ""
) {

    /**
     * Hashes the same three fields that equals compares, so equal strategies hash alike. The
     * fields are var, so changing one after use as a hash key makes the entry unreachable.
     */
    override fun hashCode(): Int {
        var result = if (isPublic) 1 else 0
        result = 31 * result + authority.hashCode()
        result = 31 * result + directory.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if ((other === this)) {
            return true
        }
        return (other is CaptureStrategy
                && isPublic == other.isPublic
                && authority == other.authority
                && directory == other.directory)
    }

    override fun toString(): String {
        return "CaptureStrategy(" +
                "isPublic=" + isPublic +
                ", authority=" + authority +
                ", directory=" + directory +
                ")"
    }
}
