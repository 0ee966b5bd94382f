/*
 * Runs a floating overlay window that starts as a small draggable circle and morphs into a menu
 * panel built from the DSL text. onCreate first lets DslConfig.initCallbacks fill the callback and
 * formatter maps, with the service itself passed in. It then parses DSL_TEXT into a Node tree and
 * seeds switch and slider state from that tree's defaults. Next it adds one overlay window holding
 * both the ball and the hidden panel, and renders the first page. Switch states and slider values
 * live in maps keyed by control name, so they outlive the card views that are rebuilt on every
 * page or tab change. Shortcuts are extra overlay windows, and every overlay still added is
 * removed in onDestroy.
 */
package com.valdanix.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * 悬浮球服务
 * 悬浮球点击后展开为菜单面板，面板由 DslConfig.DSL_TEXT 构建
 */
public class FloatBallService extends Service {

  /**
   * Palette for the ball, panel, cards and text. COLOR_OFF tints a switch that is off, and the two
   * shortcut colours mark whether a toggle shortcut's feature is on.
   */
  private static final int COLOR_PRIMARY = Color.parseColor("#2196F3");
  private static final int COLOR_PANEL_BG = Color.parseColor("#FAFAFA");
  private static final int COLOR_CARD_BG = Color.parseColor("#FFFFFF");
  private static final int COLOR_TEXT = Color.parseColor("#212121");
  private static final int COLOR_GRAY = Color.parseColor("#757575");
  private static final int COLOR_OFF = Color.parseColor("#BDBDBD");
  private static final int COLOR_SHORTCUT_ON = Color.parseColor("#4CAF50");
  private static final int COLOR_SHORTCUT_OFF = Color.parseColor("#9E9E9E");
  /** A touch on the ball that moves less than this many raw pixels is a tap, not a drag. */
  private static final int TAP_THRESHOLD = 10;
  // 悬浮球与面板的尺寸（dp），布局和展开动画共用
  private static final int BALL_SIZE_DP = 48;
  /**
   * The window is resized between BALL_SIZE_DP square and this size, while the panel view keeps
   * this full size, so during the morph the window crops it.
   */
  private static final int PANEL_WIDTH_DP = 340;
  private static final int PANEL_HEIGHT_DP = 400;

  /**
   * Looked up by a control's 回调 name or by the fixed names minimizeToBall and confirmExit; every
   * name used must be registered here, as each lookup is followed directly by run().
   */
  private final Map<String, Runnable> callbacks = new HashMap<>();
  /**
   * Keyed by slider name; when present, its text replaces the plain value plus unit in the slider
   * label.
   */
  private final Map<String, IntFunction<String>> formatters = new HashMap<>();
  /**
   * Keyed by switch name, seeded by readDefaults and updated by setToggle; it holds state even
   * while no Switch for that name is on screen.
   */
  private final Map<String, Boolean> toggleStates = new HashMap<>();
  /**
   * Holds each slider's real value, not its SeekBar progress, so a value survives the card list
   * being rebuilt.
   */
  private final Map<String, Integer> sliderValues = new HashMap<>();
  // 当前面板上显示的开关，以及显示中的快捷按钮
  private final Map<String, Switch> switchViews = new HashMap<>();
  /**
   * switchViews is cleared whenever cards are rebuilt; shortcutViews holds one view per feature
   * whose shortcut window is currently shown.
   */
  private final Map<String, TextView> shortcutViews = new LinkedHashMap<>();
  /**
   * Every view added to the WindowManager, so onDestroy can remove each one exactly once.
   */
  private final List<View> overlays = new ArrayList<>();

  private WindowManager windowManager;
  private List<Node> pages;
  private FrameLayout window;
  /**
   * Shared by the drag listener, which changes x and y, and the morph, which changes width and
   * height; both push it with updateViewLayout.
   */
  private WindowManager.LayoutParams windowParams;
  private View ball;
  private LinearLayout panel;
  private LinearLayout sideBar;
  private LinearLayout tabBar;
  private LinearLayout cardList;
  /**
   * The running resize animation, if any; it is cancelled before a new one starts and on destroy.
   */
  private ValueAnimator morph;

