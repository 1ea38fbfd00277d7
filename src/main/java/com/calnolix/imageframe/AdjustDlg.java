/*
 * Shows a small undimmed dialog with an icon and a progress bar for adjusting volume or
 * brightness. The constructor only stores the type, start value, maximum and size, and onCreate
 * inflates the layout, sizes it and applies them. setProgress writes to the bar created in
 * onCreate, so calling it before the dialog is created throws NullPointerException.
 */
package com.calnolix.imageframe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

public final class AdjustDlg extends Dialog
{
  public enum AdjustDlgType
  {
    VOLUME,
    BRIGHTNESS
  }

  private Context context = null;

  private AdjustDlgType type = AdjustDlgType.VOLUME;

  private int progress = 0;
  private int max = 100;
  private int width;
  private int height;
  ImageView image = null;
  ProgressBar progressBar = null;

  public AdjustDlg(Context context, AdjustDlgType type, int progress, int max, int width, int height)
  {
    super(context, R.style.Theme_PageDialog);
    this.context = context;
    this.type = type;
    this.progress = progress;
    this.max = max;
    this.width = width;
    this.height = height;
  }

  public final AdjustDlgType getType()
  {
    return this.type;
  }

  public final void setProgress(int value)
  {
    // Only the upper end is clamped: with max 100, a value of 150 becomes 100.
    if (value > this.max)
      value = this.max;
    this.progress = value;
    this.progressBar.setProgress(this.progress);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_view);
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.dimAmount = 0.0F;
    getWindow().setAttributes(attributes);
    // With dimAmount 0 the content behind stays undimmed.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    setCanceledOnTouchOutside(false);
    View baseLayout = findViewById(R.id.baselayout);
    ViewGroup.LayoutParams layoutParams = baseLayout.getLayoutParams();
    // The size given to the constructor is applied only when the root view already has layout
    // params.
    if (layoutParams != null)
    {
      layoutParams.width = this.width;
      layoutParams.height = this.height;
      baseLayout.setLayoutParams(layoutParams);
    }
    this.image = ((ImageView)findViewById(R.id.image));
    // Any type other than VOLUME shows the brightness icon.
    if (this.type.equals(AdjustDlgType.VOLUME))
      this.image.setImageResource(R.drawable.volume);
    else
      this.image.setImageResource(R.drawable.brightness);
    this.progressBar = ((ProgressBar)findViewById(R.id.progress));
    // Max is set before progress so that a start value above the bar's default maximum is not
    // clipped by the bar.
    this.progressBar.setMax(this.max);
    this.progressBar.setProgress(this.progress);
  }
}
