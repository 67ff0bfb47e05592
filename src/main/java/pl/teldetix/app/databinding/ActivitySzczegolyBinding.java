/*
 * Attaches typed references to the views of the activity_szczegoly layout, so callers reach each
 * view through a field instead of looking it up by id. Either inflate overload inflates the layout
 * and passes its root to bind, which looks up every required id below that root. bind builds the
 * object only once every lookup has found a view. If one is missing, it throws with the resource
 * name of that id. After construction the object only hands out the stored references and changes
 * nothing, so its fields stay fixed for its whole life.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.teldetix.app.R;

/**
 * Objects come only from bind, because the constructor is private. So any object a caller holds
 * has every field set to a view that was found under one root.
 */
public final class ActivitySzczegolyBinding implements ViewBinding {
  /**
   * This is the same view object that was passed to bind, cast to LinearLayout, and getRoot
   * returns it unchanged. Callers usually hand it to setContentView or add it to a parent.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and is set once, to a view that bind found. Since bind throws
   * rather than build an object when a lookup comes back null, these fields are non-null for every
   * object that exists.
   */
  @NonNull
  public final MaterialButton btnDodajPrzypomnienie;

  @NonNull
  public final MaterialButton btnDodajTermin;

  @NonNull
  public final MaterialButton btnEdytuj;

  @NonNull
  public final MaterialButton btnLink;

  @NonNull
  public final MaterialButton btnNotatkaGlosowa;

  @NonNull
  public final MaterialButton btnOkPulpit;

  /**
   * The field is typed TextView. Whatever subclass the layout uses, callers can reach only the
   * TextView methods through it without casting.
   */
  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final TextView btnPrzypomnijPrzed;

  @NonNull
  public final TextView btnPrzypomnijZa;

  @NonNull
  public final MaterialButton btnPrzywroc;

  @NonNull
  public final MaterialButton btnSnooze;

  @NonNull
  public final TextView btnSzczPrywatne;

  @NonNull
  public final TextView btnSzczWspolneWidocznosc;

  @NonNull
  public final MaterialButton btnUsun;

  @NonNull
  public final MaterialButton btnWspolpraca;

  @NonNull
  public final MaterialButton btnWyslijKomentarz;

  @NonNull
  public final MaterialButton btnZrobione;

  /**
   * This is the only EditText among the fields. Its text is read and written through the usual
   * EditText calls on this reference.
   */
  @NonNull
  public final EditText etNowyKomentarz;

  /**
   * Both kontener fields are typed LinearLayout. Code that adds or removes child rows works on
   * these references directly, and this object does not track those children.
   */
  @NonNull
  public final LinearLayout kontenerKomentarze;

  @NonNull
  public final LinearLayout kontenerPrzypomnienia;

  @NonNull
  public final LinearLayout layoutPrzypomnienieSzczegoly;

  @NonNull
  public final LinearLayout layoutWidocznoscSzczegoly;

  @NonNull
  public final TextView linkTerminCykliczny;

  @NonNull
  public final TextView linkTerminJednorazowy;

  @NonNull
  public final LinearLayout rzadAkcji;

  @NonNull
  public final LinearLayout rzadAkcji2;

  @NonNull
  public final LinearLayout rzadLinkowTerminu;

  @NonNull
  public final LinearLayout rzadZrobione;

  @NonNull
  public final LinearLayout rzadZrobioneBtn;

  @NonNull
  public final TextView txtAutor;

  @NonNull
  public final TextView txtBrakKomentarzy;

  @NonNull
  public final TextView txtOpis;

  @NonNull
  public final TextView txtTermin;

  @NonNull
  public final TextView txtTytul;

  @NonNull
  public final TextView txtUtworzono;

  @NonNull
  public final TextView txtZrobionePrzez;

  @NonNull
  public final TextView tytulKomentarze;

  @NonNull
  public final TextView tytulPrzypomnienia;

