/*
 * Stand-in for the ResideMenu side-menu library, written for this project: the library is not
 * served, so this gives MainActivity the members it calls. It lays the menu over the activity
 * instead of shrinking the activity beside it, and opens only through openMenu (no swipes).
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A full-window overlay added to the activity's decor view: a left column holding the menu items
 * on the background, and a transparent rest. Closed, it is gone and touches go to the activity as
 * usual; open, the items take clicks and a touch beside the column closes it.
 */
public class ResideMenu extends LinearLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private Activity activity;
    private final LinearLayout menuColumn;
    private final View rest;

    public ResideMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        menuColumn = new LinearLayout(context);
        menuColumn.setOrientation(VERTICAL);
        rest = new View(context);
        addView(menuColumn, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rest, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleValue(0.5f);
        setVisibility(GONE);
    }

    /**
     * The menu column's background.
     */
    public void setBackground(int imageResource) {
        menuColumn.setBackgroundResource(imageResource);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The library shrinks the activity to this part of the window; here the column takes the rest,
     * so 0.6 gives the menu 40% of the width.
     */
    public void setScaleValue(float scaleValue) {
        ((LayoutParams) menuColumn.getLayoutParams()).weight = 1 - scaleValue;
        ((LayoutParams) rest.getLayoutParams()).weight = scaleValue;
        requestLayout();
    }

    /**
     * The stand-in has the one column, which holds the items of both directions in the order
     * added.
     */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuColumn.addView(menuItem);
    }

    /**
     * Swipes do not open this stand-in, so there is nothing to disable.
     */
    public void setSwipeDirectionDisable(int direction) {
    }

    /**
     * Without swipes no views need ignoring, so the list is always empty.
     */
    public void clearIgnoredViewList() {
    }

    public void openMenu(int direction) {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    /**
     * MainActivity sends every touch here. Closed, the touch goes to the activity's window as
     * Activity.dispatchTouchEvent would send it. Open, a press beside the column closes the menu
     * and the rest reaches the items.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isOpened()) {
            return activity.getWindow().superDispatchTouchEvent(ev) || activity.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= menuColumn.getRight()) {
            closeMenu();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
