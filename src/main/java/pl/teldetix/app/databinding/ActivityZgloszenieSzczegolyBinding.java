/*
 * Wraps the activity_zgloszenie_szczegoly layout in one object holding fifteen typed child views
 * plus the ScrollView root. inflate creates the layout and always finishes through bind, which
 * looks each child up by ID in a fixed order and stops at the first absence with a
 * NullPointerException. Only a complete set reaches the private constructor, so every field is
 * non-null and final for the life of the binding. Callers read the fields directly and use getRoot
 * for the whole view tree.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.teldetix.app.R;

/**
 * Typed, non-null handles to the views of the activity_zgloszenie_szczegoly layout, built only
 * by bind. The four status buttons are MaterialButtons because ZgloszenieSzczegolyActivity keeps
 * them in a Map<String, MaterialButton>.
 */
public final class ActivityZgloszenieSzczegolyBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as ScrollView rather than plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnDodajWpis;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnStatusNowe;

  @NonNull
  public final MaterialButton btnStatusOdrzucone;

  @NonNull
  public final MaterialButton btnStatusRealizacja;

  @NonNull
  public final MaterialButton btnStatusRozwiazane;

  /**
   * Typed CheckBox, so its checked state can be read and set through this field without a cast.
   */
  @NonNull
  public final CheckBox cbJakoAi;

  @NonNull
  public final EditText eWpis;

  @NonNull
  public final TextView etykietaWpis;

  @NonNull
  public final TextView ikona;

  /**
   * Typed LinearLayout, so callers can add and remove child views in it directly.
   */
  @NonNull
  public final LinearLayout kontenerWpisy;

  @NonNull
  public final TextView meta;

  /**
   * Also a LinearLayout, which gives this section the same ViewGroup operations as kontenerWpisy.
   */
  @NonNull
  public final LinearLayout sekcjaStatus;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tytul;

  /**
   * Arguments follow the same alphabetical order as the lookups in bind. Swapping two of the same
   * type, such as two MaterialButtons, would still compile and would silently attach each view to
   * the wrong field.
   */
  private ActivityZgloszenieSzczegolyBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnDodajWpis, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnStatusNowe, @NonNull MaterialButton btnStatusOdrzucone,
      @NonNull MaterialButton btnStatusRealizacja, @NonNull MaterialButton btnStatusRozwiazane,
      @NonNull CheckBox cbJakoAi, @NonNull EditText eWpis, @NonNull TextView etykietaWpis,
      @NonNull TextView ikona, @NonNull LinearLayout kontenerWpisy, @NonNull TextView meta,
      @NonNull LinearLayout sekcjaStatus, @NonNull TextView status, @NonNull TextView tytul) {
    this.rootView = rootView;
    this.btnDodajWpis = btnDodajWpis;
    this.btnPowrot = btnPowrot;
    this.btnStatusNowe = btnStatusNowe;
    this.btnStatusOdrzucone = btnStatusOdrzucone;
    this.btnStatusRealizacja = btnStatusRealizacja;
    this.btnStatusRozwiazane = btnStatusRozwiazane;
    this.cbJakoAi = cbJakoAi;
    this.eWpis = eWpis;
    this.etykietaWpis = etykietaWpis;
    this.ikona = ikona;
    this.kontenerWpisy = kontenerWpisy;
    this.meta = meta;
    this.sekcjaStatus = sekcjaStatus;
    this.status = status;
    this.tytul = tytul;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZgloszenieSzczegolyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no LayoutParams from its XML layout_ attributes;
    // whoever adds it later decides its size.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent as true requires a non-null parent, otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivityZgloszenieSzczegolyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated ScrollView. With true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.activity_zgloszenie_szczegoly, parent, false);
    if (attachToParent) {
      // addView reuses the LayoutParams that parent generated during inflation, so the XML sizes
      // survive the attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZgloszenieSzczegolyBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btn_dodaj_wpis;
      // The inferred generic type casts the found view, so an ID reused on a view of a different
      // class fails here with ClassCastException rather than returning null.
      MaterialButton btnDodajWpis = ViewBindings.findChildViewById(rootView, id);
      if (btnDodajWpis == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_status_nowe;
      MaterialButton btnStatusNowe = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusNowe == null) {
        break missingId;
      }

      id = R.id.btn_status_odrzucone;
      MaterialButton btnStatusOdrzucone = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusOdrzucone == null) {
        break missingId;
      }

      id = R.id.btn_status_realizacja;
      MaterialButton btnStatusRealizacja = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusRealizacja == null) {
        break missingId;
      }

      id = R.id.btn_status_rozwiazane;
      MaterialButton btnStatusRozwiazane = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusRozwiazane == null) {
        break missingId;
      }

      // Reached only when all six views before it were found; any earlier miss skips every lookup
      // from here down.
      id = R.id.cb_jako_ai;
      CheckBox cbJakoAi = ViewBindings.findChildViewById(rootView, id);
      if (cbJakoAi == null) {
        break missingId;
      }

      id = R.id.e_wpis;
      EditText eWpis = ViewBindings.findChildViewById(rootView, id);
      if (eWpis == null) {
        break missingId;
      }

      id = R.id.etykieta_wpis;
      TextView etykietaWpis = ViewBindings.findChildViewById(rootView, id);
      if (etykietaWpis == null) {
        break missingId;
      }

      id = R.id.ikona;
      TextView ikona = ViewBindings.findChildViewById(rootView, id);
      if (ikona == null) {
        break missingId;
      }

      id = R.id.kontener_wpisy;
      LinearLayout kontenerWpisy = ViewBindings.findChildViewById(rootView, id);
      if (kontenerWpisy == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.sekcja_status;
      LinearLayout sekcjaStatus = ViewBindings.findChildViewById(rootView, id);
      if (sekcjaStatus == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tytul;
      TextView tytul = ViewBindings.findChildViewById(rootView, id);
      if (tytul == null) {
        break missingId;
      }

      // The ScrollView cast runs only once every child is found. Any other root type throws
      // ClassCastException here.
      return new ActivityZgloszenieSzczegolyBinding((ScrollView) rootView, btnDodajWpis, btnPowrot,
          btnStatusNowe, btnStatusOdrzucone, btnStatusRealizacja, btnStatusRozwiazane, cbJakoAi,
          eWpis, etykietaWpis, ikona, kontenerWpisy, meta, sekcjaStatus, status, tytul);
    }
    // With fifteen lookups, a layout missing both cb_jako_ai and tytul fails at cb_jako_ai, the
    // seventh, and the message names it in the form package:id/cb_jako_ai. tytul is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first ID that failed, in the order looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
