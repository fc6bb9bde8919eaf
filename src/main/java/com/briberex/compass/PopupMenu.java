/*
 * Provides a popup menu overlay built as a RelativeLayout holding a half-transparent full-size
 * backdrop and a ListView pinned to the top-right corner. Items go through addItem into the inner
 * MenuAdapter, which renders each as a TextView with optional icon and background. Opening and
 * closing follow a four-state cycle: animation() slides the list from above the top edge and fades
 * the backdrop, while noani() switches instantly. State changes only at the ends of transitions,
 * and requests made mid-transition are ignored. A tap on the backdrop closes the menu, and a tap
 * on an item closes it instantly and hands that PopupItem to the registered OnMenuClickListener.
 */
package com.briberex.compass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupMenu extends RelativeLayout {
    /**
     * The menu moves through CLOSE, OPENING, OPEN and CLOSING in that order; open and close
     * requests are honoured only from CLOSE or OPEN respectively.
     */
    private final int STATE_CLOSE = 0;
    private final int STATE_OPENING = 1;
    private final int STATE_OPEN = 2;
    private final int STATE_CLOSING = 3;
    public int state;
    public MenuAdapter adapter;

    /**
     * Full duration in milliseconds for a list as tall as this view; shorter lists animate
     * proportionally faster.
     */
    private long ANIMATION_DURATION = 250;
    private int bg_item;
    /**
     * MENU_HEIGHT is a fraction of this view's height kept free below the list, and MENU_WIDTH is
     * in dp; both are applied in onSizeChanged.
     */
    private float MENU_HEIGHT = 0.2f;
    private float MENU_WIDTH = 256;

    private ListView list;
    private View behind_view;
    private TranslateAnimation list_ani;
    private AlphaAnimation behind_ani;
    private RelativeLayout.LayoutParams layoutParams;

    public OnMenuClickListener lsn_click;

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The list is created before the backdrop but added after it, so it is drawn on top and
        // receives touches first.
        initList();
        initBehindView();

        this.addView(behind_view);
        this.addView(list);

        // Starts hidden and closed, so the first open() call is the one that animates it in.
        setVisibility(View.INVISIBLE);
        state = STATE_CLOSE;
    }

    /**
     * The item takes whatever bg_item holds at this moment, so setItemBackground must be called
     * before the items it should affect are added.
     */
    public void addItem(int id, String label, int icon) {
        adapter.addItem(new PopupItem(id, label, icon, bg_item));
        // Update the list, notify to change adapter
        adapter.notifyDataSetChanged();

    }


    public void close() {
        if (state == STATE_OPEN) {
            animation();
        }
    }

    public void close(boolean anim) {
        if(state == STATE_OPEN) {
            if(anim) {
                animation();
            }
            else {
                noani();
            }
        }
    }

    /**
     * Toggles instantly without animation: from OPEN or OPENING it hides and becomes CLOSE, and
     * from any other state it shows and becomes OPEN.
     */
    private void noani() {
        if(state == STATE_OPEN || state == STATE_OPENING) {
            state = STATE_CLOSE;
            setVisibility(View.INVISIBLE);
        }
        else {
            state = STATE_OPEN;
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * OPENING counts as not open, so item clicks during the slide-in are ignored.
     */
    public boolean isOpen() {
        if (state == STATE_OPEN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        RelativeLayout.LayoutParams l_p
                = (RelativeLayout.LayoutParams) list.getLayoutParams();
        // Keeps the bottom 20% of this view clear of the list; for a 2000 px tall view the bottom
        // margin is 400 px.
        l_p.bottomMargin = (int) (MENU_HEIGHT * h);

        float MENU_WIDTH_PX;
        // At density 3, 256 dp is 768 px: on a 1080 px wide view the list is 768 px wide, and on a
        // 600 px wide view it takes the full 600 px.
        MENU_WIDTH_PX = MENU_WIDTH * getContext().getResources().getDisplayMetrics().density;
        if (w > MENU_WIDTH_PX) {
            l_p.width = (int) MENU_WIDTH_PX;
        } else {
            l_p.width = w;
        }
        list.setLayoutParams(l_p);
    }

    public void open() {
        if (state == STATE_CLOSE) {
            animation();
        }
    }


    public void open(boolean anim) {
        if(state == STATE_CLOSE) {
            if(anim) {
                animation();
            }
            else {
                noani();
            }
        }
    }

    public void setItemBackground(int item) {
        bg_item = item;
    }

    public void setOnMenuClickListener(OnMenuClickListener lsn) {
        this.lsn_click = lsn;
    }


    /**
     * Toggles between open and closed with animation, and returns at once if a transition is
     * already running, so repeated calls cannot stack animations.
     */
    private void animation() {
        if (state == STATE_OPENING || state == STATE_CLOSING) {
            return;
        }
        if (state == STATE_CLOSE) {
            state = STATE_OPENING;

            list.requestLayout();
            // Opening slides the list from one list-height above its position down into place
            // while the backdrop fades from transparent to opaque.
            list_ani = new TranslateAnimation(0, 0, -list.getHeight(), 0);
            behind_ani = new AlphaAnimation(0, 1);
        } else {
            state = STATE_CLOSING;

            list_ani = new TranslateAnimation(0, 0, 0, -list.getHeight());
            behind_ani = new AlphaAnimation(1, 0);
        }

        // Duration scales with the list's share of this view's height; for example, a 800 px list
        // in a 2000 px view gives 0.4 × 250 = 100 ms.
        long time = (long) ((list.getHeight()/(float)getHeight()) * ANIMATION_DURATION);
        list_ani.setDuration(time);
        behind_ani.setDuration(time);

        list_ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The state is settled only when the list animation ends, and a finished close is the
            // only path that hides the view after an animated close.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (state == STATE_OPENING) {
                    state = STATE_OPEN;
                } else if (state == STATE_CLOSING) {
                    PopupMenu.this.setVisibility(View.INVISIBLE);
                    state = STATE_CLOSE;
                }
            }

        });

        list.startAnimation(list_ani);
        behind_view.startAnimation(behind_ani);
        // Made visible for both directions so the closing animation can be seen before
        // onAnimationEnd hides it.
        PopupMenu.this.setVisibility(View.VISIBLE);

    }

    private void initBehindView() {
        behind_view = new View(getContext());

        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        behind_view.setLayoutParams(params);
        // Black at alpha 127, about half opacity, dims what lies beneath the menu.
        behind_view.setBackgroundColor(Color.argb(127, 0, 0, 0));
        // Returning true consumes every touch so nothing underneath reacts; each event calls
        // close(), which does nothing unless the state is OPEN, so events after the first during a
        // close are ignored.
        behind_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PopupMenu.this.close();
                return true;
            }
        });
    }

    @SuppressLint("NewApi")
    private void initList() {
        list = new ListView(getContext());

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ListView.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        list.setLayoutParams(layoutParams);

        list.setDivider(null);
        list.setDividerHeight(0);
        list.setBackgroundColor(Color.argb(0, 0, 0, 0));
        list.setCacheColorHint(Color.argb(0, 0, 0, 0));
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setFastScrollEnabled(true);
        list.setVerticalFadingEdgeEnabled(false);
        list.setVerticalScrollBarEnabled(false);
        list.setHorizontalFadingEdgeEnabled(false);
        list.setHorizontalScrollBarEnabled(false);
        adapter = new MenuAdapter(getContext());
        list.setAdapter(adapter);
        // Clicks count only while fully open; the menu closes without animation before the
        // listener runs, and a missing listener just means the menu closes.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (PopupMenu.this.isOpen()) {
                    PopupMenu.this.close(false);
                    if(lsn_click != null) {
                        lsn_click.onClick(adapter.getItem(position));
                    }
                }

            }
        });
    }

    /**
     * Holds one menu entry: the caller's id, label, and icon and background resource ids, where 0
     * means none.
     */
    public class PopupItem {
        private int icon_id;
        private int bg_id;
        private String label_str;
        private int itemId;

        public PopupItem(int id, String label, int icon, int bg) {
            itemId = id;
            label_str = label;
            icon_id = icon;
            bg_id = bg;

        }

        public String getLabel() {
            return label_str;
        }

        public int getIconRID() {
            return icon_id;
        }

        public int getBgRID() {
            return bg_id;
        }

        public int getID() {
            return itemId;
        }

    }

    /**
     * Backs the list with the items in insertion order; getItemId returns the caller-supplied id
     * rather than the position.
     */
    public class MenuAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PopupItem> items = new ArrayList<>();

        public MenuAdapter(Context c) {
            super();
            context = c;
        }

        public void addItem(PopupItem item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public PopupItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getID();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupItem item = items.get(position);
            TextView iv;
            // Icons are 48 dp square and padding is a tenth of that; at density 2 this gives a 96
            // px icon and 9 px padding, doubled on the right.
            int mIconPx = (int) (48 * context.getResources().getDisplayMetrics().density);
            int mPaddingPx = mIconPx / 10;
            // Fixed styling is applied only to new views; recycled views keep it, while text, icon
            // and background are reset below for every position.
            if (convertView == null) {
                iv = new TextView(context);

                iv.setGravity(Gravity.CENTER_VERTICAL);
                iv.setPadding(mPaddingPx, mPaddingPx, mPaddingPx * 2, mPaddingPx);
                iv.setClickable(false);
                iv.setTextColor(Color.WHITE);
                iv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                iv.setCompoundDrawablePadding(mPaddingPx);
                iv.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                iv = (TextView) convertView;
            }

            iv.setText(item.getLabel());
            // Both branches set the icon and background explicitly, so a recycled view never
            // carries over the previous item's icon or background.
            if (item.getIconRID() != 0) {
                Drawable draw = context.getResources().getDrawable(item.getIconRID());
                draw.setBounds(0, 0, mIconPx, mIconPx);
                iv.setCompoundDrawables(draw, null, null, null);
            } else {
                iv.setCompoundDrawables(null, null, null, null);
            }
            if (item.getBgRID() != 0) {
                iv.setBackgroundResource(item.getBgRID());
            } else {
                iv.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            return iv;
        }

    }

    /**
     * Receives the tapped PopupItem; read getID() to tell items apart.
     */
    public interface OnMenuClickListener {
        void onClick(PopupItem item);
    }
}
