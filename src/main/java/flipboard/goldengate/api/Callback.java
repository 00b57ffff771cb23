/*
 * Declares an empty generic interface that has no methods for implementers to supply.
 */
package flipboard.goldengate.api;

public interface Callback<T> {}
