/*
 * Robolectric tests of HomeActivity's two-tab screen, driving the tabs by tap and by swipe and
 * checking which fragment the container shows. They also cover the shown tab surviving recreation
 * without a duplicate fragment, the transparent status bar, the overlay-permission check behind
 * the home button, and the intent sent by the settings button.
 */
package com.valdanix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdanix.tool.fragment.HomeFragment;
import com.valdanix.tool.fragment.SettingsFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
  private ActivityController<HomeActivity> controller;
  private HomeActivity activity;

  @Before
  public void setUp() {
    // setup drives the activity through create, start and resume.
    controller = Robolectric.buildActivity(HomeActivity.class).setup();
    activity = controller.get();
    settle();
  }

  private void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private Fragment shown() {
    // The fragment currently placed in the content container.
    return activity.getFragmentManager().findFragmentById(HomeActivity.CONTENT_CONTAINER_ID);
  }

  private TextView view(String text) {
    return ViewFinder.find(activity.getWindow().getDecorView(), text);
  }

  // The touch listener sits on the tab, two levels above its label.
  private void touch(String tabLabel, float fromX, float toX) {
    View tab = (View) view(tabLabel).getParent().getParent();
    // Each gesture keeps y at 100, so only the horizontal distance matters.
    tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
    tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
    tab.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    settle();
  }

  @Test
  public void startsOnHomeTabWithTransparentBars() {
    assertTrue(shown() instanceof HomeFragment);
    assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
    assertEquals(Color.WHITE, view("首页").getCurrentTextColor());
  }

  @Test
  public void tappingATabShowsItsFragment() {
    // Equal start and end points make this a tap on the 设置 tab.
    touch("设置", 300, 300);
    assertTrue(shown() instanceof SettingsFragment);
    assertEquals(Color.WHITE, view("设置").getCurrentTextColor());
    // Tapping the tab that is already shown keeps it.
    touch("设置", 300, 300);
    assertTrue(shown() instanceof SettingsFragment);
    touch("首页", 100, 100);
    assertTrue(shown() instanceof HomeFragment);
  }

  @Test
  public void recreationKeepsTheShownTabAndAddsNoFragmentOverIt() {
    touch("设置", 300, 300);
    // Recreation restores the tab, and the container must hold exactly one child afterwards.
    activity = controller.recreate().get();
    settle();
    assertTrue(shown() instanceof SettingsFragment);
    ViewGroup container = activity.findViewById(HomeActivity.CONTENT_CONTAINER_ID);
    assertEquals(1, container.getChildCount());
    assertEquals(Color.WHITE, view("设置").getCurrentTextColor());
    touch("首页", 100, 100);
    assertTrue(shown() instanceof HomeFragment);
  }

  @Test
  public void swipesMoveOneTabAndStopAtTheEnds() {
    // A leftward 100 px swipe moves one tab forward, even though it starts on the 首页 label.
    touch("首页", 200, 100);
    assertTrue(shown() instanceof SettingsFragment);
    // At the last tab a further leftward swipe changes nothing.
    touch("首页", 200, 100);
    assertTrue(shown() instanceof SettingsFragment);
    // A rightward swipe moves one tab back.
    touch("设置", 100, 200);
    assertTrue(shown() instanceof HomeFragment);
    touch("首页", 100, 200);
    assertTrue(shown() instanceof HomeFragment);
    // shorter than the threshold: a tap on the tab where it began
    touch("设置", 200, 170);
    assertTrue(shown() instanceof SettingsFragment);
  }

  @Test
  public void homeButtonStartsTheBallOnlyWithOverlayPermission() {
    // ShadowSettings sets what Settings.canDrawOverlays returns.
    ShadowSettings.setCanDrawOverlays(false);
    view("启动悬浮窗").performClick();
    assertTrue(ShadowToast.getTextOfLatestToast().contains("设置"));
    // Without the permission no service is started.
    assertNull(shadowOf(activity).getNextStartedService());

    ShadowSettings.setCanDrawOverlays(true);
    view("启动悬浮窗").performClick();
    Intent started = shadowOf(activity).getNextStartedService();
    assertEquals(FloatBallService.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void settingsButtonOpensTheOverlayPermissionScreen() {
    touch("设置", 300, 300);
    // The permission starts out not granted in this environment, so the status shows 未授予.
    assertNotNull(view("悬浮窗权限：未授予"));
    view("授予悬浮窗权限").performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
    // The URI names this app's own package.
    assertEquals("package:com.valdanix.tool", intent.getDataString());
  }
}
