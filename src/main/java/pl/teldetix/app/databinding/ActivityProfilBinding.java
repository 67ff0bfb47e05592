/*
 * Gives typed access to the views of the profile layout, so an activity can use them without
 * looking them up again. An instance is made only through inflate or bind. inflate builds the tree
 * from R.layout.activity_profil and passes its root to bind. bind looks up eleven child views by
 * ID and hands them, with the root cast to ScrollView, to the private constructor. Every field is
 * final and set once, so a binding always points at the tree it was built from.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.teldetix.app.R;

public final class ActivityProfilBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is private, so callers reach it only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnZapisz;

  @NonNull
  public final EditText eEmail;

  @NonNull
  public final EditText eImie;

  @NonNull
  public final TextView komunikat;

  @NonNull
  public final LinearLayout listaIkon;

  @NonNull
  public final LinearLayout podgladIkonki;

  @NonNull
  public final SwitchCompat swChatEmail;

  @NonNull
  public final TextView txtIkona;

  @NonNull
  public final TextView txtIkonaOpis;

  @NonNull
  public final TextView txtWersja;

  /**
   * Private so that every instance comes out of bind after all eleven lookups have succeeded,
   * which is what lets each field be marked non-null.
   */
  private ActivityProfilBinding(@NonNull ScrollView rootView, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnZapisz, @NonNull EditText eEmail, @NonNull EditText eImie,
      @NonNull TextView komunikat, @NonNull LinearLayout listaIkon,
      @NonNull LinearLayout podgladIkonki, @NonNull SwitchCompat swChatEmail,
      @NonNull TextView txtIkona, @NonNull TextView txtIkonaOpis, @NonNull TextView txtWersja) {
    this.rootView = rootView;
    this.btnPowrot = btnPowrot;
    this.btnZapisz = btnZapisz;
    this.eEmail = eEmail;
    this.eImie = eImie;
    this.komunikat = komunikat;
    this.listaIkon = listaIkon;
    this.podgladIkonki = podgladIkonki;
    this.swChatEmail = swChatEmail;
    this.txtIkona = txtIkona;
    this.txtIkonaOpis = txtIkonaOpis;
    this.txtWersja = txtWersja;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfilBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is attached nowhere.
    // The caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always turned off here. With attachToRoot set to true, LayoutInflater would
    // return the parent instead of the layout root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_profil, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails at this call, so callers that ask to
      // attach must pass a container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfilBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report that view's ID.
    int id;
    // The lookups run in a fixed order starting at btn_powrot, and id always holds the ID being
    // tried. If both e_email and txt_wersja are absent, only e_email is reported.
    missingId: {
      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_zapisz;
      MaterialButton btnZapisz = ViewBindings.findChildViewById(rootView, id);
      if (btnZapisz == null) {
        break missingId;
      }

      id = R.id.e_email;
      EditText eEmail = ViewBindings.findChildViewById(rootView, id);
      if (eEmail == null) {
        break missingId;
      }

      id = R.id.e_imie;
      EditText eImie = ViewBindings.findChildViewById(rootView, id);
      if (eImie == null) {
        break missingId;
      }

      id = R.id.komunikat;
      TextView komunikat = ViewBindings.findChildViewById(rootView, id);
      if (komunikat == null) {
        break missingId;
      }

      id = R.id.lista_ikon;
      LinearLayout listaIkon = ViewBindings.findChildViewById(rootView, id);
      if (listaIkon == null) {
        break missingId;
      }

      id = R.id.podglad_ikonki;
      LinearLayout podgladIkonki = ViewBindings.findChildViewById(rootView, id);
      if (podgladIkonki == null) {
        break missingId;
      }

      id = R.id.sw_chat_email;
      SwitchCompat swChatEmail = ViewBindings.findChildViewById(rootView, id);
      if (swChatEmail == null) {
        break missingId;
      }

      id = R.id.txt_ikona;
      TextView txtIkona = ViewBindings.findChildViewById(rootView, id);
      if (txtIkona == null) {
        break missingId;
      }

      id = R.id.txt_ikona_opis;
      TextView txtIkonaOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtIkonaOpis == null) {
        break missingId;
      }

      id = R.id.txt_wersja;
      TextView txtWersja = ViewBindings.findChildViewById(rootView, id);
      if (txtWersja == null) {
        break missingId;
      }

      // Reached only after every lookup found its view. The cast needs the bound root to be a
      // ScrollView; otherwise a ClassCastException is thrown here, not the missing-view error.
      return new ActivityProfilBinding((ScrollView) rootView, btnPowrot, btnZapisz, eEmail, eImie,
          komunikat, listaIkon, podgladIkonki, swChatEmail, txtIkona, txtIkonaOpis, txtWersja);
    }
    // Turns the numeric ID into its resource name so the message names the layout entry. For
    // example, when e_imie is the first view not found, the text ends in id/e_imie.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
