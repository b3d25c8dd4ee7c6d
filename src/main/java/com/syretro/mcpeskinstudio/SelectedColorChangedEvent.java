package com.syretro.mcpeskinstudio;

import android.support.annotation.ColorInt;

/**
 * Carries one selected color; the value is kept as given.
 */
public class SelectedColorChangedEvent {

  @ColorInt private int mSelectedColor;

  /**
   * SelectedColorChangedEvent constructor that stores the selected color.
   *
   * @param color Selected color.
   */
  public SelectedColorChangedEvent(@ColorInt int color) {
    mSelectedColor = color;
  }

  /** Returns the selected color */
  @ColorInt public int getSelectedColor() {
    return mSelectedColor;
  }
}
