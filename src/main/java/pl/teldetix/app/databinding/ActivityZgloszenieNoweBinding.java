/*
 * Wraps the activity_zgloszenie_nowe layout in one object whose public fields point at its views.
 * A caller either calls inflate, which creates the layout and hands its root to bind, or calls
 * bind on a view it already holds. bind finds every required child by ID and passes them to the
 * private constructor only when all are present. A missing child aborts with NullPointerException
 * naming its resource, so no instance ever holds a null field. Fields are final and set once, so a
 * binding always refers to the same views.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.teldetix.app.R;

/**
 * Typed, non-null handles to the views of the activity_zgloszenie_nowe layout, built only by
 * bind. The type buttons are MaterialButtons because ZgloszenieNoweActivity sets their strokeColor.
 */
public final class ActivityZgloszenieNoweBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is narrowed from View to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnTypBlad;

  @NonNull
  public final MaterialButton btnTypInne;

  @NonNull
  public final MaterialButton btnTypPropozycja;

  @NonNull
  public final MaterialButton btnWyslij;

  @NonNull
  public final EditText eTresc;

  @NonNull
  public final EditText eTytul;

  @NonNull
  public final TextView komunikat;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private ActivityZgloszenieNoweBinding(@NonNull ScrollView rootView, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnTypBlad, @NonNull MaterialButton btnTypInne,
      @NonNull MaterialButton btnTypPropozycja, @NonNull MaterialButton btnWyslij,
      @NonNull EditText eTresc, @NonNull EditText eTytul, @NonNull TextView komunikat) {
    this.rootView = rootView;
    this.btnPowrot = btnPowrot;
    this.btnTypBlad = btnTypBlad;
    this.btnTypInne = btnTypInne;
    this.btnTypPropozycja = btnTypPropozycja;
    this.btnWyslij = btnWyslij;
    this.eTresc = eTresc;
    this.eTytul = eTytul;
    this.komunikat = komunikat;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZgloszenieNoweBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams for the root, so its XML layout_
    // sizes apply only once whoever adds the root assigns params.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent as true requires a non-null parent, otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivityZgloszenieNoweBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated ScrollView. With true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.activity_zgloszenie_nowe, parent, false);
    if (attachToParent) {
      // The root already carries LayoutParams that parent generated during inflation, so addView
      // keeps the sizes written in the XML.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZgloszenieNoweBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btn_powrot;
      // findChildViewById searches below rootView and its result type is inferred from this
      // variable, so a view with this ID but another class throws ClassCastException here rather
      // than giving null.
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_typ_blad;
      MaterialButton btnTypBlad = ViewBindings.findChildViewById(rootView, id);
      if (btnTypBlad == null) {
        break missingId;
      }

      id = R.id.btn_typ_inne;
      MaterialButton btnTypInne = ViewBindings.findChildViewById(rootView, id);
      if (btnTypInne == null) {
        break missingId;
      }

      id = R.id.btn_typ_propozycja;
      MaterialButton btnTypPropozycja = ViewBindings.findChildViewById(rootView, id);
      if (btnTypPropozycja == null) {
        break missingId;
      }

      id = R.id.btn_wyslij;
      MaterialButton btnWyslij = ViewBindings.findChildViewById(rootView, id);
      if (btnWyslij == null) {
        break missingId;
      }

      id = R.id.e_tresc;
      EditText eTresc = ViewBindings.findChildViewById(rootView, id);
      if (eTresc == null) {
        break missingId;
      }

      id = R.id.e_tytul;
      EditText eTytul = ViewBindings.findChildViewById(rootView, id);
      if (eTytul == null) {
        break missingId;
      }

      id = R.id.komunikat;
      TextView komunikat = ViewBindings.findChildViewById(rootView, id);
      if (komunikat == null) {
        break missingId;
      }

      // The ScrollView cast runs only once every child is found. Any other root type throws
      // ClassCastException here.
      return new ActivityZgloszenieNoweBinding((ScrollView) rootView, btnPowrot, btnTypBlad,
          btnTypInne, btnTypPropozycja, btnWyslij, eTresc, eTytul, komunikat);
    }
    // getResourceName gives the full name, of the form package:id/e_tytul. Lookups run in
    // alphabetical ID order, so with both e_tytul and komunikat absent only e_tytul is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first ID that failed, in the order looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
