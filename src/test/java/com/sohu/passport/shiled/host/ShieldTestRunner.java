package com.sohu.passport.shiled.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test: org.apache.http comes from httpclient, the native library binds
 * to one class loader, and the server stand-in runs outside the sandbox.
 */
public class ShieldTestRunner extends RobolectricTestRunner {

  public ShieldTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http")
        .doNotAcquirePackage("com.sohu.passport.shiled.jni")
        .doNotAcquirePackage("shieldserver")
        .build();
  }
}
