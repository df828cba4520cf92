// Stand-in for androidx.viewbinding's ViewBinding: the interface generated bindings implement.
package androidx.viewbinding; import android.view.View; public interface ViewBinding { View getRoot(); }