  /** DSL 中的一个节点：分页、标签、卡片、说明、分隔线或控件 */
  static class Node {
    /**
     * kind is the first word of a DSL line and name is the text after it, up to any '{'.
     */
    final String kind;
    final String name;
    /**
     * Filled from "key = value" lines inside a block or from the inline triples of a one-line
     * control.
     */
    final Map<String, String> props = new HashMap<>();
    final List<Node> children = new ArrayList<>();

    Node(String kind, String name) {
      this.kind = kind;
      this.name = name;
    }

    /**
     * Scans direct children only, not deeper levels, and keeps their DSL order.
     */
    List<Node> childrenOf(String childKind) {
      List<Node> found = new ArrayList<>();
      for (Node child : children) {
        if (child.kind.equals(childKind)) {
          found.add(child);
        }
      }
      return found;
    }
  }

  /**
   * Reads the DSL into its pages. Each line opens a block ("KIND NAME {"), is a one-line control
   * ("KIND NAME { key = value ... }"), sets a property ("图标 = NAME"), is "说明 TEXT" or "分隔线", or
   * closes the innermost block ("}").
   */
  static List<Node> parse(String text) {
    // Top-level blocks attach to this root, and its children are returned as the pages.
    Node root = new Node("root", "");
    List<Node> stack = new ArrayList<>();
    stack.add(root);
    // The last stack entry is the block that new lines attach to. The DSL must close exactly the
    // blocks it opens, since a surplus "}" would pop the root.
    for (String raw : text.split("\n")) {
      String line = raw.trim();
      Node current = stack.get(stack.size() - 1);
      if (line.isEmpty()) {
        continue;
      }
      if (line.equals("}")) {
        stack.remove(stack.size() - 1);
        continue;
      }
      // With no space, the whole line is the kind; for example, "分隔线" gives kind 分隔线 and an empty
      // rest.
      int space = line.indexOf(' ');
      String kind = space < 0 ? line : line.substring(0, space);
      int open = line.indexOf('{');
      if (open < 0) {
        // 图标 = ic_x, 说明 TEXT or 分隔线
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        // "图标 = ic_x" gives rest "= ic_x" and stores 图标 → "ic_x" on the current block. "说明 TEXT"
        // instead adds a child whose name is TEXT.
        if (rest.startsWith("=")) {
          current.props.put(kind, rest.substring(1).trim());
        } else {
          current.children.add(new Node(kind, rest));
        }
        continue;
      }
      // The name is the text between the first space and the '{', trimmed.
      Node node = new Node(kind, line.substring(space + 1, open).trim());
      current.children.add(node);
      // A one-line control: the text inside the braces is read as key, '=', value triples. For
      // example, "{ 默认 = 开 回调 = cb }" gives 默认 → 开 and 回调 → cb. Values therefore cannot contain
      // spaces.
      if (line.endsWith("}")) {
        String[] tokens = line.substring(open + 1, line.length() - 1).trim().split("\\s+");
        // i + 2 < length drops a trailing incomplete triple instead of reading past the array.
        for (int i = 0; i + 2 < tokens.length; i += 3) {
          node.props.put(tokens[i], tokens[i + 2]);
        }
      } else {
        // An opened block becomes the current one until its matching "}".
        stack.add(node);
      }
    }
    return root.children;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Only started, never bound.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before any view exists; the DslConfig call receives the service itself plus the maps to
    // fill.
    DslConfig.initCallbacks(this, callbacks, formatters);
    // Pages must exist before createPanel, which builds one side-bar item per page.
    pages = parse(DslConfig.DSL_TEXT);
    // Must precede building cards, since createItem reads toggleStates and sliderValues.
    readDefaults(pages);
    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    // Ball and panel share this one window, so expanding or collapsing only resizes and
    // cross-fades inside it.
    window = new FrameLayout(this);
    ball = createBall();
    window.addView(ball);
    panel = createPanel();
    panel.setVisibility(View.GONE);
    window.addView(panel);
    // The window starts ball-sized, 16dp from the left and 160dp from the top.
    windowParams = overlayParams(dp2px(BALL_SIZE_DP), dp2px(BALL_SIZE_DP), dp2px(16), dp2px(160));
    addOverlay(window, windowParams);
    // Fills the panel while it is still hidden; this needs at least one page.
    showPage(pages.get(0));
  }

