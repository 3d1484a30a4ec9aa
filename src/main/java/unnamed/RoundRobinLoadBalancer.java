/*
 * Balances picks over child load balancers. On each updateBalance, any ready children give READY
 * with a round-robin picker over their pickers. Otherwise, a child that is connecting or idle
 * gives CONNECTING with a picker that yields no result, and if none is, TRANSIENT_FAILURE with a
 * round-robin picker over all children. updatePicker reports only when the state or picker differs
 * from the last one reported, which is why both picker types define equals. Every round-robin
 * picker from one balancer shares a single counter, so the rotation continues across picker
 * replacements.
 */
package unnamed;

import static unnamed.Preconditions.checkArgument;
import static unnamed.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class RoundRobinLoadBalancer extends BaseLoadBalancer {
  /**
   * Seeded randomly, so separate balancer instances do not all begin with the same child.
   */
  public final AtomicInteger counter = new AtomicInteger(new Random().nextInt());
  /**
   * Holds the last reported picker; updatePicker compares against it and currentState.
   */
  public SubchannelPicker currentPicker = new NoResultPicker();

  public RoundRobinLoadBalancer(LoadBalancer.Helper helper) {
    super(helper);
  }

  @Override
  public void updateBalance() {
    // Collect the readyList first for fast path
    List<BaseLoadBalancer.ChildLbState> readyList = getReadyChildren();
    if (!readyList.isEmpty()) {
      updatePicker(ConnectivityState.READY, createPicker(readyList));
      return;
    }

    // No child is ready: stay CONNECTING while any child is connecting or idle,
    // otherwise report TRANSIENT_FAILURE with a picker over all children.
    boolean hasPending = false;
    for (BaseLoadBalancer.ChildLbState child : getChildren()) {
      ConnectivityState state = child.getCurrentState();
      if (state == ConnectivityState.CONNECTING || state == ConnectivityState.IDLE) {
        hasPending = true;
        break;
      }
    }

    if (hasPending) {
      updatePicker(ConnectivityState.CONNECTING, new NoResultPicker());
    } else {
      updatePicker(ConnectivityState.TRANSIENT_FAILURE, createPicker(getChildren()));
    }
  }

  private void updatePicker(ConnectivityState state, SubchannelPicker picker) {
    // Skips the helper call when nothing changed; a new picker over the same child pickers
    // compares equal, so it is not re-reported.
    if (state != currentState || !picker.equals(currentPicker)) {
      getHelper().updateBalancingState(state, picker);
      currentState = state;
      currentPicker = picker;
    }
  }

  public SubchannelPicker createPicker(Collection<BaseLoadBalancer.ChildLbState> childrenList) {
    List<SubchannelPicker> pickerList = new ArrayList<>();
    // Picker order follows the collection's iteration order; equality ignores that order.
    for (BaseLoadBalancer.ChildLbState ew : childrenList) {
      SubchannelPicker picker = ew.getCurrentPicker();
      pickerList.add(picker);
    }
    // Passes the balancer's shared counter, so every picker built here shares it.
    return new RoundRobinPicker(pickerList, counter);
  }

  @Override
  public SubchannelPicker createPickerFromMap (
      Map<Object, SubchannelPicker> pickerMap) {
    // Pickers are built only from child states here, so the map form always throws.
    throw new UnsupportedOperationException();
  }

  public static final class NoResultPicker extends SubchannelPicker {
    @Override
    public PickResult pickSubchannel(PickSubchannelArgs args) {
      // No subchannel is chosen for the pick.
      return PickResult.withNoResult();
    }

    @Override
    public boolean equals(Object other) {
      // All instances compare equal, so a repeated CONNECTING update with a fresh NoResultPicker
      // is suppressed by updatePicker.
      return other instanceof NoResultPicker;
    }

    @Override
    public int hashCode() {
      return NoResultPicker.class.hashCode();
    }
  }

  public static class RoundRobinPicker extends SubchannelPicker {
    public final List<SubchannelPicker> pickers;
    public final AtomicInteger index;
    /**
     * A sum of child hash codes does not depend on order, matching the order-insensitive
     * comparison in equals.
     */
    public final int hash;

    // The counter is shared between pickers, so that the global effect of all picking results are
    // also round robin.
    public RoundRobinPicker(List<SubchannelPicker> pickers, AtomicInteger index) {
      // An empty list is rejected because nextIndex would otherwise compute a remainder by zero.
      checkArgument(!pickers.isEmpty(), "empty list");
      this.pickers = pickers;
      this.index = checkNotNull(index, "index");
      int sum = 0;
      for (SubchannelPicker picker: pickers) {
        sum += picker.hashCode();
      }
      this.hash = sum;
    }

    @Override
    public PickResult pickSubchannel(PickSubchannelArgs args) {
      // Each pick advances the shared counter once and then delegates to that child's picker.
      int i = nextIndex();
      SubchannelPicker picker = pickers.get(i);
      return picker.pickSubchannel(args);
    }

    /**
     * Worked example with 3 pickers: a counter at Integer.MAX_VALUE gives 2147483647 % 3 = 1, and
     * the next value, Integer.MIN_VALUE, masks to 0 and gives 0.
     */
    public final int nextIndex() {
      // Mask the sign bit instead of using Math.abs(), which returns Integer.MIN_VALUE for
      // Integer.MIN_VALUE and would give a negative index.
      return (index.getAndIncrement() & Integer.MAX_VALUE) % pickers.size();
    }

    @Override
    public boolean equals(Object other) {
      if (!(other instanceof RoundRobinPicker)) {
        return false;
      }
      RoundRobinPicker that = (RoundRobinPicker) other;
      if (that == this) {
        return true;
      }
      // The counter is compared by identity, so only pickers sharing one counter can be equal; the
      // hash is checked first as a cheap filter before the size and set comparison.
      return hash == that.hash
          && index == that.index
          && pickers.size() == that.pickers.size()
          && new HashSet<>(pickers).containsAll(that.pickers);
    }

    @Override
    public int hashCode() {
      return hash;
    }

    @Override
    public String toString() {
      // Lists only the child pickers, not the counter.
      return ObjectHelper.toStringHelper(RoundRobinPicker.class)
          .add("subchannelPickers", pickers).toString();
    }
  }
}
