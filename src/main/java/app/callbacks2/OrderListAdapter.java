/*
 * List adapter that shows SearchItem entries as order rows in MyOrdersActivity. Each row shows a
 * title, a year and a poster that Glide loads from the TMDB image host. List positions double as
 * item ids.
 */
package app.callbacks2;

import com.valnoria.iptvmax.R;

// Adapter para lista de pedidos
public final class OrderListAdapter extends android.widget.BaseAdapter {
    public final java.util.ArrayList<SearchItem> items;
    public final com.valnoria.iptvmax.MyOrdersActivity activity;

    public OrderListAdapter(java.util.ArrayList<SearchItem> items, com.valnoria.iptvmax.MyOrdersActivity activity) {
        this.items = items;
        this.activity = activity;
    }
    @Override public int getCount() { return items.size(); }
    @Override public Object getItem(int i) { return items.get(i); }
    @Override public long getItemId(int i) { return i; }
    @Override public android.view.View getView(int i, android.view.View view, android.view.ViewGroup parent) {
        com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity = this.activity;
        // Recycled rows are reused as they are and only new rows are inflated from item_order, so
        // every row must carry the three view ids looked up below.
        if (view == null)
            view = android.view.LayoutInflater.from(myOrdersActivity).inflate(R.layout.item_order, parent, false);
        android.widget.ImageView poster = view.findViewById(R.id.orderPoster);
        android.widget.TextView title = view.findViewById(R.id.orderTitle);
        android.widget.TextView subtitle = view.findViewById(R.id.orderSubtitle);

        SearchItem box = items.get(i);
        title.setText(box.getTitle());
        // A null year is shown as a dash instead of blank text.
        subtitle.setText(box.getYear() != null ? box.getYear() : "—");
        String posterPath = box.getPosterPath();
        // The poster path is appended to the w185 size prefix, e.g. "/abc.jpg" becomes
        // ".../t/p/w185/abc.jpg"; a null path gives a null URL, so Glide shows the gray
        // placeholder.
        String url = (posterPath != null) ? "https://image.tmdb.org/t/p/w185" + posterPath : null;
        com.bumptech.glide.RequestManager glide = com.bumptech.glide.Glide.with(poster.getContext());
        glide.load(url).placeholder(android.R.color.darker_gray).into(poster);
        return view;
    }
}