  @Override
  public void onDestroy() {
    // Stops further updates from calling updateViewLayout on a window that is about to be removed.
    if (morph != null) {
      morph.cancel();
    }
    for (View view : overlays) {
      windowManager.removeView(view);
    }
    super.onDestroy();
  }

  // 开关的初始状态取自 默认，拉条的初始值同理
  private void readDefaults(List<Node> nodes) {
    // Walks the whole tree depth-first, so controls under pages, tabs or cards are all seeded.
    for (Node node : nodes) {
      if (node.kind.equals("开关")) {
        // Only the exact value 开 means on; a missing or different 默认 gives off.
        toggleStates.put(node.name, "开".equals(node.props.get("默认")));
      } else if (node.kind.equals("拉条")) {
        // Each slider needs an integer 默认, or parseInt throws here during onCreate.
        sliderValues.put(node.name, Integer.parseInt(node.props.get("默认")));
      }
      readDefaults(node.children);
    }
  }

  public void toast(String text) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }

  public boolean getToggleState(String name) {
    // A name with no recorded state reads as off instead of failing on a null Boolean.
    return Boolean.TRUE.equals(toggleStates.get(name));
  }

  /** true: 悬浮球展开为面板；false: 面板收回为悬浮球 */
  public void animateMorph(final boolean expand) {
    // Cancelling fires the old listener's end handler. That must happen before the two
    // setVisibility calls below, so its hiding does not stick.
    if (morph != null) {
      morph.cancel();
    }
    // The animation starts from the current size, so a reversal part-way through does not jump.
    final int fromW = windowParams.width, fromH = windowParams.height;
    final int toW = dp2px(expand ? PANEL_WIDTH_DP : BALL_SIZE_DP);
    final int toH = dp2px(expand ? PANEL_HEIGHT_DP : BALL_SIZE_DP);
    // Both views stay visible while they cross-fade.
    panel.setVisibility(View.VISIBLE);
    ball.setVisibility(View.VISIBLE);
    morph = ValueAnimator.ofFloat(0f, 1f);
    morph.setDuration(250);
    // f runs from 0 to 1. When expanding at density 2, width goes from 96 to 680 px, so at f = 0.5
    // it is 96 + 584 × 0.5 = 388.
    morph.addUpdateListener(animation -> {
      float f = (float) animation.getAnimatedValue();
      windowParams.width = (int) (fromW + (toW - fromW) * f);
      windowParams.height = (int) (fromH + (toH - fromH) * f);
      panel.setAlpha(expand ? f : 1 - f);
      ball.setAlpha(expand ? 1 - f : f);
      windowManager.updateViewLayout(window, windowParams);
    });
    // This also runs on cancel. At the end it hides whichever view faded out, leaving the ball
    // GONE after expanding and the panel GONE after collapsing.
    morph.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        panel.setVisibility(expand ? View.VISIBLE : View.GONE);
        ball.setVisibility(expand ? View.GONE : View.VISIBLE);
      }
    });
    morph.start();
  }

  /**
   * Shows the floating shortcut of a feature when it is hidden and hides it when it shows. A
   * "toggle" shortcut flips that feature's switch; a "button" shortcut runs its callback.
   */
  public void toggleShortcut(final String name, final String callback, final String type) {
    // Removing from the map at the same time makes a second call for the same name hide the
    // shortcut.
    TextView shown = shortcutViews.remove(name);
    if (shown != null) {
      // Dropping it from overlays stops onDestroy from removing it a second time.
      overlays.remove(shown);
      windowManager.removeView(shown);
      return;
    }
    // The row of this name in DslConfig.SHORTCUTS picks the shortcut's vertical slot. The name
    // must be listed there, since the loop has no bound.
    int index = 0;
    while (!DslConfig.SHORTCUTS[index][0].equals(name)) {
      index++;
    }
    TextView shortcut = new TextView(this);
    shortcut.setText(name);
    shortcut.setTextColor(Color.WHITE);
    shortcut.setTextSize(12);
    shortcut.setGravity(Gravity.CENTER);
    shortcut.setPadding(dp2px(10), 0, dp2px(10), 0);
    // A toggle shortcut with its Switch on the panel flips that Switch, so the Switch's own
    // listener repaints it and calls setToggle. Without such a Switch it sets the state directly.
    // Any other type just runs its callback.
    shortcut.setOnClickListener(v -> {
      if (!type.equals("toggle")) {
        callbacks.get(callback).run();
        return;
      }
      Switch onPanel = switchViews.get(name);
      if (onPanel != null) {
        onPanel.toggle();
      } else {
        setToggle(name, !getToggleState(name), callback);
      }
    });
    // Registered before painting, because paintShortcut looks the view up in this map.
    shortcutViews.put(name, shortcut);
    paintShortcut(name, type.equals("toggle") ? null : COLOR_PRIMARY);
    // 快捷按钮按 DslConfig.SHORTCUTS 的顺序排在屏幕右侧
    WindowManager.LayoutParams params = overlayParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(36), dp2px(8), dp2px(120 + index * 44));
    // END gravity measures x from the right edge. Slot index 2, for example, sits at 120 + 2 × 44
    // = 208dp from the top.
    params.gravity = Gravity.TOP | Gravity.END;
    addOverlay(shortcut, params);
  }

  // 记录开关状态，刷新其快捷按钮颜色，然后执行回调
  private void setToggle(String name, boolean on, String callback) {
    // The state is stored first so the shortcut colour and the callback both see the new value.
    toggleStates.put(name, on);
    paintShortcut(name, null);
    callbacks.get(callback).run();
  }

  // color null: a toggle shortcut, coloured by its switch's state
  private void paintShortcut(String name, Integer color) {
    // Does nothing when the feature has no shortcut shown.
    TextView shortcut = shortcutViews.get(name);
    if (shortcut != null) {
      // A fixed colour wins; otherwise on gives COLOR_SHORTCUT_ON and off gives
      // COLOR_SHORTCUT_OFF.
      int fill = color != null ? color : getToggleState(name) ? COLOR_SHORTCUT_ON : COLOR_SHORTCUT_OFF;
      shortcut.setBackground(roundRect(fill, dp2px(18)));
    }
  }

  private WindowManager.LayoutParams overlayParams(int width, int height, int x, int y) {
    // TYPE_APPLICATION_OVERLAY needs the overlay permission, and FLAG_NOT_FOCUSABLE keeps key
    // input with the app underneath.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    // x and y are offsets from the top-left corner unless a caller changes the gravity afterwards.
    params.gravity = Gravity.TOP | Gravity.START;
    params.x = x;
    params.y = y;
    return params;
  }

  private void addOverlay(View view, WindowManager.LayoutParams params) {
    // Each added view is recorded so onDestroy can remove it.
    windowManager.addView(view, params);
    overlays.add(view);
  }

  private View createBall() {
    TextView view = new TextView(this);
    view.setText("V");
    view.setTextColor(Color.WHITE);
    view.setTextSize(20);
    view.setTypeface(Typeface.DEFAULT_BOLD);
    view.setGravity(Gravity.CENTER);
    GradientDrawable circle = new GradientDrawable();
    circle.setShape(GradientDrawable.OVAL);
    circle.setColor(COLOR_PRIMARY);
    view.setBackground(circle);
    // Fixed to the ball size on both sides, so the oval background draws a circle.
    view.setLayoutParams(new FrameLayout.LayoutParams(dp2px(BALL_SIZE_DP), dp2px(BALL_SIZE_DP)));
    view.setOnTouchListener(new BallTouchListener());
    return view;
  }

  /** Drags the window with the finger; a touch that stays within TAP_THRESHOLD is a tap. */
  private class BallTouchListener implements View.OnTouchListener {
    /**
     * The raw finger position and the window position captured at ACTION_DOWN.
     */
    private float startX, startY;
    private int startParamX, startParamY;
    private boolean dragging;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Computed for every event; on ACTION_DOWN these stale deltas go unused.
      float dx = event.getRawX() - startX;
      float dy = event.getRawY() - startY;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startX = event.getRawX();
          startY = event.getRawY();
          // The drag offsets from the window position at press time, so moves do not accumulate
          // error.
          startParamX = windowParams.x;
          startParamY = windowParams.y;
          dragging = false;
          return true;
        case MotionEvent.ACTION_MOVE:
          // Once past the threshold, the gesture stays a drag until the next press. Moving from
          // (50,50) to (53,52) stays a tap, while moving to (150,50) drags the window 100 px.
          if (Math.abs(dx) > TAP_THRESHOLD || Math.abs(dy) > TAP_THRESHOLD) {
            dragging = true;
          }
          if (dragging) {
            windowParams.x = startParamX + (int) dx;
            windowParams.y = startParamY + (int) dy;
            windowManager.updateViewLayout(window, windowParams);
          }
          return true;
        case MotionEvent.ACTION_UP:
          // A tap expands the panel. Once expanded, the ball is GONE and takes no further touches.
          if (!dragging) {
            animateMorph(true);
          }
          return true;
      }
      // Other actions, such as cancel, are not consumed.
      return false;
    }
  }

  private LinearLayout createPanel() {
    LinearLayout view = new LinearLayout(this);
    view.setOrientation(LinearLayout.VERTICAL);
    view.setBackground(roundRect(COLOR_PANEL_BG, dp2px(16)));
    view.setLayoutParams(new FrameLayout.LayoutParams(dp2px(PANEL_WIDTH_DP), dp2px(PANEL_HEIGHT_DP)));

    // 标题栏：应用名和最小化
    LinearLayout header = new LinearLayout(this);
    header.setGravity(Gravity.CENTER_VERTICAL);
    header.setPadding(dp2px(12), dp2px(8), dp2px(12), dp2px(8));
    TextView title = text("VorTex", 16, COLOR_PRIMARY);
    title.setTypeface(Typeface.DEFAULT_BOLD);
    // Weight 1 lets the title take all width left over by the minimise mark.
    header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    TextView minimize = text("—", 18, COLOR_GRAY);
    minimize.setPadding(dp2px(12), 0, dp2px(4), 0);
    // The callback is looked up at click time, so it only needs to be registered by then.
    minimize.setOnClickListener(v -> callbacks.get("minimizeToBall").run());
    header.addView(minimize);
    view.addView(header);

    LinearLayout body = new LinearLayout(this);
    // Height 0 with weight 1 gives the body all the height below the header.
    view.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    // 左侧分页栏
    sideBar = new LinearLayout(this);
    sideBar.setOrientation(LinearLayout.VERTICAL);
    // Each item is tagged with its page node, and showPage highlights an item by comparing that
    // reference.
    for (final Node page : pages) {
      LinearLayout item = new LinearLayout(this);
      item.setOrientation(LinearLayout.VERTICAL);
      item.setGravity(Gravity.CENTER);
      item.setPadding(dp2px(8), dp2px(6), dp2px(8), dp2px(6));
      item.setTag(page);
      ImageView icon = new ImageView(this);
      // The drawable is looked up by the name given in the page's 图标 property.
      icon.setImageResource(getResources().getIdentifier(page.props.get("图标"), "drawable", getPackageName()));
      item.addView(icon, new LinearLayout.LayoutParams(dp2px(20), dp2px(20)));
      item.addView(text(page.name, 11, COLOR_TEXT));
      item.setOnClickListener(v -> showPage(page));
      sideBar.addView(item);
    }
    ScrollView sideScroll = new ScrollView(this);
    sideScroll.addView(sideBar);
    // The side bar is a fixed 64dp column that scrolls vertically when pages overflow it.
    body.addView(sideScroll, new LinearLayout.LayoutParams(dp2px(64), ViewGroup.LayoutParams.MATCH_PARENT));

    // 右侧：标签栏和卡片
    LinearLayout content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setPadding(dp2px(8), 0, dp2px(8), dp2px(8));
    tabBar = new LinearLayout(this);
    HorizontalScrollView tabScroll = new HorizontalScrollView(this);
    tabScroll.addView(tabBar);
    content.addView(tabScroll);
    cardList = new LinearLayout(this);
    cardList.setOrientation(LinearLayout.VERTICAL);
    ScrollView cardScroll = new ScrollView(this);
    cardScroll.addView(cardList);
    // The card area takes the remaining height and scrolls; the tab row above it scrolls sideways.
    content.addView(cardScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    body.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    return view;
  }

  private void showPage(Node page) {
    // Only the item tagged with this exact page gets the highlight; every other item's background
    // is cleared.
    for (int i = 0; i < sideBar.getChildCount(); i++) {
      View item = sideBar.getChildAt(i);
      item.setBackground(item.getTag() == page ? roundRect(Color.parseColor("#E3F2FD"), dp2px(8)) : null);
    }
    // Tab labels are rebuilt on every page change.
    tabBar.removeAllViews();
    List<Node> tabs = page.childrenOf("标签");
    for (final Node tab : tabs) {
      TextView label = text(tab.name, 13, COLOR_GRAY);
      label.setPadding(dp2px(10), dp2px(6), dp2px(10), dp2px(6));
      label.setTag(tab);
      label.setOnClickListener(v -> showTab(tab));
      tabBar.addView(label);
    }
    // A page with tabs opens its first tab, and a page with children but no tabs shows its own
    // cards. A page with no children shows the exit confirmation.
    if (!tabs.isEmpty()) {
      showTab(tabs.get(0));
    } else if (!page.children.isEmpty()) {
      showCards(page);
    } else {
      showExitConfirm();
    }
  }

  private void showTab(Node tab) {
    for (int i = 0; i < tabBar.getChildCount(); i++) {
      TextView label = (TextView) tabBar.getChildAt(i);
      // Only the label tagged with this tab turns the primary colour.
      label.setTextColor(label.getTag() == tab ? COLOR_PRIMARY : COLOR_GRAY);
    }
    showCards(tab);
  }

  private void showCards(Node parent) {
    // Old Switch views are discarded along with the cards, so switchViews must be cleared; their
    // states remain in toggleStates.
    cardList.removeAllViews();
    switchViews.clear();
    // Only 卡片 children become cards, and each card's children all become items in DSL order.
    for (Node card : parent.childrenOf("卡片")) {
      LinearLayout cardView = new LinearLayout(this);
      cardView.setOrientation(LinearLayout.VERTICAL);
      cardView.setBackground(roundRect(COLOR_CARD_BG, dp2px(12)));
      cardView.setPadding(dp2px(12), dp2px(10), dp2px(12), dp2px(10));
      TextView title = text(card.name, 15, COLOR_TEXT);
      title.setTypeface(Typeface.DEFAULT_BOLD);
      cardView.addView(title);
      for (Node item : card.children) {
        cardView.addView(createItem(item));
      }
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.topMargin = dp2px(8);
      cardList.addView(cardView, params);
    }
  }

  private View createItem(final Node item) {
    // The hint is optional, and addHint skips a null one.
    String hint = item.props.get("提示");
    final String callback = item.props.get("回调");
    switch (item.kind) {
      // Any kind other than the three below, including 说明, shows its name as grey text.
      default: // 说明
        return text(item.name, 12, COLOR_GRAY);
      case "分隔线": {
        View divider = new View(this);
        divider.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // The divider is 2 raw pixels tall, not 2dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.topMargin = params.bottomMargin = dp2px(6);
        divider.setLayoutParams(params);
        return divider;
      }
      case "开关": {
        LinearLayout row = column();
        final Switch toggle = new Switch(this);
        toggle.setText(item.name);
        toggle.setTextColor(COLOR_TEXT);
        // Set before the listener is attached, so showing the stored state does not rerun the
        // callback.
        toggle.setChecked(getToggleState(item.name));
        // Each switch needs a 颜色 property that Color.parseColor accepts.
        final int color = Color.parseColor(item.props.get("颜色"));
        paintSwitch(toggle, color);
        // Repaints first, then setToggle records the state, recolours any shortcut and runs the
        // callback.
        toggle.setOnCheckedChangeListener((button, on) -> {
          paintSwitch(toggle, color);
          setToggle(item.name, on, callback);
        });
        // Lets a shortcut click flip this Switch while it is on screen.
        switchViews.put(item.name, toggle);
        row.addView(toggle);
        addHint(row, hint);
        return row;
      }
      case "拉条": {
        // Progress counts steps from min. With min 0, max 100 and step 5, the SeekBar max is 20, a
        // value of 50 is progress 10, and progress 12 means 60.
        final int min = Integer.parseInt(item.props.get("最小"));
        final int step = Integer.parseInt(item.props.get("步长"));
        final String unit = item.props.get("单位");
        final IntFunction<String> formatter = formatters.get(item.name);
        LinearLayout row = column();
        final TextView label = text("", 13, COLOR_TEXT);
        final SeekBar slider = new SeekBar(this);
        slider.setMax((Integer.parseInt(item.props.get("最大")) - min) / step);
        // The stored value comes from readDefaults or the last drag, so the slider reopens where
        // it was left.
        slider.setProgress((sliderValues.get(item.name) - min) / step);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int value = min + progress * step;
            sliderValues.put(item.name, value);
            // A formatter, when present, replaces the default "value + unit" text.
            label.setText(item.name + "：" + (formatter != null ? formatter.apply(value) : value + unit));
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        };
        // The progress was set before any listener existed, so calling it once by hand fills the
        // label and stores the value.
        listener.onProgressChanged(slider, slider.getProgress(), false);
        slider.setOnSeekBarChangeListener(listener);
        row.addView(label);
        row.addView(slider);
        return row;
      }
      case "按钮": {
        LinearLayout row = column();
        Button button = new Button(this);
        button.setText(item.name);
        button.setTextColor(Color.WHITE);
        button.setBackground(roundRect(Color.parseColor(item.props.get("颜色")), dp2px(8)));
        // The callback is looked up when clicked.
        button.setOnClickListener(v -> callbacks.get(callback).run());
        row.addView(button);
        addHint(row, hint);
        return row;
      }
    }
  }

  // 退出分页：确认后执行 confirmExit
  private void showExitConfirm() {
    // Clears the same state as showCards, since the previous switches leave the screen.
    cardList.removeAllViews();
    switchViews.clear();
    LinearLayout box = column();
    box.setGravity(Gravity.CENTER);
    box.setPadding(0, dp2px(48), 0, 0);
    box.addView(text("确定退出 VorTex 吗？", 15, COLOR_TEXT));
    Button confirm = new Button(this);
    confirm.setText("确认退出");
    confirm.setTextColor(Color.WHITE);
    confirm.setBackground(roundRect(Color.parseColor("#F44336"), dp2px(8)));
    confirm.setOnClickListener(v -> callbacks.get("confirmExit").run());
    box.addView(confirm);
    cardList.addView(box);
  }

  // 开着的开关显示其颜色，关着的为灰色
  private void paintSwitch(Switch toggle, int color) {
    // isChecked is read at call time, so the change listener repaints with the new state.
    ColorStateList tint = ColorStateList.valueOf(toggle.isChecked() ? color : COLOR_OFF);
    toggle.setThumbTintList(tint);
    toggle.setTrackTintList(tint);
  }

  private void addHint(LinearLayout row, String hint) {
    if (hint != null) {
      row.addView(text(hint, 11, COLOR_GRAY));
    }
  }

  /**
   * A vertical row holder with 4dp of padding above and below.
   */
  private LinearLayout column() {
    LinearLayout column = new LinearLayout(this);
    column.setOrientation(LinearLayout.VERTICAL);
    column.setPadding(0, dp2px(4), 0, dp2px(4));
    return column;
  }

  private TextView text(String value, int size, int color) {
    TextView view = new TextView(this);
    view.setText(value);
    view.setTextSize(size);
    view.setTextColor(color);
    return view;
  }

  private GradientDrawable roundRect(int color, int radiusPx) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadius(radiusPx);
    drawable.setColor(color);
    return drawable;
  }

  // dp 转像素
  private int dp2px(int dp) {
    // Rounds to the nearest pixel; for example, 10dp at density 2.625 gives 26.25 + 0.5, which
    // truncates to 26.
    return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
  }
}
