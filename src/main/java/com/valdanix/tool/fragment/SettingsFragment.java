/*
 * Shows whether the overlay permission is granted and offers a button that opens the system screen
 * for granting it. The status is written in onResume, so it is refreshed after the user returns
 * from that screen.
 */
package com.valdanix.tool.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 设置：悬浮窗权限 */
public class SettingsFragment extends Fragment {

  /**
   * Created in onCreateView and filled in onResume, which runs after it.
   */
  private TextView status;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final Context context = getActivity();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);

    status = new TextView(context);
    status.setGravity(Gravity.CENTER);
    layout.addView(status);

    Button grant = new Button(context);
    grant.setText("授予悬浮窗权限");
    // The "package:" URI points the system permission screen at this app's own entry.
    grant.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + context.getPackageName()))));
    layout.addView(grant);
    return layout;
  }

  // 从系统设置返回时刷新权限状态
  @Override
  public void onResume() {
    super.onResume();
    // Reads the permission on every resume instead of caching it.
    status.setText(Settings.canDrawOverlays(getActivity()) ? "悬浮窗权限：已授予" : "悬浮窗权限：未授予");
  }
}
