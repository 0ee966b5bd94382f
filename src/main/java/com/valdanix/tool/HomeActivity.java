/*
 * Builds a two-tab screen entirely in code: a full-screen container that hosts one fragment at a
 * time, and a floating rounded bottom bar with a sliding blue highlight. onCreate works out the
 * current tab from any fragment restored after recreation, then builds the views, so the bar's
 * colours and slider match the content on first draw. Touches on each tab go through
 * TabTouchListener to switchTab, which animates the slider, swaps the tab colours and replaces the
 * fragment with a directional slide. currentTab is shared state: createTab, switchTab and the
 * listener all read it, and switchTab writes it.
 */
package com.valdanix.tool;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdanix.tool.fragment.HomeFragment;
import com.valdanix.tool.fragment.SettingsFragment;

public class HomeActivity extends Activity {
  // Fragment 容器的固定 ID
  public static final int CONTENT_CONTAINER_ID = 10001;

  // 底部导航栏相关资源颜色
  private static final int COLOR_NAV_BG = Color.parseColor("#FFFFFF");
  private static final int COLOR_NAV_SELECTED = Color.parseColor("#2196F3");
  private static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
  private static final int COLOR_GRAY = Color.parseColor("#666666");

  private FrameLayout contentContainer;
  private Fragment[] fragments;
  private int currentTab = 0;

  // 每个选项卡的宽度
  private int tabWidth;

  // 选中的背景View
  private View slideBg;

  // 底部导航的 icon 和 text
  private ImageView[] tabIcons = new ImageView[2];
  /**
   * Filled by createTab and indexed by tab number in switchTab, so both tabs must be built before
   * any switch happens.
   */
  private TextView[] tabLabels = new TextView[2];

  private final String[] tabTitles = {"首页", "设置"};
  private final int[] tabIconResIds = {
    R.drawable.ic_home,
    R.drawable.ic_settings
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActionBar() != null) {
      getActionBar().hide();
    }
    setupImmersiveBars();
    // After a recreation the FragmentManager has already restored the fragment that was shown, so
    // the tab follows it.
    Fragment restored = getFragmentManager().findFragmentById(CONTENT_CONTAINER_ID);
    // This must run before createBottomNav, because createTab and the slider's starting
    // translation read currentTab.
    currentTab = restored instanceof SettingsFragment ? 1 : 0;

    // 根布局 FrameLayout
    FrameLayout root = new FrameLayout(this);
    root.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    root.setBackgroundColor(Color.parseColor("#FAFAFA"));

    // 添加 Fragment 容器
    contentContainer = new FrameLayout(this);
    contentContainer.setId(CONTENT_CONTAINER_ID);
    final int navHeight = getNavigationBarHeight();
    // The layout is fullscreen, so the top padding clears the transparent status bar. The bottom
    // padding reserves 92dp for the 68dp bar plus spacing, above the system navigation bar.
    // Example: at density 2.0 with a 96px navigation bar, the bottom padding is 184 + 96 = 280px.
    contentContainer.setPadding(0, getStatusBarHeight(), 0, dp2px(92) + navHeight);
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    contentContainer.setLayoutParams(containerParams);
    root.addView(contentContainer);

