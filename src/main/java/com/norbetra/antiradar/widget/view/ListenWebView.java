/*
 * WebView that forwards scroll offset changes to a listener and reports, once per view instance,
 * the first redraw that has a non-zero content height.
 */
package com.norbetra.antiradar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ListenWebView extends WebView {
  private Listener listener;
  private boolean contentReady;

  public ListenWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override public void invalidate() {
    super.invalidate();
    // contentReady is never cleared, so later invalidations never call onContentReady again, even
    // when the content changes.
    if (!contentReady && getContentHeight() > 0) {
      contentReady = true;
      if (listener != null) listener.onContentReady();
    }
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (listener != null) {
      listener.onScroll(l, t);
    }
  }

  public interface Listener {
    void onScroll(int x, int y);
    void onContentReady();
  }
}
