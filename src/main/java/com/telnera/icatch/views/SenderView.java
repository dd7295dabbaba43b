/*
 * Draws a text label as a rounded pill with a delete icon at its top-right corner, and toggles
 * between an active and a normal look on each touch-down. Every constructor runs initView, then
 * setActive or onTouchEvent flip the flag and setSenderColor refreshes the colors onDraw reads;
 * setTextForMeasure stores a padded width estimate for getMeasureW.
 */
package com.telnera.icatch.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.util.Utils;

public class SenderView extends TextView {

  public interface OnActiveListener {
    void onActive(SenderView senderTextView);
  }

  public final static byte FONT_SIZE = 14;
  public final static byte PADDING = 7;
  public final static byte TOP_OFFSET = 2;
  /**
   * Extra pixels per character beyond the first, added to the width estimate in setTextForMeasure.
   */
  private final byte MEASURE_ADJUST = 8;

  private boolean active;
  private int groupPosition;
  private int childPosition;
  private int measureW;
  private int measureWMax;
  private int fillColor;
  private int strokeColor;
  private OnActiveListener onActiveListener;
  /**
   * Decoded once by the first initView and then reused by every instance, so they are not reloaded
   * for each view.
   */
  private static Bitmap delImageNormal;
  private static Bitmap delImagePressed;
  
  @SuppressWarnings("unused")
private final String TAG = SenderView.class.getCanonicalName();

  public SenderView(Context context) {
    super(context);
    initView();
  }

  public SenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public SenderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    active = false;
    setPadding(FONT_SIZE, PADDING, FONT_SIZE, PADDING);
    setClickable(true);
    setTextSize(FONT_SIZE);
    setTypeface(Typeface.DEFAULT_BOLD);
    setSenderColor();

    if (delImageNormal == null) {
      delImageNormal = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.del_normal);
    }
    if (delImagePressed == null) {
      delImagePressed = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.del_pressed);
    }
  }

  public void setGroupPosition(int groupPosition) {
    this.groupPosition = groupPosition;
  }

  public void setChildPosition(int childPosition) {
    this.childPosition = childPosition;
  }

  public int getGroupPosition() {
    return groupPosition;
  }

  public int getChildPosition() {
    return childPosition;
  }

  public OnActiveListener getOnActiveListener() {
    return onActiveListener;
  }

  public void setOnActiveListener(OnActiveListener onActiveListener) {
    this.onActiveListener = onActiveListener;
  }

  /**
   * Stores the stroke and fill colors that onDraw passes to Utils.drawRound, so it has to run
   * after every change of active.
   */
  private void setSenderColor() {
    if (active) {
      setTextColor(Color.WHITE);
      strokeColor = getContext().getResources().getColor(R.color.blue_stroke_pressed);
      fillColor = getContext().getResources().getColor(R.color.blue_fill_pressed);
    } else {
      setTextColor(Color.BLACK);
      strokeColor = getContext().getResources().getColor(R.color.blue_stroke_normal);
      fillColor = getContext().getResources().getColor(R.color.blue_fill_normal);
    }
  }

  public void setActive(boolean isActive) {
    active = isActive;
    setSenderColor();
  }

  public boolean isActive() {
    return active;
  }

  public void setTextForMeasure(CharSequence text) {
    setText(text);

    TextPaint tPaint = new TextPaint();
    tPaint.setAntiAlias(true);
    tPaint.setTextSize(getTextSize()); // 与视图一致: FONT_SIZE 为 sp, 画笔用像素
    tPaint.setTypeface(Typeface.DEFAULT_BOLD);

    Rect textBounds = Utils.getTextBounds(tPaint, text.toString());
    // Example: a three-character text 30 pixels wide gives measureW = 30 + 28 = 58 and measureWMax
    // = 58 + 2 * 8 = 74.
    measureW = textBounds.width() + FONT_SIZE * 2;
    // The general formula would add nothing for one character, so that case gets a single
    // MEASURE_ADJUST; empty text yields measureW minus 8.
    if (text.length() == 1) {
      measureWMax = measureW + MEASURE_ADJUST;
    } else {
      measureWMax = measureW + (text.length() - 1) * MEASURE_ADJUST;
    }
  }

  /**
   * Returns the padded estimate measureWMax, not measureW; it stays 0 until setTextForMeasure
   * runs.
   */
  public int getMeasureW() {
    return measureWMax;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The pill is drawn before super.onDraw so the text lands on top; its corner radius is half
    // the view height.
    Utils.drawRound(canvas, 0, TOP_OFFSET, getWidth(), getHeight() - TOP_OFFSET, getHeight() / 2,
        Utils.RoundRectStyle.ROUND_SINGLE, strokeColor, fillColor);
    super.onDraw(canvas);

    Bitmap delImage = null;
    if (active) {
      delImage = delImagePressed;
    } else {
      delImage = delImageNormal;
    }
    // Flush with the right edge at y = 0, drawn last so it covers the pill and text.
    int left = getWidth() - delImage.getWidth();
    canvas.drawBitmap(delImage, left, 0, null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
	boolean result = true;

    // When a touch-down turns the view active, the event is consumed and the listener notified
    // without passing it to TextView; returning true still routes the gesture's later events here,
    // where they go to super.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      active = !active;
      setSenderColor();
      if(!active) {
    	result = super.onTouchEvent(event);
      }
      else {
        if (onActiveListener != null) {
          onActiveListener.onActive(this);
        }
      }
    } else {
      result = super.onTouchEvent(event);
    }
    return result;
  }
}
