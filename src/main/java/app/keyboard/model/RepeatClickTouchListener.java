package app.keyboard.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class designed for using as View.OnTouchListener.
 * It used for repeat onClick action long as user hold button.
 * Note that this implementation doesn't allow you set OnClickListener to your button.
 * You should to add your click listener to this click listener's constructor,
 * due pass null to button onClick method otherwise.
 * This is example of usage:
 * <pre>
 * RepeatClickTouchListener listener = new RepeatClickTouchListener(500, 100, new OnClickListener() {
 *    OnClick(View v) {
 *        // some click's body
 *    }
 * });
 * Button btn = (Button)findViewById(R.id.btn);
 * btn.setOnTouchListener(listener);
 * </pre>
 */
public class RepeatClickTouchListener implements View.OnTouchListener {
  //----------------------------------------------------------------------------------------
  public final int repeatInterval, initialDelay;
  public final View.OnClickListener clickListener;
  public final Handler handler = new Handler();

  public View touchedView;
  /**
   * Reposts itself before each click, so clicks repeat every repeatInterval ms while the view
   * stays enabled.
   */
  public final Runnable repeatRunnable = new Runnable() {
    @Override public void run() {
      if (touchedView.isEnabled()) {
        handler.postDelayed(this, repeatInterval);
        clickListener.onClick(touchedView);
      } else {
        // if the view disabled after his press event, handler must to be removed
        handler.removeCallbacks(repeatRunnable);
        touchedView.setPressed(false);
        touchedView = null;
      }
    }
  };

  public RepeatClickTouchListener(int initialDelay, int repeatInterval,
                                  View.OnClickListener clickListener) {
    // Zero is allowed: a zero repeatInterval reposts immediately on every run.
    if (initialDelay < 0 || repeatInterval < 0)
      throw new IllegalArgumentException("negative interval");
    this.initialDelay = initialDelay;
    this.repeatInterval = repeatInterval;
    this.clickListener = clickListener;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Drops any pending loop from an earlier press so two loops never run at once.
        handler.removeCallbacks(repeatRunnable);
        handler.postDelayed(repeatRunnable, initialDelay);
        touchedView = view;
        touchedView.setPressed(true);
        // The first click fires at once; repeats start after initialDelay, e.g. 500 ms then every
        // 100 ms.
        clickListener.onClick(view);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        handler.removeCallbacks(repeatRunnable);
        // the view may already be released if it was disabled while held
        if (touchedView != null) {
          touchedView.setPressed(false);
        }
        touchedView = null;
        return true;
      default: break;
    }
    return false;
  }
}
