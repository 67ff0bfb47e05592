/*
 * Wraps the item_snooze_preset layout: a LinearLayout root with two action TextViews and two text
 * fields. inflate creates the layout and always delegates to bind. bind looks up all four children
 * by ID and only then calls the private constructor, so each final field is non-null. The first
 * absent child stops the process with a NullPointerException naming that ID.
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
 * Typed, non-null handles to the views of the item_snooze_preset layout, built only by bind.
 * Used by AdapterSnoozePreset for one preset row.
 */
public final class ItemSnoozePresetBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout, so callers get layout-specific methods without a
   * cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView, like btnUsun, so only TextView methods are reachable through it.
   */
  @NonNull
  public final TextView btnEdytuj;

  @NonNull
  public final TextView btnUsun;

  @NonNull
  public final TextView nazwa;

  @NonNull
  public final TextView opis;

  /**
   * Private, so instances exist only after bind has confirmed all four views.
   */
  private ItemSnoozePresetBinding(@NonNull LinearLayout rootView, @NonNull TextView btnEdytuj,
      @NonNull TextView btnUsun, @NonNull TextView nazwa, @NonNull TextView opis) {
    this.rootView = rootView;
    this.btnEdytuj = btnEdytuj;
    this.btnUsun = btnUsun;
    this.nazwa = nazwa;
    this.opis = opis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSnoozePresetBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the row root without LayoutParams from its XML sizes until something
    // that adds it assigns them.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent as true requires a non-null parent, otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ItemSnoozePresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated LinearLayout. With true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.item_snooze_preset, parent, false);
    if (attachToParent) {
      // The LayoutParams built from parent during inflation stay on root, so the attached row
      // keeps its XML sizes.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSnoozePresetBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btn_edytuj;
      // A view that has this ID but is not a TextView makes the inferred cast throw
      // ClassCastException here instead of yielding null.
      TextView btnEdytuj = ViewBindings.findChildViewById(rootView, id);
      if (btnEdytuj == null) {
        break missingId;
      }

      id = R.id.btn_usun;
      TextView btnUsun = ViewBindings.findChildViewById(rootView, id);
      if (btnUsun == null) {
        break missingId;
      }

      id = R.id.nazwa;
      TextView nazwa = ViewBindings.findChildViewById(rootView, id);
      if (nazwa == null) {
        break missingId;
      }

      id = R.id.opis;
      TextView opis = ViewBindings.findChildViewById(rootView, id);
      if (opis == null) {
        break missingId;
      }

      // The LinearLayout cast runs only once every child is found. Any other root type throws
      // ClassCastException here.
      return new ItemSnoozePresetBinding((LinearLayout) rootView, btnEdytuj, btnUsun, nazwa, opis);
    }
    // If btn_usun and opis are both absent, the second lookup stops bind, so only btn_usun is
    // reported and nazwa and opis are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first ID that failed, in the order looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
