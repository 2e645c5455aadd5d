/*
 * Declares the one method, implemented by SingletonC, that injects a LogiMasterApp instance.
 */
package com.obvito.logimaster;

public interface LogiMasterApp_GeneratedInjector {
  void injectLogiMasterApp(LogiMasterApp logiMasterApp);
}
