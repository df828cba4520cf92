/*
 * Comparator over GroupedOrder values whose sort keys come from ManageOrdersActivity.getOrderFlag,
 * looked up with the map captured at construction. Every kind, 0 through 4 and the default, runs
 * the same expression, so the kind does not change the ordering.
 */
package app.callbacks2;

import app.ui2.GroupedOrder;

import com.valnoria.iptvmax.ManageOrdersActivity;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class OrderComparator implements Comparator {
    public final int kind;
    /**
     * Stored by reference and passed to every getOrderFlag call.
     */
    public final LinkedHashMap orders;

    public OrderComparator(LinkedHashMap orders, int kind) {
        this.kind = kind;
        this.orders = orders;
    }

    /**
     * Both arguments must be GroupedOrder or the cast throws ClassCastException. The second
     * argument's flag is passed to the two-argument helper first and the first argument's flag
     * second, so the operands are swapped relative to compare's own order.
     */
    @Override public final int compare(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                GroupedOrder rhs1 = (GroupedOrder) obj2;
                LinkedHashMap orders2 = orders;
                return q6.b_2.o(ManageOrdersActivity.getOrderFlag(orders2, rhs1), ManageOrdersActivity.getOrderFlag(orders2, (GroupedOrder) obj));
            case 1:
                GroupedOrder rhs2 = (GroupedOrder) obj2;
                LinkedHashMap orders3 = orders;
                return q6.b_2.o(ManageOrdersActivity.getOrderFlag(orders3, rhs2), ManageOrdersActivity.getOrderFlag(orders3, (GroupedOrder) obj));
            case 2:
                GroupedOrder rhs3 = (GroupedOrder) obj2;
                LinkedHashMap orders4 = orders;
                return q6.b_2.o(ManageOrdersActivity.getOrderFlag(orders4, rhs3), ManageOrdersActivity.getOrderFlag(orders4, (GroupedOrder) obj));
            case 3:
                GroupedOrder rhs4 = (GroupedOrder) obj2;
                LinkedHashMap orders5 = orders;
                return q6.b_2.o(ManageOrdersActivity.getOrderFlag(orders5, rhs4), ManageOrdersActivity.getOrderFlag(orders5, (GroupedOrder) obj));
            case 4:
                GroupedOrder rhs5 = (GroupedOrder) obj2;
                LinkedHashMap orders6 = orders;
                return q6.b_2.o(ManageOrdersActivity.getOrderFlag(orders6, rhs5), ManageOrdersActivity.getOrderFlag(orders6, (GroupedOrder) obj));
            default:
                GroupedOrder rhs6 = (GroupedOrder) obj2;
                LinkedHashMap orders7 = orders;
                return q6.b_2.o(ManageOrdersActivity.getOrderFlag(orders7, rhs6), ManageOrdersActivity.getOrderFlag(orders7, (GroupedOrder) obj));
        }
    }
}
