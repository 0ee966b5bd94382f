/*
 * Builds the home screen in code: a title and a button that starts FloatBallService. The service
 * starts only when Settings.canDrawOverlays reports the overlay permission; otherwise a long toast
 * points the user to the settings page.
 */
package com.valdanix.tool.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.tool.FloatBallService;

/** 首页：启动悬浮窗 */
public class HomeFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The hosting activity supplies the context used both for the views and for starting the
    // service.
    final Context context = getActivity();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);

    TextView title = new TextView(context);
    title.setText("VorTex");
    title.setTextSize(24);
    title.setGravity(Gravity.CENTER);
    layout.addView(title);

    Button start = new Button(context);
    start.setText("启动悬浮窗");
    start.setOnClickListener(v -> {
      // Checked on every click because the service adds TYPE_APPLICATION_OVERLAY windows, which
      // need this permission.
      if (Settings.canDrawOverlays(context)) {
        context.startService(new Intent(context, FloatBallService.class));
      } else {
        Toast.makeText(context, "没有悬浮窗权限，请在「设置」页授予", Toast.LENGTH_LONG).show();
      }
    });
    layout.addView(start);
    return layout;
  }
}
