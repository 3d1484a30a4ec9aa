/*
 * Renders one ticket card inside a frame. The constructor inflates the card layout and caches its
 * child views in a TicketHolder. setTicket stores the ticket and the connected flag, then repaints
 * the texts, background, message image and bottom action buttons from them, and onMeasure sizes
 * the card to a fixed width-to-height ratio. Images missing from the app cache are fetched on an
 * executor and applied only if a view in this card still carries the matching URL tag. Button taps
 * go to an OnTicketClickListener and touch gestures go to a TicketTouchListener; most position and
 * size methods act on the inner root, while getPositionY and animateItemY use the frame itself.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;

import com.zaltador.cokeon.R;

import java.io.IOException;
import java.net.URL;

import jp.co.galrevik.vmapp.common.VmApp;

import lombok.Getter;
import lombok.Setter;

import unnamed.AppLogger;
import unnamed.ImageLoadTask;
import unnamed.DateUtils;
import unnamed.ExecutorProvider;
import unnamed.FontUtil;
import jp.co.galrevik.vmapp.common.ImageCache;
import unnamed.OnTicketClickListener;
import unnamed.StringUtils;
import unnamed.Ticket;
import unnamed.TicketItem;

public class TicketView extends FrameLayout implements TicketItem {
    /**
     * Card width divided by card height: onMeasure multiplies a height by it to get a width, and
     * divides a width by it to get a height.
     */
    static final float VIEW_RATIO = 0.68073523f;

    /**
     * Receives taps on the use, connect and present buttons; each wrapper below checks it for
     * null, so taps do nothing until one is set.
     */
    public OnTicketClickListener ticketClickListener;

    /**
     * Ticket last passed to setTicket; setConnected repaints from it and the use and present
     * wrappers hand it to the listener.
     */
    public Ticket ticketData;

    /**
     * In this class it is read only for its intrinsic width and height, which are passed as the
     * decode size of a downloaded background image.
     */
    public Drawable noncardDrawable;

    /**
     * Read only for its intrinsic size, which is the decode size of a downloaded message image.
     */
    public Drawable defaultMessageDrawable;

    /**
     * Built in initViews during construction; every repaint, sizing and position method reaches
     * the child views through it.
     */
    public TicketHolder holder;

    @Getter
    @Setter
    public int index;

    public TicketTouchListener touchListener;

    /**
     * Id of the pointer that began the current gesture, or INVALID_POINTER_ID when none is
     * tracked; MOVE and UP are forwarded only while it is valid.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Use button: hands the current ticket to onTicketAction; wired in the connected state of
     * usage types 1 and 2.
     */
    public View.OnClickListener useClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ticketClickListener != null) {
                ticketClickListener.onTicketAction(ticketData);
            }
        }
    };

    /**
     * Connect button: calls onClick with no ticket; wired in the not-connected state of usage
     * types 1 and 2.
     */
    public View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ticketClickListener != null) {
                ticketClickListener.onClick();
            }
        }
    };

    /**
     * Present button: hands the current ticket to onTicketClick; wired only when not connected,
     * for usage types 1 and 3.
     */
    public View.OnClickListener presentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ticketClickListener != null) {
                ticketClickListener.onTicketClick(ticketData);
            }
        }
    };

    /**
     * Set as the touch listener on present buttons while connected, so the button keeps any
     * earlier click listener but never receives the touch; it stays until a later repaint sets the
     * touch listener to null.
     */
    public View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // タッチを消費してクリックさせない
            return true;
        }
    };

    /**
     * Chooses between the two button layouts in setupListenerAndDisplayUpdate, which reads this
     * field rather than a parameter, so it must be stored before the repaint runs.
     */
    public boolean connected;

    public TicketView(@NonNull Context context) {
        this(context, null);
    }

    public TicketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so every instance has its layout inflated and holder
     * built before any other method can use them.
     */
    public TicketView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Both fields are assigned before the repaint because it reads connected from the field, and
     * the click wrappers read ticketData afterwards.
     */
    public void setTicket(Ticket ticket, boolean connected) {
        this.ticketData = ticket;
        this.connected = connected;
        setupListenerAndDisplayUpdate(ticket);
    }

    /**
     * Fits the card into 90% of the offered size at VIEW_RATIO, then scales paddings from the
     * result. Example: a 1000 x 1000 spec gives a 900 x 900 box; 900 / 0.68073523 ≈ 1322 ≥ 900, so
     * height limits and the card is 612 x 900. A 500 x 1000 spec gives 450 x 900; 450 / 0.68073523
     * ≈ 661 < 900, so width limits and the card is 450 x 661.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        float baseWidth = width * 0.9f;
        float baseHeight = height * 0.9f;

        float viewWidth;
        float viewHeight;
        if (isWiderThanRatio(baseWidth, baseHeight)) {
            viewWidth = baseHeight * VIEW_RATIO;
            viewHeight = baseHeight;
        } else {
            viewWidth = baseWidth;
            viewHeight = baseWidth / VIEW_RATIO;
        }

        // The size goes onto the inner root's layout params; setLayoutParams requests another
        // layout, in which the root takes this size.
        ViewGroup.LayoutParams layoutParams = holder.getRoot().getLayoutParams();
        layoutParams.height = (int)viewHeight;
        layoutParams.width = (int)viewWidth;
        holder.getRoot().setLayoutParams(layoutParams);

        View expirationDateArea = holder.getExpirationDateArea();
        // Top padding is 2.5% of card height and right padding 3% of card width; a 612 x 900 card
        // gets 22 px top and 18 px right after truncation.
        expirationDateArea.setPadding(0, (int)(viewHeight * 0.025), (int)(viewWidth * 0.03), 0);

        ImageView imageMessage = holder.getImageMessage();
        // Bottom padding of 15% of card height, 135 px for a 900 px tall card.
        imageMessage.setPadding(0, 0, 0, (int)(viewHeight * 0.15));
    }

    /**
     * Repaints using the stored ticket; setTicket must have run first, since the repaint
     * dereferences ticketData's fields.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        setupListenerAndDisplayUpdate(ticketData);
    }

    @Override
    public Ticket getTicket() {
        return ticketData;
    }

    /**
     * Item position and size methods work on the inflated root inside this frame, whose size
     * onMeasure sets apart from the frame's own.
     */
    @Override
    public void setItemX(float x) {
        this.holder.getRoot().setX(x);
    }

    @Override
    public void setItemY(float y) {
        this.holder.getRoot().setY(y);
    }

    public float getItemX() {
        return this.holder.getRoot().getX();
    }

    @Override
    public float getItemY() {
        return this.holder.getRoot().getY();
    }

    /**
     * Unlike getItemY, this reports the frame's own Y, the value that animateItemY moves.
     */
    @Override
    public float getPositionY() {
        return getY();
    }

    @Override
    public int getItemWidth() {
        return this.holder.getRoot().getMeasuredWidth();
    }

    public int getItemHeight() {
        return this.holder.getRoot().getMeasuredHeight();
    }

    /**
     * Same value as getItemWidth: the root's measured width.
     */
    public int getFrameWidth() {
        return this.holder.getRoot().getMeasuredWidth();
    }

    @Override
    public int getFrameHeight() {
        return this.holder.getRoot().getMeasuredHeight();
    }

    @Override
    public void animateItemY(float y, long duration, Interpolator interpolator) {
        // Animates translation by the gap between target and current Y, so the frame ends at y;
        // going from Y 100 to y 300 translates by 200 over the given duration.
        this.animate().translationYBy(y - getY()).setDuration(duration).setInterpolator(interpolator);
    }

    public void setup(View parent) {
    }

    @Override
    public void setFocusMode(boolean focusMode) {
    }

    public void setOnTicketClickListener(OnTicketClickListener l) {
        this.ticketClickListener = l;
    }

    /**
     * Overloads View.setOnTouchListener with a different parameter type, so the View's own touch
     * listener is not replaced.
     */
    public void setOnTouchListener(TicketTouchListener l) {
        this.touchListener = l;
    }

    /**
     * Forwards one gesture to touchListener; returning true keeps the rest of the gesture coming
     * to this view, while false (no listener, untracked MOVE or UP, other actions) leaves the
     * event unhandled here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener == null) {
            return false;
        }

        // Id of the event's first pointer; ACTION_DOWN records it as the tracked pointer.
        final int pointerIndex = ev.getPointerId(0);
        // Raw coordinates are relative to the screen, not to this view, so they are not shifted
        // when the listener moves the card.
        final int actualX = (int) ev.getRawX();
        final int actualY = (int) ev.getRawY();

        // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match no matter
        // which finger caused them.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchListener.onTouchDown(this,actualX, actualY);
                activePointerId = pointerIndex;
                return true;
            // Extra fingers are consumed without notifying the listener.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            // Ends the gesture only when the lifted finger is the tracked one; clearing the id
            // then makes later MOVE and UP events return false.
            case MotionEvent.ACTION_POINTER_UP:
                if (MotionEventCompat.getPointerId(ev,
                        MotionEventCompat.getActionIndex(ev)) == activePointerId) {
                    touchListener.onTouchUp(this, actualX, actualY);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                }
                return true;
            // Cancel is reported whether or not a pointer is tracked.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                touchListener.onTouchCancel(this);
                return true;
            }
            // An UP that comes after the tracked finger already left through POINTER_UP is
            // ignored, so onTouchUp is not reported twice for that finger.
            case MotionEvent.ACTION_UP:
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    return false;
                }

                touchListener.onTouchUp(this, actualX, actualY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    return false;
                }
                touchListener.onTouchMove(this, actualX, actualY);
                return true;
            default:
                return false;
        }
    }

    /**
     * True when the box is wide for the ratio: a full-width card would need at least the available
     * height, so height is the limiting side.
     */
    public final boolean isWiderThanRatio(float baseWidth, float baseHeight) {
        return baseWidth / VIEW_RATIO >= baseHeight;
    }

    /**
     * Repaints every ticket-dependent part in order: expiry texts, background image, ribbon and
     * message image, then the bottom buttons chosen by usageType. Each branch sets images, texts
     * and listeners explicitly, because setTicket and setConnected repaint the same views over
     * whatever an earlier call left.
     */
    private void setupListenerAndDisplayUpdate(Ticket newTicketData) {

        // 有効期限の設定
        if (!StringUtils.isEmpty(newTicketData.expirationDate)) {
            // Splits on spaces; only with two or more parts does the first go to the short date
            // text and the colour get applied, so "A B" shows A. The full string goes to
            // expirationDateTime either way, and an empty value leaves both texts unchanged.
            String [] term = newTicketData.expirationDate.split(" ");
            if (term.length >= 2) {
                holder.getExpirationDate().setText(term[0]);
                setupTicketDateTextColor(getTicketTextColor(newTicketData));
            }
            holder.getExpirationDateTime().setText(newTicketData.expirationDate);
        }

        // Clearing the tag means a download started for an earlier ticket no longer finds this
        // view by its URL and drops its result; the tag is set again only when a new download
        // starts.
        holder.getBackground().setTag(null);
        // Design type 0 uses a remote background image, looked up first by URL in the TICKET
        // cache; any other type shows a built-in image.
        if (newTicketData.designType == 0) {
            final String imageName = newTicketData.imageUrl;
            Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET, imageName);
            if (bitmap != null) {
                AppLogger.debug("キャッシュあり：" + imageName);
                holder.getBackground().setImageBitmap(bitmap);
            } else {
                AppLogger.debug("キャッシュなし：" + imageName);
                holder.getBackground().setTag(imageName);
                ImageLoadTask loadTask = new ImageLoadTask(ImageCache.CacheCategory.TICKET, null) {
                    @Override
                    public Bitmap download(String args) throws IOException {
                        // The decode size passed in is the noncard drawable's intrinsic width and
                        // height.
                        return DateUtils.decodeBitmap(new URL(args), noncardDrawable.getIntrinsicWidth(), noncardDrawable.getIntrinsicHeight());
                    }

                    @Override
                    public void onPostExecute(Bitmap result) {
                        // Finds the target by URL tag rather than holding the ImageView, so a card
                        // repainted with another image in the meantime is skipped; a null result
                        // shows the blank background instead.
                        ImageView target = (ImageView)findViewWithTag(imageName);
                        if (target == null) {
                            AppLogger.debug("対象のViewが見つからない。");
                            return;
                        }

                        if (result == null) {
                            target.setImageResource(R.mipmap.ticket_index_bg_blank);
                        } else {
                            target.setImageBitmap(result);
                        }

                        target.setVisibility(VISIBLE);
                    }
                };
                loadTask.executeOnExecutor(ExecutorProvider.getExecutor(), newTicketData.imageUrl);
            }
        }
        else {
            holder.getBackground().setImageDrawable(null);
            holder.getBackground().setImageResource(R.mipmap.free_ticket_img);
        }

        // Same tag scheme as the background, with the message URL and the TICKET_PRESENT cache.
        holder.getImageMessage().setTag(null);
        if (newTicketData.presentable == 0) {
            // プレゼント不可
            holder.getImageRibbonTop().setVisibility(INVISIBLE);
            holder.getImageMessage().setVisibility(GONE);
        } else {
            holder.getImageRibbonTop().setVisibility(VISIBLE);

            if (StringUtils.isEmpty(newTicketData.messageImageUrl)) {
                // メッセージが設定されていない場合はデフォルトメッセージを設定
                holder.getImageMessage().setImageResource(R.mipmap.icon_defaultmessage);
                holder.getImageMessage().setVisibility(VISIBLE);
            } else {
                final String imageName = newTicketData.messageImageUrl;
                Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, imageName);
                if (bitmap != null) {
                    AppLogger.debug("キャッシュあり：" + imageName);
                    holder.getImageMessage().setImageBitmap(bitmap);
                    holder.getImageMessage().setVisibility(VISIBLE);
                } else {
                    AppLogger.debug("キャッシュなし：" + imageName);
                    holder.getImageMessage().setTag(imageName);
                    ImageLoadTask loadTask = new ImageLoadTask(ImageCache.CacheCategory.TICKET_PRESENT, null) {
                        @Override
                        public Bitmap download(String args) throws IOException {
                            // The decode size comes from the default message icon, and a null
                            // result falls back to that same icon.
                            return DateUtils.decodeBitmap(new URL(args), defaultMessageDrawable.getIntrinsicWidth(), defaultMessageDrawable.getIntrinsicHeight());
                        }

                        @Override
                        public void onPostExecute(Bitmap result) {
                            ImageView target = (ImageView)findViewWithTag(imageName);
                            if (target == null) {
                                AppLogger.debug("対象のViewが見つからない。");
                                return;
                            }

                            if (result == null) {
                                target.setImageResource(R.mipmap.icon_defaultmessage);
                            } else {
                                target.setImageBitmap(result);
                            }

                            target.setVisibility(VISIBLE);
                        }
                    };
                    loadTask.executeOnExecutor(ExecutorProvider.getExecutor(), newTicketData.messageImageUrl);
                }
            }
        }

        // usageType picks one of three button areas: 1 the left/right pair, 2 a single use/connect
        // button, 3 a single present button; any other value leaves all three areas as they were.
        switch (newTicketData.usageType) {
            case 1:
                holder.getSingle().setVisibility(INVISIBLE);
                holder.getSinglePresent().setVisibility(INVISIBLE);
                holder.getPare().setVisibility(VISIBLE);

                // Connected: present shows its off image and is blocked by touchBlocker, the right
                // button becomes use, and the highlight colour moves to the use label.
                if (connected) {

                    // プレゼント
                    holder.getImageBottomLeft().setImageResource(R.mipmap.link_present_s_off);
                    holder.getFrameBottomLeft().setEnabled(true);
                    holder.getFrameBottomLeft().setOnTouchListener(touchBlocker);

                    // リンク連携／使う
                    holder.getImageBottomRight().setImageResource(R.mipmap.btn_use);
                    holder.getFrameBottomRight().setEnabled(true);
                    holder.getFrameBottomRight().setOnClickListener(useClickListener);

                    holder.getSendTicket().setText(R.string.strTicketPresent);
                    holder.getSendTicket().setTextColor(getResources().getColor(R.color.tabTextColor));

                    holder.getLinkConnect().setText(R.string.strTicketUse);
                    holder.getLinkConnect().setTextColor(getResources().getColor(R.color.colorPrimary));

                } else {

                    // プレゼント
                    holder.getImageBottomLeft().setImageResource(R.mipmap.link_present_s);
                    holder.getFrameBottomLeft().setEnabled(true);
                    // Removing touchBlocker is required here, or the present frame would keep
                    // swallowing taps after a switch from the connected state.
                    holder.getFrameBottomLeft().setOnTouchListener(null);
                    holder.getFrameBottomLeft().setOnClickListener(presentClickListener);

                    // リンク連携／使う
                    holder.getImageBottomRight().setImageResource(R.mipmap.link_connect);
                    holder.getFrameBottomRight().setEnabled(true);
                    holder.getFrameBottomRight().setOnClickListener(connectClickListener);

                    holder.getSendTicket().setText(R.string.strTicketPresent);
                    holder.getSendTicket().setTextColor(getResources().getColor(R.color.colorPrimary));

                    holder.getLinkConnect().setText(R.string.strLinkConnect);
                    holder.getLinkConnect().setTextColor(getResources().getColor(R.color.tabTextColor));
                }
                break;
            case 2:
                holder.getSingle().setVisibility(VISIBLE);
                holder.getSinglePresent().setVisibility(INVISIBLE);
                holder.getPare().setVisibility(INVISIBLE);

                // The single button has one click slot, so switching state just replaces
                // useClickListener with connectClickListener; no blocker is involved.
                if (connected) {

                    // リンク連携／使う
                    holder.getImageBottomCenter().setImageResource(R.mipmap.btn_use);
                    holder.getSingle().setOnClickListener(useClickListener);

                    holder.getUseByYourself().setText(R.string.strTicketUse);
                    holder.getUseByYourself().setTextColor(getResources().getColor(R.color.colorPrimary));

                    holder.getSingle().setEnabled(true);

                } else {

                    // リンク連携／使う
                    holder.getImageBottomCenter().setImageResource(R.mipmap.link_connect);
                    holder.getSingle().setOnClickListener(connectClickListener);

                    holder.getUseByYourself().setText(R.string.strLinkConnect);
                    holder.getUseByYourself().setTextColor(getResources().getColor(R.color.tabTextColor));

                    holder.getSingle().setEnabled(true);
                }
                break;
            case 3:
                holder.getSingle().setVisibility(INVISIBLE);
                holder.getSinglePresent().setVisibility(VISIBLE);
                holder.getPare().setVisibility(INVISIBLE);

                // Connected: present is only shown as off and its touches are blocked; the warning
                // text and colour are the same in both states.
                if (connected) {

                    // プレゼント
                    holder.getImageBottomCenterPresent().setImageResource(R.mipmap.link_present_off);
                    holder.getSinglePresent().setEnabled(true);
                    holder.getSinglePresent().setOnTouchListener(touchBlocker);

                    holder.getSendTicketBig().setText(R.string.strTicketPresent);
                    holder.getSendTicketBig().setTextColor(getResources().getColor(R.color.tabTextColor));

                    holder.getWarningPresent().setText(R.string.strWarningPresent);
                    holder.getWarningPresent().setTextColor(getResources().getColor(R.color.tabTextColor));

                } else {

                    // プレゼント
                    holder.getImageBottomCenterPresent().setImageResource(R.mipmap.link_present);
                    holder.getSinglePresent().setEnabled(true);
                    // Clears any blocker left by an earlier connected repaint so
                    // presentClickListener can fire.
                    holder.getSinglePresent().setOnTouchListener(null);
                    holder.getSinglePresent().setOnClickListener(presentClickListener);

                    holder.getSendTicketBig().setText(R.string.strTicketPresent);
                    holder.getSendTicketBig().setTextColor(getResources().getColor(R.color.colorPrimary));

                    holder.getWarningPresent().setText(R.string.strWarningPresent);
                    holder.getWarningPresent().setTextColor(getResources().getColor(R.color.tabTextColor));
                }
                break;
        }
    }

    /**
     * Colours the expiry tag and the short date alike; expirationDateTime keeps its own colour.
     */
    private void setupTicketDateTextColor(@ColorInt int color) {
        this.holder.getExpirationDateTag().setTextColor(color);
        this.holder.getExpirationDate().setTextColor(color);
    }

    /**
     * isColorCode is checked before parseColor, which throws IllegalArgumentException on strings
     * it cannot parse; a null or rejected textColor falls back to black.
     */
    @ColorInt
    public final int getTicketTextColor(@NonNull Ticket ticket) {
        // デザイン種別2は白、有効な色指定があればその色、それ以外は黒
        if (ticket.designType == 2) {
            return getResources().getColor(R.color.white);
        }
        else {
            if (ticket.textColor != null && DateUtils.isColorCode(ticket.textColor)) {
                return Color.parseColor(ticket.textColor);
            }
            else {
                return getResources().getColor(R.color.black);
            }
        }
    }

    /**
     * Inflates into this frame, so the layout's views become its children; the two drawables are
     * loaded here once, and downloads read their intrinsic sizes.
     */
    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ticket_view_old, this);
        this.holder = new TicketHolder(view);

        this.noncardDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.noncard_img, null);
        this.defaultMessageDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_defaultmessage, null);
    }

    /**
     * Holds the child views found once at construction; repaints and onMeasure read them from here
     * instead of searching again.
     */
    public class TicketHolder {
        @Getter
        public View root;
        @Getter
        public ImageView background;
        @Getter
        public ImageView imageMessage;
        @Getter
        public View single;
        @Getter
        public View singlePresent;
        @Getter
        public View pare;
        @Getter
        public ImageView imageBottomCenter;
        @Getter
        public TextView useByYourself;
        @Getter
        public ImageView imageBottomCenterPresent;
        @Getter
        public TextView sendTicketBig;
        @Getter
        public TextView warningPresent;
        @Getter
        public ImageView imageBottomLeft;
        @Getter
        public View frameBottomLeft;
        @Getter
        public ImageView imageBottomRight;
        @Getter
        public View frameBottomRight;
        @Getter
        public TextView sendTicket;
        @Getter
        public TextView linkConnect;
        @Getter
        public View expirationDateArea;
        @Getter
        public TextView expirationDateTag;
        @Getter
        public TextView expirationDate;
        @Getter
        public TextView expirationDateTime;
        @Getter
        public ImageView imageRibbonTop;


        public TicketHolder(View view) {

            this.root = view.findViewById(R.id.root);
            this.background = view.findViewById(R.id.background);
            this.imageMessage = view.findViewById(R.id.image_message);
            this.single = view.findViewById(R.id.layout_single);
            this.singlePresent = view.findViewById(R.id.layout_single_present);
            this.pare = view.findViewById(R.id.layout_pare);
            this.imageBottomCenter = view.findViewById(R.id.image_bottom_center);
            this.imageBottomCenterPresent = view.findViewById(R.id.image_bottom_center_present);
            this.imageBottomLeft = view.findViewById(R.id.image_bottom_left);
            this.imageBottomRight = view.findViewById(R.id.image_bottom_right);
            this.expirationDateArea = view.findViewById(R.id.expiration_date_area);
            this.expirationDateTag = view.findViewById(R.id.expiration_date_tag);
            this.expirationDate = view.findViewById(R.id.expiration_date);
            this.expirationDateTime = view.findViewById(R.id.expiration_date_time);
            this.sendTicket = view.findViewById(R.id.send_ticket);
            this.sendTicketBig = view.findViewById(R.id.send_ticket_big);
            this.warningPresent = view.findViewById(R.id.warning_present);
            this.linkConnect = view.findViewById(R.id.link_connect);
            this.useByYourself = view.findViewById(R.id.use_byyourself);
            this.imageRibbonTop = view.findViewById(R.id.image_ribon_top);
            this.frameBottomRight = view.findViewById(R.id.frame_bottom_right);
            this.frameBottomLeft = view.findViewById(R.id.frame_bottom_left);

            // Fonts are applied once, right after lookup, to the two date texts only.
            applyFonts();
        }

        public final void applyFonts() {
            FontUtil.applyFont(this.expirationDate, FontUtil.FontStyle.REGULAR);
            FontUtil.applyFont(this.expirationDateTime, FontUtil.FontStyle.REGULAR);
        }
    }

    /**
     * Receives gesture events with raw screen coordinates and the item that produced them;
     * TutorialTicketView uses the same interface.
     */
    public interface TicketTouchListener {
        void onTouchDown(TicketItem target, int x, int y);
        void onTouchUp(TicketItem target, int x, int y);
        void onTouchMove(TicketItem target, int x, int y);
        void onTouchCancel(TicketItem target);
    }
}
