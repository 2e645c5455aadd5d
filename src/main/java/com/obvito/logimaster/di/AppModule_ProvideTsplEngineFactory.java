/*
 * Supplies a TsplTemplateEngine to Dagger by calling AppModule.provideTsplEngine, through get() on
 * an instance or through the static method given the module.
 */
package com.obvito.logimaster.di;

import com.obvito.logimaster.printer.TsplTemplateEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideTsplEngineFactory implements Factory<TsplTemplateEngine> {
  private final AppModule module;

  public AppModule_ProvideTsplEngineFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TsplTemplateEngine get() {
    return provideTsplEngine(module);
  }

  public static AppModule_ProvideTsplEngineFactory create(AppModule module) {
    return new AppModule_ProvideTsplEngineFactory(module);
  }

  public static TsplTemplateEngine provideTsplEngine(AppModule instance) {
    // A null from the module method throws a NullPointerException here; each call reaches the
    // module again, with no caching.
    return Preconditions.checkNotNullFromProvides(instance.provideTsplEngine());
  }
}
