package com.sohu.passport.shiled;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.sohu.passport.shiled.activity.BootstrapActivity;
import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.TabDynamicPasswordActivity;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ShieldTestRunner.class)
public class StartupTest {

  static final List<Integer> DIGITS = Arrays.asList(R.drawable.bg_middle0, R.drawable.bg_middle1,
      R.drawable.bg_middle2, R.drawable.bg_middle3, R.drawable.bg_middle4, R.drawable.bg_middle5,
      R.drawable.bg_middle6, R.drawable.bg_middle7, R.drawable.bg_middle8, R.drawable.bg_middle9);

  @Before
  public void setUp() {
    Host.setUp();
  }

  @Test
  public void withNoServerTheFailedUpdateCheckLeadsOnToTheTabs() {
    Host.noServer();
    BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
    Host.drain();
    TabContainerActivity tabs = Host.follow(bootstrap, TabContainerActivity.class);

    TabDynamicPasswordActivity first = (TabDynamicPasswordActivity) tabs.getLocalActivityManager().getCurrentActivity();
    for (int id : new int[] {R.id.ivNumber0, R.id.ivNumber1, R.id.ivNumber2, R.id.ivNumber3, R.id.ivNumber4, R.id.ivNumber5}) {
      assertTrue(DIGITS.contains(shadowOf(((ImageView) first.findViewById(id)).getDrawable()).getCreatedFromResId()));
    }
  }
}
