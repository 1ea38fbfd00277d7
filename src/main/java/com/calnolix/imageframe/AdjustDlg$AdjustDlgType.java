package com.calnolix.imageframe;

/**
 * Picks the icon AdjustDlg shows; only VOLUME gets the volume icon.
 */
public enum AdjustDlg$AdjustDlgType
{
  VOLUME,
  BRIGHTNESS
}
