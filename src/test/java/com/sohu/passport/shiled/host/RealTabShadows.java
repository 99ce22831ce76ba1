/*
 * Rebinds tab-related framework classes for Robolectric. Each nested class is bound by
 * `@Implements` to one framework class. The four tab shadows declare no methods, so calls on those
 * classes reach the framework's own code. The fifth shadow replaces a single hidden static check
 * with a constant answer.
 */
package com.sohu.passport.shiled.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's stubs of the tab classes, so the real framework hosts
 * the child activities.
 */
public class RealTabShadows {

  /**
   * Each tab shadow extends the shadow of its framework class's superclass, so inherited view or
   * activity behaviour stays shadowed as usual.
   */
  @Implements(TabHost.class)
  public static class TabHostShadow extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class TabSpecShadow {}

  @Implements(ActivityGroup.class)
  public static class ActivityGroupShadow extends ShadowActivity {}

  @Implements(TabActivity.class)
  public static class TabActivityShadow extends ShadowActivity {}

  /**
   * The class is named by string and marked outside the SDK because it is not part of the public
   * API.
   */
  @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
  public static class SdkSandboxAuthorityShadow {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
      // Every intent is reported as not meant for a sandbox activity, so activities start by the
      // normal path.
      return false;
    }
  }
}
