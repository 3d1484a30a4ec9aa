package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of the wallet's IC card list, holding its binding.
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {

    private final ListItemBinding binding;

    public CardViewHolder(ListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public ListItemBinding getBinding() {
        return binding;
    }
}
