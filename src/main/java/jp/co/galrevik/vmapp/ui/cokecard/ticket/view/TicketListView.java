/*
 * Lays out a vertical stack of ticket cards in a FrameLayout and lets the user drag, fling, tap
 * one card to focus it, and tap again to return to the stack. Item 0 rests lowest, and each higher
 * index sits one itemSpacing above it. setTickets loads the data, grows the pool of child views
 * and requests layout; onMeasure then derives every pixel threshold from the view height, and the
 * first onLayout after setTickets builds the stack and applies any focus serial code. Touches
 * arrive through ticketTouchListener, which keeps start points and velocity in shared fields and
 * posts moveItemsRunnable and flingRunnable on the main-thread handler. When a gesture ends, the
 * edge checks decide whether to animate the stack to its bottom rest line, to the top, or around
 * the touched card.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import unnamed.MotionTracker;
import unnamed.OnTicketClickListener;
import unnamed.Ticket;
import unnamed.TicketEventListener;
import unnamed.TicketItem;
import unnamed.TicketItemList;
import unnamed.TicketPageScroller;
import unnamed.TicketViewManager;
import unnamed.TouchBoundsChecker;

/**
 * View of all ticket-managed list
 * <p>
 * This view is a parent view of all TicketViews.
 * It manages layout of child TicketViews, user touch action, and scroll event.
 */
public class TicketListView extends FrameLayout {
    //フォーカス対象のシリアルコード
    public String focusSerialCode = "";
    /**
     * LIST lets the stack scroll; FOCUS ignores drags and keeps one card centred until a tap
     * leaves it, unless fixedFocusMode is set.
     */
    public enum ViewMode {
        LIST,
        FOCUS
    }

    /**
     * Relays clicks from each ticket view to ticketListEventListener, dropping them while no
     * listener is set.
     */
    public OnTicketClickListener eventForwarder;
    /**
     * Receives scroll, focus and touch events; onTouchMove, onTouchUp, flingRunnable and
     * moveItemsRunnable call it without a null check, so it must be set before the list can be
     * touched.
     */
    public TicketEventListener ticketListEventListener;

    /**
     * Collects drag deltas during one touch and decides at touch-up whether the gesture was a
     * fling.
     */
    public MotionTracker flingTracker;
    /**
     * Runs the scroll and fling steps on the UI thread, so item positions are changed there.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy of the last list passed to setTickets; cleared and refilled on every call.
     */
    public final ArrayList<Ticket> tickets = new ArrayList<>();

    /**
     * TicketView resource manager
     */
    public TicketViewManager ticketViewManager = new TicketViewManager();
    /**
     * List of TicketItem that corresponds to TicketView
     */
    public TicketItemList ticketList;
    /**
     * The spacing between ticket list items.
     * This value is calculated in onMeasure(int widthMeasureSpec, int heightMeasureSpec) method.
     */
    public float itemSpacing = 0f;
    /**
     * 表示モード（シングルタップで切り替わる）
     */
    public ViewMode mode = ViewMode.LIST;

    /**
     * The distances below start at placeholder values and are rescaled from the measured height in
     * onMeasure, so they only fit the screen after the first measure pass.
     */
    public float edgeMargin = 0f;
    /**
     * Squared, so the tap test can compare squared distances without a square root.
     */
    public float tapRadiusSquared = 100f;
    public float flickThreshold = 10f;
    public float settleThreshold = 10f;
    /**
     * Fraction of the view height between adjacent cards; setTickets chooses it from the ticket
     * count.
     */
    public float spacingRatio = 0.0f;
    public float visibleMargin = 0f;
    /**
     * Pull distance at which the drag damping in computeOverscrollFactor reaches its minimum.
     */
    public float overscrollDistance = 0f;
    /**
     * Distance from the view's bottom up to the rest line of item 0.
     */
    public float bottomInset = 0f;
    /**
     * When true, taps in FOCUS mode do not return to the list.
     */
    public boolean fixedFocusMode = false;
    /**
     * Makes onLayout build the stack once per setTickets call, so later layout passes leave
     * scrolled positions alone.
     */
    public boolean laidOut = false;
    /**
     * Views added beyond the three created in initialize; it is only ever increased, so the pool
     * only grows.
     */
    private int addedTicketViewCount = 0;
    /**
     * An item counts as in bounds when Y plus its height reaches the view's top and Y is not below
     * the view's bottom.
     */
    public TouchBoundsChecker boundsChecker = new TouchBoundsChecker() {
        @Override
        public boolean isInBounds(float itemCenterY, float itemHeight) {
            float viewTop = getTop();
            float viewBottom = getBottom();
            return (itemHeight + itemCenterY) >= viewTop && itemCenterY <= viewBottom;
        }
    };

