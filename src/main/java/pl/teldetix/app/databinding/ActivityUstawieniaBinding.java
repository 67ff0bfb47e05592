package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.teldetix.app.R;

/**
 * Typed, non-null handles to the views of the activity_ustawienia layout, built only by bind.
 * The btn_styl_* buttons are MaterialButtons (setStrokeColorResource/strokeColor) and the sw_*
 * switches are SwitchCompat (isChecked, setOnCheckedChangeListener).
 */
public final class ActivityUstawieniaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnDigestDniRobocze;

  @NonNull
  public final TextView btnDigestDzis;

  @NonNull
  public final TextView btnDigestTydzien;

  @NonNull
  public final TextView btnIleMinus;

  @NonNull
  public final TextView btnIlePlus;

  @NonNull
  public final MaterialButton btnIntDodaj;

  @NonNull
  public final MaterialButton btnPomoc;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnRegDodaj;

  @NonNull
  public final MaterialButton btnStylDuzy;

  @NonNull
  public final MaterialButton btnStylKompaktowy;

  @NonNull
  public final MaterialButton btnStylStandardowy;

  @NonNull
  public final TextView btnWidgetWidokAktywne;

  @NonNull
  public final TextView btnWidgetWidokDzis;

  @NonNull
  public final TextView btnWidgetWidokTydzien;

  @NonNull
  public final TextView btnWidokAktywne;

  @NonNull
  public final TextView btnWidokDzis;

  @NonNull
  public final TextView btnWidokTydzien;

  @NonNull
  public final TextView btnWidokWszystkie;

  @NonNull
  public final MaterialButton btnWyloguj;

  @NonNull
  public final MaterialButton btnZapiszProfil;

  @NonNull
  public final MaterialButton btnZapros;

  @NonNull
  public final MaterialButton btnZgloszenia;

  @NonNull
  public final MaterialButton btnZgloszenieNowe;

  @NonNull
  public final EditText eDigestGodzina;

  @NonNull
  public final EditText eDomyslnaGodzina;

  @NonNull
  public final EditText eIntLiczba;

  @NonNull
  public final EditText eLoginZaproszenie;

  @NonNull
  public final EditText eProfilEmail;

  @NonNull
  public final EditText eProfilImie;

  @NonNull
  public final EditText eRegLiczba;

  @NonNull
  public final EditText eSesjaAndroidDni;

  @NonNull
  public final TextView komunikatProfil;

  @NonNull
  public final TextView komunikatWspolpraca;

  @NonNull
  public final LinearLayout kontenerInterwaly;

  @NonNull
  public final LinearLayout kontenerReguly;

  @NonNull
  public final LinearLayout kontenerRelacje;

  @NonNull
  public final LinearLayout kontenerZaproszenia;

  @NonNull
  public final LinearLayout layoutDigestOpcje;

  @NonNull
  public final Spinner spinnerIntJednostka;

  @NonNull
  public final Spinner spinnerRegJednostka;

  @NonNull
  public final SwitchCompat swDigest;

  @NonNull
  public final SwitchCompat swPokazujDate;

  @NonNull
  public final TextView txtIleWartosc;

  @NonNull
  public final TextView txtStylOpis;

  @NonNull
  public final TextView txtWidgetWidokOpis;

  @NonNull
  public final TextView tytulRelacje;

  @NonNull
  public final TextView tytulZaproszenia;

  private ActivityUstawieniaBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnDigestDniRobocze, @NonNull TextView btnDigestDzis,
      @NonNull TextView btnDigestTydzien, @NonNull TextView btnIleMinus,
      @NonNull TextView btnIlePlus, @NonNull MaterialButton btnIntDodaj,
      @NonNull MaterialButton btnPomoc, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnRegDodaj, @NonNull MaterialButton btnStylDuzy,
      @NonNull MaterialButton btnStylKompaktowy, @NonNull MaterialButton btnStylStandardowy,
      @NonNull TextView btnWidgetWidokAktywne, @NonNull TextView btnWidgetWidokDzis,
      @NonNull TextView btnWidgetWidokTydzien, @NonNull TextView btnWidokAktywne,
      @NonNull TextView btnWidokDzis, @NonNull TextView btnWidokTydzien,
      @NonNull TextView btnWidokWszystkie, @NonNull MaterialButton btnWyloguj,
      @NonNull MaterialButton btnZapiszProfil, @NonNull MaterialButton btnZapros,
      @NonNull MaterialButton btnZgloszenia, @NonNull MaterialButton btnZgloszenieNowe,
      @NonNull EditText eDigestGodzina, @NonNull EditText eDomyslnaGodzina,
      @NonNull EditText eIntLiczba, @NonNull EditText eLoginZaproszenie,
      @NonNull EditText eProfilEmail, @NonNull EditText eProfilImie, @NonNull EditText eRegLiczba,
      @NonNull EditText eSesjaAndroidDni, @NonNull TextView komunikatProfil,
      @NonNull TextView komunikatWspolpraca, @NonNull LinearLayout kontenerInterwaly,
      @NonNull LinearLayout kontenerReguly, @NonNull LinearLayout kontenerRelacje,
      @NonNull LinearLayout kontenerZaproszenia, @NonNull LinearLayout layoutDigestOpcje,
      @NonNull Spinner spinnerIntJednostka, @NonNull Spinner spinnerRegJednostka,
      @NonNull SwitchCompat swDigest, @NonNull SwitchCompat swPokazujDate,
      @NonNull TextView txtIleWartosc, @NonNull TextView txtStylOpis,
      @NonNull TextView txtWidgetWidokOpis, @NonNull TextView tytulRelacje,
      @NonNull TextView tytulZaproszenia) {
    this.rootView = rootView;
    this.btnDigestDniRobocze = btnDigestDniRobocze;
    this.btnDigestDzis = btnDigestDzis;
    this.btnDigestTydzien = btnDigestTydzien;
    this.btnIleMinus = btnIleMinus;
    this.btnIlePlus = btnIlePlus;
    this.btnIntDodaj = btnIntDodaj;
    this.btnPomoc = btnPomoc;
    this.btnPowrot = btnPowrot;
    this.btnRegDodaj = btnRegDodaj;
    this.btnStylDuzy = btnStylDuzy;
    this.btnStylKompaktowy = btnStylKompaktowy;
    this.btnStylStandardowy = btnStylStandardowy;
    this.btnWidgetWidokAktywne = btnWidgetWidokAktywne;
    this.btnWidgetWidokDzis = btnWidgetWidokDzis;
    this.btnWidgetWidokTydzien = btnWidgetWidokTydzien;
    this.btnWidokAktywne = btnWidokAktywne;
    this.btnWidokDzis = btnWidokDzis;
    this.btnWidokTydzien = btnWidokTydzien;
    this.btnWidokWszystkie = btnWidokWszystkie;
    this.btnWyloguj = btnWyloguj;
    this.btnZapiszProfil = btnZapiszProfil;
    this.btnZapros = btnZapros;
    this.btnZgloszenia = btnZgloszenia;
    this.btnZgloszenieNowe = btnZgloszenieNowe;
    this.eDigestGodzina = eDigestGodzina;
    this.eDomyslnaGodzina = eDomyslnaGodzina;
    this.eIntLiczba = eIntLiczba;
    this.eLoginZaproszenie = eLoginZaproszenie;
    this.eProfilEmail = eProfilEmail;
    this.eProfilImie = eProfilImie;
    this.eRegLiczba = eRegLiczba;
    this.eSesjaAndroidDni = eSesjaAndroidDni;
    this.komunikatProfil = komunikatProfil;
    this.komunikatWspolpraca = komunikatWspolpraca;
    this.kontenerInterwaly = kontenerInterwaly;
    this.kontenerReguly = kontenerReguly;
    this.kontenerRelacje = kontenerRelacje;
    this.kontenerZaproszenia = kontenerZaproszenia;
    this.layoutDigestOpcje = layoutDigestOpcje;
    this.spinnerIntJednostka = spinnerIntJednostka;
    this.spinnerRegJednostka = spinnerRegJednostka;
    this.swDigest = swDigest;
    this.swPokazujDate = swPokazujDate;
    this.txtIleWartosc = txtIleWartosc;
    this.txtStylOpis = txtStylOpis;
    this.txtWidgetWidokOpis = txtWidgetWidokOpis;
    this.tytulRelacje = tytulRelacje;
    this.tytulZaproszenia = tytulZaproszenia;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUstawieniaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent as true requires a non-null parent, otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivityUstawieniaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated ScrollView. With true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.activity_ustawienia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUstawieniaBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btn_digest_dni_robocze;
      TextView btnDigestDniRobocze = ViewBindings.findChildViewById(rootView, id);
      if (btnDigestDniRobocze == null) {
        break missingId;
      }

      id = R.id.btn_digest_dzis;
      TextView btnDigestDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnDigestDzis == null) {
        break missingId;
      }

      id = R.id.btn_digest_tydzien;
      TextView btnDigestTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnDigestTydzien == null) {
        break missingId;
      }

      id = R.id.btn_ile_minus;
      TextView btnIleMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnIleMinus == null) {
        break missingId;
      }

      id = R.id.btn_ile_plus;
      TextView btnIlePlus = ViewBindings.findChildViewById(rootView, id);
      if (btnIlePlus == null) {
        break missingId;
      }

      id = R.id.btn_int_dodaj;
      MaterialButton btnIntDodaj = ViewBindings.findChildViewById(rootView, id);
      if (btnIntDodaj == null) {
        break missingId;
      }

      id = R.id.btn_pomoc;
      MaterialButton btnPomoc = ViewBindings.findChildViewById(rootView, id);
      if (btnPomoc == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_reg_dodaj;
      MaterialButton btnRegDodaj = ViewBindings.findChildViewById(rootView, id);
      if (btnRegDodaj == null) {
        break missingId;
      }

      id = R.id.btn_styl_duzy;
      MaterialButton btnStylDuzy = ViewBindings.findChildViewById(rootView, id);
      if (btnStylDuzy == null) {
        break missingId;
      }

      id = R.id.btn_styl_kompaktowy;
      MaterialButton btnStylKompaktowy = ViewBindings.findChildViewById(rootView, id);
      if (btnStylKompaktowy == null) {
        break missingId;
      }

      id = R.id.btn_styl_standardowy;
      MaterialButton btnStylStandardowy = ViewBindings.findChildViewById(rootView, id);
      if (btnStylStandardowy == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_aktywne;
      TextView btnWidgetWidokAktywne = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokAktywne == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_dzis;
      TextView btnWidgetWidokDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokDzis == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_tydzien;
      TextView btnWidgetWidokTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokTydzien == null) {
        break missingId;
      }

      id = R.id.btn_widok_aktywne;
      TextView btnWidokAktywne = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokAktywne == null) {
        break missingId;
      }

      id = R.id.btn_widok_dzis;
      TextView btnWidokDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokDzis == null) {
        break missingId;
      }

      id = R.id.btn_widok_tydzien;
      TextView btnWidokTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokTydzien == null) {
        break missingId;
      }

      id = R.id.btn_widok_wszystkie;
      TextView btnWidokWszystkie = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokWszystkie == null) {
        break missingId;
      }

      id = R.id.btn_wyloguj;
      MaterialButton btnWyloguj = ViewBindings.findChildViewById(rootView, id);
      if (btnWyloguj == null) {
        break missingId;
      }

      id = R.id.btn_zapisz_profil;
      MaterialButton btnZapiszProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnZapiszProfil == null) {
        break missingId;
      }

      id = R.id.btn_zapros;
      MaterialButton btnZapros = ViewBindings.findChildViewById(rootView, id);
      if (btnZapros == null) {
        break missingId;
      }

      id = R.id.btn_zgloszenia;
      MaterialButton btnZgloszenia = ViewBindings.findChildViewById(rootView, id);
      if (btnZgloszenia == null) {
        break missingId;
      }

      id = R.id.btn_zgloszenie_nowe;
      MaterialButton btnZgloszenieNowe = ViewBindings.findChildViewById(rootView, id);
      if (btnZgloszenieNowe == null) {
        break missingId;
      }

      id = R.id.e_digest_godzina;
      EditText eDigestGodzina = ViewBindings.findChildViewById(rootView, id);
      if (eDigestGodzina == null) {
        break missingId;
      }

      id = R.id.e_domyslna_godzina;
      EditText eDomyslnaGodzina = ViewBindings.findChildViewById(rootView, id);
      if (eDomyslnaGodzina == null) {
        break missingId;
      }

      id = R.id.e_int_liczba;
      EditText eIntLiczba = ViewBindings.findChildViewById(rootView, id);
      if (eIntLiczba == null) {
        break missingId;
      }

      id = R.id.e_login_zaproszenie;
      EditText eLoginZaproszenie = ViewBindings.findChildViewById(rootView, id);
      if (eLoginZaproszenie == null) {
        break missingId;
      }

      id = R.id.e_profil_email;
      EditText eProfilEmail = ViewBindings.findChildViewById(rootView, id);
      if (eProfilEmail == null) {
        break missingId;
      }

      id = R.id.e_profil_imie;
      EditText eProfilImie = ViewBindings.findChildViewById(rootView, id);
      if (eProfilImie == null) {
        break missingId;
      }

      id = R.id.e_reg_liczba;
      EditText eRegLiczba = ViewBindings.findChildViewById(rootView, id);
      if (eRegLiczba == null) {
        break missingId;
      }

      id = R.id.e_sesja_android_dni;
      EditText eSesjaAndroidDni = ViewBindings.findChildViewById(rootView, id);
      if (eSesjaAndroidDni == null) {
        break missingId;
      }

      id = R.id.komunikat_profil;
      TextView komunikatProfil = ViewBindings.findChildViewById(rootView, id);
      if (komunikatProfil == null) {
        break missingId;
      }

      id = R.id.komunikat_wspolpraca;
      TextView komunikatWspolpraca = ViewBindings.findChildViewById(rootView, id);
      if (komunikatWspolpraca == null) {
        break missingId;
      }

      id = R.id.kontener_interwaly;
      LinearLayout kontenerInterwaly = ViewBindings.findChildViewById(rootView, id);
      if (kontenerInterwaly == null) {
        break missingId;
      }

      id = R.id.kontener_reguly;
      LinearLayout kontenerReguly = ViewBindings.findChildViewById(rootView, id);
      if (kontenerReguly == null) {
        break missingId;
      }

      id = R.id.kontener_relacje;
      LinearLayout kontenerRelacje = ViewBindings.findChildViewById(rootView, id);
      if (kontenerRelacje == null) {
        break missingId;
      }

      id = R.id.kontener_zaproszenia;
      LinearLayout kontenerZaproszenia = ViewBindings.findChildViewById(rootView, id);
      if (kontenerZaproszenia == null) {
        break missingId;
      }

      id = R.id.layout_digest_opcje;
      LinearLayout layoutDigestOpcje = ViewBindings.findChildViewById(rootView, id);
      if (layoutDigestOpcje == null) {
        break missingId;
      }

      id = R.id.spinner_int_jednostka;
      Spinner spinnerIntJednostka = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIntJednostka == null) {
        break missingId;
      }

      id = R.id.spinner_reg_jednostka;
      Spinner spinnerRegJednostka = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRegJednostka == null) {
        break missingId;
      }

      id = R.id.sw_digest;
      SwitchCompat swDigest = ViewBindings.findChildViewById(rootView, id);
      if (swDigest == null) {
        break missingId;
      }

      id = R.id.sw_pokazuj_date;
      SwitchCompat swPokazujDate = ViewBindings.findChildViewById(rootView, id);
      if (swPokazujDate == null) {
        break missingId;
      }

      id = R.id.txt_ile_wartosc;
      TextView txtIleWartosc = ViewBindings.findChildViewById(rootView, id);
      if (txtIleWartosc == null) {
        break missingId;
      }

      id = R.id.txt_styl_opis;
      TextView txtStylOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtStylOpis == null) {
        break missingId;
      }

      id = R.id.txt_widget_widok_opis;
      TextView txtWidgetWidokOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtWidgetWidokOpis == null) {
        break missingId;
      }

      id = R.id.tytul_relacje;
      TextView tytulRelacje = ViewBindings.findChildViewById(rootView, id);
      if (tytulRelacje == null) {
        break missingId;
      }

      id = R.id.tytul_zaproszenia;
      TextView tytulZaproszenia = ViewBindings.findChildViewById(rootView, id);
      if (tytulZaproszenia == null) {
        break missingId;
      }

      // The ScrollView cast runs only once every child is found. Any other root type throws
      // ClassCastException here.
      return new ActivityUstawieniaBinding((ScrollView) rootView, btnDigestDniRobocze,
          btnDigestDzis, btnDigestTydzien, btnIleMinus, btnIlePlus, btnIntDodaj, btnPomoc,
          btnPowrot, btnRegDodaj, btnStylDuzy, btnStylKompaktowy, btnStylStandardowy,
          btnWidgetWidokAktywne, btnWidgetWidokDzis, btnWidgetWidokTydzien, btnWidokAktywne,
          btnWidokDzis, btnWidokTydzien, btnWidokWszystkie, btnWyloguj, btnZapiszProfil, btnZapros,
          btnZgloszenia, btnZgloszenieNowe, eDigestGodzina, eDomyslnaGodzina, eIntLiczba,
          eLoginZaproszenie, eProfilEmail, eProfilImie, eRegLiczba, eSesjaAndroidDni,
          komunikatProfil, komunikatWspolpraca, kontenerInterwaly, kontenerReguly, kontenerRelacje,
          kontenerZaproszenia, layoutDigestOpcje, spinnerIntJednostka, spinnerRegJednostka,
          swDigest, swPokazujDate, txtIleWartosc, txtStylOpis, txtWidgetWidokOpis, tytulRelacje,
          tytulZaproszenia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first ID that failed, in the order looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
