// Stand-in for AndroidX DefaultItemAnimator: the default animator object of the stand-in
// RecyclerView (changes apply at once).
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {
}
