// Stand-in for the device's display under Robolectric, whose SurfaceView holder locks no canvas
// and never creates the surface: this holder draws every frame into one screen bitmap, and
// attaching the view creates the surface for the holder's callbacks.
package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
  @RealObject private SurfaceView surfaceView;
  private final Screen screen = new Screen();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return screen;
  }

  @Implementation
  @Override
  protected void onAttachedToWindow() {
    for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
      callback.surfaceCreated(screen);
    }
  }

  /** The surface: every locked canvas draws into {@code bitmap}; {@code posted} counts frames. */
  public class Screen extends FakeSurfaceHolder {
    public Bitmap bitmap;
    public int posted;

    @Override
    public Canvas lockCanvas(Rect dirty) {
      if (bitmap == null) {
        DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
        bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
      }
      return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
      posted++;
    }
  }
}