    public void setFixedFocusMode(boolean fixed) {
        fixedFocusMode = fixed;
    }

    /**
     * Each pooled view starts at Y Integer.MAX_VALUE with index -1, so an unused view sits far off
     * screen with no list index.
     */
    public TicketView createTicketView(Context c) {
        TicketView tv = new TicketView(c);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(lp);
        tv.setY(Integer.MAX_VALUE);
        tv.setIndex(-1);

        return tv;
    }

    /**
     * Must run before any measure or layout, since onMeasure and onLayout dereference flingTracker
     * and ticketList; the constructor calls it last. It hands three pooled views to the manager,
     * and setTickets may add more.
     */
    public final void initialize(Context c) {
        flingTracker = new MotionTracker(10, 50f);
        ticketList = new TicketItemList(ticketViewManager);
        ArrayList<TicketView> ticketViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TicketView tv = createTicketView(c);
            ticketViews.add(tv);
            addView(tv);
        }
        ticketViewManager.addTicketViews(ticketViews);
    }

    /**
     * Animates over 1000 ms the item at aroundIndex to focusCenterY and every other item
     * itemSpacing per index step away, higher indices upward and lower ones downward, so leaving
     * FOCUS re-forms the stack. Example: focusCenterY 300, spacing 180, aroundIndex 2: item 3 goes
     * to 120, item 1 to 480.
     */
    public final void spreadItemsAround(int aroundIndex) {
        if (aroundIndex == -1) {
            return;
        }
        int size = ticketList.getCount();

        for (int i = size - 1; i >= aroundIndex; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = focusCenterY - (i - aroundIndex) * itemSpacing;
            listItem.animateItemY(targetY, 1000, decelerateInterpolator);
        }

        for (int i = aroundIndex - 1; i >= 0; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = focusCenterY + (aroundIndex - i) * itemSpacing;
            listItem.animateItemY(targetY, 1000, decelerateInterpolator);
        }


    }


    /**
     * Y the focused card returns to when the stack is re-spread; setFocusOn sets it and
     * setFocusBySerialCode overwrites it.
     */
    public float focusCenterY = 0f;
    /**
     * Centres the card at focusPos and pushes the others apart by whole frame heights, lower
     * indices downward and higher ones upward. focusCenterY is read before any animation starts.
     * Example: view height 1000, frame height 400: centerOffset 300, focused card to 300, the card
     * below to 700, the card above to -100.
     */
    private void setFocusOn(int focusPos) {
        if (focusPos == -1) {
            return;
        }

        TicketItem item = ticketList.get(focusPos);
        focusCenterY = item.getPositionY();

        int size = ticketList.getCount();
        float centerOffset = (getHeight() - item.getFrameHeight()) * 0.5f;

        for (int i = size - 1; i >= 0; i--) {
            TicketItem listItem = ticketList.get(i);

            if (i < focusPos) {
                float finalY = centerOffset + listItem.getFrameHeight() * (focusPos - i);
                listItem.animateItemY(finalY, 1000, decelerateInterpolator);
            } else if (i > focusPos) {
                float finalY = centerOffset + -listItem.getFrameHeight() * (i - focusPos);
                listItem.animateItemY(finalY, 1000, decelerateInterpolator);
            } else {
                listItem.animateItemY(centerOffset, 1000, decelerateInterpolator);
            }
        }
    }

    /**
     * Instant form of animateStackAroundIndex: leaves the item at aroundIndex alone and snaps
     * every other item to itemSpacing steps around its getPositionY. Each fling step calls it
     * after moving the focused item, so the rest keep their spacing.
     */
    public final void placeItemsAround(int aroundIndex) {
        if (aroundIndex == -1) {
            return;
        }
        TicketItem focusItem = ticketList.get(aroundIndex);
        float focusY = focusItem.getPositionY();

        int size = ticketList.getCount();

        for (int i = size - 1; i > aroundIndex; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = focusY - (i - aroundIndex) * itemSpacing;
            listItem.setItemY(targetY);
        }

        for (int i = aroundIndex - 1; i >= 0; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = focusY + (aroundIndex - i) * itemSpacing;
            listItem.setItemY(targetY);
        }
    }

    private void setFocusBySerialCode(String strCode) {
        // フォーカスシリアルコードがない場合処理しない
        if (strCode == null || strCode.isEmpty()) {
            return;
        }
        // FocusTicketを取得
        TicketItem focusTicket = ticketList.findBySerialCode(strCode);
        if (focusTicket == null) {
            return;
        }

        // フォーカス処理
        int pos = focusTicket.getIndex();
        setFocusOn(pos);
        mode = ViewMode.FOCUS;
        // チケットをフォーカス状態にする
        focusTicket.setFocusMode(true);
        // Stored so the next tap in FOCUS mode unfocuses and re-spreads around this card.
        focusedIndex = pos;
        // フォーカス位置
        focusCenterY = (getHeight() - ticketViewManager.getTicketHeight()) * 0.5f;
    }

    public TicketListView(@NonNull Context context) {
        this(context, null);
    }

    public TicketListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Handler(Looper.getMainLooper());

        // TicketViewから通知を受け取ったら自前の通知ハンドラーにルーティングする
        eventForwarder = new OnTicketClickListener() {
            @Override
            public void onTicketClick(Ticket t) {
                if (ticketListEventListener == null)
                    return;
                ticketListEventListener.onTicketClick(t);
            }

            @Override
            public void onTicketAction(Ticket t) {
                if (ticketListEventListener == null)
                    return;
                ticketListEventListener.onTicketAction(t);
            }

            @Override
            public void onClick() {
                if (ticketListEventListener == null)
                    return;
                ticketListEventListener.onClick();
            }

            @Override
            public void onButtonClick(int nType) {
                if (ticketListEventListener == null)
                    return;
                ticketListEventListener.onButtonClick(nType);
            }
        };

        //生成
        initialize(context);
    }

    /**
     * One fling tick every 10 ms. While the speed is above settleThreshold or a finger is down, it
     * cuts the velocity by 5% and moves the items; once settled with no touch, it snaps to the
     * list edges and reports onScrollEnd. Example: velocity 40 with threshold 2.5 settles after
     * about 55 ticks.
     */
    public final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {

            boolean settled = isScrollSettled();
            if (settled && !touchActive) {
                alignListEdges();
                refreshVisibility();
                ticketListEventListener.onScrollEnd();
            } else {
                scrollVelocity *= 0.95f;
                // The next tick is posted before the move, so if the move hits an edge and calls
                // stopScrolling, that pending tick is removed and the loop ends.
                handler.postDelayed(flingRunnable, 10);
                moveItemsRunnable.run();
            }
        }
    };

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int itemCount = ticketList.getCount();
        // A single ticket is shown focused, centred horizontally at 5% of the height, and is
        // re-placed on every layout pass.
        if (itemCount == 1) {
            TicketItem firstItem = ticketList.get(0);
            float newY = getMeasuredHeight() * 0.05f;
            float newX = (getMeasuredWidth() - firstItem.getItemWidth()) / 2f;
            firstItem.setFocusMode(true);
            firstItem.setItemX(newX);
            firstItem.setItemY(newY);
            refreshVisibility();
        } else {
            if (laidOut)
                return;
            // Example: bottom 1000, bottomInset 700, spacing 180: item 0 at 300, item 1 at 120,
            // item 2 at -60.
            float baseY = b - bottomInset;
            int i = 0;
            for (TicketItem listItem : ticketList.getItems()) {
                listItem.setItemY(baseY + (-i * itemSpacing));
                i++;
            }
            ticketViewManager.updateViews();
            refreshVisibility();
            // シリアルコードでフォーカス処理
            setFocusBySerialCode(focusSerialCode);
            laidOut = true;
        }
    }

    /**
     * Scales every gesture distance with the height. Example: height 1000 with spacingRatio 0.18
     * gives spacing 180, settleThreshold 2.5, edgeMargin and visibleMargin 200, bottomInset 700,
     * tapRadiusSquared 225, flickThreshold 7, fling threshold 50 and overscrollDistance 250.
     * setTickets requests layout after setting spacingRatio, so this pass uses the new ratio.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        MeasureSpec.getSize(widthMeasureSpec);

        settleThreshold = 0.0025f * measuredHeight;
        itemSpacing = spacingRatio * measuredHeight;
        edgeMargin = 0.2f * measuredHeight;
        bottomInset = 0.7f * measuredHeight;
        float tapSize = 0.015f * measuredHeight;
        tapRadiusSquared = (tapSize * tapSize);
        flingTracker.setFlingThreshold(0.05f * measuredHeight);
        flickThreshold = 0.007f * measuredHeight;
        visibleMargin = edgeMargin;
        ticketViewManager.updateSize();
        overscrollDistance = measuredHeight * 0.25f;
    }

    /**
     * Pixels moved per step: the last drag delta while touching, the tracker's value on a fling,
     * decayed by flingRunnable, and zeroed by stopScrolling.
     */
    public float scrollVelocity = 0;

    /**
     * Gesture handling shared by every ticket view when the list holds two or more tickets.
     */
    public final TicketView.TicketTouchListener ticketTouchListener = new TicketView.TicketTouchListener() {

        @Override
        public void onTouchMove(TicketItem item, int pointerId, int moveDistanceY) {
            if (mode == ViewMode.FOCUS) {
                return;
            }

            // Delta from the last point that scrolled; moves below flickThreshold return without
            // updating scrollStartY, so small moves add up until they pass it.
            int diffY = moveDistanceY - scrollStartY;
            flingTracker.addMovement((float) diffY);

            if (diffY > -flickThreshold && diffY < flickThreshold) {
                Log.d("flick", "diff:" + diffY);
                return;
            }
            // The raw per-event delta becomes the velocity that the posted step applies once.
            scrollVelocity = diffY;
            scrollStartY = moveDistanceY;
            handler.post(moveItemsRunnable);
            ticketListEventListener.onScroll();
        }

        @Override
        public void onTouchUp(TicketItem item, int pointerId, int winY) {
            // Ignores an up with no matching down, or one already ended by onTouchCancel.
            if (!touchActive) {
                return;
            }
            if (mode == ViewMode.LIST) {
                // A short touch in list mode focuses the card touched at down, whose index
                // onTouchDown stored in focusedIndex.
                boolean withinTapDistance = isWithinTapRadius(pointerId, winY);
                if (withinTapDistance) {
                    mode = ViewMode.FOCUS;
                    stopScrolling();
                    setFocusOn(focusedIndex);
                    ticketList.get(focusedIndex).setFocusMode(true);
                    ticketListEventListener.onFocus(item.getTicket());
                    Log.d("onUp", "click to focus");
                } else {
                    // A slow release snaps the stack: -1 means a gap would show above the top
                    // card, so it stacks to the top; 1 means a gap below item 0, so it stacks to
                    // the rest line; 0 re-spaces around the touched card.
                    if (!flingTracker.isFling()) {
                        stopScrolling();
                        int status = edgeStatusOfItem(focusedIndex);
                        if (status < 0) {
                            animateStackUp(1000);
                        } else if (status > 0) {
                            animateStackDown(1000);
                        } else {
                            animateStackAroundIndex(focusedIndex);
                        }
                        ticketListEventListener.onScrollEnd();
                    } else {
                        // A fling hands the tracker's velocity to flingRunnable, which runs until
                        // the speed decays.
                        scrollVelocity = flingTracker.getVelocity();
                        handler.postDelayed(flingRunnable, 10);
                    }
                }
            } else if (mode == ViewMode.FOCUS) {
                if (fixedFocusMode) {
                    return;
                }
                boolean withinTapDistance = isWithinTapRadius(pointerId, winY);
                if (withinTapDistance) {
                    mode = ViewMode.LIST;
                    // Tests the stack as it would be rebuilt around focusCenterY, and stacks to an
                    // edge instead if that would leave a gap.
                    int status = checkItemBounds(focusedIndex, focusCenterY);
                    if (status < 0) {
                        animateStackUp(1000);
                    } else if (status > 0) {
                        animateStackDown(1000);
                    } else {
                        spreadItemsAround(focusedIndex);
                    }
                    ticketList.get(focusedIndex).setFocusMode(false);
                    ticketListEventListener.onUnfocus();
                    Log.d("onUp", "click to list");
                }
            }
            // Reset so the next touch starts a fresh fling measurement.
            flingTracker.clear();
            touchActive = false;
        }

        // Compares the squared distance from the down point with tapRadiusSquared; the first
        // argument is paired with downX, which onTouchDown fills from the same argument. Example:
        // with 225, a 10 by 10 move (200) is a tap and a 15 by 0 move (225) is not.
        public final boolean isWithinTapRadius(int pointerId, int winY) {
            int deltaX = pointerId - downX;
            int deltaY = winY - downY;

            int distanceSquared = deltaX * deltaX + deltaY * deltaY;

            return distanceSquared < tapRadiusSquared;
        }

        // Any running fling or queued step is stopped so the finger takes over. In FOCUS mode
        // focusedIndex is kept, so a later tap unfocuses the same card.
        @Override
        public void onTouchDown(TicketItem item, int pointerId, int winY) {
            downX = pointerId;

            scrollStartY = winY;
            downY = scrollStartY;

            scrollVelocity = 0;

            touchActive = true;

            stopScrolling();

            if (mode == ViewMode.FOCUS) {
                return;
            }
            focusedIndex = item.getIndex();
            ticketListEventListener.onTouchStart();
        }

        // In list mode it restarts the fling loop, which keeps moving while fast and aligns to the
        // edges once settled; if already settled it first re-spaces around the touched card.
        @Override
        public void onTouchCancel(TicketItem item) {
            if (mode == ViewMode.LIST) {
                boolean isSettled = isScrollSettled();
                if (isSettled) {
                    animateStackAroundIndex(focusedIndex);
                }
                handler.postDelayed(flingRunnable, 10);
            }
            touchActive = false;
        }
    };

    /**
     * Start point of the current touch, used by the tap test.
     */
    public int downX = 0;
    public int downY = 0;
    public boolean touchActive = false;

    public int scrollStartY = 0;
    /**
     * -1 means no card has been touched or focused; the stack helpers then return early, and a
     * move step shifts all items.
     */
    public int focusedIndex = -1;

    /**
     * Inclusive on both ends, so a velocity exactly at the threshold counts as settled.
     */
    public final boolean isScrollSettled() {
        return scrollVelocity >= -settleThreshold && scrollVelocity <= settleThreshold;
    }

    /**
     * Cancels both the fling loop and any queued drag step.
     */
    public final void stopScrolling() {
        scrollVelocity = 0f;
        handler.removeCallbacks(flingRunnable);
        handler.removeCallbacks(moveItemsRunnable);
    }

    /**
     * One movement step. During a fling it first checks whether the stack is more than edgeMargin
     * past an edge; if so it animates back and ends scrolling, otherwise it shifts the stack by
     * scrollVelocity around focusedIndex. During a drag it moves the touched card and lets the
     * rest follow with lag, which stretches the stack.
     */
    public final Runnable moveItemsRunnable = new Runnable() {
        @Override
        public void run() {
            int size = ticketList.getCount();
            if (!touchActive) {
                int status = alignToEdges(edgeMargin);
                if (status != 0) {
                    stopScrolling();
                    ticketListEventListener.onScrollEnd();
                } else {
                    if (focusedIndex != -1) {
                        TicketItem targetItem = ticketList.get(focusedIndex);
                        targetItem.setItemY(targetItem.getItemY() + scrollVelocity);
                        placeItemsAround(focusedIndex);
                    } else {
                        for (int i = 0; i < size; i++) {
                            TicketItem listItem = ticketList.get(i);
                            listItem.setItemY(listItem.getItemY() + scrollVelocity);
                        }
                    }
                }
            } else {
                // Past either end the move is damped, and the pull gets stiffer the further the
                // stack is out.
                scrollVelocity *= computeOverscrollFactor(scrollVelocity);

                if (focusedIndex != -1) {
                    TicketItem targetItem = ticketList.get(focusedIndex);
                    targetItem.setItemY(targetItem.getItemY() + scrollVelocity);

                    float itemY = targetItem.getItemY();
                    if (scrollVelocity > 0) {
                        for (int i = 0; i < size; i++) {
                            TicketItem listItem = ticketList.get(i);
                            float listItemY = listItem.getItemY();
                            if (i > focusedIndex) {
                                // Cards above the touched one follow less the farther away they
                                // are: 0.85 of the move one step away, 0.7 two steps away, and
                                // none from seven steps on.
                                float factor = Math.max(0f, 1.0f - ((i - focusedIndex) * 0.15f));
                                listItem.setItemY(listItemY + scrollVelocity * factor);
                            } else if (i < focusedIndex) {
                                // Cards below never end up closer than itemSpacing to the touched
                                // card: inside that spacing they jump to it, otherwise they close
                                // 10% of the gap per step. Example: rest spot 600, a card at 500
                                // jumps to 600, a card at 700 moves to 690.
                                float positionY = itemY + (itemSpacing * (focusedIndex - i));
                                float targetY = listItemY + (positionY - listItemY) * 0.1f;
                                if (targetY < positionY) {
                                    listItem.setItemY(positionY);
                                } else {
                                    listItem.setItemY(targetY);
                                }
                            }
                        }
                    } else if (scrollVelocity < 0) {
                        // Mirror of the downward case: lower indices follow with lag and higher
                        // ones are pushed.
                        for (int i = 0; i < size; i++) {
                            TicketItem listItem = ticketList.get(i);
                            float listItemY = listItem.getItemY();
                            if (i < focusedIndex) {
                                float factor = Math.max(0f, 1.0f - ((focusedIndex - i) * 0.15f));
                                listItem.setItemY(listItemY + scrollVelocity * factor);
                            } else if (i > focusedIndex) {
                                float positionY = itemY - (itemSpacing * (i - focusedIndex));
                                float targetY = listItemY + (positionY - listItemY) * 0.1f;
                                if (targetY > positionY) {
                                    listItem.setItemY(positionY);
                                } else {
                                    listItem.setItemY(targetY);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        TicketItem listItem = ticketList.get(i);
                        listItem.setItemY(listItem.getItemY() + scrollVelocity);
                    }
                }
            }

            // Runs after every step so cards that scroll into view are shown.
            refreshVisibility();
        }
    };

    // Damping factor (0.05 - 0.8) applied while the list is pulled beyond its ends, 1.0 otherwise
    public final float computeOverscrollFactor(float moveDistance) {
        // Needs at least one item; lastY is the topmost card (highest index) and firstY the
        // lowest.
        ArrayList<TicketItem> views = ticketList.getItems();
        float lastY = views.get(views.size() - 1).getItemY();
        float firstY = views.get(0).getItemY();

        float factor;
        if (lastY > 0 && moveDistance > 0) {
            // Example: overscrollDistance 250, top card at 100: (250 - 100) / 250 = 0.6.
            factor = (overscrollDistance - lastY) / overscrollDistance;
        } else if (firstY < getBottom() - bottomInset && moveDistance < 0) {
            float justifyHeight = (getBottom() - bottomInset) - firstY;
            factor = (overscrollDistance - justifyHeight) / overscrollDistance;
        } else {
            return 1.0f;
        }

        // Clamped, so a drag is never fully stopped and any overscroll removes at least 20% of the
        // move.
        if (factor < 0.05f) {
            return 0.05f;
        } else if (factor > 0.8f) {
            return 0.8f;
        } else {
            return factor;
        }
    }

    // -1: gap above the last item, 1: gap below the first item, 0: inside the range
    public final int checkListEdges(float shiftY) {
        int size = ticketList.getCount();

        int status = 0;
        // shiftY is the slack allowed at each end, 0 meaning exact edges; -1 wins when both ends
        // show a gap.
        if (ticketList.get(size - 1).getItemY() > shiftY) {
            status = -1;
        } else if (ticketList.get(0).getItemY() + shiftY < getBottom() - bottomInset) {
            status = 1;
        }

        return status;
    }

    // Same result as checkListEdges, assuming the item at itemIndex is placed at itemY
    public final int checkItemBounds(int itemIndex, float itemY) {
        int size = ticketList.getCount();

        int status = 0;
        if (itemY - itemSpacing * ((size - 1) - itemIndex) > 0) {
            status = -1;
        } else if (itemY + itemSpacing * (itemIndex) < getBottom() - bottomInset) {
            status = 1;
        }
        return status;
    }

    /**
     * With zero slack, any gap at either end starts the 500 ms snap.
     */
    public final int alignListEdges() {
        return alignToEdges(0);
    }

    /**
     * Checks the stack as it would be rebuilt around the item's getPositionY.
     */
    public final int edgeStatusOfItem(int index) {
        return checkItemBounds(index, ticketList.get(index).getPositionY());
    }

    /**
     * Starts a 500 ms snap toward the end showing a gap and returns which one, so callers can end
     * scrolling when it is non-zero.
     */
    public final int alignToEdges(float offsetY) {
        int status = checkListEdges(offsetY);
        if (status == -1) {
            animateStackUp(500);
        } else if (status == 1) {
            animateStackDown(500);
        }
        return status;
    }

    /**
     * Puts item 0 on the rest line, bottomInset above the bottom, with each higher index
     * itemSpacing above it, the same stack onLayout builds.
     */
    public final void animateStackDown(long duration) {
        int listSize = ticketList.getCount();
        float baseY = getBottom() - bottomInset;
        for (int i = 0; i < listSize; i++) {
            TicketItem listItem = ticketList.get(i);
            listItem.animateItemY(baseY + (-i * itemSpacing), duration, decelerateInterpolator);
        }

    }

    /**
     * Pins the highest index at Y 0 and spaces the others downward. Example: 4 items, spacing 180:
     * item 3 to 0, item 2 to 180, item 1 to 360, item 0 to 540.
     */
    public final void animateStackUp(long duration) {
        int listSize = ticketList.getCount() - 1;
        for (int i = listSize; i >= 0; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = (listSize - i) * itemSpacing;
            listItem.animateItemY(targetY, duration, decelerateInterpolator);
        }
    }

    /**
     * Uses the top card's frame height for every card. A card is visible while Y plus that height
     * reaches the view's top and Y is at most visibleMargin below the bottom. While a finger is
     * down, cards are only shown and never hidden.
     */
    public final void refreshVisibility() {
        int size = ticketList.getCount();
        if (size == 0) {
            return;
        }
        float nearOffset = ticketList.get(size - 1).getFrameHeight();

        float viewTop = getTop();
        float viewBottom = getBottom();

        for (int i = 0; i < size; i++) {
            TicketItem t = ticketList.get(i);
            if ((t.getItemY() + nearOffset) >= viewTop
                    && (t.getItemY() - visibleMargin) <= viewBottom) {
                t.setVisibility(View.VISIBLE);
            } else {
                if (!touchActive) {
                    t.setVisibility(View.INVISIBLE);
                }
            }
        }
        ticketViewManager.updateViews();
    }

    /**
     * 500 ms animated form of placeItemsAround, used after a slow release or a cancel.
     */
    public final void animateStackAroundIndex(int aroundIndex) {
        if (aroundIndex == -1) {
            return;
        }
        TicketItem focusItem = ticketList.get(aroundIndex);

        int size = ticketList.getCount();

        float focusY = focusItem.getPositionY();
        for (int i = size - 1; i > aroundIndex; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = focusY - (i - aroundIndex) * itemSpacing;
            listItem.animateItemY(targetY, 500, decelerateInterpolator);
        }

        for (int i = aroundIndex - 1; i >= 0; i--) {
            TicketItem listItem = ticketList.get(i);
            float targetY = focusY + (aroundIndex - i) * itemSpacing;
            listItem.animateItemY(targetY, 500, decelerateInterpolator);
        }
    }

    public TicketViewManager getTicketViewManager() {
        return ticketViewManager;
    }

    /**
     * Shared by every item animation; factor 4 starts each move fast and eases out strongly.
     */
    public final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(4.0f);

    /**
     * Replaces the data, picks a layout for the count, grows the view pool and requests layout;
     * the next onMeasure and onLayout rebuild the stack and apply the stored focus serial code.
     */
    public void setTickets(ArrayList<Ticket> tickets, boolean isBtServiceConnected, String focusSerialCode) {
        this.focusSerialCode = focusSerialCode;
        this.tickets.clear();
        this.tickets.addAll(tickets);
        // The how-to card of an earlier empty list is taken off before the new list is set.
        for (TicketItem item : ticketList.getItems()) {
            if (item instanceof TutorialTicketView) {
                removeView((TutorialTicketView) item);
            }
        }

        int size = this.tickets.size();

        TicketView.TicketTouchListener touchListener = ticketTouchListener;
        // spacingRatio keeps its previous value in this case; the how-to card goes in at index 0,
        // and its button clicks go through eventForwarder.
        if (size == 0) {
            // 0の場合
            ticketList.setTickets(this.tickets, touchListener, eventForwarder, boundsChecker, pageScrollListener, isBtServiceConnected);
            TutorialTicketView ticketView = new TutorialTicketView(getContext());
            ticketView.setOnTicketClickListener(new TutorialTicketView.TutorialClickListener() {
                @Override
                public void onButtonClick(int clicked) {
                    eventForwarder.onButtonClick(clicked);
                }
            });
            ticketView.setIndex(0);
            ticketView.setConnectionState(isBtServiceConnected);
            ticketList.addItem(ticketView);
            addView(ticketView);
        } else {
            if (size == 1) {
                // 1の場合
                spacingRatio = 0f;
                // This listener only reports onSingleTicketTouch, so a single card takes no part
                // in the shared gesture handling.
                touchListener = new TicketView.TicketTouchListener() {
                    @Override
                    public void onTouchUp(TicketItem ticketItem, int x, int y) {

                    }

                    @Override
                    public void onTouchDown(TicketItem item, int x, int y) {
                        ticketListEventListener.onSingleTicketTouch();
                    }

                    @Override
                    public void onTouchMove(TicketItem ticketItem, int x, int y) {

                    }

                    @Override
                    public void onTouchCancel(TicketItem ticketItem) {

                    }
                };
            } else if (size == 2) {
                // 2の場合
                spacingRatio = 0.3f;
            } else {
                // 3以上の場合
                spacingRatio = 0.18f;
            }
            ticketList.setTickets(this.tickets, touchListener, eventForwarder, boundsChecker, pageScrollListener, isBtServiceConnected);
        }
        Context c = getContext();
        ArrayList<TicketView> newViews = new ArrayList<>();
        // 0または3以下はそのまま、4以上12以下は追加するのみ
        int views = (size <= 3 ? 0 : (size < 13 ? size - 3 : 10)) - addedTicketViewCount;
        for (int t = 0; t < views; t++) {
            TicketView newView = createTicketView(c);
            newViews.add(newView);
            addView(newView);
        }
        if (newViews.size() > 0) {
            ticketViewManager.addTicketViews(newViews);
            addedTicketViewCount += newViews.size();
        }
        // Cleared so the next onLayout re-stacks the new items.
        laidOut = false;
        requestRelayout();
    }

    public void setTicketListEventListener(TicketEventListener listener) {
        this.ticketListEventListener = listener;
    }

    /** ページスクロール監視 */
    public TicketPageScroller.OnPageScrollListener pageScrollListener
            = new TicketPageScroller.OnPageScrollListener() {
        @Override
        public void onPageScrolled(int nPageNum) {
            // TicketViewManager の更新
            getTicketViewManager().updateViews();
        }
    };

    /**
     * setTickets calls this after clearing laidOut, so the next layout pass rebuilds the stack.
     */
    public void requestRelayout() {
        requestLayout();
    }
}
