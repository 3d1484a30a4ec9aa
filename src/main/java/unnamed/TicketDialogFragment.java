/*
 * Shows the user's tickets, except those with category 3, as a full-screen horizontal carousel
 * dialog. onCreateView inflates the binding, and onViewCreated looks up the arrow and label views,
 * wires the click handlers, then calls setupTicketList and updateBadgeVisibility in that order.
 * setupTicketList fills the shared tickets list and attaches a CarouselScrollController whose page
 * callback updates currentPosition, the counter, the accessibility descriptions, the expiration
 * labels and arrow visibility. The binding exists only between onCreateView and onDestroyView, and
 * requireBinding throws outside that window. Tapping a ticket opens its product list and dismisses
 * the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.collections.CollectionsKt;

public final class TicketDialogFragment extends BaseDialogFragment3 {
    /**
     * Kotlin-style companion; its create() returns a new fragment with no arguments.
     */
    public static final Factory companion = new Factory(null);
    /**
     * View references assigned in onViewCreated; the getters below throw if one is read before
     * assignment.
     */
    public ImageView ticketButtonLeft;
    public ImageView ticketButtonRight;
    public TextView ticketDay;
    public TextView ticketDate;
    public TextView ticketDayLeft;
    public TextView ticketDayRight;
    /**
     * Index of the page last reported by the carousel listener, starting at 0; the previous and
     * next arrows scroll one page from it.
     */
    public int currentPosition;
    public ImageView ticketLeft;
    public ImageView ticketRight;

    public TicketDialogBinding binding;
    public final TicketNavigator ticketUseHelper = new TicketNavigator();
    /**
     * Backing list for the adapter; setupTicketList appends the filtered user tickets to it with
     * addAll.
     */
    public final ArrayList<TicketInfo> tickets = new ArrayList<>();
    /**
     * expirationFormat parses the date part of expirationDatetime as year/month/day, and dayFormat
     * renders a parsed date as month/day without zero padding.
     */
    public final SimpleDateFormat expirationFormat;
    public final SimpleDateFormat dayFormat;

    public TicketDialogFragment() {
        Locale japan = Locale.JAPAN;
        this.expirationFormat = new SimpleDateFormat("yyyy/MM/dd", japan);
        this.dayFormat = new SimpleDateFormat("M/d", japan);
    }

    public static final void onCloseButtonClick(TicketDialogFragment fragment, View it) {
        fragment.dismiss();
    }

    /**
     * Bound to ticketButtonLeft; jumps to the first ticket.
     */
    public static final void onScrollTopClick(TicketDialogFragment fragment, View it) {
        fragment.requireBinding().ticketList.smoothScrollToPosition(0);
    }

    public static final void onScrollBottomClick(TicketDialogFragment fragment, View it) {
        // Bound to ticketButtonRight; jumps to the last ticket. setupTicketList hides this button
        // when the list is empty, the case where size() − 1 would be −1.
        fragment.requireBinding().ticketList.smoothScrollToPosition(fragment.tickets.size() - 1);
    }

    public static final void onPrevButtonClick(RecyclerView ticketList, TicketDialogFragment fragment, View it) {
        // Previous arrow: one page before currentPosition. The arrow is hidden on page 0.
        ticketList.smoothScrollToPosition(fragment.currentPosition - 1);
    }

    public static final void onNextButtonClick(RecyclerView ticketList, TicketDialogFragment fragment, View it) {
        ticketList.smoothScrollToPosition(fragment.currentPosition + 1);
    }

    /**
     * A count of zero or less hides the badge. For 1 to 9 it loads a drawable by name, so 3
     * resolves "badge_ticket_number_3" in the activity's package, and is skipped when no activity
     * is attached. For 10 and above it shows the 9plus image. No branch here sets the badge
     * VISIBLE.
     */
    public final void updateBadge(int count) {
        if (count <= 0) {
            requireBinding().badgeCount.setVisibility(View.GONE);
        } else if (1 <= count && count < 10) {
            if (getActivity() != null) {
                String imgName = "badge_ticket_number_" + count;
                int imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
                requireBinding().badgeCount.setImageResource(imageId);
            }
        } else {
            requireBinding().badgeCount.setImageDrawable(getResources().getDrawable(R.drawable.badge_ticket_number_9plus));
        }
    }

    /**
     * Sets the list's accessibility description from the ticket type: 0 is sampling, 16 is
     * exchangeable, and anything else, including null, is reward. It also sets the counter's
     * description from the total and the 1-based position.
     */
    public final void updateTicketView(TicketInfo ticket, int position) {
        String expirationDate = ticket.expirationDatetime;
        Intrinsics.checkNotNullExpressionValue(expirationDate, "expirationDatetime");
        // split on spaces and drop trailing empty parts
        List<String> parts = new Regex(" ").split(expirationDate, 0);
        List<String> trimmedParts;
        trim:
        {
            if (!parts.isEmpty()) {
                ListIterator<String> iterator = parts.listIterator(parts.size());
                while (iterator.hasPrevious()) {
                    if (iterator.previous().length() != 0) {
                        // After previous(), nextIndex() is the index of the last non-empty part,
                        // so taking index + 1 elements keeps everything up to it.
                        trimmedParts = CollectionsKt.take(parts, iterator.nextIndex() + 1);
                        break trim;
                    }
                }
            }
            trimmedParts = CollectionsKt.emptyList();
        }
        String expirationDay = trimmedParts.toArray(new String[0])[0];
        RecyclerView ticketList = requireBinding().ticketList;
        Intrinsics.checkNotNullExpressionValue(ticketList, "ticketList");
        Integer ticketType = ticket.type;
        if (ticketType == null || ticketType.intValue() != 0) {
            Integer type = ticket.type;
            if (type == null || type.intValue() != 16) {
                ticketList.setContentDescription(getResources().getString(R.string.descriptionRewardTicket) + getResources().getString(R.string.descriptionLimit) + expirationDay);
            } else if (VendingMachineController.getInstance().getCapability() != null && !VendingMachineController.getInstance().getCapability().isPay()) {
                ticketList.setContentDescription(getResources().getString(R.string.descriptionExchangeableTicket) + getResources().getString(R.string.strExchangeableText));
            } else {
                ticketList.setContentDescription(getResources().getString(R.string.descriptionExchangeableTicket) + getResources().getString(R.string.descriptionExchangeable, ticket.exchangeableLimit, ticket.exchangeableCount) + getResources().getString(R.string.descriptionLimit) + expirationDay);
            }
        } else {
            ticketList.setContentDescription(getResources().getString(R.string.descriptionSamplingTicket) + getResources().getString(R.string.descriptionLimit) + expirationDay);
        }
        // descriptionTicketNum is formatted with the total first and the 1-based position second.
        requireBinding().ticketCount.setContentDescription(getResources().getString(R.string.descriptionTicketNum, Integer.valueOf(this.tickets.size()), Integer.valueOf(position + 1)));
    }

    /**
     * Returns whole days from today to the expiration date. Formatting and reparsing "now" drops
     * the time of day, so both dates sit at midnight. For example, an expiration two days ahead
     * gives 172,800,000 / 86,400,000 = 2, and past dates give negative values. A ParseException
     * yields −1; any other Throwable returns the value computed so far, which is 0 if it is thrown
     * before the subtraction.
     */
    public final int daysUntil(String str) {
        long nowTime = 0;
        try {
            Date expirationDate = this.expirationFormat.parse(str);
            Intrinsics.checkNotNullExpressionValue(expirationDate, "parse(...)");
            Date nowDate = this.expirationFormat.parse(this.expirationFormat.format(new Date()));
            Intrinsics.checkNotNullExpressionValue(nowDate, "parse(...)");
            nowTime = (expirationDate.getTime() - nowDate.getTime()) / 86400000;
            Logger2.log("expirationDate:" + this.expirationFormat.format(expirationDate));
            Logger2.log("nowDate:" + this.expirationFormat.format(nowDate));
            Logger2.log("day:" + nowTime);
        } catch (ParseException e0) {
            return -1;
        } catch (Throwable e0) {
            return (int) nowTime;
        }
        return (int) nowTime;
    }

    public final void updateBadgeVisibility() {
        // Applies the same category filter as setupTicketList, keeping tickets whose category is
        // null or not 3, so the badge counts what the carousel shows.
        List<TicketInfo> tickets = VendingMachineController.getInstance().getUserTicketList();
        Intrinsics.checkNotNullExpressionValue(tickets, "getUserTicketList(...)");
        Collection<TicketInfo> filtered = new ArrayList<>();
        for (TicketInfo element : tickets) {
            TicketInfo it = element;
            Integer category = it.category;
            if (category == null || category.intValue() != 3) {
                filtered.add(element);
            }
        }
        List<TicketInfo> filteredTickets = new ArrayList<>(filtered);

        updateBadge(filteredTickets.size());

        // The warning badge is shown if any ticket expires within 0 to 7 days. Parse failures
        // return −1 and so never trigger it.
        boolean visible = false;
        for (TicketInfo item : filteredTickets) {
            String expirationDate = item.expirationDatetime;
            Intrinsics.checkNotNullExpressionValue(expirationDate, "expirationDatetime");
            int day = daysUntil(expirationDate);
            if (day >= 0 && day < 8) {
                visible = true;
            }
        }
        requireBinding().ticketBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Filters the user's tickets into tickets, then builds the carousel. The list is filled before
     * the activity check, so with no activity the list is populated but no adapter, listeners or
     * initial labels are set.
     */
    public final void setupTicketList() {
        RecyclerView ticketList = requireBinding().ticketList;
        Intrinsics.checkNotNullExpressionValue(ticketList, "ticketList");
        ArrayList<TicketInfo> dialogTickets = this.tickets;
        List<TicketInfo> userTickets = VendingMachineController.getInstance().getUserTicketList();
        Intrinsics.checkNotNullExpressionValue(userTickets, "getUserTicketList(...)");

        Collection<TicketInfo> filtered = new ArrayList<>();
        for (TicketInfo element : userTickets) {
            TicketInfo it = element;
            Integer category = it.category;
            if (category == null || category.intValue() != 3) {
                filtered.add(element);
            }
        }

        dialogTickets.addAll(filtered);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        TicketListAdapter adapter = new TicketListAdapter(activity, this.tickets, true, TicketListAdapter.TicketType.VM);

        TicketDialogFragment fragment = this;

        // Horizontal, non-reversed layout built on the application context.
        ticketList.setLayoutManager(new LinearLayoutManager(VmApp.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        ticketList.setAdapter(adapter);
        CarouselScrollController myScrollListener = new CarouselScrollController();
        myScrollListener.attachToRecyclerView(ticketList);
        myScrollListener.setListener(new CarouselScrollController.OnPageChangeListener() {
            @Override
            public void onPageChanged(int position) {
                TicketDialogFragment.setCurrentPosition(TicketDialogFragment.this, position);
                Object ticket = TicketDialogFragment.getTickets(TicketDialogFragment.this).get(position);
                Intrinsics.checkNotNullExpressionValue(ticket, "get(...)");
                TicketDialogFragment.updateTicketDetails(TicketDialogFragment.this, (TicketInfo) ticket, position);

                String expirationDate = ((TicketInfo) TicketDialogFragment.getTickets(TicketDialogFragment.this).get(position)).expirationDatetime;
                Intrinsics.checkNotNullExpressionValue(expirationDate, "expirationDatetime");
                String expirationDateForDays = ((TicketInfo) TicketDialogFragment.getTickets(TicketDialogFragment.this).get(position)).expirationDatetime;
                Intrinsics.checkNotNullExpressionValue(expirationDateForDays, "expirationDatetime");

                TicketDialogFragment.updateExpirationDate(
                        TicketDialogFragment.this,
                        expirationDate,
                        TicketDialogFragment.computeDaysLeft(TicketDialogFragment.this, expirationDateForDays)
                );

                // The counter is 1-based: position 2 of 5 tickets shows "3/5".
                getBinding(TicketDialogFragment.this).ticketCount.setText((position + 1) + "/" + TicketDialogFragment.getTickets(TicketDialogFragment.this).size());
                // Arrow cases: a single ticket hides all four controls, the first of several hides
                // only the left ones, the last shows the left and hides the right, and any middle
                // page shows both.
                if (position == 0 && TicketDialogFragment.getTickets(TicketDialogFragment.this).size() == 1) {
                    getTicketLeft().setVisibility(View.INVISIBLE);
                    getTicketRight().setVisibility(View.INVISIBLE);
                    getTicketButtonLeft().setVisibility(View.INVISIBLE);
                    getTicketButtonRight().setVisibility(View.INVISIBLE);
                } else if (position == 0 && TicketDialogFragment.getTickets(TicketDialogFragment.this).size() > 1) {
                    getTicketLeft().setVisibility(View.INVISIBLE);
                    getTicketRight().setVisibility(View.VISIBLE);
                    getTicketButtonLeft().setVisibility(View.INVISIBLE);
                    getTicketButtonRight().setVisibility(View.VISIBLE);
                } else if (position <= 0 || position >= TicketDialogFragment.getTickets(TicketDialogFragment.this).size() - 1) {
                    // Only the last index changes visibility in this branch; any other position
                    // that reaches it returns without touching the arrows.
                    if (position != TicketDialogFragment.getTickets(TicketDialogFragment.this).size() - 1) {
                        return;
                    } else {
                        getTicketLeft().setVisibility(View.VISIBLE);
                        getTicketRight().setVisibility(View.INVISIBLE);
                        getTicketButtonLeft().setVisibility(View.VISIBLE);
                        getTicketButtonRight().setVisibility(View.INVISIBLE);
                    }
                } else {
                    getTicketLeft().setVisibility(View.VISIBLE);
                    getTicketRight().setVisibility(View.VISIBLE);
                    getTicketButtonLeft().setVisibility(View.VISIBLE);
                    getTicketButtonRight().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSettled(int position) {
            }
        });

        // ticketLeft and ticketRight step one page, while ticketButtonLeft and ticketButtonRight,
        // wired in onViewCreated, jump to the ends.
        getTicketLeft().setOnClickListener(view -> onPrevButtonClick(ticketList, fragment, view));
        getTicketRight().setOnClickListener(view -> onNextButtonClick(ticketList, fragment, view));

        // The adapter reports the tapped ticket's index, which onTicketUseClick looks up in
        // tickets.
        adapter.setClickListener(index -> onTicketUseClick(activity, fragment, index));

        // With no tickets, only the right controls are hidden and the method returns; the counter
        // and date labels are left as laid out.
        if (this.tickets.isEmpty()) {
            getTicketRight().setVisibility(View.INVISIBLE);
            getTicketButtonRight().setVisibility(View.INVISIBLE);
            return;
        }
        // The page listener is not invoked here, so page 0's counter, arrows, description and date
        // labels are set directly.
        requireBinding().ticketCount.setText("1/" + this.tickets.size());
        getTicketLeft().setVisibility(View.INVISIBLE);
        getTicketButtonLeft().setVisibility(View.INVISIBLE);
        if (this.tickets.size() == 1) {
            getTicketRight().setVisibility(View.INVISIBLE);
            getTicketButtonRight().setVisibility(View.INVISIBLE);
        } else if (this.tickets.size() > 1) {
            getTicketRight().setVisibility(View.VISIBLE);
            getTicketButtonRight().setVisibility(View.VISIBLE);
        }
        updateTicketView(this.tickets.get(0), 0);

        String expirationDate = tickets.get(0).expirationDatetime;
        Intrinsics.checkNotNullExpressionValue(expirationDate, "expirationDatetime");

        updateDateLabels(
                expirationDate,
                daysUntil(tickets.get(0).expirationDatetime)
        );
    }

    /**
     * Shows the expiration as month/day and the days-left wording. A parse failure prints the
     * trace and leaves ticketDate unchanged.
     */
    public final void updateDateLabels(String expirationDate, int daysUntilExpiration) {
        requireBinding().expiredText.setText(R.string.strTicketExpired);
        try {
            TextView textView = ticketDate;
            if (textView == null) {
                // throwUninitializedPropertyAccessException throws, so the null assignment after
                // it is never reached; the same pattern repeats below.
                Intrinsics.throwUninitializedPropertyAccessException("ticketDate");
                textView = null;
            }
            Date date = this.expirationFormat.parse(expirationDate);
            textView.setText(date != null ? this.dayFormat.format(date) : null);
        } catch (ParseException e0) {
            e0.printStackTrace();
        }

        // 0 days shows only the "today" label. 1 to 14 shows the left label, the number and the
        // right label. Anything else, including negative values and the −1 from a parse failure,
        // hides all three.
        if (daysUntilExpiration == 0) {
            TextView textView1 = ticketDayLeft;
            if (textView1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ticketDayLeft");
                textView1 = null;
            }
            textView1.setText(getResources().getString(R.string.ticketDateToday));
            TextView textView2 = ticketDayLeft;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ticketDayLeft");
                textView2 = null;
            }
            textView2.setVisibility(View.VISIBLE);
            TextView textView3 = ticketDay;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ticketDay");
                textView3 = null;
            }
            textView3.setVisibility(View.GONE);
            TextView textView4 = ticketDayRight;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ticketDayRight");
                textView4 = null;
            }
            textView4.setVisibility(View.GONE);
        } else {
            if (1 <= daysUntilExpiration && daysUntilExpiration < 15) {
                TextView textView5 = ticketDayLeft;
                if (textView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDayLeft");
                    textView5 = null;
                }
                textView5.setText(getResources().getString(R.string.ticketDateLeft));
                TextView textView6 = ticketDayLeft;
                if (textView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDayLeft");
                    textView6 = null;
                }
                textView6.setVisibility(View.VISIBLE);
                TextView textView7 = ticketDay;
                if (textView7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDay");
                    textView7 = null;
                }
                textView7.setText(String.valueOf(daysUntilExpiration));
                TextView textView8 = ticketDay;
                if (textView8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDay");
                    textView8 = null;
                }
                textView8.setVisibility(View.VISIBLE);
                TextView textView9 = ticketDayRight;
                if (textView9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDayRight");
                    textView9 = null;
                }
                textView9.setText(getResources().getString(R.string.ticketDateRight));
                TextView textView10 = ticketDayRight;
                if (textView10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDayRight");
                    textView10 = null;
                }
                textView10.setVisibility(View.VISIBLE);
            } else {
                TextView textView11 = ticketDayLeft;
                if (textView11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDayLeft");
                    textView11 = null;
                }
                textView11.setVisibility(View.GONE);
                TextView textView12 = ticketDay;
                if (textView12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDay");
                    textView12 = null;
                }
                textView12.setVisibility(View.GONE);
                TextView textView13 = ticketDayRight;
                if (textView13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ticketDayRight");
                    textView13 = null;
                }
                textView13.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateContent() {
        // Passes the activity and a fixed screen label to attachDataStore.
        VmApp.getInstance().attachDataStore(getActivity(), "ドリンクチケット - 選択");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflates without attaching to the container; the dialog hosts the returned root.
        this.binding = TicketDialogBinding.inflate(inflater, container, false);
        ConstraintLayout root = requireBinding().root;
        Intrinsics.checkNotNullExpressionValue(root, "root");

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Window features must be requested before the dialog's content is added, which is why
            // this is done here rather than in onStart.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view binding so destroyed views are not retained; requireBinding throws after
        // this.
        this.binding = null;
    }

    @Override
    public void onStart() {
        // Makes the dialog window full screen with a transparent background, so the layout's own
        // background shows.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        VendingMachineController controller = VendingMachineController.getInstance();

        TicketDialogFragment fragment = this;

        // A tap on the root dismisses the dialog. dialog_bg gets a no-op listener so taps on it
        // are consumed instead of reaching the root's dismiss handler.
        requireBinding().root.setOnClickListener(it -> onRootClick(fragment, it));
        ((ImageView) view.findViewById(R.id.dialog_bg)).setOnClickListener(it -> onBackgroundClick(it));

        if (!controller.isConnected2()) {
            // dismiss() does not return from this method, so the setup below still runs.
            dismiss();
        }

        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(it -> onCloseButtonClick(fragment, it));

        // These views must be assigned before setupTicketList, which reads them through getters
        // that throw when unset.
        setTicketLeft((ImageView) view.findViewById(R.id.ticket_left));
        setTicketRight((ImageView) view.findViewById(R.id.ticket_right));

        setTicketButtonLeft((ImageView) view.findViewById(R.id.ticket_button_left));
        getTicketButtonLeft().setOnClickListener(it -> onScrollTopClick(fragment, it));

        setTicketButtonRight((ImageView) view.findViewById(R.id.ticket_button_right));
        getTicketButtonRight().setOnClickListener(it -> onScrollBottomClick(fragment, it));

        this.ticketDayLeft = (TextView) view.findViewById(R.id.ticket_day_left);
        this.ticketDay = (TextView) view.findViewById(R.id.ticket_day);
        this.ticketDayRight = (TextView) view.findViewById(R.id.ticket_day_right);
        this.ticketDate = (TextView) view.findViewById(R.id.ticket_date);

        // The carousel is built before the badges; both re-read the user ticket list from the
        // controller.
        setupTicketList();
        updateBadgeVisibility();
    }

    public static final void onRootClick(TicketDialogFragment fragment, View it) {
        fragment.dismiss();
    }

    public static final void onBackgroundClick(View it) {
    }

    public static final void onTicketUseClick(Activity activity, TicketDialogFragment fragment, int it) {
        // Vibrates and logs for every tap, but the ticket is opened only when the host is a
        // BaseActivity. tickets.get(it) throws for an out-of-range index.
        VibrateUtil.Companion.vibrate(activity, 3, 0L, 0);
        Logger2.log("onUse : ticketsId is " + fragment.tickets.get(it).ticketsId);

        if (activity != null && activity instanceof BaseActivity) {
            VmApp.getInstance().resetLists();
            fragment.ticketUseHelper.openTicketProductList((BaseActivity) activity, fragment.tickets.get(it), true);
            Integer ticketType = fragment.tickets.get(it).type;
            // Type 16 tickets get a different screen label from other types.
            if (ticketType != null && ticketType.intValue() == 16) {
                VmApp.getInstance().attachDataStore(activity, "Coke ON 回数券 - 製品一覧");
            } else {
                VmApp.getInstance().attachDataStore(activity, "ドリンクチケット - 製品一覧");
            }
            fragment.dismiss();
        }
    }

    /**
     * Static bridges that let the anonymous page listener in setupTicketList reach the fragment's
     * members.
     */
    public static final TicketDialogBinding getBinding(TicketDialogFragment fragment) {
        return fragment.requireBinding();
    }

    public static final ArrayList getTickets(TicketDialogFragment fragment) {
        return fragment.tickets;
    }

    public static final int computeDaysLeft(TicketDialogFragment fragment, String expirationDate) {
        return fragment.daysUntil(expirationDate);
    }

    public static final void updateTicketDetails(TicketDialogFragment fragment, TicketInfo ticketInfo, int position) {
        fragment.updateTicketView(ticketInfo, position);
    }

    public static final void updateExpirationDate(TicketDialogFragment fragment, String expirationDate, int daysLeft) {
        fragment.updateDateLabels(expirationDate, daysLeft);
    }

    public static final void setCurrentPosition(TicketDialogFragment fragment, int position) {
        fragment.currentPosition = position;
    }

    /**
     * Throws through Intrinsics.checkNotNull when called before onCreateView or after
     * onDestroyView.
     */
    public final TicketDialogBinding requireBinding() {
        TicketDialogBinding ticketDialogBinding = this.binding;
        Intrinsics.checkNotNull(ticketDialogBinding);
        return ticketDialogBinding;
    }

    /**
     * Throws UninitializedPropertyAccessException if the view has not been assigned yet, so the
     * trailing return null is unreachable.
     */
    public final ImageView getTicketLeft() {
        ImageView imageView = this.ticketLeft;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ticketLeft");
        return null;
    }

    public final void setTicketLeft(ImageView imageView) {
        // Rejects null; the getter relies on a non-null value once the setter has run.
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.ticketLeft = imageView;
    }

    public final ImageView getTicketRight() {
        ImageView imageView = this.ticketRight;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ticketRight");
        return null;
    }

    public final void setTicketRight(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.ticketRight = imageView;
    }

    public final ImageView getTicketButtonLeft() {
        ImageView imageView = this.ticketButtonLeft;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ticketButtonLeft");
        return null;
    }

    public final void setTicketButtonLeft(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.ticketButtonLeft = imageView;
    }

    public final ImageView getTicketButtonRight() {
        ImageView imageView = this.ticketButtonRight;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ticketButtonRight");
        return null;
    }

    public final void setTicketButtonRight(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.ticketButtonRight = imageView;
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * The marker constructor only delegates to the no-argument constructor and exists for the
         * static companion field.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final TicketDialogFragment create() {
            return new TicketDialogFragment();
        }
    }
}
