/*
 * Empty marker interface that declares no methods for implementors.
 */
package com.welnoro.telescope;

public interface Lens {
}
