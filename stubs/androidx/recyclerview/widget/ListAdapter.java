// Stand-in for AndroidX ListAdapter: keeps the submitted list and notifies the RecyclerView of
// what changed, compared with the DiffUtil.ItemCallback (on the calling thread).
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> mDiffCallback;
    private List<T> mList = Collections.emptyList();

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    public void submitList(List<T> list) {
        submitList(list, null);
    }

    public void submitList(List<T> list, Runnable commitCallback) {
        List<T> old = mList;
        List<T> next = list == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
        mList = next;
        if (old.size() == next.size()) {
            boolean sameItems = true;
            for (int i = 0; i < old.size() && sameItems; i++) {
                sameItems = mDiffCallback.areItemsTheSame(old.get(i), next.get(i));
            }
            if (sameItems) {
                for (int i = 0; i < old.size(); i++) {
                    if (!mDiffCallback.areContentsTheSame(old.get(i), next.get(i))) {
                        notifyItemChanged(i, mDiffCallback.getChangePayload(old.get(i), next.get(i)));
                    }
                }
            } else {
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
        onCurrentListChanged(old, next);
        if (commitCallback != null) commitCallback.run();
    }

    public List<T> getCurrentList() {
        return mList;
    }

    public void onCurrentListChanged(List<T> previousList, List<T> currentList) {
    }

    protected T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
