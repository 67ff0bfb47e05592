/*
 * Wraps the item_kalendarz_dzien layout: a LinearLayout root holding three dot views and a
 * day-number TextView. inflate creates the layout and always passes the result through bind. bind
 * finds the four children by ID and throws NullPointerException naming the first one missing. Only
 * a complete set reaches the private constructor, so the final fields are never null.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.teldetix.app.R;

/**
 * Typed, non-null handles to the views of the item_kalendarz_dzien layout, built only by
 * bind. Used by AdapterKalendarz for one day cell of the month grid.
 */
public final class ItemKalendarzDzienBinding implements ViewBinding {
  /**
   * Returned by getRoot as LinearLayout, narrowed from the View that ViewBinding declares.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View, so only View-level calls such as visibility or background apply. Each of the three
   * dots is looked up on its own, and any one missing fails bind.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final TextView numerDnia;

  private ItemKalendarzDzienBinding(@NonNull LinearLayout rootView, @NonNull View dot1,
      @NonNull View dot2, @NonNull View dot3, @NonNull TextView numerDnia) {
    this.rootView = rootView;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.numerDnia = numerDnia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKalendarzDzienBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no LayoutParams from XML. For a cell placed in a grid, the
    // three-argument form with the grid as parent and false keeps those sizes.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent as true requires a non-null parent, otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ItemKalendarzDzienBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated LinearLayout. With true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.item_kalendarz_dzien, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKalendarzDzienBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.dot1;
      // The generic result is cast to the variable's type, so dot1 accepts any View subclass,
      // while numerDnia below needs a TextView.
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.numer_dnia;
      TextView numerDnia = ViewBindings.findChildViewById(rootView, id);
      if (numerDnia == null) {
        break missingId;
      }

      // The LinearLayout cast runs only once every child is found. Any other root type throws
      // ClassCastException here.
      return new ItemKalendarzDzienBinding((LinearLayout) rootView, dot1, dot2, dot3, numerDnia);
    }
    // If numer_dnia is absent but all three dots exist, three lookups succeed and the fourth
    // fails, so the message names numer_dnia.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first ID that failed, in the order looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
