/*
 * Shows adapter pages one at a time in a two-child ViewSwitcher and moves between them with
 * animations. makeView supplies each child as a full-size RelativeLayout. setAdapter fills the
 * visible child with the page at the start index. slide fills the hidden child with the
 * neighbouring page and then switches to it. index tracks the page on screen and count holds the
 * adapter size read in setAdapter, so slide does nothing until an adapter with pages has been set.
 */
package com.calnolix.imageframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

public class ImageSwitcher extends ViewSwitcher
  implements ViewSwitcher.ViewFactory
{
  Context context = null;
  int count = 0;
  int index = 0;

  PageAdapter adapter = null;
  boolean looping = true;
  /**
   * Effects that forward slides step through in order when cycleEffects is true.
   */
  SwitcherPosition[] animations = { new SwitcherPosition(this, R.anim.fade_in, R.anim.fade_out), new SwitcherPosition(this, R.anim.instruction_enter, R.anim.instruction_exit), new SwitcherPosition(this, R.anim.splash_enter, R.anim.splash_exit) };
  int animIndex = 0;

  public ImageSwitcher(Context context)
  {
    this(context, null);
  }

  public ImageSwitcher(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    setFactory(this);
  }

  /**
   * Returns false and changes nothing when position is past the last page. Otherwise it asks the
   * adapter for a view, offering the page's current child for reuse, and replaces the page's
   * contents with it. A null view leaves the page as it was but still returns true.
   */
  private boolean fillPage(int position, RelativeLayout page)
  {
    boolean filled = false;
    if (position < this.count) {
      filled = true;
    }
    else
      return filled; 
    View view = null;
    if (page != null)
      view = this.adapter.getView(position, page.getChildAt(0));
    if (view != null)
    {
      if (page.getChildCount() > 0)
        page.removeAllViews();
      page.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      page.invalidate();
    }
    return filled;
  }

  public final int getIndex()
  {
    return this.index;
  }

  // direction 0 shows the previous page, 1 the next one; cycleEffects picks the next animation from the list
  public final void slide(int direction, boolean cycleEffects)
  {
	  SwitcherPosition sp = null;
    if (direction == 0)
    {
      sp = new SwitcherPosition(this, R.anim.push_right_in, R.anim.push_left_out);
      int target;
      if (this.count > 0)
      {
        // Going back from the first page wraps to the last one, so with 5 pages index 0 becomes 4,
        // unless looping is off.
        if (this.index <= 0)
        {
          if (!this.looping)
            return;
          target = this.count - 1;
        }
        else {
          target = this.index - 1;
        }
        fillPage(target, (RelativeLayout)getNextView());
        setInAnimation(this.context, sp.inAnimation);
        setOutAnimation(this.context, sp.outAnimation);
        showPrevious();
        this.index = target;
      }
    }
    else if (direction == 1)
    {
      if (cycleEffects)
      {
    	// Keeps animIndex in range before use, so with three effects it runs 0, 1, 2, 0 and so on.
    	this.animIndex = (this.animIndex % this.animations.length);
        sp = this.animations[this.animIndex];
        this.animIndex += 1;
      }
      else
    	  sp = new SwitcherPosition(this, R.anim.push_left_in, R.anim.push_right_out);
      
      int target;
      if (this.count > 0)
      {
        // Moving forward from the last page wraps to page 0 when looping is on; otherwise nothing
        // moves.
        if (this.index >= this.count - 1)
        {
          if (!this.looping)
            return;
          target = 0;
        }
        else {
          target = this.index + 1;
        }
        fillPage(target, (RelativeLayout)getNextView());
        setInAnimation(this.context, sp.inAnimation);
        setOutAnimation(this.context, sp.outAnimation);
        showNext();
        this.index = target;
      }
    }
  }

  public final void setAdapter(PageAdapter adapter, int index)
  {
    this.adapter = adapter;
    this.index = index;
    this.count = adapter.getCount();
    // An out-of-range start index falls back to page 0, so count 3 and index 5 give 0.
    this.index = (this.index >= this.count ? 0 : index) ;
    if (this.count > 0)
    {
      RelativeLayout currentView = (RelativeLayout)getCurrentView();
      fillPage(this.index, currentView);
    }
    invalidate();
  }

  @Override
  public View makeView()
  {
    RelativeLayout layout = new RelativeLayout(this.context);
    layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    return layout;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
  }
}
