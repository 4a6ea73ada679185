/*
 * Stacks three full-size children, the zoomable image, the drawing layer and the controls, and
 * builds an AnnotationPresenter from their view models. The view's own touch events go straight to
 * the presenter, which always reports them as handled.
 */
package com.belritra.scandium.annotation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belritra.scandium.annotation.controls.ControlsView;
import com.belritra.scandium.annotation.drawing.DrawingView;
import com.belritra.scandium.annotation.zoom.ZoomImageView;

public class AnnotationView extends RelativeLayout {

  private ZoomImageView zoomImageView;
  private DrawingView drawingView;
  private ControlsView controlsView;
  private AnnotationPresenter presenter;

  /**
   * Each constructor calls init, so the children and presenter exist once any constructor returns.
   */
  public AnnotationView(Context context) {
    super(context);
    init();
  }

  public AnnotationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
  /**
   * GestureDispatcher.onTouchEvent always returns true, so this view consumes every touch that
   * reaches it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event){
    return presenter.onGestureTouch(event);
  }
  /**
   * Children are drawn in the order they are added, so the drawing layer sits above the image and
   * the controls sit above both.
   */
  private void init(){
    zoomImageView = new ZoomImageView(getContext());
    addView(zoomImageView, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    drawingView = new DrawingView(getContext());
    addView(drawingView, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    controlsView = new ControlsView(getContext());
    addView(controlsView, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // The presenter is built only after all three children exist, because it needs each child's
    // view model.
    presenter = new AnnotationPresenter(getContext(),
        zoomImageView.getViewModel(),
        drawingView.getViewModel(),
        controlsView.getViewModel());
  }
  /**
   * Returns the presenter, not a view model class; callers use it to load a bitmap and set the
   * render listener.
   */
  public AnnotationPresenter getViewModel(){
    return presenter;
  }


}
