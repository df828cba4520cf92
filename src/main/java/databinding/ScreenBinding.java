// View binding for res/layout/activity_painel_admin.xml, written as the view-binding generator would.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.R;

public final class ScreenBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView title;
    public final MaterialCardView cardUsuarios;
    public final MaterialCardView cardGerenciarUsuarios;
    public final MaterialCardView cardUploadContent;
    public final MaterialCardView cardGerenciarConteudos;
    public final MaterialCardView cardGerenciarCategorias;
    public final MaterialCardView cardGerenciarCanais;
    public final MaterialCardView cardGerenciarCategoriasCanais;
    public final MaterialCardView cardChatRooms;
    public final MaterialCardView cardAppUpdate;
    public final MaterialCardView cardFinanceiro;

    private ScreenBinding(ConstraintLayout rootView, TextView title, MaterialCardView cardUsuarios, MaterialCardView cardGerenciarUsuarios, MaterialCardView cardUploadContent, MaterialCardView cardGerenciarConteudos, MaterialCardView cardGerenciarCategorias, MaterialCardView cardGerenciarCanais, MaterialCardView cardGerenciarCategoriasCanais, MaterialCardView cardChatRooms, MaterialCardView cardAppUpdate, MaterialCardView cardFinanceiro) {
        this.rootView = rootView;
        this.title = title;
        this.cardUsuarios = cardUsuarios;
        this.cardGerenciarUsuarios = cardGerenciarUsuarios;
        this.cardUploadContent = cardUploadContent;
        this.cardGerenciarConteudos = cardGerenciarConteudos;
        this.cardGerenciarCategorias = cardGerenciarCategorias;
        this.cardGerenciarCanais = cardGerenciarCanais;
        this.cardGerenciarCategoriasCanais = cardGerenciarCategoriasCanais;
        this.cardChatRooms = cardChatRooms;
        this.cardAppUpdate = cardAppUpdate;
        this.cardFinanceiro = cardFinanceiro;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_painel_admin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScreenBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.cardUsuarios;
            MaterialCardView cardUsuarios = rootView.findViewById(id);
            if (cardUsuarios == null) {
                break missingId;
            }

            id = R.id.cardGerenciarUsuarios;
            MaterialCardView cardGerenciarUsuarios = rootView.findViewById(id);
            if (cardGerenciarUsuarios == null) {
                break missingId;
            }

            id = R.id.cardUploadContent;
            MaterialCardView cardUploadContent = rootView.findViewById(id);
            if (cardUploadContent == null) {
                break missingId;
            }

            id = R.id.cardGerenciarConteudos;
            MaterialCardView cardGerenciarConteudos = rootView.findViewById(id);
            if (cardGerenciarConteudos == null) {
                break missingId;
            }

            id = R.id.cardGerenciarCategorias;
            MaterialCardView cardGerenciarCategorias = rootView.findViewById(id);
            if (cardGerenciarCategorias == null) {
                break missingId;
            }

            id = R.id.cardGerenciarCanais;
            MaterialCardView cardGerenciarCanais = rootView.findViewById(id);
            if (cardGerenciarCanais == null) {
                break missingId;
            }

            id = R.id.cardGerenciarCategoriasCanais;
            MaterialCardView cardGerenciarCategoriasCanais = rootView.findViewById(id);
            if (cardGerenciarCategoriasCanais == null) {
                break missingId;
            }

            id = R.id.cardChatRooms;
            MaterialCardView cardChatRooms = rootView.findViewById(id);
            if (cardChatRooms == null) {
                break missingId;
            }

            id = R.id.cardAppUpdate;
            MaterialCardView cardAppUpdate = rootView.findViewById(id);
            if (cardAppUpdate == null) {
                break missingId;
            }

            id = R.id.cardFinanceiro;
            MaterialCardView cardFinanceiro = rootView.findViewById(id);
            if (cardFinanceiro == null) {
                break missingId;
            }

            return new ScreenBinding((ConstraintLayout) rootView, title, cardUsuarios, cardGerenciarUsuarios, cardUploadContent, cardGerenciarConteudos, cardGerenciarCategorias, cardGerenciarCanais, cardGerenciarCategoriasCanais, cardChatRooms, cardAppUpdate, cardFinanceiro);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
