/*
 * Follows each gesture from its down through a small state machine. startTouch picks the touched
 * row or closes the open menu; startSwipeIfHorizontal decides past the touch slop between swipe
 * and scroll; onTouchEvent moves the row during a swipe and snaps it open or shut on release. The
 * caller's adapter is wrapped so each list row is a MenuRow, while data, view types and observers
 * stay with the caller's adapter. mOpenRow names the single open row and is dropped whenever that
 * row closes, is rebound or is detached.
 */
package com.valrorio.happyrabbit.widgets.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows reveal a menu of buttons when swiped to the left. Each row holds the
 * adapter's own view with the menu built by the {@link SwipeMenuCreator} at its right. Only one
 * row is open at a time; a touch outside the open menu closes it.
 */
public class SwipeMenuListView extends ListView {
    /**
     * REST means no decision yet; SWIPE is a horizontal drag of mTouchRow; SCROLL is vertical and
     * left to ListView until the next down; SWALLOW means the down only closed a menu, so the rest
     * of the gesture is eaten.
     */
    private static final int STATE_REST = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;
    private static final int STATE_SWALLOW = 3;

    /**
     * Distance in pixels a finger must travel before the gesture's direction is decided.
     */
    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private ListAdapter mAdapter;
    private int mTouchState;
    private float mDownX;
    private float mDownY;
    /**
     * The touched row's offset at the down, the base for the drag arithmetic.
     */
    private int mStartOffset;
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    /**
     * The menu closes after a press unless the listener returns true.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Rows of the previous wrapper no longer belong to this list, so neither may remain as the
        // touched or the open row.
        mTouchRow = null;
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Intercepting the down keeps it from the children, so a touch that only closes a
                // menu clicks nothing.
                if (mTouchState == STATE_SWALLOW) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture turns horizontal the list takes the events from its children, and
                // later moves arrive in onTouchEvent.
                if (mTouchState == STATE_REST && startSwipeIfHorizontal(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mTouchState == STATE_SWALLOW) {
            if (end) {
                mTouchState = STATE_REST;
            }
            return true;
        }
        // Catches the swipe when no child took the down and the events come here directly.
        if (mTouchState == STATE_REST && action == MotionEvent.ACTION_MOVE) {
            startSwipeIfHorizontal(ev);
        }
        if (mTouchState == STATE_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The offset grows as the finger moves left of the down point; e.g. base 0, down
                // at x 500, now at x 380 gives 120, and dragging a row opened to 200 rightwards by
                // 50 gives 150. setOffset clamps the result.
                mTouchRow.setOffset((int) (mStartOffset + mDownX - ev.getX()));
            } else if (end) {
                // Snaps to the nearer end: with a 200-pixel menu, 101 opens fully and 100 closes.
                boolean open = mTouchRow.mOffset > mTouchRow.mMenuWidth / 2;
                mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0);
                mOpenRow = open ? mTouchRow : null;
                mTouchState = STATE_REST;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = STATE_REST;
        mTouchRow = null;
        if (mOpenRow != null && mOpenRow.getParent() != this) {
            // The open row was scrolled away.
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // The visible menu starts at the row's right minus its offset; e.g. a row ending at 1080
        // opened by 200 accepts downs from x 880, while a down at 700 or on another row only
        // closes it.
        if (mOpenRow != null && (child != mOpenRow || mDownX < mOpenRow.getRight() - mOpenRow.mOffset)) {
            // A touch outside the open menu only closes it.
            mOpenRow.setOffset(0);
            mOpenRow = null;
            mTouchState = STATE_SWALLOW;
        } else if (child instanceof MenuRow && ((MenuRow) child).mMenuWidth > 0 && isSwipeEnabled(position)) {
            mTouchRow = (MenuRow) child;
            mStartOffset = mTouchRow.mOffset;
        }
    }

    /**
     * Decides a gesture's direction once it passes the touch slop. A horizontal one on a
     * swipeable row (leftwards, or either way on an open row) becomes a swipe, and the list's own
     * press and click handling is cancelled.
     */
    private boolean startSwipeIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Vertical wins ties, so a diagonal drag scrolls; a rightward drag on a closed row matches
        // neither branch and stays REST, to be judged again on the next move.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
            mTouchState = STATE_SCROLL;
        } else if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (dx < 0 || mStartOffset > 0)) {
            mTouchState = STATE_SWIPE;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // A copy marked as cancel clears the list's own pressed state and any pending click or
            // long press.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    private boolean isSwipeEnabled(int position) {
        // Any adapter other than a BaseSwipListAdapter lets every row swipe.
        return !(mAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
    }

    private void onMenuItemClick(MenuRow row, int index) {
        // With no listener, or a false answer, the row closes; true leaves it as it is.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * Wraps the caller's adapter: each row becomes a {@link MenuRow}, and the caller's own view is
     * recycled inside it. Observers go to the caller's adapter so its notifyDataSetChanged
     * refreshes the list.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mInner.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this list recycles came from this method, so a non-null convertView is a
            // MenuRow whose inner view goes back to the caller's adapter; view types pass through,
            // so that view matches the position's type.
            MenuRow row = (MenuRow) convertView;
            View content = mInner.getView(position, row == null ? null : row.mContent, parent);
            if (row == null) {
                // The creator runs once per new row, not per position, so the menu built here
                // stays with its row across every position it is rebound to.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(menu);
            }
            row.setContent(content);
            row.mPosition = position;
            // A reused row now shows another position, so it starts closed and stops being the
            // open row.
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            return row;
        }
    }

    /**
     * One row: the caller's view over the menu. The menu lies beyond the right edge and slides
     * in, pushing the view left, as the offset grows to the menu's width.
     */
    private class MenuRow extends FrameLayout {
        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private View mContent;
        private int mMenuWidth;
        private int mOffset;
        private int mPosition;

        MenuRow(SwipeMenu menu) {
            super(menu.getContext());
            mMenu = menu;
            mMenuView = new LinearLayout(menu.getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            // mMenuWidth sums the item widths, e.g. two 100-pixel items give 200; no creator or no
            // items leave it 0.
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createItemView(items.get(i), i));
                mMenuWidth += items.get(i).getWidth();
            }
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(mMenu.getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            view.setBackground(item.getBackground());
            view.setGravity(Gravity.CENTER);
            view.setText(item.getTitle());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            view.setTextColor(item.getTitleColor());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(MenuRow.this, index);
                }
            });
            return view;
        }

        void setContent(View content) {
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                // Index 0 puts the caller's view under the menu, which is drawn after it.
                addView(content, 0);
            }
        }

        void setOffset(int offset) {
            // Clamped to 0..menu width, e.g. -30 becomes 0 and 260 becomes 200 for a 200-pixel
            // menu; at 0 the menu sits just past the right edge, and at full width it lies flush
            // right with the view pushed left by the same amount.
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            mContent.setTranslationX(-mOffset);
            mMenuView.setTranslationX(mMenuWidth - mOffset);
        }
    }
}
