/*
 * Empty BlockCanaryContext subclass, so every setting keeps the library default.
 */
package flipboard.tools;

import com.github.moduth.blockcanary.BlockCanaryContext;

public class AppBlockCanaryContext extends BlockCanaryContext {

}
