/*
 * Robolectric tests that drive FloatBallService through the overlay windows recorded by
 * ShadowWindowManagerImpl, finding views by their visible text with ViewFinder. They cover ball
 * drag versus tap, page and tab switching, card layout, switch, slider and button behaviour,
 * minimising, shortcuts and exit. The expected labels, defaults and toast texts come from the DSL
 * and callbacks in DslConfig.
 */
package com.valdanix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatBallServiceTest {
  private ServiceController<FloatBallService> controller;
  private FloatBallService service;

  @Before
  public void setUp() {
    Context context = RuntimeEnvironment.getApplication();
    controller = Robolectric.buildService(FloatBallService.class, new Intent(context, FloatBallService.class));
    // create runs onCreate, which adds the ball window before any test body runs.
    service = controller.create().startCommand(0, 1).get();
  }

  private List<View> windows() {
    ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
    return windowManager.getViews();
  }

  private TextView view(String text) {
    for (View window : windows()) {
      // Returns the first match from the first window that has one, or null.
      TextView found = ViewFinder.find(window, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private void settle() {
    // One second covers the 250 ms morph, so the end-of-animation visibility changes have
    // happened.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private void tapBall() {
    View ball = view("V");
    // The finger moves 3 and 2 px, within TAP_THRESHOLD, so this counts as a tap.
    ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
    ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 53, 52, 0));
    ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 53, 52, 0));
    settle();
  }

  // The panel is the ball's sibling in the one overlay window.
  private boolean panelShown() {
    // The title's parent is the header, and the header's parent is the panel.
    return ((View) view("VorTex").getParent().getParent()).getVisibility() == View.VISIBLE;
  }

  private void open(String page) {
    ((View) view(page).getParent()).performClick();
  }

  @Test
  public void ballTapOpensThePanelAndADragDoesNot() {
    // Only the combined ball and panel window exists at the start.
    assertEquals(1, windows().size());
    View ball = view("V");
    // The test expects this to be the same params object the service mutates, so x can be read
    // after the drag.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
    int startX = params.x;
    ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
    // A 100 px move passes the threshold, so the window follows it and the panel stays closed.
    ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 50, 0));
    ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 50, 0));
    settle();
    assertEquals(startX + 100, params.x);
    assertFalse(panelShown());

    tapBall();
    assertTrue(panelShown());
    // After expanding, the ball is hidden at the end of the animation.
    assertEquals(View.GONE, ball.getVisibility());
  }

  @Test
  public void sideBarListsEveryPageAndShowsTheChosenTab() {
    tapBall();
    for (String page : new String[] {"战斗", "通用", "属性", "瞄准", "功能", "视觉", "修改", "列表", "快捷", "传送", "其他", "退出"}) {
      assertNotNull(page, view(page));
    }
    open("战斗");
    assertNotNull(view("杀戮光环"));
    view("远程枪械").performClick();
    assertNotNull(view("无后座力"));
    // Choosing another tab rebuilds the card list, so the first tab's switch is gone.
    assertNull(view("杀戮光环"));
    // a page with cards and no tabs
    open("传送");
    assertNotNull(view("记录坐标"));
    assertNotNull(view("坐标传送功能"));
  }

  @Test
  public void cardShowsTitleDescriptionDividerThenControls() {
    tapBall();
    // The card holds its title, then the description, the divider and the first switch row, in
    // that order.
    ViewGroup card = (ViewGroup) view("光环").getParent();
    assertEquals("高风险功能，谨慎开启", ((TextView) card.getChildAt(1)).getText().toString());
    assertEquals(View.class, card.getChildAt(2).getClass());
    ViewGroup firstSwitch = (ViewGroup) card.getChildAt(3);
    assertEquals("杀戮光环", ((Switch) firstSwitch.getChildAt(0)).getText().toString());
    assertEquals("自动攻击范围内敌人", ((TextView) firstSwitch.getChildAt(1)).getText().toString());
  }

  @Test
  public void switchRecordsItsStateThenRunsItsCallback() {
    // These states come from the DSL defaults before any view is built.
    assertTrue(service.getToggleState("自动回血"));
    assertFalse(service.getToggleState("杀戮光环"));
    tapBall();
    Switch killAura = (Switch) view("杀戮光环");
    assertFalse(killAura.isChecked());
    // performClick flips the Switch, which fires its change listener.
    killAura.performClick();
    assertTrue(service.getToggleState("杀戮光环"));
    assertEquals("杀戮光环已开启，注意高风险！", ShadowToast.getTextOfLatestToast());
    killAura.performClick();
    assertEquals("杀戮光环已关闭", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void slidersShowTheirFormatterOrTheirUnit() {
    tapBall();
    assertNotNull(view("间隔：50ms"));
    open("属性");
    // The label's parent is the slider row; child 1 is the SeekBar.
    SeekBar sensitivity = (SeekBar) ((ViewGroup) view("灵敏度：高").getParent()).getChildAt(1);
    sensitivity.setProgress(10);
    assertNotNull(view("灵敏度：低"));
    assertNotNull(view("移动速度：60%"));
    // the value stays when the page is shown again
    open("战斗");
    open("属性");
    // The value survives the card rebuild because it is kept in sliderValues.
    assertNotNull(view("灵敏度：低"));
  }

  @Test
  public void buttonRunsItsCallback() {
    tapBall();
    open("通用");
    view("清理缓存").performClick();
    assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void minimiseMorphsBackToTheBall() {
    tapBall();
    view("—").performClick();
    settle();
    assertFalse(panelShown());
    assertEquals(View.VISIBLE, view("V").getVisibility());
  }

  @Test
  public void confirmingExitStopsTheServiceAndRemovesEveryWindow() {
    tapBall();
    open("快捷");
    ((Switch) view("杀戮光环-K")).performClick();
    assertEquals(2, windows().size());
    open("退出");
    view("确认退出").performClick();
    assertTrue(shadowOf(service).isStoppedBySelf());
    // Destroying the service removes the remaining overlays.
    controller.destroy();
    assertTrue(windows().isEmpty());
  }

  @Test
  public void shortcutSwitchShowsAndHidesItsShortcut() {
    tapBall();
    open("快捷");
    Switch shortcutSwitch = (Switch) view("杀戮光环-K");
    shortcutSwitch.performClick();
    assertNotNull(view("杀戮光环"));
    assertEquals(2, windows().size());
    // A second click hides the shortcut and removes its window again.
    shortcutSwitch.performClick();
    assertEquals(1, windows().size());
    assertNull(view("杀戮光环"));
  }

  @Test
  public void toggleShortcutFlipsItsSwitchAndButtonShortcutRunsItsCallback() {
    tapBall();
    open("快捷");
    ((Switch) view("杀戮光环-K")).performClick();
    ((Switch) view("清理缓存-K")).performClick();
    TextView shortcut = view("杀戮光环");
    // With the 快捷 page shown, no switch of this name is on the panel, so the click sets the state
    // directly.
    shortcut.performClick();
    assertTrue(service.getToggleState("杀戮光环"));
    assertEquals("杀戮光环已开启，注意高风险！", ShadowToast.getTextOfLatestToast());
    open("战斗");
    // Searches only the panel window, because the shortcut window shows the same text.
    Switch killAura = (Switch) ViewFinder.find(windows().get(0), "杀戮光环");
    assertTrue(killAura.isChecked());
    // with its switch on the panel, the shortcut flips that switch
    shortcut.performClick();
    assertFalse(killAura.isChecked());
    assertEquals("杀戮光环已关闭", ShadowToast.getTextOfLatestToast());

    view("清理缓存").performClick();
    assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
  }
}
