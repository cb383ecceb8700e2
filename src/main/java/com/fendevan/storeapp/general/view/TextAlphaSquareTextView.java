package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn square, at the smaller of its measured sides, with text alpha given as a
 * percentage.
 */
public class TextAlphaSquareTextView extends TextView
{
  private int mTextAlpha = 100;
  private boolean isSquare = true;
  
  /**
   * Constructor
   *
   * @param context
   */
  public TextAlphaSquareTextView(Context context) 
  {
    super(context);

    init(null);
  }

  /**
   * Constructor
   *
   * @param context
   * @param attrs
   */
  public TextAlphaSquareTextView(Context context, AttributeSet attrs) 
  {
    super(context, attrs);

    init(attrs);
  }

  /**
   * Constructor
   *
   * @param context
   * @param attrs
   * @param defStyleAttr
   */
  public TextAlphaSquareTextView(Context context, AttributeSet attrs, int defStyleAttr) 
  {
    super(context, attrs, defStyleAttr);

    init(attrs);
  }

  /**
   * Applies the text alpha when view attributes are given.
   *
   * @param attributeSet Set of view attributes
   */
  private void init(AttributeSet attributeSet) 
  {
    if(attributeSet != null) 
    {
      // mTextAlpha is only ever 100 here, so the range check always passes and the colour keeps
      // full alpha.
      if(mTextAlpha < 0 || mTextAlpha > 100) 
      {
        throw new IllegalArgumentException("Alpha range should be b/w 0 to 100 (in percentage)");
      }

      setAlphaOnTextColor();
    }

    // Setting the existing text again makes the view apply it once more after the colour change.
    setText(getText());
  }

  /**
   * Set the alpha value on text color.
   */
  void setAlphaOnTextColor() 
  {
    // Percent to the 0..255 colour scale: 100 gives 255, 50 gives 127 through integer division.
    int alpha = mTextAlpha * 255 / 100;
    ColorStateList colorStateList = getTextColors();
    colorStateList = colorStateList.withAlpha(alpha);

    setTextColor(colorStateList);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (this.isSquare)
    {
      // A second measure with the smaller side as an exact size for both makes the final size
      // square.
      int minDimension = Math.min(getMeasuredWidth(), getMeasuredHeight());
      super.onMeasure(MeasureSpec.makeMeasureSpec(minDimension, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(minDimension, MeasureSpec.EXACTLY));
    }
  }
}
