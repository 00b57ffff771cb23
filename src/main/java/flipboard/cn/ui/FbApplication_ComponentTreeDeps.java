/*
 * Declares an empty final class with no fields, methods or declared constructors.
 */
package flipboard.cn.ui;

public final class FbApplication_ComponentTreeDeps {
}
