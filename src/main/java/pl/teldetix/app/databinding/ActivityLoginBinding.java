/*
 * Binds the nine views of the activity_login layout, whose root is a ScrollView, to typed non-null
 * fields. inflate creates the layout and passes its root to bind, or bind is applied to an
 * existing view. bind checks each ID in order and either builds the binding or throws, naming the
 * first missing ID.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import pl.teldetix.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLink;

  @NonNull
  public final TextView btnWersja;

  @NonNull
  public final MaterialButton btnZaloguj;

  @NonNull
  public final TextInputEditText eHaslo;

  @NonNull
  public final TextInputEditText eLogin;

  @NonNull
  public final ImageView ikonaAplikacji;

  @NonNull
  public final TextView podtytulLogin;

  @NonNull
  public final TextView stopkaLogin;

  @NonNull
  public final TextView tytulLogin;

  /**
   * Private; reachable only from bind after all nine lookups returned non-null views.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLink,
      @NonNull TextView btnWersja, @NonNull MaterialButton btnZaloguj,
      @NonNull TextInputEditText eHaslo, @NonNull TextInputEditText eLogin,
      @NonNull ImageView ikonaAplikacji, @NonNull TextView podtytulLogin,
      @NonNull TextView stopkaLogin, @NonNull TextView tytulLogin) {
    this.rootView = rootView;
    this.btnLink = btnLink;
    this.btnWersja = btnWersja;
    this.btnZaloguj = btnZaloguj;
    this.eHaslo = eHaslo;
    this.eLogin = eLogin;
    this.ikonaAplikacji = ikonaAplikacji;
    this.podtytulLogin = podtytulLogin;
    this.stopkaLogin = stopkaLogin;
    this.tytulLogin = tytulLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent means no LayoutParams are generated for the root, so layout_* attributes on the root
   * element are not applied yet.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because addView is then called on it
   * directly. A given parent otherwise only supplies LayoutParams for the root.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that inflate returns the ScrollView itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView containing all nine IDs. A view found under an ID but of a
   * different type fails its assignment with ClassCastException.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // IDs are checked in this order and id is reassigned first, so if e_haslo and tytul_login
      // are both missing, the error names e_haslo.
      id = R.id.btn_link;
      MaterialButton btnLink = ViewBindings.findChildViewById(rootView, id);
      if (btnLink == null) {
        break missingId;
      }

      id = R.id.btn_wersja;
      TextView btnWersja = ViewBindings.findChildViewById(rootView, id);
      if (btnWersja == null) {
        break missingId;
      }

      id = R.id.btn_zaloguj;
      MaterialButton btnZaloguj = ViewBindings.findChildViewById(rootView, id);
      if (btnZaloguj == null) {
        break missingId;
      }

      id = R.id.e_haslo;
      TextInputEditText eHaslo = ViewBindings.findChildViewById(rootView, id);
      if (eHaslo == null) {
        break missingId;
      }

      id = R.id.e_login;
      TextInputEditText eLogin = ViewBindings.findChildViewById(rootView, id);
      if (eLogin == null) {
        break missingId;
      }

      id = R.id.ikona_aplikacji;
      ImageView ikonaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (ikonaAplikacji == null) {
        break missingId;
      }

      id = R.id.podtytul_login;
      TextView podtytulLogin = ViewBindings.findChildViewById(rootView, id);
      if (podtytulLogin == null) {
        break missingId;
      }

      id = R.id.stopka_login;
      TextView stopkaLogin = ViewBindings.findChildViewById(rootView, id);
      if (stopkaLogin == null) {
        break missingId;
      }

      id = R.id.tytul_login;
      TextView tytulLogin = ViewBindings.findChildViewById(rootView, id);
      if (tytulLogin == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ScrollView) rootView, btnLink, btnWersja, btnZaloguj, eHaslo,
          eLogin, ikonaAplikacji, podtytulLogin, stopkaLogin, tytulLogin);
    }
    // Builds a message like Missing required view with ID: <package>:id/e_login from the first ID
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