    // 底部导航栏
    FrameLayout bottomNav = createBottomNav();
    FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, dp2px(68));
    navParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    // Lifts the floating bar above the system navigation bar, which setupImmersiveBars lets
    // content draw under.
    navParams.bottomMargin = navHeight;
    bottomNav.setLayoutParams(navParams);
    root.addView(bottomNav);

    setContentView(root);

    // 初始化 Fragment
    fragments = new Fragment[]{new HomeFragment(), new SettingsFragment()};
    // Adding only on a fresh start keeps a second HomeFragment from stacking on top of the
    // restored one.
    if (restored == null) {
      getFragmentManager().beginTransaction()
          .add(contentContainer.getId(), fragments[0])
          .commitAllowingStateLoss();
    }
  }

  private FrameLayout createBottomNav() {
    // 底部选项卡布局
    FrameLayout nav = new FrameLayout(this);
    nav.setBackground(createRoundRectDrawable(COLOR_NAV_BG, dp2px(26),  Color.parseColor("#EEEEEE")));
    nav.setPadding(dp2px(6), dp2px(4), dp2px(6), dp2px(4));

    // Set before the slider and tabs are created, because both are sized from it. It is also the
    // slider's step: tab 1 sits at 96dp, which is 288px at density 3.
    tabWidth = dp2px(96);

    // 滑块背景
    slideBg = new View(this);
    slideBg.setBackground(createRoundRectDrawable(COLOR_NAV_SELECTED, dp2px(24), 0));
    FrameLayout.LayoutParams slideParams = new FrameLayout.LayoutParams(tabWidth, dp2px(56));
    slideParams.gravity = Gravity.CENTER_VERTICAL;
    slideParams.leftMargin = 0;
    slideBg.setLayoutParams(slideParams);
    slideBg.setTranslationX(currentTab * tabWidth);
    nav.addView(slideBg);

    // 选项卡 nav 内的布局容器
    LinearLayout navBody = new LinearLayout(this);
    navBody.setOrientation(LinearLayout.HORIZONTAL);
    navBody.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // Added after slideBg, so the tab icons and labels draw on top of the highlight.
    nav.addView(navBody);

    // 选项卡
    for (int i = 0; i < 2; i++) {
      FrameLayout tab = createTab(i);
      // Selection is driven only by this touch listener; the tabs have no click listener.
      tab.setOnTouchListener(new TabTouchListener(i));
      navBody.addView(tab);
    }
    return nav;
  }

  private FrameLayout createTab(int index) {
    // 选项卡
    FrameLayout tab = new FrameLayout(this);
    // Each tab is exactly tabWidth wide, so tab i starts at i * tabWidth, matching the slider
    // translation used in createBottomNav and switchTab.
    tab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));

    // 布局容器 放 icon 和 text
    LinearLayout content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER);
    content.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    tab.addView(content);

    // 图标
    ImageView icon = new ImageView(this);
    icon.setImageResource(tabIconResIds[index]);
    // 当前选中的为白色，其余为灰色
    icon.setColorFilter(index == currentTab ? COLOR_WHITE : COLOR_GRAY);  // 初始选中
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp2px(22), dp2px(22));
    iconParams.gravity = Gravity.CENTER;
    icon.setLayoutParams(iconParams);
    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    tabIcons[index] = icon;
    content.addView(icon);

    // 文字
    TextView label = new TextView(this);
    label.setText(tabTitles[index]);
    label.setTextSize(11);
    label.setGravity(Gravity.CENTER);
    label.setTextColor(index == currentTab ? COLOR_WHITE : COLOR_GRAY);  // 初始选中
    label.setPadding(0, dp2px(2), 0, 0);
    tabLabels[index] = label;
    content.addView(label);

    return tab;
  }

  private void switchTab(final int index) {
    if (currentTab == index) {
      return;
    }

    // Runs any queued transaction, such as the initial add from onCreate, before a new replace is
    // built on top of it.
    getFragmentManager().executePendingTransactions();

    // 滑块动画
    int fromX = currentTab * tabWidth;
    int toX = index * tabWidth;
    // Moves the slider from the old slot to the new one. Example: going from tab 0 to tab 1 at
    // density 3 animates from 0 to 288px over 250ms.
    ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
    animator.setDuration(250);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        slideBg.setTranslationX(value);
      }
    });
    animator.start();

    // 切换图标颜色（选中 白色，未选中 深灰）
    tabIcons[currentTab].setColorFilter(COLOR_GRAY);
    tabLabels[currentTab].setTextColor(COLOR_GRAY);
    tabIcons[index].setColorFilter(COLOR_WHITE);
    tabLabels[index].setTextColor(COLOR_WHITE);

    // 切换 Fragment
    if (index > currentTab) {
      // 下一页：新内容进来，旧内容出去
      getFragmentManager().beginTransaction()
          .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left)
          .replace(contentContainer.getId(), fragments[index])
          .commitAllowingStateLoss();
    } else {
      // 上一页：屏幕反滑
      getFragmentManager().beginTransaction()
          .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right)
          .replace(contentContainer.getId(), fragments[index])
          .commitAllowingStateLoss();
    }
    // Updated last, because fromX, the colour reset and the slide direction above all need the old
    // index.
    currentTab = index;
  }

  // 圆角矩形
  private GradientDrawable createRoundRectDrawable(int color, int radiusPx, int strokeColor) {
    GradientDrawable drawable = new GradientDrawable();
    // 圆角矩形形状
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setCornerRadius(radiusPx);
    // 背景颜色
    drawable.setColor(color);
    // A strokeColor of 0 means no border. The border width is 2 raw pixels, not dp.
    if (strokeColor != 0) {
      drawable.setStroke(2, strokeColor);
    }
    return drawable;
  }

  private void setupImmersiveBars() {
    Window window = getWindow();
    // Clears translucent status, draws transparent bar backgrounds and extends the layout under
    // both bars. The light flags request dark bar icons over the light background. This runs
    // before setContentView in onCreate.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);

    window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
  }

  // 内容区域布局 paddingTop
  private int getStatusBarHeight() {
    int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    // Uses the platform dimension if it exists, otherwise 24dp.
    return resId > 0 ? getResources().getDimensionPixelSize(resId) : dp2px(24);
  }

  // 底部导航栏布局 marginBottom
  private int getNavigationBarHeight() {
    int resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    // Falls back to 0, so without the resource the bar sits on the bottom edge of the screen.
    return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
  }

  private class TabTouchListener implements View.OnTouchListener {

    private final int tabIndex;
    private float startX = 0, startY = 0;
    private boolean isSliding = false;
    /**
     * Compared against raw screen pixels, so the distance is not scaled by density.
     */
    private static final int SWIPE_THRESHOLD = 40;

    TabTouchListener(int tabIndex) {
      this.tabIndex = tabIndex;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startX = event.getRawX();
          startY = event.getRawY();
          isSliding = false;
          // Consuming ACTION_DOWN is what lets this listener receive the MOVE and UP events that
          // follow.
          return true;
        case MotionEvent.ACTION_MOVE:
          float deltaX = event.getRawX() - startX;
          float deltaY = event.getRawY() - startY;
          // 如果横向滑动，标记为滑动
          if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > SWIPE_THRESHOLD) {
            isSliding = true;
          }
          return true;
        case MotionEvent.ACTION_UP:
          deltaX = event.getRawX() - startX;
          // A swipe moves one tab relative to currentTab, whichever tab was touched. Dragging
          // right goes back and dragging left goes forward. Example: on tab 1, a 60px drag to the
          // right calls switchTab(0). A swipe past either end does nothing. A tap, or a gesture
          // that ends within 40px, selects this listener's tab.
          if (isSliding && Math.abs(deltaX) > SWIPE_THRESHOLD) {
            if (deltaX > 0 && currentTab > 0) {
              switchTab(currentTab - 1);
            } else if (deltaX < 0 && currentTab < 1) {
              switchTab(currentTab + 1);
            }
          } else {
            switchTab(tabIndex);
          }
          return true;
      }
      return false;
    }
  }

  // dp 转像素
  private int dp2px(int dp) {
    float density = getResources().getDisplayMetrics().density;
    // Adds 0.5 before truncating, which rounds to the nearest pixel. Example: 92dp at density
    // 2.625 gives 241.5 + 0.5, which is 242px.
    return (int) (dp * density + 0.5f);
  }
}
