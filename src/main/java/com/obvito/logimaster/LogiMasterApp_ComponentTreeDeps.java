/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.obvito.logimaster;

public final class LogiMasterApp_ComponentTreeDeps {
}
