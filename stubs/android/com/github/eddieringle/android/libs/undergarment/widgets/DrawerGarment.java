// Stand-in for the DrawerGarment widget of eddieringle's "undergarment" library (not served by any
// registry): a simple slide-out panel with no animation. The panel layout is inflated with the
// Activity as context and added on top of the window's decor view, so Activity.findViewById finds
// its views and android:onClick handlers resolve to the Activity. Closed (GONE) at start; opening
// makes it VISIBLE over the content.
package com.github.eddieringle.android.libs.undergarment.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerGarment extends FrameLayout {

    public interface IDrawerCallbacks {
        void onDrawerOpened();

        void onDrawerClosed();
    }

    private final View drawerContent;
    private boolean opened;
    private IDrawerCallbacks callbacks;

    public DrawerGarment(Activity activity, int layoutRes) {
        super(activity);
        drawerContent = LayoutInflater.from(activity).inflate(layoutRes, this, false);
        addView(drawerContent, toFrameParams(drawerContent.getLayoutParams()));
        setVisibility(View.GONE);

        // getDecorView() installs the decor if setContentView has not run yet; a later
        // setContentView only fills the content frame, which sits below this panel.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static FrameLayout.LayoutParams toFrameParams(ViewGroup.LayoutParams params) {
        FrameLayout.LayoutParams result;
        if (params instanceof FrameLayout.LayoutParams) {
            result = (FrameLayout.LayoutParams) params;
        } else if (params != null) {
            result = new FrameLayout.LayoutParams(params);
        } else {
            result = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (result.gravity == -1) {
            result.gravity = Gravity.LEFT | Gravity.TOP;
        }
        return result;
    }

    public void setDrawerCallbacks(IDrawerCallbacks drawerCallbacks) {
        callbacks = drawerCallbacks;
    }

    public boolean isDrawerOpened() {
        return opened;
    }

    public void openDrawer() {
        if (opened) {
            return;
        }
        opened = true;
        setVisibility(View.VISIBLE);
        bringToFront();
        if (callbacks != null) {
            callbacks.onDrawerOpened();
        }
    }

    public void closeDrawer() {
        if (!opened) {
            return;
        }
        opened = false;
        setVisibility(View.GONE);
        if (callbacks != null) {
            callbacks.onDrawerClosed();
        }
    }

    public void toggleDrawer() {
        if (opened) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }
}
