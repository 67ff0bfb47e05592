/*
 * Gives typed, non-null references to the views of the activity_chat layout, so callers need no
 * findViewById calls or casts. An instance comes from inflate, which builds the layout and hands
 * its root to bind, or from bind called directly on a view already built from that layout. bind
 * looks up twenty-one child IDs in a fixed order. It either returns a binding holding all of them
 * or throws, naming the first ID it could not find. Every field is final and set once, so a
 * binding points at the same view objects for its whole life.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.teldetix.app.R;

public final class ActivityChatBinding implements ViewBinding {
  /**
   * The layout's top view, typed as LinearLayout because bind casts the root it receives to that
   * type; getRoot hands it out as the view to display.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAnulujOdpowiedz;

  @NonNull
  public final MaterialButton btnEmoji;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnProfil;

  @NonNull
  public final MaterialButton btnPrywatny;

  @NonNull
  public final TextView btnUsunZalacznik;

  @NonNull
  public final TextView btnWersja;

  @NonNull
  public final MaterialButton btnWyslij;

  @NonNull
  public final MaterialButton btnZalacznik;

  @NonNull
  public final EditText eWiadomosc;

  @NonNull
  public final ImageView ikonaAplikacji;

  @NonNull
  public final TextView ikonaRozmowy;

  @NonNull
  public final RecyclerView listaPokoi;

  @NonNull
  public final RecyclerView listaWiadomosci;

  @NonNull
  public final LinearLayout pasekOdpowiedzi;

  @NonNull
  public final LinearLayout pasekZalacznika;

  @NonNull
  public final TextView podtytul;

  @NonNull
  public final TextView txtOdpowiedz;

  @NonNull
  public final TextView txtPusto;

  @NonNull
  public final TextView txtZalacznik;

  @NonNull
  public final TextView tytul;

  /**
   * Private, so a binding can only come from bind, which has already checked every argument for
   * null.
   */
  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAnulujOdpowiedz,
      @NonNull MaterialButton btnEmoji, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnProfil, @NonNull MaterialButton btnPrywatny,
      @NonNull TextView btnUsunZalacznik, @NonNull TextView btnWersja,
      @NonNull MaterialButton btnWyslij, @NonNull MaterialButton btnZalacznik,
      @NonNull EditText eWiadomosc, @NonNull ImageView ikonaAplikacji,
      @NonNull TextView ikonaRozmowy, @NonNull RecyclerView listaPokoi,
      @NonNull RecyclerView listaWiadomosci, @NonNull LinearLayout pasekOdpowiedzi,
      @NonNull LinearLayout pasekZalacznika, @NonNull TextView podtytul,
      @NonNull TextView txtOdpowiedz, @NonNull TextView txtPusto, @NonNull TextView txtZalacznik,
      @NonNull TextView tytul) {
    this.rootView = rootView;
    this.btnAnulujOdpowiedz = btnAnulujOdpowiedz;
    this.btnEmoji = btnEmoji;
    this.btnPowrot = btnPowrot;
    this.btnProfil = btnProfil;
    this.btnPrywatny = btnPrywatny;
    this.btnUsunZalacznik = btnUsunZalacznik;
    this.btnWersja = btnWersja;
    this.btnWyslij = btnWyslij;
    this.btnZalacznik = btnZalacznik;
    this.eWiadomosc = eWiadomosc;
    this.ikonaAplikacji = ikonaAplikacji;
    this.ikonaRozmowy = ikonaRozmowy;
    this.listaPokoi = listaPokoi;
    this.listaWiadomosci = listaWiadomosci;
    this.pasekOdpowiedzi = pasekOdpowiedzi;
    this.pasekZalacznika = pasekZalacznika;
    this.podtytul = podtytul;
    this.txtOdpowiedz = txtOdpowiedz;
    this.txtPusto = txtPusto;
    this.txtZalacznik = txtZalacznik;
    this.tytul = tytul;
  }

  /**
   * Returns the narrower LinearLayout type, which ViewBinding allows through a covariant return,
   * so callers can use LinearLayout methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater cannot build LayoutParams for the root, so layout_* attributes
   * on the layout's root element are not applied here.
   */
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent only supplies LayoutParams for the root; attachToParent decides whether the
   * root is also added to it. Passing true with a null parent throws NullPointerException from the
   * addView call.
   */
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater returns the parent instead of the
    // inflated view, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding straight after inflation means a layout that lacks any expected ID fails here rather
    // than at first use of a field.
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // id is overwritten before each lookup, so the exception names the first missing view in
      // this order: if both btn_emoji and tytul are absent, the message names btn_emoji.
      id = R.id.btn_anuluj_odpowiedz;
      TextView btnAnulujOdpowiedz = ViewBindings.findChildViewById(rootView, id);
      if (btnAnulujOdpowiedz == null) {
        break missingId;
      }

      id = R.id.btn_emoji;
      MaterialButton btnEmoji = ViewBindings.findChildViewById(rootView, id);
      if (btnEmoji == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_profil;
      MaterialButton btnProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnProfil == null) {
        break missingId;
      }

      id = R.id.btn_prywatny;
      MaterialButton btnPrywatny = ViewBindings.findChildViewById(rootView, id);
      if (btnPrywatny == null) {
        break missingId;
      }

      id = R.id.btn_usun_zalacznik;
      TextView btnUsunZalacznik = ViewBindings.findChildViewById(rootView, id);
      if (btnUsunZalacznik == null) {
        break missingId;
      }

      id = R.id.btn_wersja;
      TextView btnWersja = ViewBindings.findChildViewById(rootView, id);
      if (btnWersja == null) {
        break missingId;
      }

      id = R.id.btn_wyslij;
      MaterialButton btnWyslij = ViewBindings.findChildViewById(rootView, id);
      if (btnWyslij == null) {
        break missingId;
      }

      id = R.id.btn_zalacznik;
      MaterialButton btnZalacznik = ViewBindings.findChildViewById(rootView, id);
      if (btnZalacznik == null) {
        break missingId;
      }

      id = R.id.e_wiadomosc;
      EditText eWiadomosc = ViewBindings.findChildViewById(rootView, id);
      if (eWiadomosc == null) {
        break missingId;
      }

      id = R.id.ikona_aplikacji;
      ImageView ikonaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (ikonaAplikacji == null) {
        break missingId;
      }

      id = R.id.ikona_rozmowy;
      TextView ikonaRozmowy = ViewBindings.findChildViewById(rootView, id);
      if (ikonaRozmowy == null) {
        break missingId;
      }

      id = R.id.lista_pokoi;
      // The declared type is inferred for the generic lookup, so a view that has this ID but is
      // not a RecyclerView fails with ClassCastException at this assignment, not with the
      // missing-view error.
      RecyclerView listaPokoi = ViewBindings.findChildViewById(rootView, id);
      if (listaPokoi == null) {
        break missingId;
      }

      id = R.id.lista_wiadomosci;
      RecyclerView listaWiadomosci = ViewBindings.findChildViewById(rootView, id);
      if (listaWiadomosci == null) {
        break missingId;
      }

      id = R.id.pasek_odpowiedzi;
      LinearLayout pasekOdpowiedzi = ViewBindings.findChildViewById(rootView, id);
      if (pasekOdpowiedzi == null) {
        break missingId;
      }

      id = R.id.pasek_zalacznika;
      LinearLayout pasekZalacznika = ViewBindings.findChildViewById(rootView, id);
      if (pasekZalacznika == null) {
        break missingId;
      }

      id = R.id.podtytul;
      TextView podtytul = ViewBindings.findChildViewById(rootView, id);
      if (podtytul == null) {
        break missingId;
      }

      id = R.id.txt_odpowiedz;
      TextView txtOdpowiedz = ViewBindings.findChildViewById(rootView, id);
      if (txtOdpowiedz == null) {
        break missingId;
      }

      id = R.id.txt_pusto;
      TextView txtPusto = ViewBindings.findChildViewById(rootView, id);
      if (txtPusto == null) {
        break missingId;
      }

      id = R.id.txt_zalacznik;
      TextView txtZalacznik = ViewBindings.findChildViewById(rootView, id);
      if (txtZalacznik == null) {
        break missingId;
      }

      id = R.id.tytul;
      TextView tytul = ViewBindings.findChildViewById(rootView, id);
      if (tytul == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded. The root is cast only after them, so a
      // root of the wrong type surfaces as ClassCastException.
      return new ActivityChatBinding((LinearLayout) rootView, btnAnulujOdpowiedz, btnEmoji,
          btnPowrot, btnProfil, btnPrywatny, btnUsunZalacznik, btnWersja, btnWyslij, btnZalacznik,
          eWiadomosc, ikonaAplikacji, ikonaRozmowy, listaPokoi, listaWiadomosci, pasekOdpowiedzi,
          pasekZalacznika, podtytul, txtOdpowiedz, txtPusto, txtZalacznik, tytul);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, giving a message such
    // as Missing required view with ID: <package>:id/btn_emoji instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
