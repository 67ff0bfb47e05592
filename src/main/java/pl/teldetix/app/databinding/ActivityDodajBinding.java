/*
 * Holds typed, non-null references to the twenty-two views of the activity_dodaj layout, whose
 * root is a ScrollView. inflate builds the layout and passes its root to bind. bind can also be
 * called alone on a view already inflated from that layout. bind resolves each child ID in a fixed
 * order and builds the binding only when every lookup succeeds. Otherwise it throws, naming the
 * first ID that was absent. Fields are final and assigned once in the private constructor, so the
 * references never change after construction.
 */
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import pl.teldetix.app.R;

public final class ActivityDodajBinding implements ViewBinding {
  /**
   * Kept as ScrollView because bind casts the root to that type; getRoot returns this same object
   * rather than a copy or wrapper.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAnuluj;

  @NonNull
  public final TextView btnPrywatne;

  @NonNull
  public final MaterialButton btnPrzejdzDoAplikacji;

  @NonNull
  public final TextView btnWspolneWidocznosc;

  @NonNull
  public final MaterialButton btnZapisz;

  @NonNull
  public final EditText eCoXDni;

  @NonNull
  public final EditText eData;

  @NonNull
  public final EditText eGodzina;

  @NonNull
  public final EditText eTekst;

  @NonNull
  public final TextView infoTrybOffline;

  @NonNull
  public final LinearLayout kontenerAlertZa;

  @NonNull
  public final LinearLayout layoutCoXDni;

  @NonNull
  public final LinearLayout layoutDodatkoweOpcje;

  @NonNull
  public final LinearLayout layoutEdycji;

  @NonNull
  public final LinearLayout layoutWidocznosc;

  @NonNull
  public final Spinner spinnerCykl;

  @NonNull
  public final Spinner spinnerInterwaly;

  @NonNull
  public final Spinner spinnerReguly;

  @NonNull
  public final MaterialSwitch switchAlertPrzed;

  @NonNull
  public final MaterialSwitch switchCykliczne;

  @NonNull
  public final TextView tytulAlertZa;

  @NonNull
  public final TextView tytulEkranu;

  /**
   * Only bind calls this, after confirming every view reference is non-null, so the NonNull
   * annotations on the fields hold for any instance.
   */
  private ActivityDodajBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAnuluj,
      @NonNull TextView btnPrywatne, @NonNull MaterialButton btnPrzejdzDoAplikacji,
      @NonNull TextView btnWspolneWidocznosc, @NonNull MaterialButton btnZapisz,
      @NonNull EditText eCoXDni, @NonNull EditText eData, @NonNull EditText eGodzina,
      @NonNull EditText eTekst, @NonNull TextView infoTrybOffline,
      @NonNull LinearLayout kontenerAlertZa, @NonNull LinearLayout layoutCoXDni,
      @NonNull LinearLayout layoutDodatkoweOpcje, @NonNull LinearLayout layoutEdycji,
      @NonNull LinearLayout layoutWidocznosc, @NonNull Spinner spinnerCykl,
      @NonNull Spinner spinnerInterwaly, @NonNull Spinner spinnerReguly,
      @NonNull MaterialSwitch switchAlertPrzed, @NonNull MaterialSwitch switchCykliczne,
      @NonNull TextView tytulAlertZa, @NonNull TextView tytulEkranu) {
    this.rootView = rootView;
    this.btnAnuluj = btnAnuluj;
    this.btnPrywatne = btnPrywatne;
    this.btnPrzejdzDoAplikacji = btnPrzejdzDoAplikacji;
    this.btnWspolneWidocznosc = btnWspolneWidocznosc;
    this.btnZapisz = btnZapisz;
    this.eCoXDni = eCoXDni;
    this.eData = eData;
    this.eGodzina = eGodzina;
    this.eTekst = eTekst;
    this.infoTrybOffline = infoTrybOffline;
    this.kontenerAlertZa = kontenerAlertZa;
    this.layoutCoXDni = layoutCoXDni;
    this.layoutDodatkoweOpcje = layoutDodatkoweOpcje;
    this.layoutEdycji = layoutEdycji;
    this.layoutWidocznosc = layoutWidocznosc;
    this.spinnerCykl = spinnerCykl;
    this.spinnerInterwaly = spinnerInterwaly;
    this.spinnerReguly = spinnerReguly;
    this.switchAlertPrzed = switchAlertPrzed;
    this.switchCykliczne = switchCykliczne;
    this.tytulAlertZa = tytulAlertZa;
    this.tytulEkranu = tytulEkranu;
  }

  /**
   * Overrides the View return type of ViewBinding with ScrollView, so callers can scroll the root
   * without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and its layout_*
   * attributes are not applied at this point.
   */
  @NonNull
  public static ActivityDodajBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used by the inflater to create LayoutParams for the root.
   * attachToParent then controls whether the root is added to that parent. If attachToParent is
   * true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ActivityDodajBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attach, because with true LayoutInflater would return the parent and
    // bind would search from the wrong view.
    View root = inflater.inflate(R.layout.activity_dodaj, parent, false);
    // Adding the root by hand after inflation keeps the returned binding rooted at the inflated
    // ScrollView, whichever way attachToParent is set.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must have been inflated from activity_dodaj or an equivalent layout. Each of the
   * twenty-two IDs must be found below it, and rootView itself must be a ScrollView.
   */
  @NonNull
  public static ActivityDodajBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Lookups run top to bottom with id reassigned each time, so when several views are missing,
      // only the earliest in this order is reported; for example, with e_data and tytul_ekranu
      // both absent, the error names e_data.
      id = R.id.btn_anuluj;
      MaterialButton btnAnuluj = ViewBindings.findChildViewById(rootView, id);
      if (btnAnuluj == null) {
        break missingId;
      }

      id = R.id.btn_prywatne;
      TextView btnPrywatne = ViewBindings.findChildViewById(rootView, id);
      if (btnPrywatne == null) {
        break missingId;
      }

      id = R.id.btn_przejdz_do_aplikacji;
      MaterialButton btnPrzejdzDoAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzejdzDoAplikacji == null) {
        break missingId;
      }

      id = R.id.btn_wspolne_widocznosc;
      TextView btnWspolneWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (btnWspolneWidocznosc == null) {
        break missingId;
      }

      id = R.id.btn_zapisz;
      MaterialButton btnZapisz = ViewBindings.findChildViewById(rootView, id);
      if (btnZapisz == null) {
        break missingId;
      }

      id = R.id.e_co_x_dni;
      EditText eCoXDni = ViewBindings.findChildViewById(rootView, id);
      if (eCoXDni == null) {
        break missingId;
      }

      id = R.id.e_data;
      EditText eData = ViewBindings.findChildViewById(rootView, id);
      if (eData == null) {
        break missingId;
      }

      id = R.id.e_godzina;
      EditText eGodzina = ViewBindings.findChildViewById(rootView, id);
      if (eGodzina == null) {
        break missingId;
      }

      id = R.id.e_tekst;
      EditText eTekst = ViewBindings.findChildViewById(rootView, id);
      if (eTekst == null) {
        break missingId;
      }

      id = R.id.info_tryb_offline;
      TextView infoTrybOffline = ViewBindings.findChildViewById(rootView, id);
      if (infoTrybOffline == null) {
        break missingId;
      }

      id = R.id.kontener_alert_za;
      LinearLayout kontenerAlertZa = ViewBindings.findChildViewById(rootView, id);
      if (kontenerAlertZa == null) {
        break missingId;
      }

      id = R.id.layout_co_x_dni;
      LinearLayout layoutCoXDni = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoXDni == null) {
        break missingId;
      }

      id = R.id.layout_dodatkowe_opcje;
      LinearLayout layoutDodatkoweOpcje = ViewBindings.findChildViewById(rootView, id);
      if (layoutDodatkoweOpcje == null) {
        break missingId;
      }

      id = R.id.layout_edycji;
      LinearLayout layoutEdycji = ViewBindings.findChildViewById(rootView, id);
      if (layoutEdycji == null) {
        break missingId;
      }

      id = R.id.layout_widocznosc;
      LinearLayout layoutWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (layoutWidocznosc == null) {
        break missingId;
      }

      id = R.id.spinner_cykl;
      Spinner spinnerCykl = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCykl == null) {
        break missingId;
      }

      id = R.id.spinner_interwaly;
      Spinner spinnerInterwaly = ViewBindings.findChildViewById(rootView, id);
      if (spinnerInterwaly == null) {
        break missingId;
      }

      id = R.id.spinner_reguly;
      Spinner spinnerReguly = ViewBindings.findChildViewById(rootView, id);
      if (spinnerReguly == null) {
        break missingId;
      }

      id = R.id.switch_alert_przed;
      // Type comes from the declared variable through the generic lookup, so a view with this ID
      // that is not a MaterialSwitch throws ClassCastException here instead of breaking out of the
      // block.
      MaterialSwitch switchAlertPrzed = ViewBindings.findChildViewById(rootView, id);
      if (switchAlertPrzed == null) {
        break missingId;
      }

      id = R.id.switch_cykliczne;
      MaterialSwitch switchCykliczne = ViewBindings.findChildViewById(rootView, id);
      if (switchCykliczne == null) {
        break missingId;
      }

      id = R.id.tytul_alert_za;
      TextView tytulAlertZa = ViewBindings.findChildViewById(rootView, id);
      if (tytulAlertZa == null) {
        break missingId;
      }

      id = R.id.tytul_ekranu;
      TextView tytulEkranu = ViewBindings.findChildViewById(rootView, id);
      if (tytulEkranu == null) {
        break missingId;
      }

      // Only runs once all lookups have returned non-null. The ScrollView cast comes last, so a
      // root of another type still passes every lookup and then fails here with
      // ClassCastException.
      return new ActivityDodajBinding((ScrollView) rootView, btnAnuluj, btnPrywatne,
          btnPrzejdzDoAplikacji, btnWspolneWidocznosc, btnZapisz, eCoXDni, eData, eGodzina, eTekst,
          infoTrybOffline, kontenerAlertZa, layoutCoXDni, layoutDodatkoweOpcje, layoutEdycji,
          layoutWidocznosc, spinnerCykl, spinnerInterwaly, spinnerReguly, switchAlertPrzed,
          switchCykliczne, tytulAlertZa, tytulEkranu);
    }
    // Converts the failing numeric ID into its package:type/entry name; for example, a missing
    // spinner_cykl yields Missing required view with ID: <package>:id/spinner_cykl.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
