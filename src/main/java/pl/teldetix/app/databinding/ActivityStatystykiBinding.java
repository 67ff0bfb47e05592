/*
 * Gives typed access to the views of the statistics layout, whose root is a LinearLayout. As in
 * the other bindings, inflate creates the tree from R.layout.activity_statystyki and passes the
 * root to bind. bind finds ten child views by ID in a fixed order and builds the binding through a
 * private constructor. If any view is missing, no binding is returned and the first absent ID is
 * reported instead. Fields are final, so one instance stays tied to one tree.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.teldetix.app.R;

public final class ActivityStatystykiBinding implements ViewBinding {
  /**
   * Root of the tree. It is a LinearLayout here, unlike the profile screen, whose root is a
   * ScrollView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final LinearLayout kontenerKategorie;

  /**
   * A ScrollView nested below the root rather than the root itself, so it is located by ID like
   * any other child.
   */
  @NonNull
  public final ScrollView scrollTresc;

  @NonNull
  public final TextView txtAktywne;

  @NonNull
  public final TextView txtDzis;

  @NonNull
  public final TextView txtLadowanie;

  @NonNull
  public final TextView txtMiesiac;

  @NonNull
  public final TextView txtStreakLiczba;

  @NonNull
  public final TextView txtTydzien;

  @NonNull
  public final TextView txtZalegle;

  /**
   * Only bind calls this, and only once all ten views are non-null.
   */
  private ActivityStatystykiBinding(@NonNull LinearLayout rootView, @NonNull TextView btnPowrot,
      @NonNull LinearLayout kontenerKategorie, @NonNull ScrollView scrollTresc,
      @NonNull TextView txtAktywne, @NonNull TextView txtDzis, @NonNull TextView txtLadowanie,
      @NonNull TextView txtMiesiac, @NonNull TextView txtStreakLiczba, @NonNull TextView txtTydzien,
      @NonNull TextView txtZalegle) {
    this.rootView = rootView;
    this.btnPowrot = btnPowrot;
    this.kontenerKategorie = kontenerKategorie;
    this.scrollTresc = scrollTresc;
    this.txtAktywne = txtAktywne;
    this.txtDzis = txtDzis;
    this.txtLadowanie = txtLadowanie;
    this.txtMiesiac = txtMiesiac;
    this.txtStreakLiczba = txtStreakLiczba;
    this.txtTydzien = txtTydzien;
    this.txtZalegle = txtZalegle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatystykiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container: the root is left unattached and gets no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatystykiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. If it did, it would return the parent, and bind would run its
    // lookups under the wrong view.
    View root = inflater.inflate(R.layout.activity_statystyki, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatystykiBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report that view's ID.
    int id;
    // The order of the checks decides which ID is reported. If txt_dzis and txt_zalegle are both
    // absent, the error names txt_dzis, because it is checked first.
    missingId: {
      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.kontener_kategorie;
      LinearLayout kontenerKategorie = ViewBindings.findChildViewById(rootView, id);
      if (kontenerKategorie == null) {
        break missingId;
      }

      id = R.id.scroll_tresc;
      ScrollView scrollTresc = ViewBindings.findChildViewById(rootView, id);
      if (scrollTresc == null) {
        break missingId;
      }

      id = R.id.txt_aktywne;
      TextView txtAktywne = ViewBindings.findChildViewById(rootView, id);
      if (txtAktywne == null) {
        break missingId;
      }

      id = R.id.txt_dzis;
      TextView txtDzis = ViewBindings.findChildViewById(rootView, id);
      if (txtDzis == null) {
        break missingId;
      }

      id = R.id.txt_ladowanie;
      TextView txtLadowanie = ViewBindings.findChildViewById(rootView, id);
      if (txtLadowanie == null) {
        break missingId;
      }

      id = R.id.txt_miesiac;
      TextView txtMiesiac = ViewBindings.findChildViewById(rootView, id);
      if (txtMiesiac == null) {
        break missingId;
      }

      id = R.id.txt_streak_liczba;
      TextView txtStreakLiczba = ViewBindings.findChildViewById(rootView, id);
      if (txtStreakLiczba == null) {
        break missingId;
      }

      id = R.id.txt_tydzien;
      TextView txtTydzien = ViewBindings.findChildViewById(rootView, id);
      if (txtTydzien == null) {
        break missingId;
      }

      id = R.id.txt_zalegle;
      TextView txtZalegle = ViewBindings.findChildViewById(rootView, id);
      if (txtZalegle == null) {
        break missingId;
      }

      // Reaching this line means all ten lookups succeeded. The root must really be a
      // LinearLayout, or the cast throws ClassCastException.
      return new ActivityStatystykiBinding((LinearLayout) rootView, btnPowrot, kontenerKategorie,
          scrollTresc, txtAktywne, txtDzis, txtLadowanie, txtMiesiac, txtStreakLiczba, txtTydzien,
          txtZalegle);
    }
    // The resource name carries the entry name, for example ending in id/kontener_kategorie when
    // that container is missing, which makes the failure traceable to the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
