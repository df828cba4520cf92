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

/**
 * Holds a ConstraintLayout root, a title and ten cards of the admin-panel layout. The title is
 * final but the cards are not, and ten getter and setter pairs give each card a second name, so a
 * card stored under one name is read back under the other.
 */
public final class ScreenBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The only final view field. On a binding made by the empty constructor, it stays null.
     */
    public final TextView title;
    /**
     * The cards are writable, so an empty binding can be filled one card at a time.
     */
    public MaterialCardView cardUsuarios;
    public MaterialCardView cardGerenciarUsuarios;
    public MaterialCardView cardUploadContent;
    public MaterialCardView cardGerenciarConteudos;
    public MaterialCardView cardGerenciarCategorias;
    public MaterialCardView cardGerenciarCanais;
    public MaterialCardView cardGerenciarCategoriasCanais;
    public MaterialCardView cardChatRooms;
    public MaterialCardView cardAppUpdate;
    public MaterialCardView cardFinanceiro;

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

    /** An empty binding that PainelAdminActivity fills card by card after looking each one up. */
    public ScreenBinding() {
        // rootView and title are final and stay null on this instance, so getRoot returns null.
        // Only the cards can be set afterwards.
        this(null, null, null, null, null, null, null, null, null, null, null, null);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    // The names PainelAdminActivity reads the same cards by.
    public MaterialCardView getSettingsButton() {
        // getSettingsButton and setSettingsButton both work on cardAppUpdate.
        return cardAppUpdate;
    }

    public void setSettingsButton(MaterialCardView view) {
        // Replaces cardAppUpdate, so reading the field returns this view as well.
        cardAppUpdate = view;
    }

    public MaterialCardView getButtonSendRequest() {
        // getButtonSendRequest and setButtonSendRequest both work on cardChatRooms.
        return cardChatRooms;
    }

    public void setButtonSendRequest(MaterialCardView view) {
        // Replaces cardChatRooms itself.
        cardChatRooms = view;
    }

    public MaterialCardView getCard7() {
        // getCard7 and setCard7 both work on cardFinanceiro.
        return cardFinanceiro;
    }

    public void setCard7(MaterialCardView view) {
        // Replaces cardFinanceiro itself.
        cardFinanceiro = view;
    }

    public MaterialCardView getManageCouponsButton() {
        // getManageCouponsButton and setManageCouponsButton both work on cardGerenciarCanais.
        return cardGerenciarCanais;
    }

    public void setManageCouponsButton(MaterialCardView view) {
        // Replaces cardGerenciarCanais itself.
        cardGerenciarCanais = view;
    }

    public MaterialCardView getCard15() {
        // getCard15 and setCard15 both work on cardGerenciarCategorias.
        return cardGerenciarCategorias;
    }

    public void setCard15(MaterialCardView view) {
        // Replaces cardGerenciarCategorias itself.
        cardGerenciarCategorias = view;
    }

    public MaterialCardView getCard30() {
        // getCard30 and setCard30 both work on cardGerenciarCategoriasCanais.
        return cardGerenciarCategoriasCanais;
    }

    public void setCard30(MaterialCardView view) {
        // Replaces cardGerenciarCategoriasCanais itself.
        cardGerenciarCategoriasCanais = view;
    }

    public MaterialCardView getBannerLayout() {
        // getBannerLayout and setBannerLayout both work on cardGerenciarConteudos.
        return cardGerenciarConteudos;
    }

    public void setBannerLayout(MaterialCardView view) {
        // Replaces cardGerenciarConteudos itself.
        cardGerenciarConteudos = view;
    }

    public MaterialCardView getSearchLayout() {
        // getSearchLayout and setSearchLayout both work on cardGerenciarUsuarios.
        return cardGerenciarUsuarios;
    }

    public void setSearchLayout(MaterialCardView view) {
        // Replaces cardGerenciarUsuarios itself.
        cardGerenciarUsuarios = view;
    }

    public MaterialCardView getMessagesButton() {
        // getMessagesButton and setMessagesButton both work on cardUploadContent.
        return cardUploadContent;
    }

    public void setMessagesButton(MaterialCardView view) {
        // Replaces cardUploadContent itself.
        cardUploadContent = view;
    }

    public MaterialCardView getPendingAmountCard() {
        // getPendingAmountCard and setPendingAmountCard both work on cardUsuarios.
        return cardUsuarios;
    }

    public void setPendingAmountCard(MaterialCardView view) {
        // Replaces cardUsuarios itself.
        cardUsuarios = view;
    }

    /**
     * Uses no parent and no attaching, so the caller places the root.
     */
    public static ScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent, or parent.addView throws
     * NullPointerException.
     */
    public static ScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_painel_admin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the title and then the ten cards in order, and the first miss is named in the
     * exception. Example: if every earlier id is present but cardChatRooms is absent, the message
     * names cardChatRooms, and cardAppUpdate and cardFinanceiro are never searched.
     */
    public static ScreenBinding bind(View rootView) {
        int id;
        // A break leaves this block before the constructor call, so a bound instance has no null
        // fields.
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

            // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
            return new ScreenBinding((ConstraintLayout) rootView, title, cardUsuarios, cardGerenciarUsuarios, cardUploadContent, cardGerenciarConteudos, cardGerenciarCategorias, cardGerenciarCanais, cardGerenciarCategoriasCanais, cardChatRooms, cardAppUpdate, cardFinanceiro);
        }
        // id still holds the id that failed, and it is turned into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
