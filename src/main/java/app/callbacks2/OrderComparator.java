package app.callbacks2;

import app.ui2.GroupedPedido;

import com.valnoria.iptvmax.ManageOrdersActivity;

import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Orders GroupedPedido items by the flag that getOrderFlag looks up for each of them in the shared
 * orders map.
 */
public final class OrderComparator implements Comparator {
    public final int kind;
    public final LinkedHashMap orders;

    public OrderComparator(LinkedHashMap orders, int kind) {
        this.kind = kind;
        this.orders = orders;
    }

    /**
     * Every kind runs the same code, so a change to one branch must be repeated in all of them to
     * keep the kinds consistent. The second item's flag is passed first. Flags are read at compare
     * time, so the map must not change during a sort.
     */
    @Override public final int compare(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                GroupedPedido rhs1 = (GroupedPedido) obj2;
                LinkedHashMap orders2 = orders;
                return Integer.compare(ManageOrdersActivity.getOrderFlag(orders2, rhs1), ManageOrdersActivity.getOrderFlag(orders2, (GroupedPedido) obj));
            case 1:
                GroupedPedido rhs2 = (GroupedPedido) obj2;
                LinkedHashMap orders3 = orders;
                return Integer.compare(ManageOrdersActivity.getOrderFlag(orders3, rhs2), ManageOrdersActivity.getOrderFlag(orders3, (GroupedPedido) obj));
            case 2:
                GroupedPedido rhs3 = (GroupedPedido) obj2;
                LinkedHashMap orders4 = orders;
                return Integer.compare(ManageOrdersActivity.getOrderFlag(orders4, rhs3), ManageOrdersActivity.getOrderFlag(orders4, (GroupedPedido) obj));
            case 3:
                GroupedPedido rhs4 = (GroupedPedido) obj2;
                LinkedHashMap orders5 = orders;
                return Integer.compare(ManageOrdersActivity.getOrderFlag(orders5, rhs4), ManageOrdersActivity.getOrderFlag(orders5, (GroupedPedido) obj));
            case 4:
                GroupedPedido rhs5 = (GroupedPedido) obj2;
                LinkedHashMap orders6 = orders;
                return Integer.compare(ManageOrdersActivity.getOrderFlag(orders6, rhs5), ManageOrdersActivity.getOrderFlag(orders6, (GroupedPedido) obj));
            default:
                GroupedPedido rhs6 = (GroupedPedido) obj2;
                LinkedHashMap orders7 = orders;
                return Integer.compare(ManageOrdersActivity.getOrderFlag(orders7, rhs6), ManageOrdersActivity.getOrderFlag(orders7, (GroupedPedido) obj));
        }
    }
}