  /**
   * The parameters come in the same order as the fields and as the lookups in bind. A new view
   * needs a field, a parameter, an assignment here, a lookup step in bind and a matching argument
   * in the final constructor call, all kept in step.
   */
  private ActivitySzczegolyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDodajPrzypomnienie, @NonNull MaterialButton btnDodajTermin,
      @NonNull MaterialButton btnEdytuj, @NonNull MaterialButton btnLink,
      @NonNull MaterialButton btnNotatkaGlosowa, @NonNull MaterialButton btnOkPulpit,
      @NonNull TextView btnPowrot, @NonNull TextView btnPrzypomnijPrzed,
      @NonNull TextView btnPrzypomnijZa, @NonNull MaterialButton btnPrzywroc,
      @NonNull MaterialButton btnSnooze, @NonNull TextView btnSzczPrywatne,
      @NonNull TextView btnSzczWspolneWidocznosc, @NonNull MaterialButton btnUsun,
      @NonNull MaterialButton btnWspolpraca, @NonNull MaterialButton btnWyslijKomentarz,
      @NonNull MaterialButton btnZrobione, @NonNull EditText etNowyKomentarz,
      @NonNull LinearLayout kontenerKomentarze, @NonNull LinearLayout kontenerPrzypomnienia,
      @NonNull LinearLayout layoutPrzypomnienieSzczegoly,
      @NonNull LinearLayout layoutWidocznoscSzczegoly, @NonNull TextView linkTerminCykliczny,
      @NonNull TextView linkTerminJednorazowy, @NonNull LinearLayout rzadAkcji,
      @NonNull LinearLayout rzadAkcji2, @NonNull LinearLayout rzadLinkowTerminu,
      @NonNull LinearLayout rzadZrobione, @NonNull LinearLayout rzadZrobioneBtn,
      @NonNull TextView txtAutor, @NonNull TextView txtBrakKomentarzy, @NonNull TextView txtOpis,
      @NonNull TextView txtTermin, @NonNull TextView txtTytul, @NonNull TextView txtUtworzono,
      @NonNull TextView txtZrobionePrzez, @NonNull TextView tytulKomentarze,
      @NonNull TextView tytulPrzypomnienia) {
    // The references are stored as given, with no copying or checks, so any view passed in is the
    // live view in the tree under the root.
    this.rootView = rootView;
    this.btnDodajPrzypomnienie = btnDodajPrzypomnienie;
    this.btnDodajTermin = btnDodajTermin;
    this.btnEdytuj = btnEdytuj;
    this.btnLink = btnLink;
    this.btnNotatkaGlosowa = btnNotatkaGlosowa;
    this.btnOkPulpit = btnOkPulpit;
    this.btnPowrot = btnPowrot;
    this.btnPrzypomnijPrzed = btnPrzypomnijPrzed;
    this.btnPrzypomnijZa = btnPrzypomnijZa;
    this.btnPrzywroc = btnPrzywroc;
    this.btnSnooze = btnSnooze;
    this.btnSzczPrywatne = btnSzczPrywatne;
    this.btnSzczWspolneWidocznosc = btnSzczWspolneWidocznosc;
    this.btnUsun = btnUsun;
    this.btnWspolpraca = btnWspolpraca;
    this.btnWyslijKomentarz = btnWyslijKomentarz;
    this.btnZrobione = btnZrobione;
    this.etNowyKomentarz = etNowyKomentarz;
    this.kontenerKomentarze = kontenerKomentarze;
    this.kontenerPrzypomnienia = kontenerPrzypomnienia;
    this.layoutPrzypomnienieSzczegoly = layoutPrzypomnienieSzczegoly;
    this.layoutWidocznoscSzczegoly = layoutWidocznoscSzczegoly;
    this.linkTerminCykliczny = linkTerminCykliczny;
    this.linkTerminJednorazowy = linkTerminJednorazowy;
    this.rzadAkcji = rzadAkcji;
    this.rzadAkcji2 = rzadAkcji2;
    this.rzadLinkowTerminu = rzadLinkowTerminu;
    this.rzadZrobione = rzadZrobione;
    this.rzadZrobioneBtn = rzadZrobioneBtn;
    this.txtAutor = txtAutor;
    this.txtBrakKomentarzy = txtBrakKomentarzy;
    this.txtOpis = txtOpis;
    this.txtTermin = txtTermin;
    this.txtTytul = txtTytul;
    this.txtUtworzono = txtUtworzono;
    this.txtZrobionePrzez = txtZrobionePrzez;
    this.tytulKomentarze = tytulKomentarze;
    this.tytulPrzypomnienia = tytulPrzypomnienia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This returns the stored root, not a fresh inflation, so repeated calls on one object give
    // the same view.
    return rootView;
  }

  @NonNull
  public static ActivitySzczegolyBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes a null parent and false. The root comes back unattached, and layout parameters
    // from the root tag are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  /**
   * Inflation and binding happen in one step. If any required view is missing, the exception from
   * bind escapes and no object is returned.
   */
  @NonNull
  public static ActivitySzczegolyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Its view-returning call therefore yields the
    // layout's own root rather than the parent, which is what bind needs. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.activity_szczegoly, parent, false);
    // When attachToParent is true, parent is used directly. Calling with a null parent and true
    // fails here with a NullPointerException before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the root of the inflated tree, so the lookups search the fresh views, not
    // other children already in the parent.
    return bind(root);
  }

  /**
   * This also works on a view tree inflated elsewhere, as long as it holds every required id. The
   * root itself must be a LinearLayout, or the cast at construction fails after all the lookups
   * have passed.
   */
  @NonNull
  public static ActivitySzczegolyBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error message.
    int id;
    missingId: {
      // The lookups run in a fixed order. When several ids are missing, only the first one in this
      // sequence is reported, which here is always this button.
      id = R.id.btn_dodaj_przypomnienie;
      // The result is assigned to the declared type of each local. A view that has the right id
      // but a different class leads to a ClassCastException instead of the missing-view error.
      MaterialButton btnDodajPrzypomnienie = ViewBindings.findChildViewById(rootView, id);
      if (btnDodajPrzypomnienie == null) {
        break missingId;
      }

      id = R.id.btn_dodaj_termin;
      MaterialButton btnDodajTermin = ViewBindings.findChildViewById(rootView, id);
      if (btnDodajTermin == null) {
        break missingId;
      }

      id = R.id.btn_edytuj;
      MaterialButton btnEdytuj = ViewBindings.findChildViewById(rootView, id);
      if (btnEdytuj == null) {
        break missingId;
      }

      id = R.id.btn_link;
      MaterialButton btnLink = ViewBindings.findChildViewById(rootView, id);
      if (btnLink == null) {
        break missingId;
      }

      id = R.id.btn_notatka_glosowa;
      MaterialButton btnNotatkaGlosowa = ViewBindings.findChildViewById(rootView, id);
      if (btnNotatkaGlosowa == null) {
        break missingId;
      }

      id = R.id.btn_ok_pulpit;
      MaterialButton btnOkPulpit = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPulpit == null) {
        break missingId;
      }

      // This lookup is typed TextView, unlike the MaterialButton lookups before it. A layout
      // change that gives this id a plain TextView would still bind here.
      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_przypomnij_przed;
      TextView btnPrzypomnijPrzed = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzypomnijPrzed == null) {
        break missingId;
      }

      id = R.id.btn_przypomnij_za;
      TextView btnPrzypomnijZa = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzypomnijZa == null) {
        break missingId;
      }

      id = R.id.btn_przywroc;
      MaterialButton btnPrzywroc = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzywroc == null) {
        break missingId;
      }

      id = R.id.btn_snooze;
      MaterialButton btnSnooze = ViewBindings.findChildViewById(rootView, id);
      if (btnSnooze == null) {
        break missingId;
      }

      id = R.id.btn_szcz_prywatne;
      TextView btnSzczPrywatne = ViewBindings.findChildViewById(rootView, id);
      if (btnSzczPrywatne == null) {
        break missingId;
      }

      id = R.id.btn_szcz_wspolne_widocznosc;
      TextView btnSzczWspolneWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (btnSzczWspolneWidocznosc == null) {
        break missingId;
      }

      id = R.id.btn_usun;
      MaterialButton btnUsun = ViewBindings.findChildViewById(rootView, id);
      if (btnUsun == null) {
        break missingId;
      }

      id = R.id.btn_wspolpraca;
      MaterialButton btnWspolpraca = ViewBindings.findChildViewById(rootView, id);
      if (btnWspolpraca == null) {
        break missingId;
      }

      id = R.id.btn_wyslij_komentarz;
      MaterialButton btnWyslijKomentarz = ViewBindings.findChildViewById(rootView, id);
      if (btnWyslijKomentarz == null) {
        break missingId;
      }

      id = R.id.btn_zrobione;
      MaterialButton btnZrobione = ViewBindings.findChildViewById(rootView, id);
      if (btnZrobione == null) {
        break missingId;
      }

      // If this id is found on a view that is not an EditText, the assignment fails with a cast
      // error rather than a null check. So only a truly absent view reaches the named error below.
      id = R.id.et_nowy_komentarz;
      EditText etNowyKomentarz = ViewBindings.findChildViewById(rootView, id);
      if (etNowyKomentarz == null) {
        break missingId;
      }

      id = R.id.kontener_komentarze;
      LinearLayout kontenerKomentarze = ViewBindings.findChildViewById(rootView, id);
      if (kontenerKomentarze == null) {
        break missingId;
      }

      id = R.id.kontener_przypomnienia;
      LinearLayout kontenerPrzypomnienia = ViewBindings.findChildViewById(rootView, id);
      if (kontenerPrzypomnienia == null) {
        break missingId;
      }

      id = R.id.layout_przypomnienie_szczegoly;
      LinearLayout layoutPrzypomnienieSzczegoly = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrzypomnienieSzczegoly == null) {
        break missingId;
      }

      id = R.id.layout_widocznosc_szczegoly;
      LinearLayout layoutWidocznoscSzczegoly = ViewBindings.findChildViewById(rootView, id);
      if (layoutWidocznoscSzczegoly == null) {
        break missingId;
      }

      id = R.id.link_termin_cykliczny;
      TextView linkTerminCykliczny = ViewBindings.findChildViewById(rootView, id);
      if (linkTerminCykliczny == null) {
        break missingId;
      }

      id = R.id.link_termin_jednorazowy;
      TextView linkTerminJednorazowy = ViewBindings.findChildViewById(rootView, id);
      if (linkTerminJednorazowy == null) {
        break missingId;
      }

      id = R.id.rzad_akcji;
      LinearLayout rzadAkcji = ViewBindings.findChildViewById(rootView, id);
      if (rzadAkcji == null) {
        break missingId;
      }

      id = R.id.rzad_akcji2;
      LinearLayout rzadAkcji2 = ViewBindings.findChildViewById(rootView, id);
      if (rzadAkcji2 == null) {
        break missingId;
      }

      id = R.id.rzad_linkow_terminu;
      LinearLayout rzadLinkowTerminu = ViewBindings.findChildViewById(rootView, id);
      if (rzadLinkowTerminu == null) {
        break missingId;
      }

      id = R.id.rzad_zrobione;
      LinearLayout rzadZrobione = ViewBindings.findChildViewById(rootView, id);
      if (rzadZrobione == null) {
        break missingId;
      }

      id = R.id.rzad_zrobione_btn;
      LinearLayout rzadZrobioneBtn = ViewBindings.findChildViewById(rootView, id);
      if (rzadZrobioneBtn == null) {
        break missingId;
      }

      id = R.id.txt_autor;
      TextView txtAutor = ViewBindings.findChildViewById(rootView, id);
      if (txtAutor == null) {
        break missingId;
      }

      id = R.id.txt_brak_komentarzy;
      TextView txtBrakKomentarzy = ViewBindings.findChildViewById(rootView, id);
      if (txtBrakKomentarzy == null) {
        break missingId;
      }

      id = R.id.txt_opis;
      TextView txtOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtOpis == null) {
        break missingId;
      }

      id = R.id.txt_termin;
      TextView txtTermin = ViewBindings.findChildViewById(rootView, id);
      if (txtTermin == null) {
        break missingId;
      }

      id = R.id.txt_tytul;
      TextView txtTytul = ViewBindings.findChildViewById(rootView, id);
      if (txtTytul == null) {
        break missingId;
      }

      id = R.id.txt_utworzono;
      TextView txtUtworzono = ViewBindings.findChildViewById(rootView, id);
      if (txtUtworzono == null) {
        break missingId;
      }

      id = R.id.txt_zrobione_przez;
      TextView txtZrobionePrzez = ViewBindings.findChildViewById(rootView, id);
      if (txtZrobionePrzez == null) {
        break missingId;
      }

      id = R.id.tytul_komentarze;
      TextView tytulKomentarze = ViewBindings.findChildViewById(rootView, id);
      if (tytulKomentarze == null) {
        break missingId;
      }

      id = R.id.tytul_przypomnienia;
      TextView tytulPrzypomnienia = ViewBindings.findChildViewById(rootView, id);
      if (tytulPrzypomnienia == null) {
        break missingId;
      }

      // This is reached only when no step broke out, so every argument is non-null. Here rootView
      // is cast to LinearLayout, the type that getRoot returns.
      return new ActivitySzczegolyBinding((LinearLayout) rootView, btnDodajPrzypomnienie,
          btnDodajTermin, btnEdytuj, btnLink, btnNotatkaGlosowa, btnOkPulpit, btnPowrot,
          btnPrzypomnijPrzed, btnPrzypomnijZa, btnPrzywroc, btnSnooze, btnSzczPrywatne,
          btnSzczWspolneWidocznosc, btnUsun, btnWspolpraca, btnWyslijKomentarz, btnZrobione,
          etNowyKomentarz, kontenerKomentarze, kontenerPrzypomnienia, layoutPrzypomnienieSzczegoly,
          layoutWidocznoscSzczegoly, linkTerminCykliczny, linkTerminJednorazowy, rzadAkcji,
          rzadAkcji2, rzadLinkowTerminu, rzadZrobione, rzadZrobioneBtn, txtAutor, txtBrakKomentarzy,
          txtOpis, txtTermin, txtTytul, txtUtworzono, txtZrobionePrzez, tytulKomentarze,
          tytulPrzypomnienia);
    }
    // The id always holds the lookup that failed, because each step sets it before searching. The
    // name has the form package:type/entry, so a missing edit button gives "Missing required view
    // with ID: pl.teldetix.app:id/btn_edytuj".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying the name. Callers of either
    // inflate overload or of bind see this exception, not a null result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
