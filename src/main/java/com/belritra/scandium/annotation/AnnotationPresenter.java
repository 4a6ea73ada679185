/*
 * Coordinates an image-annotation screen made of a zoom model, a drawing model and a controls
 * model. It builds one GestureDispatcher, registers all three models plus itself as gesture
 * listeners, makes itself the controls' listener, and links the zoom model's matrix changes to the
 * drawing model. loadBitmap gives both models the same mutable bitmap. When the sub buttons close,
 * the strokes are drawn onto that bitmap in the background and passed to the RenderListener.
 */
package com.belritra.scandium.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.belritra.scandium.annotation.controls.ControlsViewModel;
import com.belritra.scandium.annotation.drawing.DrawingViewModel;
import com.belritra.scandium.annotation.drawing.StrokeList;
import com.belritra.scandium.annotation.zoom.ZoomViewModel;

import java.io.File;

/**
 * Extends the no-op gesture listener so it only has to override onInteractBegin.
 */
public class AnnotationPresenter extends GestureDispatcher.NoOpGestureListener implements ControlsViewModel.Listener {

  public interface RenderListener {
    void onRendered(Bitmap bitmap, StrokeList strokes);
  }

  private final ZoomViewModel annotationModel;
  private final DrawingViewModel renderer;
  private final ControlsViewModel controls;
  /**
   * Listeners are kept in a HashSet inside the dispatcher, so they are not called in the order
   * they are added below.
   */
  private final GestureDispatcher gestureDispatcher;
  private RenderListener listener;

  public AnnotationPresenter(@NonNull Context context,
                             @NonNull ZoomViewModel annotationModel,
                             @NonNull DrawingViewModel renderer,
                             @NonNull ControlsViewModel controls){

    this.annotationModel = annotationModel;
    this.renderer = renderer;
    this.controls = controls;
    this.gestureDispatcher = new GestureDispatcher(context);

    gestureDispatcher.addListener(annotationModel);
    gestureDispatcher.addListener(renderer);
    gestureDispatcher.addListener(controls);
    gestureDispatcher.addListener(this);

    controls.setListener(this);
    annotationModel.setMatrixListener(renderer);
  }

  /**
   * inMutable is required because onSubButtonsClosed later draws onto this bitmap with a Canvas.
   * decodeFile returns null if the file cannot be decoded, and that value is passed on unchanged.
   */
  public void loadBitmap(File file, StrokeList strokes){
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inMutable = true;
    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    annotationModel.setBitmap(bitmap);
    renderer.setBitmap(bitmap, strokes);
  }

  public boolean onGestureTouch(MotionEvent event){
    return gestureDispatcher.onTouchEvent(event);
  }

  public void setListener(RenderListener listener){
    this.listener = listener;
  }

  private void updateVisibility(){
    // Hides the sub buttons while there are no strokes and shows them once at least one stroke
    // exists.
    controls.subButtonsVisibility.set(renderer.getStrokes().isEmpty() ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onSizeChanged(int size) {
    renderer.setStrokeWidth(size);
  }

  @Override
  public void onColorChanged(int color) {
    renderer.setStrokeColor(color);
  }

  /**
   * Undoes one stroke on the renderer, then refreshes the sub-button visibility, since the undo
   * may have removed the last stroke.
   */
  @Override
  public void onSubButtonsOpened() {
    renderer.undo();
    updateVisibility();
  }

  /**
   * With no RenderListener set, closing does nothing. Otherwise the strokes are drawn onto the
   * shared bitmap on a worker thread, and onRendered is also called on that worker thread.
   */
  @Override
  public void onSubButtonsClosed() {
    if (listener != null){
      new AsyncTask <Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          Bitmap bitmap = annotationModel.getBitmap();
          Canvas canvas = new Canvas(bitmap);
          renderer.drawContent(canvas, null);
          listener.onRendered(bitmap, renderer.getStrokes());
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          // onPostExecute runs on the UI thread, so the visibility change happens after the render
          // and the listener call have finished.
          controls.undoVisibility.set(View.GONE);
        }
      }.execute();
    }
  }

  /**
   * The dispatcher calls this when a drawing interaction ends, so visibility is updated as soon as
   * a stroke exists. Returning false means the event is not claimed.
   */
  @Override
  public boolean onInteractBegin() {
    updateVisibility();
    return false;
  }
}
