package selberex.com.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around one list. The pull gesture, the spinner and setRefreshing(boolean) come
 * from SwipeRefreshLayout; a listener of this type is taken by its setOnRefreshListener.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Extends the platform listener, so an instance passes straight to
     * SwipeRefreshLayout.setOnRefreshListener; onRefresh is only redeclared.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        void onRefresh();
    }
}
