package callbacks

import app.ui2.GroupedPedido

/** Comparator over the grouped requests, ordered by an OrderSortKey; kind tells the call sites apart. */
class OrderComparator(val key: OrderSortKey, val kind: Int) : Comparator<GroupedPedido> by key
