/*
 * Walks a view tree depth first, checking each view before its children, and returns the first
 * TextView whose text equals the given string, or null.
 */
package com.valdanix.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds the view that shows a text, depth first. */
final class ViewFinder {
  private ViewFinder() {
  }

  static TextView find(View root, String text) {
    // contentEquals compares only the characters, so styled text still matches a plain string.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        TextView found = find(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
